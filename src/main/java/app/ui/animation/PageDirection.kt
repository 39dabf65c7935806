/*
 * Maps a move between two positions to a slide direction and builds the matching slide animation
 * for a view.
 */
package app.ui.animation

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.dorvira.picnic.R
import kotlin.math.abs

enum class PageDirection(private val animationRes: Int) {

    NEXT(R.anim.translate_slide_right),
    PREVIOUS(R.anim.translate_slide_left);

    /**
     * Shows the view while the animation runs and leaves it INVISIBLE once it ends, whichever
     * direction was used.
     */
    class VisibilityAnimationListener(private val view: View) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            view.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation) {
            view.visibility = View.INVISIBLE
        }

        override fun onAnimationRepeat(animation: Animation) = Unit
    }

    companion object {
        // Moving to a lower position goes back, anything else goes forward
        fun directionBetween(from: Int, to: Int) =
            when (to - from) {
                // Every branch reduces to one rule: 4 to 1 or 4 to 3 gives PREVIOUS, while 4 to 4
                // and 4 to 6 give NEXT.
                0 -> NEXT
                else -> when {
                    abs(to - from) == 1 -> when {
                        to < from -> PREVIOUS
                        to > from -> NEXT
                        else -> NEXT
                    }
                    to < from -> PREVIOUS
                    else -> NEXT
                }
            }
    }

    fun loadAnimation(context: Context, view: View): Animation {
        val animation: Animation = AnimationUtils.loadAnimation(context, animationRes)
        // Each call loads a fresh Animation, so this listener is bound to the given view only.
        animation.setAnimationListener(VisibilityAnimationListener(view))
        return animation
    }
}
