package anim

import android.view.View

/** Readies a view that stays hidden between animations. */
object AnimationHelper {
    /** An animation draws only on a shown view, so the view is shown before the animation starts. */
    fun prepare(view: View) {
        view.visibility = View.VISIBLE
    }
}
