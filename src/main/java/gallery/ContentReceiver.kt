/*
 * Receives a folder's images one position at a time; the list can then be cut at a position or
 * emptied.
 */
package gallery

import app.gallery.ImageContent

/** Takes a folder's contents one position at a time. */
interface ContentReceiver {
    fun putItem(content: ImageContent, position: Int)
    fun truncateItems(position: Int)
    fun clearItems()
}
