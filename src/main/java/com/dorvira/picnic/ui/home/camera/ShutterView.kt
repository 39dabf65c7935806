/*
 * Shutter button made of an icon over a background image, both inflated into this layout. Setting
 * state swaps both images for the default or gift look. startRotation spins the icon with a loaded
 * animation, showing one image while it runs. At the end it resets the icon to the normal image
 * with zero rotation. stopRotation clears the icon's animation only while one is still running.
 */
package com.dorvira.picnic.ui.home.camera

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.ShutterViewBinding
import com.dorvira.picnic.R

/**
 * Camera Shutter View
 */
class ShutterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ShutterViewBinding =
        ShutterViewBinding.inflate(LayoutInflater.from(context), this, true)

    var state: ShutterState = ShutterState.DEFAULT
        set(value) {
            // Returns early on the same state, so images are reloaded only on a real change.
            if (field == value) return
            field = value

            when (value) {
                ShutterState.DEFAULT -> {
                    binding.shutterIcon.setImageResource(R.drawable.btn_shooting_normal)
                    binding.shutterBackground.setImageResource(R.drawable.btn_shooting_normal_bg)
                }
                ShutterState.GIFT -> {
                    binding.shutterIcon.setImageResource(R.drawable.btn_shooting_receive_idle)
                    binding.shutterBackground.setImageResource(R.drawable.btn_shooting_receive_bg)
                }
            }
        }

    enum class ShutterState {
        DEFAULT, GIFT
    }

    /**
     * Loaded once per view and reused by every startRotation call.
     */
    private val rotateAnimation =
        AnimationUtils.loadAnimation(context, R.anim.rotate_animation)

    private val rotationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            binding.shutterIcon.setImageResource(R.drawable.btn_shooting_receive_ver_2)
        }

        // Puts back the normal icon whatever the current state is, so a gift-state icon is not
        // restored here.
        override fun onAnimationEnd(animation: Animation?) {
            binding.shutterIcon.rotation = 0f
            binding.shutterIcon.setImageResource(R.drawable.btn_shooting_normal)
        }

        override fun onAnimationRepeat(animation: Animation?) = Unit
    }


    fun startRotation() {
        val view: View = binding.shutterIcon
        // The listener is set again on each start; it is the same object each time.
        rotateAnimation.setAnimationListener(rotationListener)
        view.startAnimation(rotateAnimation)
    }

    fun stopRotation() {
        val animation = binding.shutterIcon.getAnimation()

        // Does nothing when no animation is attached or it has already ended.
        if (animation != null && !animation.hasEnded()) {
            binding.shutterIcon.clearAnimation()
        }
    }

}
