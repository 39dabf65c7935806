package com.dorvira.picnic.ui.gallery.thumbnail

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
import butterknife.BindDrawable
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.gallery.thumbnail.custom.FastScroller
import gallery.ContentReceiver
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import model.MediaContent
import r2.d_2
import t1.j_2
import transform.ResizeTransformation
import transform.ThumbnailEncoder
import transition.VisibleThumbnails
import util.FileUtils

class ThumbnailAdapter (

    private val glide: j_2,
    private val context: Context,
    private val itemClickListener: ItemClickListener): RecyclerView.Adapter<ThumbnailAdapter.PictureHolder>(), ContentReceiver,
        FastScroller.TitleProvider{

    /**
     * Locale.ENGLISH keeps the month abbreviations the same whatever the device locale.
     */
    private val dateFormatter = SimpleDateFormat("MMM yyyy", Locale.ENGLISH)

    private var items: MutableList<MediaContent> = mutableListOf()
    /**
     * A set, so binding the same holder again adds it only once. It holds only holders that are
     * bound and not yet recycled.
     */
    private val boundHolders: MutableSet<PictureHolder> = hashSetOf()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A position at or past the end appends content at the end rather than at that index. An
     * existing item equal to content is left alone and not notified. For example, with 3 items,
     * putItem(x, 3) adds x as index 3.
     */
    override fun putItem(content: MediaContent, position: Int) {
        val item: MediaContent? = if (items.size <= position) null else items[position]
        if(item == null) {
            items.add(content)
            notifyItemChanged(position)
        }else if(item != content) {
            items[position] = content
            notifyItemChanged(position)
        }
    }

    /**
     * Keeps the first position items and does nothing when there are no more than that. For
     * example, 10 items and position 4 removes 6 items starting at index 4. subList gives a view
     * backed by the previous list.
     */
    override fun truncateItems(position: Int) {
        val old = items.size
        if(items.size > position) {
            items = items.subList(0, position)
            notifyItemRangeRemoved(position, old -position)
        }
    }

    override fun clearItems() {
        items = mutableListOf()
        notifyDataSetChanged()
    }

    /**
     * Out-of-range positions, and any position on an empty list, give an empty title instead of
     * throwing.
     */
    override fun getDateTitle(position: Int): String {
        if(items.size == 0) {
            return ""
        }
        if(items.size <= position) {
            return ""
        }
        // dateTaken is taken as milliseconds since the epoch.
        val date = Date(items[position].dateTaken)
        return dateFormatter.format(date)
    }

    /**
     * Only holders that are currently bound are searched, so an item whose holder was recycled
     * gives null.
     */
    fun findViewForId(id: String): View? {
        return boundHolders.find {
            it.content?.id == id
        }?.pictureImage
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val container = layoutInflater.inflate(R.layout.gallery_thumbnail_item, parent, false)
        return PictureHolder(container)
    }

    override fun onBindViewHolder(holder: PictureHolder, position: Int) {
        holder.bind2(items[position])
        boundHolders.add(holder)
        // bind2 has just set content, so the !! holds here. Together with onViewRecycled, this
        // keeps VisibleThumbnails.ids tracking the ids of bound thumbnails.
        VisibleThumbnails.ids.add(holder.content!!.id)
    }

    override fun onViewRecycled(holder: PictureHolder) {
        super.onViewRecycled(holder)
        boundHolders.remove(holder)
        // Only holders that were bound earlier get recycled, so content is set.
        VisibleThumbnails.ids.remove(holder.content!!.id)
    }

    inner class PictureHolder @SuppressLint("ClickableViewAccessibility") constructor(itemView: View?) :
            RecyclerView.ViewHolder(itemView!!), d_2<String, Bitmap> {

        @BindView(R.id.gallery_thumbnail_container)
        lateinit var container: View

        @BindView(R.id.gallery_thumbnail_image)
        lateinit var pictureImage: ImageView

        @BindView(R.id.gallery_enlarge_btn)
        lateinit var enlargeBtn: ImageView

        @BindDrawable(R.drawable.icon_error_small)
        lateinit var errorDrawable: Drawable

        var content: MediaContent? = null
            private set

        private val unbinder: Unbinder

        init {
            unbinder = ButterKnife.bind(this, itemView!!)
            pictureImage.setOnClickListener { onImageClick(it) }
            enlargeBtn.setOnClickListener { onEnlargeClick(it) }
            pictureImage.setOnTouchListener { view: View, event: MotionEvent -> onImageTouch(view, event) }
            enlargeBtn.setOnTouchListener { view, event: MotionEvent -> onEnlargeTouch(view, event) }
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
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    view.setColorFilter(-0x333334, PorterDuff.Mode.MULTIPLY)
                }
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

        override fun a(
                e: Exception,
                model: String?,
                target: t2.j_2<Bitmap>,
                isFirstResource: Boolean): Boolean {
            pictureImage.scaleType = ImageView.ScaleType.CENTER
            pictureImage.setBackgroundResource(R.drawable.bg_thumbnail_item_disable)
            pictureImage.setImageDrawable(errorDrawable)
            return true
        }

        override fun b(
                resource: Bitmap?,
                model: String?,
                target: t2.j_2<Bitmap>,
                isFromMemoryCache: Boolean,
                isFirstResource: Boolean): Boolean {
            pictureImage.scaleType = ImageView.ScaleType.CENTER_CROP
            pictureImage.setBackgroundResource(R.drawable.bg_thumbnail_item_enable)
            return false
        }

        fun bind2(content: MediaContent) {
            this.content = content
            // Clears the background left on this recycled holder by the callbacks of an earlier
            // load.
            pictureImage.setBackgroundColor(Color.TRANSPARENT)
            // The transition name is the content id, the same key findViewForId matches on.
            pictureImage.transitionName = content.id

            glide
                    .s(if (FileUtils.exists(content.path)) content.path else "self.error")
                    .L()
                    .J(x1.a_2.PREFER_RGB_565)
                    .k(z1.b_2.RESULT)
                    .K(ResizeTransformation(context, 2, ResizeTransformation.Mode.BIGGER_BOTH))
                    .H(ThumbnailEncoder())
                    .B(k2.c_2(ResizeTransformation(context, 2)))
                    .u(u2.b_2("", content.modifiedTime, content.orientation))
                    .A(R.anim.alpha_fade_in_default)
                    .C()
                    .L(this)
                    .o(pictureImage)
        }
    }

    private enum class ClickAction {
        Container, Image, Enlarge
    }

    private fun dispatchClick(holder: PictureHolder, action: ClickAction) {
        // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder has no current adapter
        // position. group is true only for the enlarge button.
        itemClickListener.onItemClick(
                content = holder.content!!,
                view = holder.pictureImage,
                position = holder.adapterPosition,
                group = action == ClickAction.Enlarge
        )
    }

    interface ItemClickListener {
        fun onItemClick(
            content: MediaContent,
            view: View,
            position: Int,
            group: Boolean
        )
    }

    companion object {
        private val TAG = ThumbnailAdapter::class.java.simpleName
    }
}
