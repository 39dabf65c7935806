/*
 * Shows one photo inside a pager: it reads its content and position from the fragment arguments,
 * then loads the image with Glide as a full-size ARGB_8888 request backed by a 0.2-scale thumbnail
 * request. Both request listeners go through handleLoadSuccess or handleLoadFailure, which update
 * loadSucceeded, hide the loading spinner and report to the LoadStateListener and
 * ReadyStateListener with the fragment's current position. When animateEnter is set, a result that
 * arrives while the view already shows a drawable is held in pendingBitmap. It is shown only by
 * showPendingBitmap, which runs when the shared-element enter transition ends or when a 2-second
 * timer fires. View access is valid only while binding is non-null, between onCreateView and
 * onDestroyView, and the asynchronous callbacks check this before touching views.
 */
package com.dorvira.picnic.ui.photo.common.pager

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.base.BaseFragment
import binding.PhotoHolderBinding
import app.gallery.ImageContent
import app.glide.GlideBitmapDecoder
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity
import java.util.concurrent.TimeUnit
import com.bumptech.glide.BitmapRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.MediaStoreSignature
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import app.navigation.intents.PermissionRequester as Permissions
import transition.TransitionListenerAdapter
import app.bitmap.BitmapLoader

class PhotoHolderFragment :
    BaseFragment() {

    /**
     * Non-null only from onCreateView until onDestroyView; Glide callbacks and delayed runnables
     * can arrive outside that window, so they check it first.
     */
    private var binding: PhotoHolderBinding? = null
    /**
     * Holds the 2-second fallback timer for the enter transition; it is disposed in onDestroy and
     * set to null when the timer completes.
     */
    private var disposable: Disposable? = null
    var content: ImageContent? = null
        private set
    private var imagePath: String? = null
    private var animateEnter = false
    /**
     * Full result held back during the enter animation; showPendingBitmap sets it on the view and
     * then clears it.
     */
    private var pendingBitmap: Bitmap? = null
    /**
     * Once true, later results are no longer held back, because handleLoadSuccess only defers
     * while this is false.
     */
    private var bitmapShown = false

    /**
     * Kept so onDestroy can clear the listeners on both builders.
     */
    private var mainRequest: BitmapRequestBuilder<String, Bitmap>? = null
    private var thumbnailRequest: BitmapRequestBuilder<String, Bitmap>? = null

    /**
     * The adapter rewrites this when the content moves to another index, and every listener
     * callback reports this current value.
     */
    @JvmField
    var position: Int = 0

    /**
     * Lazy, so the drawable is only resolved on the first failure; requireContext throws if the
     * fragment is detached at that point.
     */
    private val errorDrawable: Drawable by lazy { resolveErrorDrawable() }
    private val errorColor: Int by lazy { resolveErrorColor() }

    /**
     * Cleared by the first load result and never set again, so a result within 500 ms stops the
     * delayed spinner from appearing.
     */
    private var showLoading: Boolean = true
    /**
     * Starts true, so the fragment counts as loaded until the main request fails.
     */
    private var loadSucceeded: Boolean = true
    private var loadListener: LoadStateListener? = null
    private var readyListener: ReadyStateListener? = null

    val photoView: PhotoImageView
        get() = requireBinding().photoPhotoImage

    val hostView: View
        get() = photoView

    val isLoadSucceeded: Boolean
        get() = loadSucceeded

    /**
     * With Glide, returning true means the listener handled the result and the target is not
     * updated; returning false lets Glide set the bitmap. With no binding, it returns false.
     */
    private val mainListener = object : RequestListener<String, Bitmap> {
        override fun onResourceReady(resource: Bitmap, model: String?, target: Target<Bitmap>, isFromCache: Boolean, isFirstResource: Boolean): Boolean {
            return binding != null && handleLoadSuccess(resource, false);
        }

        override fun onException(e: Exception?, model: String?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
            // A failure can also arrive after onDestroyView, and the error state needs the binding.
            return binding != null && handleLoadFailure(e, false);
        }
    }

    /**
     * A thumbnail success takes the same path as a main success but passes isThumbnail, so the
     * ReadyStateListener gets animated = true.
     */
    private val thumbnailListener = object : RequestListener<String, Bitmap> {
        override fun onResourceReady(resource: Bitmap, model: String?, target: Target<Bitmap>, isFromCache: Boolean, isFirstResource: Boolean): Boolean {
            return binding != null && handleLoadSuccess(resource, true);
        }

        override fun onException(e: Exception?, model: String?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
            // No binding check is needed here, because handleLoadFailure returns true for
            // thumbnails before it touches any view.
            return handleLoadFailure(e, true);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // These keys must match the ones written in newInstance.
            content = it.getParcelable<ImageContentParcel>("PhotoHolderFragment.content")?.toImageContent()
            imagePath = it.getString("PhotoHolderFragment.image_path")
            position = it.getInt("PhotoHolderFragment.position")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // getRootView reads the binding through requireBinding, which throws if the binding is
        // null, so it is inflated before super.onCreateView.
        binding = PhotoHolderBinding.inflate(inflater, container, false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        content?.let {
            // The transition name is the content key, so the shared-element transition can match
            // this view; handleLoadFailure later renames it.
            photoView.setTransitionName(it.key)
        }

        requireBinding().photoError.setVisibility(View.GONE)
        // Loading starts before the permission check below, so the image request runs even when
        // storage permission is missing.
        content?.let { loadImage(it.path) }

        super.onViewCreated(view, savedInstanceState)
        if (!Permissions.StoragePermission().isMissingPermissions(hostContext)) {
            if (animateEnter && activity is PhotoMainActivity) {
                activity?.window?.sharedElementEnterTransition?.apply {
                    addListener(SharedElementEnterListener(this, this@PhotoHolderFragment))
                }

                // Shows the pending bitmap when the enter transition ends, or after two seconds at the latest.
                disposable = Observable.timer(2L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { showPendingBitmap() },
                        { showPendingBitmap() },
                        { disposable = null }
                    )
                return
            }
            if (animateEnter) {
                // This can run before any result arrives. bitmapShown then becomes true, so later
                // results skip pendingBitmap and Glide sets them directly.
                showPendingBitmap()
            }
        }
    }

    /**
     * Disposes the fallback timer and clears the listeners on the stored request builders.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        mainRequest?.listener(null)
        thumbnailRequest?.listener(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // From here on the binding is null, and the listeners, showPendingBitmap and the spinner
        // methods skip their view work.
        this.binding = null;
    }

    override fun getRootView() = requireBinding().root

    fun setLoadListener(listener: LoadStateListener?) {
        loadListener = listener
    }

    fun setReadyListener(listener: ReadyStateListener?) {
        readyListener = listener
    }

    fun setAnimateEnter(animateEnter: Boolean) {
        this.animateEnter = animateEnter
    }

    /**
     * If content is null, the modified time and orientation default to 0. Both feed the Glide
     * signature, so an edited or rotated file gets a new cache key.
     */
    fun loadImage(imagePath: String) {
        val modifiedTime = content?.modifiedDate ?: 0L
        val orientation = content?.orientation ?: 0
        if (BitmapLoader.isImageFile(imagePath)) {
            // A small 0.2-scale decode is cached on disk as a transformed result; the main request
            // shows it until the full bitmap arrives.
            thumbnailRequest = Glide
                .with(context)
                .load(imagePath)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .sizeMultiplier(0.2f)
                .listener(thumbnailListener)

            // The full decode skips the disk cache and uses GlideBitmapDecoder; dontAnimate sets
            // the bitmap without a fade, and into(photoView) starts both requests.
            mainRequest = Glide
                .with(context)
                .load(imagePath)
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .thumbnail(thumbnailRequest!!)
                .imageDecoder(GlideBitmapDecoder(requireContext()))
                .signature(MediaStoreSignature("", modifiedTime, orientation))
                .dontAnimate()
                .listener(mainListener)
                .apply { into(photoView) }

        } else {
            // A path that is not an image is treated as a failed main load, so the error state
            // appears at once.
            handleLoadFailure(null, false)
        }

        // This is scheduled even after a failure, but hideLoadingIndicator has already cleared
        // showLoading, so the delayed reveal does nothing.
        scheduleLoadingReveal()
    }

    private fun requireBinding(): PhotoHolderBinding {
        // Throws if called before onCreateView or after onDestroyView.
        return binding!!
    }

    /**
     * Thumbnail failures are ignored and the main request decides the outcome. On a main failure
     * the photo view shows a centred broken-image icon on a translucent background, with zoom
     * disabled and the transition name changed. It returns true so Glide does not update the
     * target itself.
     */
    private fun handleLoadFailure(error: Exception?, isThumbnail: Boolean): Boolean {
        if (isThumbnail) {
            return true
        }
        loadSucceeded = false
        loadListener?.onLoadStateChanged(position, false)
        requireBinding().photoError.setVisibility(View.VISIBLE)
        photoView.run {
            scaleType = ImageView.ScaleType.CENTER
            setScaleEnabled(false)
            setImageDrawable(errorDrawable)
            setBackgroundColor(errorColor)
            transitionName = "transition_error"
        }
        requireBinding().photoError.bringToFront();
        hideLoadingIndicator()
        readyListener?.onReadyStateChanged(position, false)

        return true
    }

    /**
     * Example with animateEnter on: the thumbnail arrives while the view has no drawable, so this
     * returns false and Glide shows it. The full bitmap then arrives before the transition ends:
     * the view has a drawable and bitmapShown is false, so the bitmap is stored and true keeps the
     * thumbnail on screen until showPendingBitmap swaps it.
     */
    private fun handleLoadSuccess(bitmap: Bitmap, isThumbnail: Boolean): Boolean {
        loadSucceeded = true
        loadListener?.onLoadStateChanged(position, true)
        photoView.setScaleEnabled(true)
        hideLoadingIndicator()
        readyListener?.onReadyStateChanged(position, isThumbnail)
        val hasImage = photoView.drawable != null
        if (animateEnter && !bitmapShown && hasImage) {
            pendingBitmap = bitmap
            return true
        } else {
            return false
        }
    }

    private fun showPendingBitmap() {
        // If the fragment is not active, pendingBitmap and bitmapShown stay unchanged.
        if (!isFragmentActive()) {
            return
        }

        if (pendingBitmap != null && binding != null) {
            photoView.setImageBitmap(pendingBitmap!!)
        }
        // Cleared even when nothing was shown, so a second trigger (transition end or timer) has
        // no effect.
        pendingBitmap = null
        bitmapShown = true
    }

    fun scheduleLoadingReveal() {
        // The posted runnable stays queued after the view is destroyed, which is why
        // showLoadingIndicator checks the binding.
        App.mainHandler.postDelayed({ showLoadingIndicator() }, 500)
    }

    private fun showLoadingIndicator() {
        if (!showLoading || binding == null) {
            return
        }
        requireBinding().photoLoading.visibility = View.VISIBLE
        requireBinding().photoLoading.startAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.cross_fade_duration
            )
        )
    }

    fun hideLoadingIndicator() {
        // showLoading is cleared before the binding check, so a pending reveal is suppressed even
        // when no view exists.
        showLoading = false
        if (binding == null) {
            return
        }

        requireBinding().photoLoading.setVisibility(View.GONE)
        requireBinding().photoLoading.clearAnimation()
    }

    private fun resolveErrorDrawable(): Drawable {
        return ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_broken_image_24)
            ?: throw IllegalArgumentException("Drawable not found")
    }

    private fun resolveErrorColor(): Int {
        return ContextCompat.getColor(requireContext(), R.color.black_alpha_50)
    }

    interface LoadStateListener {
        fun onLoadStateChanged(position: Int, isSuccess: Boolean)
    }

    interface ReadyStateListener {
        /**
         * On success, animated carries isThumbnail; on failure it is always false.
         */
        fun onReadyStateChanged(position: Int, animated: Boolean)
    }

    private class SharedElementEnterListener(
        private val transition: Transition,
        private val fragment: PhotoHolderFragment
    ) : TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            // Removes itself, so it runs once even if the transition is started again.
            this.transition.removeListener(this)
            fragment.showPendingBitmap()
        }
    }

    companion object {
        /**
         * Stores only the content, as a parcel, and the position; the caller sets the listeners
         * and animateEnter afterwards.
         */
        fun newInstance(
            content: ImageContent,
            position: Int
        ): PhotoHolderFragment {
            val fragment = PhotoHolderFragment()
            val args = Bundle()
            args.putParcelable("PhotoHolderFragment.content", ImageContentParcel.fromImageContent(content))
            args.putInt("PhotoHolderFragment.position", position)
            fragment.arguments = args
            return fragment
        }
    }
}
