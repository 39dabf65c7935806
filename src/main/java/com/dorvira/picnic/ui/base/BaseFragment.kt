/*
 * Serves as a base for screens that inflate a subclass layout, bind views with ButterKnife and
 * record the root's size and position after the first layout pass. While resumed, each instance is
 * registered with RotationObserver under an id from a shared counter and is removed on pause.
 * Orientation events become a rotation angle chosen relative to the current one, which is passed
 * to two overridable hooks. It also implements BaseView helpers for toasts, finishing, cache
 * clearing and showing or hiding the root view.
 */
package com.dorvira.picnic.ui.base

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.Toast
import androidx.fragment.app.Fragment
import butterknife.BindInt
import butterknife.ButterKnife
import butterknife.Unbinder
import com.dorvira.picnic.R
import cache.CacheManager
import com.dorvira.picnic.ui.common.RotationObserver
import java.util.concurrent.atomic.AtomicInteger
import mvp.BaseView
import orientation.Orientation as ScreenOrientation

/**
 * Horizontal/Vertical rotation fragment
 *
 * Use Butter knife to bind view
 *
 * May override onRotationChanged/onRotationUpdated function
 * to fulfill fragment specific behavior
 *
 */

abstract class BaseFragment: Fragment(), BaseView, ViewTreeObserver.OnGlobalLayoutListener,
        ViewTreeObserver.OnWindowFocusChangeListener, RotationObserver.RotationListener {

    @JvmField
    @BindInt(R.integer.base_view_anim_duration)
    var defaultDuration: Int = 0

    /**
     * This is set in onCreateView, and reading it earlier throws.
     */
    lateinit var rootView: View
        private set

    protected val isReady: Boolean
        get() = ready

    private var unbinder: Unbinder? = null
    private val items: MutableList<Any> = ArrayList()
    private val pendingItems: MutableList<Any> = ArrayList()
    private var enabled = true
    private var ready = false
    private var viewSize: Point? = null
    private var viewPosition: Point? = null
    /**
     * This is the key for RotationObserver, so removeListener removes only this fragment's entry.
     */
    private var fragmentId = 0
    /**
     * This is the last angle handed to the hooks, starting at 0.
     */
    private var rotation = 0f

    @JvmField
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    override val activityResources: Resources
        get() = requireActivity().resources


    override val hostContext: Context
        get() = requireActivity()

    /**
     * show and hide use this to skip work on fragments that are detached or being removed.
     */
    val isViewAttached: Boolean
        get() = isAdded && !isRemoving && !isDetached

    protected abstract val layoutResId: Int


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starting from 0, the first fragment gets id 1. The atomic counter keeps ids unique
        // across threads.
        fragmentId = idCounter.incrementAndGet()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(layoutResId, container, false)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        rootView.viewTreeObserver.addOnWindowFocusChangeListener(this)
        unbinder = ButterKnife.bind(this, rootView)
        return rootView
    }
    /**
     * The global-layout listener is not removed here because onGlobalLayout already removes
     * itself.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        rootView.viewTreeObserver.removeOnWindowFocusChangeListener(this)
        unbinder?.unbind()
        clearViewCache()
    }

    override fun onGlobalLayout() {
        // Removing itself first means the size and position are captured once per created view.
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        viewSize = Point(rootView.width, rootView.height)
        viewPosition = Point(rootView.x.toInt(), rootView.y.toInt())
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    open fun onRotationChanged(angle: Float, duration: Int) {

    }

    open fun onRotationUpdated(angle: Float, duration: Int, animated: Boolean) {
    }

    override fun onPause() {
        super.onPause()
        RotationObserver.obtain().removeListener(fragmentId)
    }

    override fun onResume() {
        super.onResume()
        // Rotation events reach the fragment only between onResume and onPause.
        RotationObserver.obtain().addListener(this, fragmentId)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
    }

    /**
     * A null message, such as from a Throwable without one, shows nothing.
     */
    override fun showToast(message: String?) {
        if (message == null) {
            return
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun finishTask() {
        requireActivity().finishAndRemoveTask()
    }

    override fun finishActivity() {
        requireActivity().finish()
    }

    override fun clearCaches() {
        CacheManager.Companion.clear()
    }

    override fun runOnUiThread(action: Runnable) {
        requireActivity().runOnUiThread(action)
    }

    /**
     * INVISIBLE keeps the view's layout space. The animation starts before the visibility change.
     * On API 21 and below a layout pass is also requested.
     */
    override fun hideWithAnimation(animation: Animation?) {
        if (!isViewAttached) {
            return
        }
        animation?.let { rootView.startAnimation(it) }
        rootView.visibility = View.INVISIBLE
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            rootView.requestLayout()
        }
    }

    override fun showWithAnimation(animation: Animation?) {
        if (!isViewAttached) {
            return
        }
        animation?.let { rootView.startAnimation(it) }
        rootView.visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            rootView.requestLayout()
        }
    }

    /**
     * Each target is chosen from the current angle so the turn stays short. RIGHT gives -270 from
     * -180 and 90 otherwise. LEFT gives 270 from 180 and -90 otherwise. TOP and LANDING give 360
     * from 270, -360 from -270, and 0 otherwise. BOTTOM gives -180 from -90 or -270 and 180
     * otherwise. For example, LEFT at 180 gives 270, and TOP then gives 360, a 90 degree turn.
     */
    override fun rotate(orientation: ScreenOrientation, angle: Float, animated: Boolean) {
        this.rotation = when(orientation) {
            ScreenOrientation.RIGHT -> {
                if(this.rotation == 0f || this.rotation != -180f) 90f else -270f
            }
            ScreenOrientation.LEFT -> {
                if(this.rotation == 0f || this.rotation == -180f || this.rotation != 180f) -90f else 270f
            }
            ScreenOrientation.TOP, ScreenOrientation.LANDING -> {
                if(this.rotation == 270f) 360f else if(this.rotation == -270f) -360f else 0f
            }
            ScreenOrientation.BOTTOM -> {
                if(this.rotation == 90f
                        || (this.rotation != -90f && (this.rotation == 270f || this.rotation != -270f))) 180f
                else -180f
            }
        }
        onRotationChanged(this.rotation, defaultDuration)
        onRotationUpdated(this.rotation, defaultDuration, animated)
    }

    /**
     * Sensor-driven changes are always animated.
     */
    override fun onOrientationChanged(orientation: ScreenOrientation, angle: Float, rotationLocked: Boolean) =
        rotate(orientation, angle, true)

    override fun showError(e: Throwable) {
        showToast(e.message)
    }

    companion object {
        /**
         * There is one counter for all BaseFragment instances, so ids never repeat within a
         * process.
         */
        private val idCounter = AtomicInteger()
    }

}
