/*
 * SharePagerPresenter calls these to block touches, fade the menu and end the task.
 */
package com.dorvira.picnic.ui.photo.share

import app.photo.PhotoPagerView

/** The pager of one image shared in from another app. */
interface SharePagerView : PhotoPagerView {
    fun animateMenu()
    fun addWindowFlag()
    fun clearWindowFlag()
    fun closeTask()
}
