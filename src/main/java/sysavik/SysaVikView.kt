package sysavik

import app.photo.PhotoPagerView

/** The pager of one image shared in from another app. */
interface SysaVikView : PhotoPagerView {
    fun animateMenu()
    fun addWindowFlag()
    fun clearWindowFlag()
    fun closeTask()
}
