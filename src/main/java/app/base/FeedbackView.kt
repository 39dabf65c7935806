package app.base

import android.content.Context
import android.view.animation.Animation

/**
 * What a presenter may ask of any screen: its context, an error to show, showing or hiding the
 * whole view, and closing the screen.
 */
interface FeedbackView {
    val hostContext: Context

    fun showError(e: Throwable)

    fun showWithAnimation(animation: Animation?)

    fun hideWithAnimation(animation: Animation?)

    fun finishActivity()
}
