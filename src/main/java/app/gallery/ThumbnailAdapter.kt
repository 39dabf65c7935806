/*
 * Shows image thumbnails in a RecyclerView and keeps its list of ImageContent in step with
 * ContentReceiver calls, which append, replace or truncate items and send the matching notify
 * calls. A load cycle runs in order: updateLoadState(LOADING) resets the count of positions put,
 * addContent puts items, and any later state cuts off stale items past that count. Each bound
 * holder loads its bitmap through Glide and switches its look on success or failure. Bound holders
 * are tracked both locally and in VisibleThumbnails.ids, so getSharedView can find the image view
 * for a key during shared-element transitions. Clicks go to Listener.openThumbnail, and
 * fast-scroller labels are the month and year of addedDate.
 */
package app.gallery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import app.gallery.thumbnail.ThumbnailStore
import app.glide.GlideBitmapDecoder
import app.glide.GlideBitmapEncoder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.file.FileToStreamDecoder
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.MediaStoreSignature
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.gallery.thumbnail.custom.FastScroller
import gallery.ContentReceiver
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import transition.VisibleThumbnails

class ThumbnailAdapter (

    private val glide: RequestManager,
    private val context: Context,
    private val itemClickListener: Listener): RecyclerView.Adapter<ThumbnailAdapter.PictureHolder>(), ContentReceiver,
        ThumbnailAdapterContract, FastScroller.SectionNameProvider{

    /**
     * The locale is fixed to English, so section labels are a three-letter month and four-digit
     * year whatever the device language is.
     */
    private val dateFormatter = SimpleDateFormat("MMM yyyy", Locale.ENGLISH)

    /**
     * This is a var because truncateItems and clearItems replace the list instead of editing it in
     * place.
     */
    private var items: MutableList<ImageContent> = mutableListOf()
    /**
     * Holders are added on bind and removed on recycle; as a hash set, binding the same holder
     * again does not duplicate it.
     */
    private val boundHolders: MutableSet<PictureHolder> = hashSetOf()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A position at or past the end appends at the end, not at that index: with size 3, position 3
     * inserts at 3, and position 7 also inserts at 3. Content equal to what is already there
     * triggers no notify, so a reload of unchanged items does not rebind them.
     */
    override fun putItem(content: ImageContent, position: Int) {
        val item: ImageContent? = if (items.size <= position) null else items[position]
        if(item == null) {
            items.add(content)
            notifyItemInserted(items.size - 1)
        }else if(item != content) {
            items[position] = content
            notifyItemChanged(position)
        }
    }

    /**
     * This keeps the first position items. With 10 items and position 6, indices 6 to 9 go and
     * notifyItemRangeRemoved(6, 4) is sent. A position at or past the size does nothing.
     */
    override fun truncateItems(position: Int) {
        val old = items.size
        if(items.size > position) {
            items = items.subList(0, position)
            notifyItemRangeRemoved(position, old -position)
        }
    }

    /**
     * The list is replaced and a full refresh is sent, since no per-range notify is possible here.
     */
    override fun clearItems() {
        items = mutableListOf()
        notifyDataSetChanged()
    }

    /**
     * Out-of-range positions, including any position on an empty list, get an empty label instead
     * of throwing.
     */
    override fun sectionName(position: Int): String {
        if(items.size == 0) {
            return ""
        }
        if(items.size <= position) {
            return ""
        }
        // addedDate is taken as milliseconds since the epoch.
        val date = Date(items[position].addedDate)
        return dateFormatter.format(date)
    }

    /**
     * This is a linear search over bound holders only, so it returns null when no on-screen holder
     * shows that key.
     */
    fun getSharedView(name: String): View? {
        return boundHolders.find {
            it.content?.key == name
        }?.pictureImage
    }

    /** Positions put since the last load start; a finished load drops the items past them. */
    private var loadedCount = 0

    /**
     * loadedCount becomes one past the position just put, so after positions 0 to 4 it is 5.
     */
    override fun addContent(content: ImageContent, position: Int) {
        putItem(content, position)
        loadedCount = position + 1
    }

    override fun clearContents() = clearItems()

    /**
     * Say the list held 8 items and a reload put only positions 0 to 4. The finishing state then
     * truncates to 5 and removes items 5 to 7.
     */
    override fun updateLoadState(state: Int) {
        if (state == ThumbnailStore.LOADING) loadedCount = 0 else truncateItems(loadedCount)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val container = layoutInflater.inflate(R.layout.gallery_thumbnail_item, parent, false)
        return PictureHolder(container)
    }

    override fun onBindViewHolder(holder: PictureHolder, position: Int) {
        holder.bind(items[position])
        boundHolders.add(holder)
        // bind has just set content, so the !! holds here. Together with onViewRecycled, this
        // keeps VisibleThumbnails.ids tracking the ids of bound thumbnails.
        VisibleThumbnails.ids.add(holder.content!!.key)
    }

    /**
     * This undoes the bookkeeping of onBindViewHolder. content still holds the key from the last
     * bind, so the same id is removed.
     */
    override fun onViewRecycled(holder: PictureHolder) {
        super.onViewRecycled(holder)
        boundHolders.remove(holder)
        VisibleThumbnails.ids.remove(holder.content!!.key)
    }

    /**
     * Each holder acts as the Glide RequestListener for its own load and changes its scale type
     * and background on the result. The lint suppression covers touch listeners that do not call
     * performClick.
     */
    inner class PictureHolder @SuppressLint("ClickableViewAccessibility") constructor(itemView: View?) :
            RecyclerView.ViewHolder(itemView!!), RequestListener<String, Bitmap> {

        /**
         * requireViewById throws if the layout lacks the id.
         */
        var container: View = itemView!!.requireViewById<View>(R.id.gallery_thumbnail_container)

        var pictureImage: ImageView = itemView!!.requireViewById<ImageView>(R.id.gallery_thumbnail_image)

        var enlargeBtn: ImageView = itemView!!.requireViewById<ImageView>(R.id.gallery_enlarge_btn)

        var errorDrawable: Drawable = ContextCompat.getDrawable(itemView!!.context, R.drawable.icon_error_small)!!

        /**
         * Only bind sets this, so it is null until the holder is first bound.
         */
        var content: ImageContent? = null
            private set

        init {
            pictureImage.setOnClickListener { onImageClick(it) }
            enlargeBtn.setOnClickListener { onEnlargeClick(it) }
            pictureImage.setOnTouchListener { view: View, event: MotionEvent -> onImageTouch(view, event) }
            enlargeBtn.setOnTouchListener { view, event: MotionEvent -> onEnlargeTouch(view, event) }
            // This clips the image to its outline, so the thumbnail follows the shape of its
            // background.
            pictureImage.clipToOutline = true
        }

        private fun onImageTouch(view: View, event: MotionEvent): Boolean {
            return applyTouchTint(view, event)
        }

        private fun onEnlargeTouch(view: View, event: MotionEvent): Boolean {
            return applyTouchTint(view, event)
        }

        // Darkens the touched image while pressed, without consuming the event.
        private fun applyTouchTint(view: View, event: MotionEvent): Boolean {
            if (view !is ImageView) {
                return false
            }
            // On press, each pixel is multiplied by the constant colour. Returning false leaves
            // the event unconsumed, so the click listeners still fire.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    view.setColorFilter(-0x333334, PorterDuff.Mode.MULTIPLY)
                }
                // CANCEL also clears the tint, so it does not stick when a scroll takes over the
                // gesture.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    view.clearColorFilter()
                }
            }
            return false
        }

        private fun onImageClick(view: View) {
            dispatchClick(this, ClickAction.Image)
        }

        private fun onEnlargeClick(view: View) {
            dispatchClick(this, ClickAction.Enlarge)
        }

        /**
         * Returning true tells Glide the failure is handled, so the centred error icon on the
         * disabled background is what stays shown.
         */
        override fun onException(
                e: Exception?,
                model: String?,
                target: Target<Bitmap>,
                isFirstResource: Boolean): Boolean {
            pictureImage.scaleType = ImageView.ScaleType.CENTER
            pictureImage.setBackgroundResource(R.drawable.bg_thumbnail_item_disable)
            pictureImage.setImageDrawable(errorDrawable)
            return true
        }

        /**
         * Returning false lets Glide still set the bitmap into the view with the fade-in
         * animation. CENTER_CROP fills the cell.
         */
        override fun onResourceReady(
                resource: Bitmap?,
                model: String?,
                target: Target<Bitmap>,
                isFromMemoryCache: Boolean,
                isFirstResource: Boolean): Boolean {
            pictureImage.scaleType = ImageView.ScaleType.CENTER_CROP
            pictureImage.setBackgroundResource(R.drawable.bg_thumbnail_item_enable)
            return false
        }

        /**
         * content is set first because onBindViewHolder reads it right after this returns. The
         * background is reset to clear the enabled or disabled background left from the holder's
         * previous item.
         */
        fun bind(content: ImageContent) {
            this.content = content
            pictureImage.setBackgroundColor(Color.TRANSPARENT)
            // The transition name is the content key, the same key getSharedView and the photo screen match on.
            pictureImage.transitionName = content.key

            // A missing file loads a fixed string in place of the path, which routes to
            // onException. RGB_565 has no alpha and uses half the memory of ARGB_8888. The RESULT
            // disk cache stores the decoded bitmap, and cacheDecoder reads that cached file back.
            // The signature includes modifiedDate and orientation, so an edited or rotated image
            // gets a new cache key.
            glide
                    .load(if (File(content.path).exists()) content.path else "self.error")
                    .asBitmap()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .imageDecoder(GlideBitmapDecoder(context, sizePolicy = GlideBitmapDecoder.SizePolicy.BIGGER_BOTH))
                    .encoder(GlideBitmapEncoder())
                    .cacheDecoder(FileToStreamDecoder(GlideBitmapDecoder(context)))
                    .signature(MediaStoreSignature("", content.modifiedDate, content.orientation))
                    .animate(R.anim.alpha_fade_in_default)
                    .dontTransform()
                    .listener(this)
                    .into(pictureImage)
        }
    }

    private enum class ClickAction {
        Container, Image, Enlarge
    }

    /**
     * content!! relies on the holder having been bound before it can be clicked.
     */
    private fun dispatchClick(holder: PictureHolder, action: ClickAction) {
        // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder has no current adapter
        // position. preview is true only for the enlarge button.
        itemClickListener.openThumbnail(
                content = holder.content!!,
                sharedElementView = holder.pictureImage,
                position = holder.adapterPosition,
                preview = action == ClickAction.Enlarge
        )
    }

    /**
     * This is implemented by the host screen. The image view it receives is the one whose
     * transitionName equals the content key.
     */
    interface Listener {
        fun openThumbnail(
            content: ImageContent,
            sharedElementView: View,
            position: Int,
            preview: Boolean
        )
    }

    companion object {
        private val TAG = ThumbnailAdapter::class.java.simpleName
    }
}
