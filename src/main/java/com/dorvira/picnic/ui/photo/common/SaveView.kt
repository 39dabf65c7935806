/*
 * Provides a save button that maps each SaveState to an icon and an enabled flag, and shows a
 * spinner in place of the icon while saving. setState ignores repeated values, and attaching the
 * view to a window always forces PROHIBIT. startSpinning runs the spin animation with a listener
 * that swaps the icon and spinner visibility. completeAnimation switches to SUCCESS only while
 * that animation is still running, then stops it.
 */
package com.dorvira.picnic.ui.photo.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvira.picnic.R
import databinding.ViewSaveBinding

class SaveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    enum class SaveState {
        READY, SUCCESS, PROHIBIT, LOCKED
    }

    private val binding =
        ViewSaveBinding.inflate(LayoutInflater.from(context), this, true)

    val state: SaveState
        get() = currentState

    /**
     * Does nothing if no animation is attached or it has already ended, so a late call cannot turn
     * a finished or never-started save into SUCCESS.
     */
    fun completeAnimation() {
        val animation = binding.spinner.animation
        if (animation != null && !animation.hasEnded()) {
            setState(SaveState.SUCCESS)
            binding.spinner.clearAnimation()
        }
    }

    fun startSpinning() {
        val spinner = binding.spinner
        val animation = spinAnimation
        // Reuses the single spinAnimation instance and sets the same listener on it for every
        // start.
        animation.setAnimationListener(animationListener)
        spinner.startAnimation(animation)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setState(SaveState.PROHIBIT)
    }

    fun setState(value: SaveState) {
        // currentState starts as READY, so a first setState(READY) returns here without touching
        // the icon or the enabled flag.
        if (currentState == value) return

        currentState = value
        when (value) {
            SaveState.READY -> {
                isEnabled = true
                binding.saveIcon.setImageResource(R.drawable.ic_download_black_24dp)
            }

            SaveState.SUCCESS -> {
                isEnabled = false
                binding.saveIcon.setImageResource(R.drawable.ic_check_black_24dp)
            }

            SaveState.PROHIBIT -> {
                isEnabled = false
                binding.saveIcon.setImageResource(R.drawable.ic_file_download_off_black_24dp)
            }

            SaveState.LOCKED -> {
                isEnabled = true
                binding.saveIcon.setImageResource(R.drawable.ic_file_download_locked_black_24dp)
            }
        }
    }

    /**
     * Written only by setState and exposed read-only through state.
     */
    private var currentState: SaveState = SaveState.READY

    private val spinAnimation: Animation =
        AnimationUtils.loadAnimation(this.context, R.anim.anim_spin_first)

    private val animationListener =
        object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                binding.saveIcon.setVisibility(View.INVISIBLE)
                binding.spinner.setVisibility(View.VISIBLE)
            }

            // Resets the spinner rotation to 0 so the next spin starts from upright, and shows the
            // icon again.
            override fun onAnimationEnd(animation: Animation?) {
                binding.saveIcon.setVisibility(View.VISIBLE)
                binding.spinner.setRotation(0f)
                binding.spinner.setVisibility(View.INVISIBLE)
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        }
}
