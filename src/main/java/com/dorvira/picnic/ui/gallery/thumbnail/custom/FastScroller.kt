/*
 * A vertical fast-scroll bar for a RecyclerView: a draggable handle and a text bubble on a track
 * as tall as the view minus its padding. List scrolling moves the handle to the scroll ratio and
 * refreshes the bubble text, while dragging the handle maps the finger position to an adapter
 * position and scrolls the list there. handle.isSelected, set while a drag is in progress, keeps
 * the two paths apart. A debounced signal hides the handle two seconds after the last scroll or
 * touch unless a drag is in progress. setRecycler must be called before the bar tracks anything,
 * and the bar shows itself only when the list's content is taller than the list.
 */
package com.dorvira.picnic.ui.gallery.thumbnail.custom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class FastScroller @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val fadeDurationMs = 100L

    private var fadeAnimator: ObjectAnimator? = null

    /**
     * Replaced in onSizeChanged by the view height minus vertical padding.
     */
    private var trackLength = 1 // Must not be 0 because it's used as a divisor

    private var recycler: RecyclerView? = null

    private val bubble: TextView
    private val handle: ImageView

    /**
     * An adapter implementing this supplies the bubble text; otherwise the bubble shows the
     * position number.
     */
    interface SectionNameProvider {
        fun sectionName(position: Int): String?
    }

    /**
     * Starts with a value, so the hide also fires two seconds after creation if nothing scrolls or
     * touches first.
     */
    private val scrollSignals: BehaviorSubject<Unit> = BehaviorSubject.createDefault(Unit)

    init {
        inflate(context, R.layout.layout_fast_scroller, this)
        bubble = requireViewById<TextView>(R.id.fastScrollerBubble)
        bubble.visibility = View.INVISIBLE
        handle = requireViewById<ImageView>(R.id.fastScrollerHandle)

        orientation = HORIZONTAL
        clipChildren = false

        // The hide is posted through App.mainHandler rather than run on the thread the debounce
        // timer uses.
        scrollSignals.debounce(2000, TimeUnit.MILLISECONDS)
                .subscribeBy {
                    if (!handle.isSelected) App.mainHandler.post {
                        handle.visibility = View.INVISIBLE
                    }
                }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Skipped during a handle drag, so the list scroll that dragTo causes does not move
            // the handle again.
            if (!handle.isSelected) {
                updateFromRecyclerScroll()
                handle.visibility = View.VISIBLE

                scrollSignals.onNext(Unit)
            }
        }
    }

    /**
     * Visible only when the content is taller than the list; with no list both sides are 0, so it
     * hides.
     */
    private val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        visibility =
                if (recycler?.computeVerticalScrollRange() ?: 0 > recycler?.height ?: 0) View.VISIBLE
                else View.INVISIBLE
    }

    /**
     * Maps a 0 to 1 ratio to a position clamped to [0, itemCount - 1], e.g. 0.5 with 40 items
     * gives 20, and 1.0 gives 40, clamped to 39. An empty adapter gives 0, and a NaN ratio is
     * treated as 0.
     */
    private fun positionFor(ratio: Float): Int {
        val adapter = recycler?.adapter
        val itemCount = adapter?.itemCount ?: 1
        val positionFloat = ratio * itemCount
        // Ensure it's within bounds
        return clampInt(
                0, (if (itemCount == 0) 1 else itemCount) - 1, (if (positionFloat.isNaN()) 0F else positionFloat).roundToInt()
        )
    }

    /**
     * Returns min(max(v, min), max). Callers here pass the lower bound first and the value last,
     * and max(v, min) gives the same result either way, so the value ends up clamped to [lower
     * bound, max].
     */
    private fun clampFloat(v: Float, max: Float, min: Float): Float {
        return Math.min(Math.max(v, min), max)
    }

    /**
     * Clamps v into [min, max], with max winning if the bounds cross.
     */
    private fun clampInt(min: Int, max: Int, v: Int): Int {
        return Math.min(Math.max(min, v), max)
    }

    /**
     * A fade-in that is still running is cancelled first; the listener hides the bubble and clears
     * the animator both on end and on cancel.
     */
    private fun fadeOut() {
        fadeAnimator?.cancel()
        fadeAnimator = ObjectAnimator.ofFloat(bubble, "alpha", 1F, 0F)
                .setDuration(fadeDurationMs)
        fadeAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                try {
                    bubble.visibility = View.INVISIBLE
                    fadeAnimator = null
                } catch (e: Exception) { }
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                try {
                    bubble.visibility = View.INVISIBLE
                    fadeAnimator = null
                } catch (e: Exception) { }
            }
        })
        fadeAnimator?.start()
    }

    /**
     * Acts only when the bubble is hidden, so a down while it is visible does not restart the
     * fade-in.
     */
    private fun showBubble() {
        // Show bubble, if necessary
        if (bubble.visibility == View.INVISIBLE) {
            bubble.visibility = View.VISIBLE

            fadeAnimator?.cancel()
            fadeAnimator = ObjectAnimator.ofFloat(bubble, "alpha", 0F, 1F)
                    .setDuration(fadeDurationMs)
            fadeAnimator?.start()
        }
    }

    /**
     * Places the bubble directly above the handle, kept between y 30 and the track bottom, e.g.
     * handle.y 200 with bubble height 60 gives 140, and handle.y 50 gives -10, which is raised to
     * 30.
     */
    private fun positionBubble(ratio: Float) {
        val handleTop = paddingTop
        val handleMax = handleTop + trackLength
        val bubbleY = handle.y - bubble.height
        bubble.y = clampFloat(30F, handleMax.toFloat(), bubbleY)
    }

    /**
     * With a SectionNameProvider adapter the name of the clamped position is shown; a null name,
     * or any other adapter, shows the raw position.
     */
    private fun updateBubbleText(position: Int) {
        val adapter = recycler?.adapter
        val itemCount = adapter?.itemCount ?: 0
        bubble.text = (recycler?.adapter as? SectionNameProvider)
                ?.sectionName(clampInt(0, itemCount - 1, position)) ?: "$position"
    }

    /**
     * The handle top is paddingTop plus ratio times the room left below the handle, e.g.
     * paddingTop 0, trackLength 1000, handle height 100 and ratio 0.5 give 450; the result stays
     * in [paddingTop, paddingTop + trackLength - handle height].
     */
    private fun positionHandle(ratio: Float) {
        val handleTop = paddingTop
        val handleMax = handleTop + trackLength
        val handleY = ratio * (handleMax - handleTop - handle.height) + handleTop
        handle.y = clampFloat(handleTop.toFloat(), handleMax.toFloat() - handle.height, handleY)
    }

    private fun scrollRecyclerTo(position: Int) {
        recycler?.layoutManager?.scrollToPosition(position)
    }

    /**
     * The track length stands in for the visible extent, so the ratio is offset over (content
     * height - track length), e.g. offset 500, content height 3000 and track length 1000 give
     * 0.25.
     */
    private fun updateFromRecyclerScroll() {
        val offset = recycler?.computeVerticalScrollOffset()?.toFloat() ?: 0F
        val extent = trackLength
        val range = (recycler?.computeVerticalScrollRange()?.toFloat() ?: 1F) - extent

        val ratio = offset / range
        positionHandle(ratio)
        positionBubble(ratio)
        updateBubbleText(positionFor(ratio))
    }

    /**
     * Finger y is taken relative to the track top, clamped to [0, trackLength] and divided by
     * trackLength, e.g. y 560 with paddingTop 60 and trackLength 1000 gives 0.5. That ratio then
     * positions the handle and bubble, picks the position to scroll to and sets the bubble text.
     */
    private fun dragTo(y: Float) {
        // Update handle position to be within bounds
        val top = 0
        val handleY = clampFloat(top.toFloat(), trackLength.toFloat(), y - paddingTop)
        val ratio = handleY / trackLength.toFloat()
        positionHandle(ratio)
        positionBubble(ratio)

        // Scroll the recycler
        val position = positionFor(ratio)
        scrollRecyclerTo(position)
        updateBubbleText(position)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        recycler?.removeOnScrollListener(scrollListener)
    }

    /** Puts back the scroll listener that a detach removed; removing first keeps it added once. */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        recycler?.removeOnScrollListener(scrollListener)
        recycler?.addOnScrollListener(scrollListener)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Calculate track length
        trackLength = h - (paddingBottom + paddingTop)
    }

    /**
     * Every touch restarts the hide timer.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scrollSignals.onNext(Unit)

        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Was the down event within the handle bounds?
                if (event.x < handle.x) {
                    return false
                }
                // Show bubble, if necessary
                showBubble()
                // Set selected
                handle.isSelected = true
                // Ack
                true
            }
            MotionEvent.ACTION_MOVE -> {
                dragTo(event.y)
                // Ack
                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Deselect
                handle.isSelected = false
                // Fade out bubble
                fadeOut()
                // Ack
                true
            }
            else -> super.onTouchEvent(event)
        }
    }

    /**
     * Moves both listeners from the previous list, if any, to the new one; visibility updates only
     * at the new list's next layout change.
     */
    fun setRecycler(recyclerView: RecyclerView) {
        recycler?.removeOnScrollListener(scrollListener)
        recycler?.removeOnLayoutChangeListener(layoutListener)
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addOnLayoutChangeListener(layoutListener)
        recycler = recyclerView
    }

}
