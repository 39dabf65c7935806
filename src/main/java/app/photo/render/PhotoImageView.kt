/*
 * Shows an image file in a GL surface. On construction it computes a display size from the parent
 * size, the image size and the rotation, and starts an ImageLoader for a bitmap at twice that
 * size. When the bitmap arrives, showBitmap builds an ImageRenderer on the main thread, installs
 * it with on-demand rendering, sizes the layout, and then applies any filter stored earlier and
 * the current rotation. Rotation work is posted to the GL thread through queueEvent, and renderer
 * callbacks are forwarded to stateListener on the main thread.
 */
package app.photo.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Gravity
import android.view.ViewParent
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.geometry.SizeCalculator
import app.photo.loader.ImageLoader
import app.photo.loader.ViewMode
import app.util.Logger2
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.photo.common.zoomlayout.ZoomLayout

class PhotoImageView(
    ctx: Context,
    private val viewMode: ViewMode,
    private val imagePath: String,
    private val parentViewSize: Size,
    private var rotation: Int,
    private val stateListener: PhotoStateListener,
) : FilterGLView(ctx), ImageRenderer.RenderListener, ImageLoader.LoadListener {

    private val context: Context = ctx
    private val tag: String = PhotoImageView::class.java.simpleName
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Assigned in init, which runs after viewSize below has been initialized.
     */
    private val loader: ImageLoader

    private var renderer: ImageRenderer? = null
    /**
     * Computed during construction from the constructor's imagePath, parentViewSize and rotation.
     */
    private var viewSize: Size = this.computeViewSize()
    /**
     * Only the most recent filter set before the renderer exists is kept.
     */
    private var pendingFilter: Filter? = null

    /**
     * Set in showBitmap once the renderer is installed; until then, applyFilter only stores the
     * filter.
     */
    private var viewReady = false
    /**
     * Always null; only the path is exposed.
     */
    override val workingImageBitmap: Bitmap?
        get() = null

    override val workingImagePath: String?
        get() = this.imagePath

    /**
     * Requests twice the display size, for example 540x960 becomes 1080x1920.
     */
    init {
        this.loader = ImageLoader(
            this.imagePath,
            Size(this.viewSize.width * 2, this.viewSize.height * 2),
            this
        )
        this.loader.start()
    }

    private fun notifyError(message: String) {
        this.runOnMainThread {
            stateListener.onError(message)
        }
    }

    /**
     * Runs inline when already on the main looper; otherwise posts to the main handler.
     */
    private fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            this.mainHandler.post(runnable)
        }
    }

    /**
     * If queueEvent throws, the exception is logged and the Runnable is dropped.
     */
    private fun queueEventSafely(runnable: Runnable) {
        try {
            queueEvent(runnable)
        } catch (e: Exception) {
            Logger2.warnWithThrowable(this.tag, "queueEventRunnable: ", e)
        }
    }

    /**
     * Runs on the GL thread and does nothing if there is no renderer yet. requestRedraw clears the
     * screen right away, and setRotation then queues the new size for the next frame.
     */
    private fun queueRenderUpdate(degree: Int, width: Int, height: Int) {
        this.queueEventSafely(Runnable {
            val targetRenderer = renderer ?: return@Runnable
            targetRenderer.requestRedraw()
            targetRenderer.setRotation(degree, width, height)
        })
    }

    /**
     * The client version is set before setRenderer, as GLSurfaceView requires, and the render mode
     * is set after it.
     */
    private fun showBitmap(bitmap: Bitmap) {
        this.runOnMainThread {
            setEGLContextClientVersion(2)
            val r = ImageRenderer(bitmap, Point(viewSize.width, viewSize.height), this.viewMode == ViewMode.PHOTO)
            this.renderer = r
            r.setListener(this)
            setRenderer(r)
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
            val params = FrameLayout.LayoutParams(viewSize.width, viewSize.height)
            params.gravity = Gravity.CENTER
            layoutParams = params
            stateListener.onSizeChanged(viewSize)
            viewReady = true
            // Runs after viewReady is set, so applyFilter sends the stored filter to the renderer
            // instead of storing it again.
            pendingFilter?.let { applyFilter(it) }
            // Passes the current rotation and the computed size to the renderer.
            rotate(rotation)
        }
    }

    /**
     * Normalizes the angle the same way ImageRenderer does, recomputes the display size, and
     * queues a renderer update. It explicitly requests a render only when the size is unchanged.
     */
    fun rotate(degree: Int) {
        var normalized = degree
        if (normalized < 0) {
            normalized += 360
        }
        rotation = normalized
        val updatedViewSize = this.computeViewSize()
        this.queueRenderUpdate(this.rotation, updatedViewSize.width, updatedViewSize.height)
        if (updatedViewSize == this.viewSize) {
            requestRender()
        }

        val parentView: ViewParent? = this.parent
        if (parentView is ZoomLayout) {
            layoutParams = FrameLayout.LayoutParams(updatedViewSize.width, updatedViewSize.height)
        } else if (parentView is FrameLayout) {
            val params = FrameLayout.LayoutParams(updatedViewSize.width, updatedViewSize.height)
            params.gravity = Gravity.CENTER
            layoutParams = params
            // For an odd size, an even integer position is moved by one pixel: a width of 721 at x
            // 100 gives x 101.
            x = if (updatedViewSize.width % 2 == 1 && x.toInt() % 2 == 0) x + 1.0f else x
            y = if (updatedViewSize.height % 2 == 1 && y.toInt() % 2 == 0) y + 1.0f else y
        } else if (parentView is ConstraintLayout) {
            val params = ConstraintLayout.LayoutParams(viewSize.width, this.height)
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams = params
        } else {
            Logger2.warn(this.tag, "rotate : parent is not attached or not implemented")
        }
        // Stored last, so the branches above that read viewSize still see the size from before
        // this call.
        this.viewSize = updatedViewSize
    }

    /**
     * Reads the image size from the file on every call.
     */
    private fun computeViewSize(): Size {
        val imageSize: Size = SizeCalculator.getImageSize(imagePath)
        val point = SizeCalculator.calculateViewSize(
            this.parentViewSize.width,
            this.parentViewSize.height,
            imageSize.width,
            imageSize.height,
            rotation
        )
        return Size(point.x, point.y)
    }

    override fun onRenderFailed() {
        notifyError("Rendering failed")
    }

    /**
     * Hands the bitmap to showBitmap, which moves the work to the main thread.
     */
    override fun onBitmapReady(resized: Bitmap) {
        this.showBitmap(resized)
    }

    /**
     * Fires for every rendered frame, so onViewReady is called repeatedly.
     */
    override fun onFrameRendered() {
        this.runOnMainThread {
            stateListener.onViewReady()
        }
    }

    /**
     * A null message is replaced with a default text.
     */
    override fun onError(message: String?) {
        val errorMessage = message ?: "bitmap preparing failed"
        this.notifyError(errorMessage)
    }

    /**
     * A NullPointerException from the base handler is printed and not rethrown; the two methods
     * below do the same.
     */
    override fun onTextureChanged(texture: SurfaceTexture?, width: Int, height: Int, extra: Int) {
        try {
            super.onTextureChanged(texture, width, height, extra)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun onTextureAttached(texture: SurfaceTexture?) {
        try {
            super.onTextureAttached(texture)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun onTextureReleased(texture: SurfaceTexture?) {
        try {
            super.onTextureReleased(texture)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Before the view is ready, the filter is only stored. In PHOTO mode it becomes a pipeline
     * from FilterManager. HOME mode throws. Every branch that does not throw then requests a
     * render.
     */
    override fun applyFilter(filter: Filter) {
        if (!this.viewReady) {
            this.pendingFilter = filter
        } else if (this.viewMode == ViewMode.PHOTO) {
            this.renderer?.setFilter(FilterManager.getInstance().applyFilter(filter))
        } else if (this.viewMode == ViewMode.HOME) {
            throw NotImplementedError("An operation is not implemented: PhotoGLTView is not for HOME, Preview is deleted")
        }
        requestRender()
    }

    /**
     * The loader is interrupted before the renderer is released.
     */
    override fun releaseResources() {
        this.loader.interrupt()
        this.renderer?.release()
    }

    /**
     * Does nothing until a renderer exists; disableBypass does the same.
     */
    override fun enableBypass() {
        val r = renderer
        if (r != null) {
            r.setBypassFilter(true)
            requestRender()
        }
    }

    override fun disableBypass() {
        val r = renderer
        if (r != null) {
            r.setBypassFilter(false)
            requestRender()
        }
    }

    /**
     * Requests a render only once a renderer exists.
     */
    override fun refreshView() {
        renderer?.let {
            requestRender()
        }
    }
}
