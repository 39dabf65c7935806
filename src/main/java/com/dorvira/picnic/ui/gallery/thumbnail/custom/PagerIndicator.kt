/*
 * Draws its dots from the attached pager's item count and current item. Every scroll callback
 * invalidates the view, so the highlight follows the current item. Until attachTo runs, or while
 * the adapter is empty, it draws nothing.
 */
package com.dorvira.picnic.ui.gallery.thumbnail.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorvira.picnic.R
import com.yarolegovich.discretescrollview.DiscreteScrollView

/**
 * A row of dots, one per item of the attached pager, the centred item's dot in blue.
 */
class PagerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var pager: DiscreteScrollView? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val activeColor = ContextCompat.getColor(context, R.color.blue)
    private val inactiveColor = ContextCompat.getColor(context, R.color.gray_text)

    fun attachTo(pager: DiscreteScrollView) {
        this.pager = pager
        pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = invalidate()
        })
    }

    override fun onDraw(canvas: Canvas) {
        val count = pager?.adapter?.itemCount ?: 0
        if (count == 0) return
        val current = pager?.currentItem ?: 0
        // Radius is a quarter of the height and centres sit four radii apart, centred as a row:
        // width 200, height 20 and 3 items give radius 5, step 20 and centres at 80, 100 and 120.
        val radius = height / 4f
        val step = radius * 4
        val start = (width - step * (count - 1)) / 2f
        for (i in 0 until count) {
            paint.color = if (i == current) activeColor else inactiveColor
            canvas.drawCircle(start + step * i, height / 2f, radius, paint)
        }
    }
}
