/*
 * Items are added one at a time at a given position or cleared all together, and the load state is
 * passed as an int.
 */
package app.gallery


/** What ThumbnailPresenter asks of the grid's adapter. */
interface ThumbnailAdapterContract {
    fun addContent(content: ImageContent, position: Int)
    fun clearContents()
    fun updateLoadState(state: Int)
}
