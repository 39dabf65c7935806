/*
 * Turns folder-adapter clicks into screen callbacks. The count comes from the folders list held
 * here, which must be kept in step with the adapter's positions.
 */
package gallery.folder

/**
 * Folder clicks of the folder adapters, handed to the screen with the clicked folder's count.
 */
class FolderEvents(private val listener: Listener) : FolderUpdateTarget.ItemClickListener {

    var folders: List<Folder> = emptyList()

    /**
     * A position outside folders, or a folder without an imageFolder, reports a count of 0.
     */
    override fun onFolderClick(name: String, position: Int) =
        listener.onFolderSelected(name, folders.getOrNull(position)?.imageFolder?.contentCount ?: 0)

    /**
     * Returns -1 when no folder has that name.
     */
    fun positionOf(bucketId: String) = folders.indexOfFirst { it.name == bucketId }

    interface Listener {
        fun onFolderModeChanged(active: Boolean)
        fun onFolderSelected(bucketId: String, count: Int)
    }
}
