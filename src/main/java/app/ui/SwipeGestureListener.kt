/*
 * Turns swipe, release, press and tap gestures detected by BaseGestureListener into calls to the
 * inherited listener's onSwipe, passing a GestureEvent that names the gesture. Swipes pass both
 * the start and end events. Single-event gestures pass null as the second event. A
 * NullPointerException thrown from the listener is caught, printed and logged at verbose level, so
 * it never reaches the gesture detector. Instances come only from create(), because the
 * constructor is private.
 */
package app.ui

import android.content.Context
import android.view.MotionEvent
import app.base.BaseGestureListener
import app.base.BaseGestureListener.GestureEvent
import app.base.BaseGestureListener.SwipeListener
import app.util.Logger2

/**
 * 스와이프 및 터치 이벤트를 리스너에 전달하는 클래스
 */
class SwipeGestureListener private constructor(
    context: Context,
    listener: SwipeListener
) : BaseGestureListener(context, listener) {

    companion object {
        /**
         * Log tag taken from the simple class name, used for every verbose message below.
         */
        private val TAG = SwipeGestureListener::class.java.simpleName

        fun create(context: Context, listener: SwipeListener): SwipeGestureListener {
            return SwipeGestureListener(context, listener)
        }
    }

    /**
     * The start and end events are forwarded in that order, unchanged.
     */
    override fun onSwipeRight(start: MotionEvent, end: MotionEvent) {
        try {
            listener.onSwipe(GestureEvent.ON_SWIPE_RIGHT, start, end)
        } catch(e: NullPointerException) {
            e.printStackTrace()
            Logger2.verbose(TAG, "onActionUp: Not created View")
        }
    }

    override fun onSwipeLeft(start: MotionEvent, end: MotionEvent) {
        try {
            listener.onSwipe(GestureEvent.ON_SWIPE_LEFT, start, end)
        } catch(e: NullPointerException) {
            e.printStackTrace()
            Logger2.verbose(TAG, "onActionUp: Not created View")
        }
    }

    /**
     * A release has only one event, so the second argument is null.
     */
    override fun onActionUp(event: MotionEvent) {
        try {
            listener.onSwipe(GestureEvent.ON_ACTION_UP, event, null)
        } catch(e: NullPointerException) {
            e.printStackTrace()
            Logger2.verbose(TAG, "onActionUp: Not created View")
        }
    }

    /**
     * @param event Motion Event which occurs when down your finger on the view.
     */
    override fun onShowPress(event: MotionEvent) {
        // The gesture is reported as soon as the press shows, before it is known whether it
        // becomes a tap or a swipe.
        try {
            listener.onSwipe(GestureEvent.ON_SHOW_PRESS, event, null)
        } catch(e: NullPointerException) {
            e.printStackTrace()
            Logger2.verbose(TAG, "onActionUp: Not created View")
        }
    }

    override fun onSingleTapConfirmed(event: MotionEvent) {
        try {
            // The event name is used as it stands; it is the only one whose log text names its own
            // method.
            listener.onSwipe(GestureEvent.ON_SINGLE_TAB_CONFIRMED, event, null)
        } catch (e: NullPointerException) {
            e.printStackTrace()
            Logger2.verbose(TAG, "onSingleTapConfirmed: Not created View")
        }
    }
}
