/*
 * Gives every Transition.TransitionListener callback an empty body, so a subclass can react to one
 * event, such as the end, without stubbing the other four.
 */
package transition

import android.transition.Transition

/** A transition listener that does nothing; subclasses override only the events they need. */
abstract class TransitionListenerAdapter : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) {}
    override fun onTransitionEnd(transition: Transition) {}
    override fun onTransitionCancel(transition: Transition) {}
    override fun onTransitionPause(transition: Transition) {}
    override fun onTransitionResume(transition: Transition) {}
}
