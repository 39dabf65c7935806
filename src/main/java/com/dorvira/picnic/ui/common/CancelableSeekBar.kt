/*
 * Seek bar whose current gesture can be cut off. After cancel(), touch events are consumed without
 * reaching the base seek bar until the next ACTION_DOWN clears the flag.
 */
package com.dorvira.picnic.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

class CancelableSeekBar(context: Context, attrs: AttributeSet?) :
    AppCompatSeekBar(context, attrs) {
    // Property Instance variables
    private var mIsCancelled = false

    // Event handler
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            // A new press always starts uncancelled, so cancel() affects only the gesture in
            // progress.
            mIsCancelled = false
        }
        return if (mIsCancelled) {
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // Re-runs the size-change handling with the current size so the track and thumb are laid
        // out again for the new value.
        onSizeChanged(width, height, 0, 0)
    }

    // Method

    fun cancel() {
        mIsCancelled = true
    }

}
