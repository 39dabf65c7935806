/*
 * Shows a focus ring that is moved to the touch point, scales in with a white stroke when focus
 * starts, turns green or red on success or failure, then fades out and hides. Every listener
 * callback is posted to the view's thread, so all state changes run there in order. The idle flag
 * and the pending queue link the two animations. A fade asked for while the scale runs is queued,
 * and the scale's end plays it. If nothing was queued, the scale's end plays the fade anyway. The
 * fade's end hides the view.
 */
package com.dorvira.picnic.ui.home.camera

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.dorvira.picnic.R
import java.util.ArrayDeque
import java.util.Queue
import focus.FocusListener

class FocusImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Animation.AnimationListener, FocusListener {

    companion object {
        /**
         * Opaque ARGB colors, written as negative ints because the full alpha byte sets the sign
         * bit.
         */
        private const val WHITE = -0x1
        private const val RED = -0x10000
        private const val GREEN = -0xff0100

        /**
         * Stroke width in pixels, passed to GradientDrawable.setStroke.
         */
        private const val STROKE = 3
    }

    /**
     * Kotlin runs this before the property initializers below it. That works only because these
     * steps set the lateinit fields and touch neither the queue nor the idle flag.
     */
    init {
        initBackground()
        hideView()
        initAnimations()
    }

    private lateinit var scaleAnimation: ScaleAnimation
    private lateinit var disappearAnimation: AlphaAnimation
    private lateinit var pointer: GradientDrawable

    private val pendingAnimations: Queue<Animation> =
        ArrayDeque()

    /**
     * False from the start of a scale animation until its end. While false, fades are queued
     * instead of played.
     */
    private var idle = true


    private fun showFailure() {
        pointer.setStroke(STROKE, RED)
        playOrQueue()
    }

    private fun showSuccess() {
        pointer.setStroke(STROKE, GREEN)
        playOrQueue()
    }

    // Plays the disappear animation now, or after the running scale animation ends.
    private fun playOrQueue() {
        if (idle) {
            playDisappear()
        } else {
            // Each call adds one entry; the scale end plays the first and drops the rest.
            pendingAnimations.add(disappearAnimation)
        }
    }

    private fun hideIndicator() {
        playOrQueue()
    }

    // Centers the view on the given point.
    private fun setPosition(x: Int, y: Int) {
        // The view must sit in a ConstraintLayout or this cast fails. It uses the current size, so
        // a 100 px wide view at x = 500 gets a left margin of 450.
        layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
            leftMargin = x - this@FocusImageView.width / 2
            topMargin = y - this@FocusImageView.height / 2
        }
    }

    private fun initAnimations() {
        // Shrinks from twice the size to normal, around the view's center, over 300 ms.
        scaleAnimation =
            ScaleAnimation(
                2f,
                1.0f,
                2f,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            ).apply {
                interpolator =
                    AnimationUtils.loadInterpolator(
                        context,
                        android.R.anim.accelerate_interpolator
                    )
                duration = 300
                setAnimationListener(this@FocusImageView)
            }

        disappearAnimation =
            AlphaAnimation(1f, 0f).apply {
                interpolator =
                    AnimationUtils.loadInterpolator(
                        context,
                        android.R.anim.accelerate_interpolator
                    )
                // Holds the ring for one second before a 300 ms fade. fillAfter keeps it
                // transparent after the fade ends.
                startOffset = 1000
                duration = 300
                fillAfter = true
                setAnimationListener(this@FocusImageView)
            }
    }

    private fun initBackground() {
        background = ResourcesCompat.getDrawable(
            resources, R.drawable.camera_view_focus_bg,
            context.theme
        )
        // The background resource must be a GradientDrawable, because the stroke color is changed
        // through this reference.
        pointer = background as GradientDrawable
    }

    private fun hideView() {
        visibility = INVISIBLE
    }

    private fun startAnimationIfAny(animation: Animation?) {
        animation?.let {
            startAnimation(it)
        }
    }

    private fun playDisappear() {
        startAnimation(disappearAnimation)
    }

    private fun playScale() {
        // A scale that is already running is not restarted, so a repeated focus start only
        // recolors the ring.
        if (!scaleAnimation.hasStarted() || scaleAnimation.hasEnded()) {
            startAnimation(scaleAnimation)
            idle = false
        }
    }

    private fun showFocusStart() {
        pointer.setStroke(STROKE, WHITE)
        visibility = VISIBLE
        playScale()
    }

    override fun onFocusStart() {
        post { showFocusStart() }
    }

    override fun onFocusSuccess() {
        post { showSuccess() }
    }

    override fun onFocusHide() {
        post { hideIndicator() }
    }

    override fun onFocusFailure() {
        post { showFailure() }
    }

    override fun onFocusPosition(x: Int, y: Int) {
        post { setPosition(x, y) }
    }

    override fun onAnimationEnd(animation: Animation) {
        // Only one fade plays: the first queued entry, or a new fade when the queue is empty.
        // Clearing the queue drops the duplicates.
        if (animation is ScaleAnimation) {
            idle = true
            if (pendingAnimations.isEmpty()) {
                playDisappear()
            } else {
                startAnimationIfAny(pendingAnimations.poll())
                pendingAnimations.clear()
            }
        }

        if (animation is AlphaAnimation) {
            // Hides the view after the fade so the next focus start begins from an invisible ring.
            visibility = INVISIBLE
        }
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
