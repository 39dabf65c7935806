/*
 * Shows the folder pager's cards on the shared FolderAdapter base, which starts with an empty
 * list. The public constructor wraps the listener in one FolderEvents that both this class and the
 * base hold, so the folder list and its position lookups live in one object.
 */
package app.gallery.adapter

import album.view.AlbumCardViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.AlbumCardBinding
import com.bumptech.glide.RequestManager
import gallery.folder.Folder
import gallery.folder.FolderAdapter
import gallery.folder.FolderEvents

/**
 * The folder pager's cards.
 */
class FolderCenterAdapter private constructor(glide: RequestManager, private val events: FolderEvents) :
    FolderAdapter(glide, events, mutableListOf()) {

    constructor(glide: RequestManager, listener: FolderEvents.Listener) : this(glide, FolderEvents(listener))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        AlbumCardViewHolder(AlbumCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun updateFolders(folderList: List<Folder>) {
        // The events object gets the list before the base takes it, so events and positionOf
        // always work on the same folders the base binds.
        events.folders = folderList
        super.updateFolders(folderList)
    }

    /** -1 for a bucket that has no card. */
    fun positionOf(bucketId: String) = events.positionOf(bucketId)
}
