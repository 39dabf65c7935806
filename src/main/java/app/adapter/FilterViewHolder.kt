package app.adapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.FilterSelectBinding
import app.glide.ThumbnailCache
import com.dorvira.picnic.R
import com.dorvira.picnic.model.FilterInfo
import com.dorvira.picnic.model.filter.Filter

class FilterViewHolder(private val binding: FilterSelectBinding) : RecyclerView.ViewHolder(binding.root) {

    // ======================================================================
    // Business Logic
    // ======================================================================
    init {
        // Clips the children to the panel's outline, so the thumbnail follows the panel's shape.
        binding.panelLayout.clipToOutline = true
    }

    /***
     * Show Unchecked Badge on the view
     * Unchecked Badge marks a filter that the user has not checked yet.
     */
    private fun updateUncheckedBadge(filter: Filter) {
        binding.topImage.visibility = if (FilterInfo.instance.isUncheckedFilter(filter)) View.VISIBLE else View.INVISIBLE
    }

    /***
     * Show Sky Badge on the view for sky filters
     */
    private fun updateSkyBadge(filter: Filter) {
        binding.bottomImage.visibility = if (filter.type.isSky) View.VISIBLE else View.INVISIBLE
    }

    /***
     * Bind thumbnail Images to the View
     */
    private fun bindThumbnail(filter: Filter) {
        // A load still pending from the holder's earlier filter would overwrite the row.
        Glide.clear(binding.overlayImage)
        // Order matters: a locked filter shows the lock overlay even when its type is original.
        when {
            filter.isLocked -> {
                binding.overlayImage.setBackgroundColor(ContextCompat.getColor(itemView.context, android.R.color.white))
                binding.overlayImage.setImageResource(R.drawable.ic_empty_watermark_lock)
            }

            filter.type.isOriginal -> {
                binding.overlayImage.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.recycler_background))
                // Clears any bitmap left from an earlier item, because holders are recycled.
                binding.overlayImage.setImageBitmap(null)
            }

            else -> {
                binding.overlayImage.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.recycler_background))

                // Cached thumbnails are keyed by nickname. On a miss the image comes from assets,
                // at the path filter.thumbnail plus ".jpg".
                val bitmap = ThumbnailCache.getBitmap(filter.nickname)
                if (bitmap != null) { // Bind Bitmap Cache Thumbnails to the view
                    binding.overlayImage.setImageBitmap(bitmap)
                } else { // Bind Glide Loaded Thumbnails to the view
                    Glide.with(itemView.context.applicationContext)
                        .load("file:///android_asset/" + filter.thumbnail + ".jpg")
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .dontAnimate()
                        .into(binding.overlayImage)
                }
            }
        }
    }

    /***
     * Bind the Title of the thumbnail to the View.
     * If the view is selected, the text color is white. Otherwise, the filter text color is used.
     */
    private fun bindTitle(filter: Filter, selectedPosition: Int) {
        binding.labelText.text = filter.nickname
        // Compares layoutPosition, so the highlight follows the row's current position rather than
        // its position at bind time.
        binding.labelText.setTextColor(ContextCompat.getColor(binding.labelText.context,
            if (layoutPosition == selectedPosition) R.color.white else R.color.filter_text_color))
    }

    /***
     * Show Highlighted Original Badge on the View
     */
    private fun updateOriginalBadge(filter: Filter) {
        binding.iconImage.visibility = if (filter.type.isOriginal) View.VISIBLE else View.INVISIBLE
    }

    /***
     * Update the selection shadow of the View
     */
    private fun updateSelectionState(filter: Filter, selectedPosition: Int) {
        binding.selectShadowView.setShadowVisibility(layoutPosition == selectedPosition, filter.type.isOriginal)
    }

    // ======================================================================
    // Business Logic
    // ======================================================================
    fun bind(filter: Filter, selectedPosition: Int) {
        bindThumbnail(filter)
        bindTitle(filter, selectedPosition)
        updateSkyBadge(filter)
        updateUncheckedBadge(filter)
        updateOriginalBadge(filter)
        updateSelectionState(filter, selectedPosition)
    }

    /**
     * Partial rebind for selection payloads; the thumbnail, sky and original badges stay as they
     * are.
     */
    fun updateSelection(filter: Filter, selectedPosition: Int) {
        bindTitle(filter, selectedPosition)
        updateUncheckedBadge(filter)
        updateSelectionState(filter, selectedPosition)
    }
}
