/*
 * Hosts a horizontal filter list and a slider panel and forwards both to a presenter. The
 * presenter is built lazily by the overridable createPresenter. The view accessors are open, so a
 * subclass can supply another layout and reuse all the logic here. onViewCreated wires things in
 * order: the adapter gets the presenter as its selection listener, the slider gets it as listener,
 * the list gets the adapter and a horizontal layout manager, and the presenter finally receives
 * the adapter. The FilterControls overrides turn presenter calls into view changes, and swipes map
 * to previous and next filter requests.
 */
package app.fragment

import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.FilterAdapter
import app.base.BaseAspectRatio
import app.base.BaseFragment
import app.base.BaseGestureListener
import app.base.BaseGestureListener.GestureEvent
import app.binding.FilterSliderMenuBinding
import app.ui.animation.FilterControls
import app.view.hideWithAnimation
import app.view.showWithAnimation
import com.dorvira.picnic.R
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.filter.view.slider.FilterSliderMenuView

open class BaseFilterFragment : BaseFragment(), FilterControls, BaseGestureListener.SwipeListener {

    companion object {
        // ======================================================================
        // Factory Members
        // ======================================================================
        fun newInstance(): BaseFilterFragment {
            return BaseFilterFragment()
        }
    }

    // ======================================================================
    // Data Members
    // ======================================================================
    protected val presenter: BaseFilterPresenter by lazy { createPresenter() }

    /**
     * Assigned in onViewCreated; setInteractive and scrollToFilter throw
     * UninitializedPropertyAccessException if they run before that.
     */
    private lateinit var adapter: FilterAdapter

    // ======================================================================
    // Wrapper Views
    // ======================================================================
    private var binding: FilterSliderMenuBinding? = null

    /**
     * Throws NullPointerException outside the span from onCreateView to onDestroyView, where
     * binding is non-null.
     */
    private fun requireBinding() = binding!!

    protected override fun getRootView(): View {
        return requireBinding().root
    }

    /**
     * Each view accessor is open, and the methods below reach views only through these accessors,
     * so an override redirects all of them.
     */
    open fun getCoachMarkWall(): FrameLayout = requireBinding().frameView

    open fun getCoachMark(): AppCompatTextView = requireBinding().titleText

    open fun getGuideline(): Guideline = requireBinding().guideThree

    open fun getRecyclerView(): RecyclerView = requireBinding().listView

    open fun getSliderContainer(): FilterSliderMenuView = requireBinding().sliderMenuView

    /**
     * Runs on every global layout. The guideline moves only when BaseAspectRatio.isMeasured
     * returns true for the measured root size.
     */
    open fun adjustLayout() {
        val view = getRootView()
        if (BaseAspectRatio.isMeasured(Point(view.width, view.height))) {
            // Returns silently when the root is not a ConstraintLayout.
            val layout = (view as? ConstraintLayout) ?: return
            val constraintSet = ConstraintSet()
            constraintSet.clone(layout)
            // Places the guideline at 66.7 percent of the layout; cloning first keeps every other
            // constraint as it was.
            constraintSet.setGuidelinePercent(getGuideline().id, 0.667f)
            constraintSet.applyTo(layout)
        }
    }

    // ======================================================================
    // FilterControls (Overrides)
    // ======================================================================
    override fun setInteractive(value: Boolean) {
        if (!isFragmentActive()) {
            return
        }
        // Freezing stops layout and scroll updates on the list. Together with disabled sliders and
        // an unselectable adapter, this blocks both taps and drags.
        getRecyclerView().setLayoutFrozen(!value)
        getSliderContainer().slidersEnable = value
        adapter.setSelectable(value)
    }

    override fun scrollToFilter(index: Int, smooth: Boolean) {
        if (index == 0 && !smooth) {
            getRecyclerView().scrollToPosition(0)
        }

        // Assumes equal item widths. With a scroll range of 1000 px over 10 items, each item is
        // 100 px. For index 3 and a 400 px extent the target is 300 + 50 - 200 = 150, so from
        // offset 40 the list moves by 110 and item 3 ends up centred.
        val itemWidth = getRecyclerView().computeHorizontalScrollRange() / adapter.itemCount
        val scrollPosition = itemWidth * index + itemWidth / 2 - getRecyclerView().computeHorizontalScrollExtent() / 2
        val scrollOffset = getRecyclerView().computeHorizontalScrollOffset()

        if (smooth) {
            getRecyclerView().smoothScrollBy(scrollPosition - scrollOffset, 0)
        } else {
            getRecyclerView().scrollBy(scrollPosition - scrollOffset, 0)
        }
    }

    override fun hideCoachMark() {
        if (!isFragmentActive()) {
            return
        }
        // Visibility is set before the fade starts, so the coach mark stays hidden once the
        // animation ends.
        getCoachMarkWall().visibility = View.INVISIBLE
        getCoachMark().apply {
            visibility = View.INVISIBLE
            startAnimation(AnimationUtils.loadAnimation(hostContext, R.anim.fade_out_long))
        }
    }

    override fun hideSlider(value: Boolean) {
        // Does nothing unless the slider is VISIBLE; true animates it out and false hides it
        // instantly.
        if (!isSliderVisible()) {
            return
        }

        when {
            value -> getSliderContainer().hideWithAnimation()
            else -> getSliderContainer().visibility = View.INVISIBLE
        }
    }

    override fun showSlider(value: Boolean) {
        // Does nothing if already VISIBLE; true animates it in and false shows it instantly.
        if (isSliderVisible()) {
            return
        }

        when {
            value -> getSliderContainer().showWithAnimation()
            else -> getSliderContainer().visibility = View.VISIBLE
        }

    }

    override fun setImageProgress(value: Int) = getSliderContainer().setTintIntensity(value)

    override fun resetSlider() = getSliderContainer().resetSliders()

    override fun setSkyProgress(value: Int) {
        getSliderContainer().setSkyIntensity(value)
    }

    override fun setSliderDisabled(value: Boolean) {
        getSliderContainer().setDimmed(value)
    }

    override fun setFilterType(value: Filter.Type) {
        getSliderContainer().setFilterType(value)
    }

    override fun clearSliderAnimation() {
        getSliderContainer().clearAnimation()
    }

    override fun animateSkyIcon(value: Long) {
        getSliderContainer().postSkyIconAnimation(value)
    }

    override fun setSliderExpanded(value: Boolean) {
        getSliderContainer().toggleShrinking(value)
    }

    override fun stopSlider() {
        getSliderContainer().resetSliders()
    }

    // ======================================================================
    // BaseFragment (Overrides)
    // ======================================================================
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Assigned before super.onCreateView, so every accessor resolves from this point on.
        binding = FilterSliderMenuBinding.inflate(inflater, container, false)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter serves as the adapter's SelectionListener, so every select call ends in
        // the presenter.
        adapter = FilterAdapter(presenter)
        getSliderContainer().listener = presenter

        getCoachMarkWall().setOnClickListener { onCoachMarkWallClick() }

        getRecyclerView().run {
            adapter = this@BaseFilterFragment.adapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }

        // Handed over last, after the list already has its adapter and layout manager.
        presenter.bindAdapter(adapter)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reloads the coach mark text so it matches the new configuration's resources.
        getCoachMark().text = getString(R.string.photo_filter_coachmark)
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        // Runs on every layout pass; the layout is adjusted before the presenter updates the view
        // state.
        adjustLayout()
        presenter.updateViewState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attached in onCreate and detached in onDestroy, spanning every view created in between.
        presenter.attachFilterView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so requireBinding fails fast once the view is gone.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        presenter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        presenter.onAttached()
    }

    // ======================================================================
    // Event Handling
    // ======================================================================
    fun onCoachMarkWallClick() {
        // A reset is requested only while the wall is actually shown on screen.
        if (isFragmentActive() && getCoachMarkWall().isShown) {
            presenter.onResetRequested()
        }
    }

    // ======================================================================
    // Business Logic
    // ======================================================================
    open fun createPresenter(): BaseFilterPresenter = PhotoFilterPresenter()

    fun isSliderVisible() = getSliderContainer().visibility == View.VISIBLE

    /**
     * Swiping right selects the previous filter and swiping left the next; other gesture types
     * return false.
     */
    override fun onSwipe(type: GestureEvent, e1: MotionEvent, e2: MotionEvent?): Boolean {
        return when (type) {
            GestureEvent.ON_SWIPE_RIGHT -> presenter.selectPreviousFilter(true)
            GestureEvent.ON_SWIPE_LEFT -> presenter.selectNextFilter(true)
            else -> false
        }
    }
}
