/*
 * A sink for whole folder lists, plus a single-method click callback that Kotlin callers can
 * supply as a lambda.
 */
package gallery.folder

/**
 * Receives each new folder list from FolderPresenter.
 */
interface FolderUpdateTarget {
    fun updateFolders(folderList: List<Folder>)

    fun interface ItemClickListener {
        fun onFolderClick(name: String, position: Int)
    }
}
