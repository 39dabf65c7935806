/*
 * Sorts gestures from a GestureDetector into four swipe directions and tap events and forwards
 * them to a SwipeCallback. onFling picks the axis with the larger travel and requires both
 * distance and velocity above 300 on that axis. onShowPress records a time that
 * onSingleTapConfirmed compares against.
 */
package com.dorvira.picnic.ui.common

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

class SwipeGestureListener(private val resultListener: SwipeCallback) : GestureDetector.SimpleOnGestureListener() {

    private var lastPressTime = System.currentTimeMillis();

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // A fling without its starting event is not handled.
        if (e1 == null) return false

        try {
            val diffY = e2.y - e1.y
            val diffX = e2.x - e1.x
            // Example: diffX = -400, diffY = 120 and velocityX = -900 give a left swipe, while
            // diffX = 250 fails the distance check and returns false.
            if (abs(diffX) > abs(diffY)) {
                if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        resultListener.onSwipeRight(e1, e2)
                    } else {
                        resultListener.onSwipeLeft(e1, e2)
                    }

                    return true
                }
            } else {
                if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        resultListener.onSwipeDown(e1, e2)
                    } else {
                        resultListener.onSwipeUp(e1, e2)
                    }

                    return true
                }
            }
        } catch (exception: Exception) {
            // Exceptions thrown from the callbacks are printed, and the fling is then reported as
            // unhandled.
            exception.printStackTrace()
        }

        return false
    }

    companion object {
        private const val SWIPE_THRESHOLD = 300
        private const val SWIPE_VELOCITY_THRESHOLD = 300
    }

    override fun onDown(e: MotionEvent): Boolean {
        // Down events with y from 0 to 100 in the event's coordinates return false and all others
        // return true; GestureDetector passes this on as the result for the down event.
        return !(0 <= e.y && e.y <= 100)
    }

    override fun onShowPress(e: MotionEvent) {
        resultListener.onShowPress(e);
        lastPressTime = System.currentTimeMillis()
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        // Forwards the tap only if more than 500 ms have passed since the last show-press, or
        // since construction when none has occurred.
        if (System.currentTimeMillis() - lastPressTime > 500) {
            resultListener.onSingleTapConfirmed(e);
        }
        // Always reports the confirmed tap as unhandled.
        return false;
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        resultListener.onSingleTapUp(e);
        return true;
    }

    interface SwipeCallback {
        fun onSwipeUp(e1: MotionEvent, e2: MotionEvent)
        fun onSwipeRight(e1: MotionEvent, e2: MotionEvent)
        fun onSwipeLeft(e1: MotionEvent, e2: MotionEvent)
        fun onSwipeDown(e1: MotionEvent, e2: MotionEvent)
        fun onShowPress(e: MotionEvent)
        fun onSingleTapConfirmed(e: MotionEvent)
        fun onSingleTapUp(e: MotionEvent)
    }
}
