/*
 * Binds a folder to a compact row: a title chosen by the folder's source, the item count, and a
 * Glide bitmap request decoded as ARGB_8888 into a clipped thumbnail. The model is a bundled asset
 * for inference folders, the first image's path when BitmapLoader accepts it, and a fixed string
 * otherwise. The holder is its own listener: success swaps in the enabled background and lets
 * Glide show the bitmap, while failure shows a centered error icon on the disabled background.
 */
package album.view

import app.binding.AlbumRowBinding

import app.bitmap.BitmapLoader

import app.gallery.ImageFolder

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView

import com.dorvira.picnic.App
import com.dorvira.picnic.R

import com.bumptech.glide.load.DecodeFormat

import gallery.folder.FolderItem
import gallery.folder.Folder
import gallery.folder.FolderViewHolder

import com.bumptech.glide.request.RequestListener

import com.bumptech.glide.RequestManager

import com.bumptech.glide.request.target.Target

internal class AlbumImageViewHolder(private val binding: AlbumRowBinding) : FolderViewHolder(binding.root), RequestListener<Any, Bitmap> {
    init {
        // Clips drawn content to the view's outline, so the thumbnail follows its background's
        // shape.
        binding.thumbnailView.clipToOutline = true
    }

    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
        return handleBitmap(resource, model, target, isFromMemoryCache, isFirstResource)
    }

    override fun onException(e: Exception?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        with(binding.thumbnailView) {
            this.scaleType = ImageView.ScaleType.CENTER
            this.setBackgroundResource(R.drawable.bg_thumbnail_item_disable)
            this.setImageResource(R.drawable.icon_error_small)
        }
        // True marks the failure as handled, so Glide leaves the error icon set above in place.
        return true
    }

    // 이미지 로딩 완료 시
    fun handleBitmap(
        bitmap: Bitmap?,
        model: Any?,
        target: Target<Bitmap>?,
        isFromMemoryCache: Boolean,
        isFirstResource: Boolean
    ): Boolean {
        binding.thumbnailView.apply { setBackgroundResource(R.drawable.bg_thumbnail_item_enable) }

        // False lets Glide set the bitmap on the thumbnail view.
        return false
    }

    override fun setClickListener(listener: View.OnClickListener) {
        // Taps register on clickArea, not on the thumbnail.
        binding.clickArea.setOnClickListener(listener)
    }

    override fun bind(glide: RequestManager, album: FolderItem) {
        // Throws ClassCastException for any item that is not a Folder.
        val imageFolder = (album as Folder).imageFolder
        val imageFilePath = imageFolder.firstContentImagePath
        val validImageFile = BitmapLoader.isSmallImageFile(imageFilePath)
        val folderName = when (imageFolder.source) {
            ImageFolder.FolderSource.TOTAL -> App.getString(R.string.gallery_show_all)
            ImageFolder.FolderSource.INFERENCE -> App.getString(R.string.gallery_show_inference)
            else -> imageFolder.folderName
        }
        val contentCountLabel = "${imageFolder.contentCount}"

        val builder = if (imageFolder.source == ImageFolder.FolderSource.INFERENCE) {
            val INF_IMAGE_URI = "file:///android_asset/bg_sky_folder.jpg"
            glide.load(Uri.parse(INF_IMAGE_URI))
        } else {
            if (validImageFile) {
                glide.load(imageFilePath)
            } else {
                glide.load("self.error")
            }
        }

        binding.titleText.text = folderName
        binding.countText.text = contentCountLabel

        /*___Set Glide Options___*/
        builder.asBitmap()
            .format(DecodeFormat.PREFER_ARGB_8888)
            .dontAnimate()
            .listener(this@AlbumImageViewHolder)
            .into(binding.thumbnailView)
    }
}
