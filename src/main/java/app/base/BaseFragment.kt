package app.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.common.RotationObserver
import java.util.concurrent.atomic.AtomicInteger
import orientation.Orientation

/**
 * Subclasses inflate their binding in onCreateView before calling super, which returns
 * getRootView(). While resumed, the fragment follows the device's rotation from RotationObserver:
 * each turn is a 90 degree step from the current angle, handed to onRotationChanged and then
 * onRotationApplied. With the system rotation locked the content stays upright.
 */
abstract class BaseFragment : Fragment(), FeedbackView, ViewTreeObserver.OnGlobalLayoutListener,
    RotationObserver.RotationListener {

    private var fragmentId = 0
    private var rotation = 0f
    private var ready = false

    override val hostContext: Context
        get() = requireActivity()

    protected abstract fun getRootView(): View

    /** True while the view exists and the fragment is attached, so bindings may be touched. */
    fun isFragmentActive(): Boolean = isAdded && !isDetached && view != null

    fun isReady(): Boolean = ready

    fun getAnimationDuration(): Long = resources.getInteger(R.integer.base_view_anim_duration).toLong()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentId = idCounter.incrementAndGet()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = getRootView()
        root.viewTreeObserver.addOnGlobalLayoutListener(this)
        return root
    }

    /** Called once, at the first layout of the root. */
    override fun onGlobalLayout() {
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    override fun onResume() {
        super.onResume()
        RotationObserver.obtain().addListener(this, fragmentId)
    }

    override fun onPause() {
        super.onPause()
        RotationObserver.obtain().removeListener(fragmentId)
    }

    override fun onOrientationChanged(orientation: Orientation, angle: Float, rotationLocked: Boolean) {
        rotation = when (if (rotationLocked) Orientation.TOP else orientation) {
            Orientation.RIGHT -> if (rotation != -180f) 90f else -270f
            Orientation.LEFT -> if (rotation != 180f) -90f else 270f
            Orientation.TOP, Orientation.LANDING -> if (rotation == 270f) 360f else if (rotation == -270f) -360f else 0f
            Orientation.BOTTOM -> if (rotation == -90f || rotation == -270f) -180f else 180f
        }
        val duration = resources.getInteger(R.integer.base_view_anim_duration)
        onRotationChanged(rotation, duration)
        onRotationApplied(rotation, duration, true)
    }

    open fun onRotationChanged(rotation: Float, duration: Int) {
    }

    open fun onRotationApplied(degree: Float, duration: Int, animated: Boolean) {
    }

    override fun showError(e: Throwable) {
        e.message?.let { Toast.makeText(activity, it, Toast.LENGTH_SHORT).show() }
    }

    override fun finishActivity() {
        requireActivity().finish()
    }

    override fun showWithAnimation(animation: Animation?) {
        val root = view ?: return
        animation?.let { root.startAnimation(it) }
        root.visibility = View.VISIBLE
    }

    override fun hideWithAnimation(animation: Animation?) {
        val root = view ?: return
        animation?.let { root.startAnimation(it) }
        root.visibility = View.INVISIBLE
    }

    companion object {
        private val idCounter = AtomicInteger()
    }
}
