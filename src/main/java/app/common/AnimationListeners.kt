/*
 * Supplies an animation listener that shows a view while its animation runs and hides it once the
 * animation ends; callers attach the listener returned by createVisibilityListener to an
 * Animation.
 */
package app.common

import android.view.View
import android.view.animation.Animation

object AnimationListeners {

    private class VisibilityAnimationListener(private val view: View) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation) {
            view.visibility = View.VISIBLE
        }

        /**
         * INVISIBLE hides the view but keeps its layout space, unlike GONE.
         */
        override fun onAnimationEnd(animation: Animation) {
            view.visibility = View.INVISIBLE
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }

    fun createVisibilityListener(view: View): Animation.AnimationListener {
        return VisibilityAnimationListener(view)
    }
}
