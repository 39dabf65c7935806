/*
 * Holds two observable values. Each setter stores the new value first, then notifies a copy of its
 * listener list. Listeners can therefore add or remove listeners during the callback.
 */
package selection

import app.gallery.ImageFolder

/**
 * The gallery's shared state: the selected folder and whether the folder list is open ("active").
 * Each change goes to its listeners.
 */
open class SelectionStore {

    val folderListeners = mutableListOf<FolderSelectionListener>()
    val selectionListeners = mutableListOf<SelectionStateListener>()

    var active: Boolean = false
        set(value) {
            field = value
            selectionListeners.toList().forEach { it.updateView(value) }
        }

    open var selectedFolder: ImageFolder? = null
        set(value) {
            field = value
            // Null means no folders. A non-null folder is reported together with the current
            // active flag, so when both change, active should be set first.
            if (value == null) folderListeners.toList().forEach { it.onNoFolders() }
            else folderListeners.toList().forEach { it.onFolderSelected(value, active) }
        }

    /**
     * A no-op here; subclasses override it.
     */
    open fun scrollTo(position: ScrollPosition) {
    }

    interface FolderSelectionListener {
        fun onFolderSelected(folder: ImageFolder?, listOpen: Boolean)
        fun onNoFolders()
    }

    interface SelectionStateListener {
        fun updateView(listOpen: Boolean)
    }
}

enum class ScrollPosition(val position: Int) {
    TOP(0)
}
