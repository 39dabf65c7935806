/*
 * Forwards swipe and single-tap gestures from the base gesture class to its swipe listener,
 * tagging each with a gesture event. Instances come only from the companion factory, because the
 * constructor is private. Each handler catches a NullPointerException thrown by the listener call,
 * prints its stack trace and logs a verbose message, so that exception does not escape gesture
 * handling.
 */
package com.dorvira.picnic.ui.home.camera

import android.content.Context
import android.view.MotionEvent
import app.base.BaseGestureListener
import app.base.BaseGestureListener.GestureEvent
import app.base.BaseGestureListener.SwipeListener
import app.util.Logger2

class CameraGestureListener private constructor(
    context: Context,
    swipeListener: SwipeListener
) : BaseGestureListener(context, swipeListener) {

    companion object GestureListenerFactory {
        private val TAG = CameraGestureListener::class.simpleName

        /**
         * The only way to build an instance; it passes both arguments straight to the private
         * constructor.
         */
        fun create(context: Context, listenerEx: SwipeListener): CameraGestureListener {
            return CameraGestureListener(context, listenerEx)
        }
    }

    override fun onSwipeRight(start: MotionEvent, end: MotionEvent) {
        try {
            listener.onSwipe(GestureEvent.ON_SWIPE_RIGHT, start, end)
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
            Logger2.verbose(TAG, "onSingleTapUp: Not created View")
        }
    }

    override fun onSwipeLeft(start: MotionEvent, end: MotionEvent) {
        try {
            listener.onSwipe(GestureEvent.ON_SWIPE_LEFT, start, end)
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
            Logger2.verbose(TAG, "onSingleTapUp: Not created View")
        }
    }

    override fun onSwipeDown(start: MotionEvent, end: MotionEvent) {
        try {
            listener.onSwipe(GestureEvent.ON_SWIPE_BOTTOM, start, end)
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
            Logger2.verbose(TAG, "onSingleTapUp: Not created View")
        }
    }

    override fun onSingleTapUp(event: MotionEvent) {
        try {
            // A tap has no second event, so null fills the end slot that swipes use.
            listener.onSwipe(GestureEvent.ON_SINGLE_TAB_UP, event, null)
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
            Logger2.verbose(TAG, "onSingleTapUp: Not created View")
        }
    }

}
