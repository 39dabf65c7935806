/*
 * Adds a jump to a photo by its position to the pager view.
 */
package app.photo.center

import app.photo.PhotoPagerView

/** The pager of one folder's images. */
interface CenterMenuView : PhotoPagerView {
    fun openPhotoAt(position: Int)
}
