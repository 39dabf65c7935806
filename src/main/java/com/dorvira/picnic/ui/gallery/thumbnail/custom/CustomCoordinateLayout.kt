/*
 * Coordinates touches between an app bar, a recycler list and a dim overlay inside one coordinator
 * layout. Each event passes through dispatchTouchEvent, which picks a branch from the app bar's
 * recorded state, may enable or disable app bar dragging, may inject a cancel, up and down
 * sequence, and on release may expand or collapse the bar by vertical velocity. After that it
 * feeds the velocity tracker and the fling detector, then runs normal dispatch. App bar offset
 * changes drive the overlay's alpha and the listeners' progress callbacks. Child views are found
 * lazily by id, so they must exist once inflation has finished.
 */
package com.dorvira.picnic.ui.gallery.thumbnail.custom

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorvira.picnic.R
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

class CustomCoordinateLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    /**
     * onExpandedChanged fires on every setAppbarExpanded call, even when the state does not
     * change; onCollapsing receives the offset ratio on each app bar offset change.
     */
    interface CollapsingListener {
        fun onExpandedChanged(isExpanded: Boolean)
        fun onCollapsing(ratio: Float)
    }

    enum class Edge {
        BOTTOM, TOP
    }

    /**
     * Edge where the current gesture went down; while expanded it decides canDrag, and while
     * collapsed it decides whether a release settles the app bar.
     */
    private var downSide: Edge = Edge.BOTTOM
    /**
     * Edge under the pointer during an expanded-state gesture; once it becomes TOP it stays TOP
     * until the next down, so the synthetic restart happens at most once per gesture.
     */
    private var currentSide: Edge = Edge.BOTTOM

    /**
     * TOP means the point lies inside the app bar's hit rect in this layout's coordinates; any
     * other point, including one outside the layout, counts as BOTTOM.
     */
    private fun locateSide(ev: MotionEvent): Edge {
        return if (hitTest(appbarLayout, ev, 0)) Edge.TOP
        else Edge.BOTTOM
    }

    private fun setAppbarExpanded(expand: Boolean, animate: Boolean) {
        appbarLayout.setExpanded(expand, animate)
        listeners.forEach {
            it.onExpandedChanged(expand)
        }
    }

    /**
     * Set once a gesture starts on, or moves into, the app bar while expanded; cleared by up or
     * cancel in the expanded branch.
     */
    private var switchedToTop = false

    /**
     * Sends a cancel, an up and a new down at one corner, so children end the current gesture and
     * start a new one there: TOP uses (0, 0) and BOTTOM uses (width, height). The copy goes
     * through the superclass dispatch, so it does not re-enter the state logic in this class's
     * override.
     */
    private fun dispatchSyntheticTouches(side: Edge, ev: MotionEvent) {
        val saveEvent = MotionEvent.obtain(ev)
        val specialPoint = when (side) {
            Edge.BOTTOM -> Point(this.width, this.height)
            Edge.TOP -> Point(0, 0)
        }

        saveEvent.apply {
            setLocation(specialPoint.x.toFloat(), specialPoint.y.toFloat())

            action = MotionEvent.ACTION_CANCEL
            super@CustomCoordinateLayout.dispatchTouchEvent(this@apply)

            action = MotionEvent.ACTION_UP
            super@CustomCoordinateLayout.dispatchTouchEvent(this@apply)

            action = MotionEvent.ACTION_DOWN
            super@CustomCoordinateLayout.dispatchTouchEvent(this@apply)
        }

        saveEvent.recycle()
    }

    /**
     * Obtained on down and recycled on up or cancel, so it is null between gestures; velocity
     * reads then fall back to 0.
     */
    private var velocityTracker: VelocityTracker? = null
    /**
     * True when the list cannot scroll further up. It changes only on scroll callbacks, so it
     * stays false until the list first scrolls.
     */
    private var recyclerAtTop = false

    private val listeners = mutableListOf<CollapsingListener>()

    fun addCollapsingListener(listener: CollapsingListener) {
        listeners.add(listener)
    }

    fun removeCollapsingListener(listener: CollapsingListener) {
        listeners.remove(listener)
    }

    /**
     * Resolved on first use; requireViewById throws if an id does not resolve to a descendant.
     */
    private val recyclerView: RecyclerView by lazy { requireViewById<RecyclerView>(R.id.recycler_view) }
    private val recyclerContainer: ViewGroup by lazy { requireViewById<ViewGroup>(R.id.block_of_container) }
    private val appbarLayout: CustomAppBarLayout by lazy { requireViewById<CustomAppBarLayout>(R.id.appbar_layout) }
    private val toolbarSpace: View by lazy { requireViewById<View>(R.id.toolbar_space) }
    private val layoutDim: View by lazy { requireViewById<View>(R.id.layout_dim) }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            recyclerAtTop = !this@CustomCoordinateLayout.recyclerView.canScrollVertically(-1)
        }
    }

    /**
     * Reused by every hit test, so no Rect is allocated per event.
     */
    private val hitRect = Rect()

    /**
     * The hit rect is in this layout's coordinates, and so are the event's x and y here. A nonzero
     * offset grows the rect on every side, e.g. offset 10 turns (0, 0, 100, 50) into (-10, -10,
     * 110, 60).
     */
    private fun hitTest(view: View, ev: MotionEvent, offset: Int): Boolean {
        view.getHitRect(hitRect)
        if (offset != 0) {
            hitRect.apply {
                top -= offset
                left -= offset
                bottom += offset
                right += offset
            }
        }

        return hitRect.contains(ev.x.toInt(), ev.y.toInt())
    }

    /**
     * False while a touch that began over the list, with the list at its top, is being fed to the
     * fling detector.
     */
    private var recyclerIdle = true

    private val flingListener = object : GestureDetector.SimpleOnGestureListener() {
        // A downward fling, meaning positive velocityY, expands the app bar; forwardRecyclerTouch
        // ignores the returned value.
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            recyclerIdle = true
            if (velocityY > 0) {
                setAppbarExpanded(true, true)
            }
            return false
        }
    }

    private val gestureDetector: GestureDetector = GestureDetector(context, flingListener)

    /**
     * Only touches over the list while it is at its top reach the detector: a down arms it, later
     * events are passed on while it is armed, and any event outside those conditions disarms it.
     */
    private fun forwardRecyclerTouch(ev: MotionEvent) {
        if (recyclerAtTop && hitTest(recyclerView, ev, 0)) {
            if (recyclerIdle && ev.actionMasked == MotionEvent.ACTION_DOWN) {
                recyclerIdle = false
            }
            if (!recyclerIdle) {
                gestureDetector.onTouchEvent(ev)
            }
        } else recyclerIdle = true
    }

    /**
     * On down a leftover tracker is cleared and reused, otherwise a new one is obtained; moves are
     * added only while a tracker exists, and up or cancel releases it.
     */
    private fun trackVelocity(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                velocityTracker?.clear()
                velocityTracker = velocityTracker ?: VelocityTracker.obtain()
                velocityTracker?.addMovement(ev)
            }

            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(ev)
            }
            MotionEvent.ACTION_UP -> {
                velocityTracker?.recycle()
                velocityTracker = null
            }
            MotionEvent.ACTION_CANCEL -> {
                velocityTracker?.recycle()
                velocityTracker = null
            }
            else -> { }
        }
    }

    /*
        While the app bar is expanded, a touch that starts below it allows app bar dragging,
        and a touch that moves from below into the app bar restarts the gesture there.
        On release after such a gesture, the vertical velocity decides whether the app bar expands.

        While the app bar is collapsed, dragging is disabled, and releasing a touch that started
        on the app bar expands or collapses it by the vertical velocity.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Branches on the state recorded by setExpanded, not on the bar's actual offset.
        if (appbarLayout.currentState == CustomAppBarLayout.CollapseState.EXPANDED) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    currentSide = locateSide(ev)
                    downSide = currentSide
                    // Dragging is allowed only for a touch that starts below the app bar.
                    appbarLayout.canDrag = (downSide == Edge.BOTTOM)
                    switchedToTop = switchedToTop || downSide == Edge.TOP
                }
                MotionEvent.ACTION_MOVE -> {
                    if (currentSide == Edge.BOTTOM) {
                        // Checked only while the pointer is still on BOTTOM, so crossing into the
                        // app bar is handled once per gesture.
                        currentSide = locateSide(ev)
                        if (currentSide == Edge.TOP) {
                            dispatchSyntheticTouches(Edge.TOP, ev)
                            switchedToTop = true
                        }
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // The tracker still holds this gesture's moves because trackVelocity runs
                    // after this block. computeCurrentVelocity(1000) gives pixels per second, so a
                    // yVelocity of 800 expands, while -300 or a missing tracker collapses.
                    if (switchedToTop && appbarLayout.canDrag) {
                        // Expand on a downward fling, collapse otherwise
                        velocityTracker?.computeCurrentVelocity(1000)
                        setAppbarExpanded((velocityTracker?.yVelocity ?: 0f) > 0, true)
                    }
                    switchedToTop = false
                }
                else -> { }
            }
        } else {
            // While collapsed, every event turns dragging off.
            appbarLayout.canDrag = false
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downSide = locateSide(ev)
                }

                MotionEvent.ACTION_UP -> {
                    // Only a gesture that went down on the app bar settles it, and only on up, not
                    // on cancel.
                    if (downSide == Edge.TOP) {
                        velocityTracker?.computeCurrentVelocity(1000)
                        setAppbarExpanded((velocityTracker?.yVelocity ?: 0f) > 0, true)
                    }
                }
                else -> { }
            }
        }

        // Runs after the state logic, so an up still reads the tracker before it is recycled.
        trackVelocity(ev)
        forwardRecyclerTouch(ev)

        // The real event always goes through normal dispatch, after any injected events.
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        recyclerView.removeOnScrollListener(scrollListener)
        appbarLayout.removeOnOffsetChangedListener(offsetListener)
        super.onDetachedFromWindow()
    }

    /** Puts back the listeners that a detach removed; removing first keeps each added once. */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
        appbarLayout.addOnOffsetChangedListener(offsetListener)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Tapping the dim overlay expands the app bar.
        layoutDim.setOnClickListener {
            setAppbarExpanded(true, true)
        }
        // Registered here because the lazy child lookups need the inflated views. Removed again in
        // onDetachedFromWindow and re-added in onAttachedToWindow.
        recyclerView.addOnScrollListener(scrollListener)
        appbarLayout.addOnOffsetChangedListener(offsetListener)
    }

    /**
     * verticalOffset runs from 0 down to minus the collapsible range, e.g. offset -150 with bar
     * height 200 and toolbar space 50 gives 1.0; at 0 the overlay turns invisible.
     */
    private val offsetListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
        val progress = abs(verticalOffset.toFloat() / (appbarLayout.height - toolbarSpace.height))
        layoutDim.apply {
            alpha = progress
            visibility = if (progress > 0) View.VISIBLE else View.INVISIBLE
        }
        listeners.forEach { it.onCollapsing(progress) }
    }
}
