/*
 * An app bar that records the last expand or collapse request and supplies its own coordinator
 * behavior, so the parent layout can switch user dragging on and off. One lazily created behavior
 * serves both getBehavior and the canDrag setter, and its drag callback reports the stored flag.
 * Touches reach the default handling as copies, with any release turned into a cancel.
 */
package com.dorvira.picnic.ui.gallery.thumbnail.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

class CustomAppBarLayout(context: Context, attrs: AttributeSet?) : AppBarLayout(context, attrs), CoordinatorLayout.AttachedBehavior {

    /**
     * Lazy so the first call to getBehavior or to the canDrag setter creates the one instance both
     * of them share.
     */
    private val behaviorHolder = lazy { Behavior(context, null) }

    enum class CollapseState {
        EXPANDED, COLLAPSED
    }

    /**
     * Within this class it changes only in setExpanded, so a drag that moves the bar does not
     * update it.
     */
    var currentState: CollapseState = CollapseState.EXPANDED
    var canDrag: Boolean = true
        set(value) {
            // Forwarded before storing, so the behavior's drag callback returns the new value at
            // its next check.
            currentBehavior().setDragAllowed(value)
            field = value
        }

    private fun currentBehavior() = behaviorHolder.value

    /**
     * Routes through the two-argument overload with animation on, so currentState is updated here
     * too.
     */
    override fun setExpanded(expanded: Boolean) {
        setExpanded(expanded, true)
    }

    override fun getBehavior(): CoordinatorLayout.Behavior<AppBarLayout> = currentBehavior()

    override fun setExpanded(expanded: Boolean, animate: Boolean) {
        currentState = if (expanded) CollapseState.EXPANDED else CollapseState.COLLAPSED
        super.setExpanded(expanded, animate)
    }

    class Behavior(context: Context, attrs: AttributeSet?) : AppBarLayout.Behavior(context, attrs) {

        private var dragAllowed = true

        init {
            setDragCallback(object : DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout): Boolean = isDragAllowed()
            })
        }

        fun isDragAllowed() = dragAllowed

        /**
         * Works on a copy so the caller's event keeps its original action; the copy is recycled
         * once the default handling returns.
         */
        override fun onTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
            val simulatedEvent = MotionEvent.obtain(ev)

            // Deliver ACTION_UP to the default behavior as ACTION_CANCEL
            if (simulatedEvent.action == MotionEvent.ACTION_UP) {
                simulatedEvent.action = MotionEvent.ACTION_CANCEL
            }

            val result = super.onTouchEvent(parent, child, simulatedEvent)
            simulatedEvent.recycle()
            return result
        }

        fun setDragAllowed(allowed: Boolean) {
            this.dragAllowed = allowed
        }
    }
}
