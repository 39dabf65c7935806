/*
 * Wraps an ImageFolder as a list item whose name is the folder's bucket id, not its display name.
 */
package gallery.folder

import app.gallery.ImageFolder

data class Folder(val imageFolder: ImageFolder) : FolderItem {
    override val name: String
        get() = imageFolder.bucketId
}
