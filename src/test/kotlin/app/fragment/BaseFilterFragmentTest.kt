/*
 * Hosts BaseFilterFragment in a bare FragmentActivity and checks how it reacts to App.filterModel
 * and to user input. The checks cover the filter strip and tint slider, freezing the strip while a
 * file saves, the coach mark, swipes between filters, and sliders under the expanded panel. open()
 * resets the shared model's mode first, because App.filterModel outlives each test. It then
 * attaches the fragment synchronously and drains the main looper so the views are bound before any
 * check.
 */
package app.fragment

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseGestureListener.GestureEvent
import app.camera.settings.FilterListState
import app.ui.FilterModel
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.camera.filter.FilterManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseFilterFragmentTest {
    private fun open(): BaseFilterFragment {
        // The filter model lives as long as the process; it starts with the list open, as in a new one.
        App.filterModel.mode = FilterListState.OPEN
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = BaseFilterFragment.newInstance()
        // commitNow attaches the fragment before returning, and the idle that follows runs the
        // work the fragment posted while starting.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    @Test
    fun photoStripListsTheFiltersAndTheTintSliderSetsTheMix() {
        val fragment = open()
        val strip = fragment.requireView().findViewById<RecyclerView>(R.id.v_slider_masgic_list)!!
        // One strip item per photo filter name.
        assertEquals(FilterManager.getPhotoFilterManager().filterNames.size, strip.adapter!!.itemCount)

        val manager = FilterManager.getPhotoFilterManager()
        // The level is in percent: 40 becomes an imageMix of 0.4 and a label of "40".
        App.filterModel.notifyFilterChanged(40, manager.currentFilter.second, FilterModel.FilterListener.ContentType.Image)
        assertEquals(0.4f, manager.currentFilter.second.imageMix, 0.001f)
        assertEquals("40", fragment.requireView().findViewById<TextView>(R.id.text_filter_tint_intensity)!!.text.toString())
    }

    @Test
    fun aSaveFreezesTheStripUntilItsFileIsOpened() {
        val fragment = open()
        val strip = fragment.requireView().findViewById<RecyclerView>(R.id.v_slider_masgic_list)!!
        // ImageSaver's start is the model's "saved", its end the model's "opened" (FileEventBridge).
        App.filterModel.notifyFileSaved("a.jpg")
        // The strip stays frozen from the save until a file of the same name is reported opened.
        assertTrue(strip.isLayoutFrozen)
        App.filterModel.notifyFileOpened("a.jpg")
        assertFalse(strip.isLayoutFrozen)
    }

    @Test
    fun tappingTheCoachMarkHidesItAndRecordsIt() {
        val fragment = open()
        val wall = fragment.requireView().findViewById<View>(R.id.v_slider_menu_title_panel)!!
        // The click handler is called directly. It hides the wall as INVISIBLE and records the
        // coach mark as seen in the user agree manager.
        fragment.onCoachMarkWallClick()
        assertEquals(View.INVISIBLE, wall.visibility)
        assertTrue(App.getUserAgreeManager().photoCoachMark)
    }

    @Test
    fun swipingMovesAlongTheStripAndTheOriginalHidesTheSliders() {
        val fragment = open()
        val manager = FilterManager.getPhotoFilterManager()
        val types = manager.filterNames.map { manager.filters[it]!!.second.type.isOriginal }
        // The strip starts at the original filter, so a left swipe moves to a real filter and a
        // right swipe comes back.
        assertEquals(listOf(true, false), types.take(2))
        val sliders = fragment.requireView().findViewById<View>(R.id.v_slider_menu)!!
        val touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        // true means the fragment handled the swipe. The sliders show for the second filter.
        assertTrue(fragment.onSwipe(GestureEvent.ON_SWIPE_LEFT, touch, touch))
        assertEquals(View.VISIBLE, sliders.visibility)
        assertTrue(fragment.onSwipe(GestureEvent.ON_SWIPE_RIGHT, touch, touch))
        // INVISIBLE rather than GONE, so the slider layout keeps its space.
        assertEquals(View.INVISIBLE, sliders.visibility)
    }

    @Test
    fun slidersWorkWhileThePanelIsExpanded() {
        val fragment = open()
        // From the original, which expands the panel, to the next filter (as in the swiping case).
        val touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        fragment.onSwipe(GestureEvent.ON_SWIPE_LEFT, touch, touch)
        val menu = fragment.requireView().findViewById<View>(R.id.v_slider_menu)!!
        val sky = menu.findViewById<View>(R.id.slider_filter_sky)!!
        // The sky slider takes input even though leaving the original expanded the panel.
        assertTrue(sky.isEnabled)
        // Tapping the thumb collapses the panel, tapping it again expands it.
        val thumb = menu.findViewById<View>(R.id.image_selected_thumb)!!
        thumb.performClick()
        assertFalse(sky.isEnabled)
        thumb.performClick()
        // Each tap on the thumb flips the panel, and the sky slider's enabled state follows it.
        assertTrue(sky.isEnabled)
    }
}
