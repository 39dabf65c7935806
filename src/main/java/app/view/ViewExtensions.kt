/*
 * These are extension helpers that set a view's enabled look, rotation and visibility, and fade
 * view groups in or out. applyViewState maps two states onto setEnabledWithAlpha and the other two
 * onto plain visibility.
 */
package app.view

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.dorvira.picnic.R

fun View.setEnabledWithAlpha(enabled: Boolean) {
    // Disabled views are drawn at 30% opacity so they look inactive while still keeping their
    // layout space.
    alpha = if (enabled) 1f else 0.3f
    isEnabled = enabled
}

fun View.animateRotation(
    rotationValue: Float,
    durationAnimation: Long,
) {
    // animate() starts on its own, and rotation is an absolute target angle, not an added amount.
    this.animate().rotation(rotationValue).setDuration(durationAnimation)
}

fun View.applyViewState(state: ViewState) {
    when (state) {
        ViewState.Active -> setEnabledWithAlpha(true)
        ViewState.Inactive -> setEnabledWithAlpha(false)
        ViewState.Visible -> visibility = View.VISIBLE
        ViewState.Invisible -> visibility = View.INVISIBLE
    }
}

fun ViewGroup.showWithAnimation(duration: Long? = null) {
    visibility = View.VISIBLE
    val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
    // A null duration keeps the duration defined in the fade-in resource.
    duration?.also { animation.duration = it }
    startAnimation(animation)
}

fun ViewGroup.hideWithAnimation(duration: Long? = null) {
    // Visibility becomes INVISIBLE before the fade-out starts, so the group keeps its layout
    // space.
    visibility = View.INVISIBLE
    val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
    duration?.also { animation.duration = it }
    startAnimation(animation)
}
