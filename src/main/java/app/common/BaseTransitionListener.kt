/*
 * Gives every transition callback except onTransitionEnd an empty body, so subclasses must
 * implement only onTransitionEnd and whichever other callbacks they need.
 */
package app.common

import android.transition.Transition

abstract class BaseTransitionListener : Transition.TransitionListener {

    override fun onTransitionStart(transition: Transition) {}

    override fun onTransitionResume(transition: Transition) {}

    override fun onTransitionPause(transition: Transition) {}

    override fun onTransitionCancel(transition: Transition) {}
}
