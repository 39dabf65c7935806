package app.base

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import com.dorvira.picnic.ui.common.SwipeGestureListener

/**
 * Feeds the touches given to handleTouch to a swipe detector; subclasses turn the gestures they
 * care about into GestureEvents for the listener.
 */
abstract class BaseGestureListener(context: Context, protected val listener: SwipeListener) :
    SwipeGestureListener.SwipeCallback {

    enum class GestureEvent {
        ON_SWIPE_RIGHT, ON_SWIPE_LEFT, ON_SWIPE_BOTTOM, ON_ACTION_UP, ON_SHOW_PRESS,
        ON_SINGLE_TAB_CONFIRMED, ON_SINGLE_TAB_UP
    }

    interface SwipeListener {
        /** [e2] is null for gestures of one event (taps, press, finger up). */
        fun onSwipe(type: GestureEvent, e1: MotionEvent, e2: MotionEvent?): Boolean
    }

    private val detector = GestureDetector(context, SwipeGestureListener(this))

    /** Returns whether the detector consumed the touch. */
    fun handleTouch(event: MotionEvent): Boolean {
        val handled = detector.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            onActionUp(event)
        }
        return handled
    }

    open fun onActionUp(event: MotionEvent) {}

    override fun onSwipeUp(e1: MotionEvent, e2: MotionEvent) {}

    override fun onSwipeRight(e1: MotionEvent, e2: MotionEvent) {}

    override fun onSwipeLeft(e1: MotionEvent, e2: MotionEvent) {}

    override fun onSwipeDown(e1: MotionEvent, e2: MotionEvent) {}

    override fun onShowPress(e: MotionEvent) {}

    override fun onSingleTapConfirmed(e: MotionEvent) {}

    override fun onSingleTapUp(e: MotionEvent) {}
}
