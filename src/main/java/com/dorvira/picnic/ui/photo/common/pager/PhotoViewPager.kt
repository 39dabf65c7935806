/*
 * Both touch paths refuse the event and skip ViewPager's handling when paging is off, or when
 * blockTouchDownFlow is set and the event is a down.
 */
package com.dorvira.picnic.ui.photo.common.pager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that can stop swiping (paging) and ignore the touch-down that starts a drag
 * (blockTouchDownFlow), as while a filter is edited.
 */
class PhotoViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    var paging = true
    var blockTouchDownFlow = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // && binds tighter than ||, so this reads: paging off, or blocked and a down event.
        if (!paging || blockTouchDownFlow && ev.actionMasked == MotionEvent.ACTION_DOWN) return false
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!paging || blockTouchDownFlow && ev.actionMasked == MotionEvent.ACTION_DOWN) return false
        return super.onTouchEvent(ev)
    }
}
