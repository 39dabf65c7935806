/*
 * Overlay that shows a loading state (Lottie animation, caption and pulsing view), then swaps to a
 * result icon and message and hides the whole view when their pulse ends. showLoading and
 * hideLoading are guarded by the shown flag. showResult always runs and clears that flag, so after
 * a result hideLoading does nothing and the view hides itself. Subclasses change the layout and
 * the two message strings through the open getters.
 */
package com.dorvira.picnic.ui.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.dorvira.picnic.App
import com.dorvira.picnic.R

open class SkyResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    // Property Instance variables

    @get:LayoutRes
    protected open val layoutId: Int
        get() = R.layout.inc_sky_result

    /**
     * Message shown when showResult gets true; negativeTextId covers false.
     */
    @get:StringRes
    protected open val positiveTextId: Int
        get() = R.string.result_save

    @get:StringRes
    protected open val negativeTextId: Int
        get() = R.string.result_error

    // UI Property
    private val rootView: View = inflate(context, layoutId, this)
    /**
     * These views are looked up in the layout inflated from layoutId, so an overriding layout must
     * contain all five ids.
     */
    private val iconView: ImageView = rootView.requireViewById(R.id.image_result)
    private val messageView: TextView = rootView.requireViewById(R.id.text_result_message)
    private val animationView: LottieAnimationView = rootView.requireViewById(R.id.view_animation)
    private val captionView: TextView = rootView.requireViewById(R.id.text_caption)
    private val pulseView: View = rootView.requireViewById(R.id.view_pulse)

    // Logic Property

    private var shown = false
    private val handler = Handler(Looper.getMainLooper())

    fun showLoading() {
        // Repeated calls while loading is shown are ignored, so the Lottie frame and the pulse are
        // not restarted.
        if (shown) return

        visibility = View.VISIBLE
        iconView.clearAnimation()
        iconView.visibility = View.INVISIBLE
        messageView.clearAnimation()
        messageView.visibility = View.INVISIBLE

        animationView.visibility = View.VISIBLE
        // Resets the Lottie animation to its first frame.
        animationView.frame = 0

        captionView.visibility = View.VISIBLE

        pulseView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_and_out))

        shown = true
    }

    fun showResult(result: Boolean, withDelay: Boolean = false) {
        if (withDelay) {
            // Calls App.delay with 250 before any view is touched.
            App.delay(250)
        }

        val resId = if (result) R.drawable.ic_check_circle_blue else R.drawable.ic_error_blue
        iconView.setImageResource(resId)

        val res = context.resources
        messageView.text = if (result) res.getString(positiveTextId) else res.getString(negativeTextId)

        // Chosen before visibility is set below: scale_in if the view was already showing, for
        // example after showLoading, and fade_in if it was hidden.
        val pulseAnim = AnimationUtils.loadAnimation(context, if (visibility == View.VISIBLE) R.anim.scale_in else R.anim.fade_in)

        visibility = View.VISIBLE
        iconView.visibility = View.VISIBLE
        messageView.visibility = View.VISIBLE

        animationView.visibility = View.INVISIBLE
        captionView.visibility = View.INVISIBLE

        // Clears the loading flag so a later showLoading can run again.
        shown = false

        iconView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_in_and_out))
        messageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_in_and_out))

        pulseAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Hides the whole view once the pulse finishes, ending the result display without
                // any call from outside.
                visibility = View.INVISIBLE
            }
        })

        pulseView.startAnimation(pulseAnim)
    }

    fun hideLoading() {
        // Acts only while loading is shown; after showResult it returns at once.
        if (!shown) return

        visibility = View.INVISIBLE
        animationView.visibility = View.INVISIBLE
        captionView.visibility = View.INVISIBLE

        shown = false
    }
}
