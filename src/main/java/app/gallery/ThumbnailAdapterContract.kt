package app.gallery

import app.gallery2.ImageContent

/** What ThumbnailPresenter asks of the grid's adapter. */
interface ThumbnailAdapterContract {
    fun addContent(content: ImageContent, position: Int)
    fun clearSelection()
    fun updateLoadState(state: Int)
}
