/*
 * Shows the rows of the drop-down folder list on the shared FolderAdapter base, which starts with
 * an empty list. The public constructor wraps the listener in one FolderEvents that both this
 * class and the base hold.
 */
package app.gallery.adapter

import album.view.AlbumImageViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.AlbumRowBinding
import com.bumptech.glide.RequestManager
import gallery.folder.Folder
import gallery.folder.FolderAdapter
import gallery.folder.FolderEvents

/**
 * The rows of the folder list that drops from the folder button.
 */
class FolderTopAdapter private constructor(glide: RequestManager, private val events: FolderEvents) :
    FolderAdapter(glide, events, mutableListOf()) {

    constructor(glide: RequestManager, listener: FolderEvents.Listener) : this(glide, FolderEvents(listener))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        AlbumImageViewHolder(AlbumRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun updateFolders(folderList: List<Folder>) {
        // FolderEvents is handed the same list the base binds, and it gets it first, so both work
        // from one list.
        events.folders = folderList
        super.updateFolders(folderList)
    }
}
