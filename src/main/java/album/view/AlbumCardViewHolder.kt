/*
 * Fills an album card with a folder's title, subtitle, item count and inference badge, then starts
 * a Glide bitmap request for the thumbnail with this holder as listener. Title and subtitle come
 * from string resources for TOTAL and INFERENCE folders, and from the folder name and a generic
 * subtitle otherwise. bind issues the request and then calls showLoadingState, which hides the
 * error view and sets a light gray background. Glide later calls onResourceReady, which hands off
 * to handleBitmap, or onException, which reveals the error view on a tinted background.
 */
package album.view

import app.binding.AlbumCardBinding

import com.bumptech.glide.load.engine.DiskCacheStrategy

import app.glide.GlideBitmapDecoder
import app.glide.GlideBitmapEncoder

import app.bitmap.BitmapLoader

import app.gallery.ImageFolder

import android.graphics.Bitmap
import android.net.Uri
import android.view.View

import androidx.core.content.ContextCompat

import com.dorvira.picnic.App
import com.dorvira.picnic.R

import com.bumptech.glide.load.resource.file.FileToStreamDecoder

import gallery.folder.FolderItem
import gallery.folder.Folder
import gallery.folder.FolderViewHolder

import com.bumptech.glide.request.RequestListener

import com.bumptech.glide.RequestManager

import com.bumptech.glide.request.target.Target

internal class AlbumCardViewHolder(private val binding: AlbumCardBinding) : FolderViewHolder(binding.root), RequestListener<Any, Bitmap> {
    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
        return handleBitmap(resource, model, target, isFromMemoryCache, isFirstResource)
    }

    /**
     * Returning true marks the failure as handled, so Glide skips its own failure handling on the
     * target.
     */
    override fun onException(e: Exception?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        with(itemView) {
            binding.errorView.visibility = View.VISIBLE

            binding.thumbnailView.setBackgroundColor(ContextCompat.getColor(context, R.color.thumbnail_error_background))
        }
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
        // Always false, so Glide itself puts every loaded bitmap into the thumbnail view.
        return false
    }

    /**
     * Only taps on the thumbnail reach the listener.
     */
    override fun setClickListener(listener: View.OnClickListener) {
        binding.thumbnailView.setOnClickListener(listener)
    }

    override fun bind(glide: RequestManager, album: FolderItem) {
        // Throws ClassCastException if the item is not a Folder.
        val imageFolder = (album as Folder).imageFolder
        val imageFilePath = imageFolder.firstContentImagePath
        // Consulted only for non-inference folders; inference folders never load this file.
        val validImageFile = BitmapLoader.isSmallImageFile(imageFilePath)
        val folderName = when (imageFolder.source) {
            ImageFolder.FolderSource.TOTAL -> App.getString(R.string.gallery_show_all)
            ImageFolder.FolderSource.INFERENCE -> App.getString(R.string.gallery_show_inference)
            else -> imageFolder.folderName
        }
        val dateLabel = when (imageFolder.source) {
            ImageFolder.FolderSource.TOTAL -> App.getString(R.string.folder_subtitle_all)
            ImageFolder.FolderSource.INFERENCE -> App.getString(R.string.folder_subtitle_inference)
            else -> App.getString(R.string.folder_subtitle)
        }
        val contentCountLabel = "${imageFolder.contentCount}"

        binding.countText.text = contentCountLabel
        binding.titleText.text = folderName
        binding.subtitleText.text = dateLabel
        with(binding.inferenceBadge) {
            // INVISIBLE rather than GONE keeps the badge's space, so the other views keep their
            // place.
            visibility = if (imageFolder.source == ImageFolder.FolderSource.INFERENCE) View.VISIBLE else View.INVISIBLE
        }
        val builder = if (imageFolder.source == ImageFolder.FolderSource.INFERENCE) {
            val INF_IMAGE_URI = "file:///android_asset/bg_sky_folder.jpg"
            glide.load(Uri.parse(INF_IMAGE_URI))
        } else {
            if (validImageFile) {
                glide.load(imageFilePath)
            } else {
                // When the file check fails, this literal string is the model instead of the path.
                glide.load("self.error")
            }
        }

        /*___Set Glide Options___*/
        with(itemView) {
            // The main request decodes with the BIGGER_BOTH size policy and caches the result; the
            // thumbnail request at sizeMultiplier 0.1 loads a tenth-size preview first, e.g. 20 px
            // for a 200 px target.
            val requestOption = builder.asBitmap().dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .thumbnail(builder.asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).sizeMultiplier(0.1f).dontAnimate())
                .imageDecoder(GlideBitmapDecoder(context, sizePolicy = GlideBitmapDecoder.SizePolicy.BIGGER_BOTH))
                .encoder(GlideBitmapEncoder())

            // GlideBitmapEncoder writes results to the disk cache, and cacheDecoder reads those
            // cached files back through a GlideBitmapDecoder built without a size policy argument.
            requestOption
                .cacheDecoder(FileToStreamDecoder(GlideBitmapDecoder(context)))
                .dontAnimate()
                .listener(this@AlbumCardViewHolder)
                .into(binding.thumbnailView)
        }

        showLoadingState()
    }

    // 이미지 로딩 준비 상태
    private fun showLoadingState() {
        with(itemView) {
            binding.errorView.visibility = View.INVISIBLE
            binding.thumbnailView.visibility = View.VISIBLE

            binding.thumbnailView.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray))
        }
    }
}
