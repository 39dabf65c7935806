/*
 * Binds the filter adapter to a horizontal RecyclerView laid out at 2000x300 and checks what it
 * draws and how the selection moves. The adapter gets the original manager's filters in map order,
 * so child i matches the i-th map entry. Selection changes are observed through the listener's
 * SelectionResult, which holds the old and new positions.
 */
package app.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvira.picnic.R
import com.dorvira.picnic.camera.filter.FilterManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FilterStripTest {

    @Test
    fun stripShowsTheShippedFiltersAndMovesTheSelection() {
        FilterManager.initialize(RuntimeEnvironment.getApplication(), 1f)
        val results = mutableListOf<FilterAdapterContract.SelectionResult>()
        val adapter = FilterAdapter(object : FilterAdapterContract.SelectionListener {
            override fun onSelectionChanged(result: FilterAdapterContract.SelectionResult) { results += result }
        })
        // Each map value is a pair, and the adapter takes the second part of each.
        adapter.addFilters(FilterManager.original.filters.values.map { it.second })
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val strip = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            this.adapter = adapter
        }
        // Measuring and laying out by hand creates the children without waiting for a frame, and
        // 2000 px gives room for every cell.
        activity.setContentView(FrameLayout(activity).apply { addView(strip, 2000, 300) })
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        strip.layout(0, 0, 2000, 300)

        val names = (0 until strip.childCount).map { strip.getChildAt(it).findViewById<TextView>(R.id.v_filter_select_txt)!!.text.toString() }
        // Five bound children means the original set holds five filters, all of them on screen.
        assertEquals(5, names.size)
        // Sky filters carry the sky badge; Original its own.
        val sky = (0 until strip.childCount).map { strip.getChildAt(it).findViewById<View>(R.id.v_filter_select_img_bottom)!!.visibility }
        // Visibilities are compared as ordered lists, so each badge must sit on the right
        // position.
        assertEquals(FilterManager.original.filters.values.map { if (it.second.type.isSky) View.VISIBLE else View.INVISIBLE }, sky)

        // The selection starts at 0, so the next one is 1.
        adapter.selectNext()
        assertEquals(0 to 1, results.last().oldPosition to results.last().newPosition)
        // From position 1, the first step back lands on 0 and the second goes past the start.
        adapter.selectPrevious()
        adapter.selectPrevious()
        // Wraps around to the last filter.
        assertEquals(4, results.last().newPosition)
    }
}
