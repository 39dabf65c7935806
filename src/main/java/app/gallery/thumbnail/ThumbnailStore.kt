/*
 * Extends SelectionStore and turns its changes into callbacks on four public listener lists.
 * Setting a folder fires these callbacks in order: refresh on, then load state LOADING, then
 * loadFolder. setTotalCount later fires LOADED and then refresh off. scrollTo passes on only the
 * position number. Each list is copied with toList before it is walked, so a listener may add or
 * remove listeners during its own callback.
 */
package app.gallery.thumbnail

import app.gallery.ImageFolder
import selection.ScrollPosition
import selection.SelectionStore

/**
 * The gallery's state as the thumbnail grid sees it: a newly selected folder is loaded (load state
 * LOADING, refreshing) until setTotalCount reports its contents (LOADED); isSelecting is the open
 * folder list.
 */
class ThumbnailStore : SelectionStore() {

    val contentsListeners = mutableListOf<ContentsListener>()
    val loadStateListeners = mutableListOf<LoadStateListener>()
    val scrollListeners = mutableListOf<ScrollListener>()
    val refreshListeners = mutableListOf<RefreshListener>()

    var totalCount = 0
        private set

    /**
     * Another name for the base class's active flag; reads and writes go straight through to it.
     */
    var isSelecting: Boolean
        get() = active
        set(value) {
            active = value
        }

    override var selectedFolder: ImageFolder?
        get() = super.selectedFolder
        set(value) {
            // The same bucket again (a reload) keeps the grid's items while they are replaced.
            val keepContents = value != null && value.bucketId == super.selectedFolder?.bucketId
            super.selectedFolder = value
            refreshListeners.toList().forEach { it.onRefreshStateChanged(true) }
            loadStateListeners.toList().forEach { it.onLoadStateChanged(LOADING) }
            // A null folder is still passed to loadFolder, always with keepContents false.
            contentsListeners.toList().forEach { it.loadFolder(value, keepContents) }
        }

    fun setTotalCount(count: Int) {
        // totalCount changes only here. Selecting a new folder does not reset it, so while LOADING
        // it still holds the previous folder's count.
        totalCount = count
        loadStateListeners.toList().forEach { it.onLoadStateChanged(LOADED) }
        refreshListeners.toList().forEach { it.onRefreshStateChanged(false) }
    }

    override fun scrollTo(position: ScrollPosition) {
        scrollListeners.toList().forEach { it.onScrollChanged(ScrollEvent(position.position)) }
    }

    interface ContentsListener {
        fun loadFolder(folder: ImageFolder?, keepContents: Boolean)
    }

    interface LoadStateListener {
        fun onLoadStateChanged(state: Int)
    }

    interface RefreshListener {
        fun onRefreshStateChanged(refreshing: Boolean)
    }

    interface ScrollListener {
        fun onScrollChanged(event: ScrollEvent)
    }

    companion object {
        const val LOADING = 0
        const val LOADED = 1
    }
}
