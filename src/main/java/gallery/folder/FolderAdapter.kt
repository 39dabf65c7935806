/*
 * Holds the mutable list of folder items behind a RecyclerView and patches it in place when a new
 * folder list is pushed. updateFolders first drops surplus rows. It then walks the new list,
 * stores each position through replaceFolder, and sends an insert or change notification only
 * where the stored item differs. Binding casts every holder to FolderViewHolder, so subclasses
 * must create only that holder type.
 */
package gallery.folder

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager

abstract class FolderAdapter(
    private val glide: RequestManager,
    private val itemClickListener: FolderUpdateTarget.ItemClickListener,
    private var imageFolders: MutableList<FolderItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), FolderUpdateTarget {

    override fun getItemCount() = imageFolders.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindViewHolder(holder as FolderViewHolder, position)

    open fun bindViewHolder(holder: FolderViewHolder, position: Int) {
        holder.bind(glide, imageFolders[position])
        // The handler looks up the item at the bound position when it is clicked. It reports that
        // item's name, which for a Folder is the bucket id.
        holder.setClickListener { _ ->
            itemClickListener.onFolderClick(imageFolders[position].name, position)
        }
    }

    override fun updateFolders(folderList: List<Folder>) {
        val before = imageFolders.size

        if (imageFolders.size > folderList.size) {
            // Example: with 5 stored rows and 3 new folders, rows 0 to 2 are kept and 2 removed
            // rows are reported starting at position 3.
            imageFolders = imageFolders.subList(0, folderList.size)
            notifyItemRangeRemoved(folderList.size, before - folderList.size)
        }

        folderList.forEachIndexed { index, folder ->
            val current = imageFolders.getOrNull(index)

            // Only new or unequal folders are notified, new ones as inserted; equal ones, compared
            // by data-class equality, are skipped.
            if (replaceFolder(index, current, folder)) {
                if (current == null) notifyItemInserted(index) else notifyItemChanged(index)
            }
        }
    }

    // Stores the folder at the given position; returns false when it is unchanged.
    private fun replaceFolder(index: Int, current: FolderItem?, folder: FolderItem) =
        if (current == null || current != folder) {
            if (imageFolders.size > index) {
                imageFolders[index] = folder
            } else {
                // Past the end of the list the folder is appended, because walking the new list in
                // order makes the index equal the current size.
                imageFolders.add(index, folder)
            }
            true
        } else {
            false
        }
}
