/*
 * Declares the two hooks FolderAdapter needs from each row: drawing a folder item with Glide and
 * accepting a click listener.
 */
package gallery.folder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager

abstract class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(glide: RequestManager, folder: FolderItem)
    abstract fun setClickListener(listener: View.OnClickListener)
}
