/*
 * Seek bar drawn and measured as a horizontal one turned by -90 degrees, with touch handled here
 * rather than by the base class. Width and height are swapped in measuring and in size changes,
 * and onDraw rotates the canvas to match. The change listener is stored locally and called only
 * from onTouchEvent.
 */
package com.dorvira.picnic.ui.common

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

class VerticalSeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {
    // UI Property
    private var progressListener: SeekBar.OnSeekBarChangeListener? = null

    override fun onDraw(canvas: Canvas) {
        // Makes the Seekbar appear on the correct side when vertical
        canvas.rotate(-90f)
        // Shifts by the view height after rotating so the rotated bar lands inside the view
        // bounds.
        canvas.translate(-height.toFloat(), 0f)
        super.onDraw(canvas)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        // Vertical SeekBar is relative to the Horizontal SeekBar.
        // Width then Height
        // It has to be flipped when vertical
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Passes the size swapped, so the base class lays out its track for the rotated length.
        super.onSizeChanged(h, w, oldh, oldw)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }

        // Maps y to progress with the top at max and the bottom at 0: with max = 100 and height =
        // 500, y = 100 gives 100 - 20 = 80. Touches above the view give more than max, and touches
        // below it give less than 0.
        val progress = max - (max * event.y / height).toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                progressListener?.onStartTrackingTouch(this)
                // An out-of-range press still starts tracking but leaves progress unchanged.
                if (progress in 0..max) {
                    super.setProgress(progress)
                    progressListener?.onProgressChanged(this, progress, true)
                    onSizeChanged(width, height, 0, 0)
                }
            }
            MotionEvent.ACTION_MOVE -> {

                if (progress in 0..max) {
                    super.setProgress(progress)
                    progressListener?.onProgressChanged(this, progress, true)
                    onSizeChanged(width, height, 0, 0)
                } else {
                    // Moves outside the range are consumed without a progress update.
                    return true
                }

            }
            MotionEvent.ACTION_UP -> progressListener?.onStopTrackingTouch(this)
        }

        return true
    }

    override fun setOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener) {
        // The listener is kept here and not passed to the base class.
        progressListener = listener
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // Goes through the onSizeChanged override above, so the swapped size reaches the base
        // class and the thumb moves to the new value.
        onSizeChanged(width, height, 0, 0)
    }
}
