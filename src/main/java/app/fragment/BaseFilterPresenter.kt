/*
 * Shared presenter logic for a filter strip. It fills a FilterAdapterContract from a
 * FilterManager, selects the repository's current filter, and turns each selection change into
 * slider, scroll and slider-state updates before passing it to the subclass through
 * onFilterSelected. bindAdapter uses view, so it runs after attachFilterView. A list of unchecked
 * filter names is kept so that names leaving that list get their nickname refreshed.
 */
package app.fragment

import app.base.RxPresenter
import app.ui.animation.FilterView
import app.adapter.FilterAdapterContract
import app.adapter.FilterAdapterContract.SelectionListener
import app.adapter.FilterAdapterContract.SelectionResult
import app.ui.slider.FilterSliderListener
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.FilterInfo

abstract class BaseFilterPresenter : RxPresenter<FilterView>(), FilterSliderListener.SliderCallback, SelectionListener {
  protected var selectedIndex: Int = 0
  /**
   * Read from the repository's current filter on every access, so the value reflects the
   * repository at that moment, for example right after setAllSkyMix.
   */
  protected val imageMix: Float
    get() = filterRepository.currentFilter.second.imageMix

  protected val skyMix: Float
    get() = filterRepository.currentFilter.second.skyMix

  protected abstract val filterRepository: FilterManager

  protected lateinit var adapterContract: FilterAdapterContract
  private var uncheckedFilterNames = FilterInfo.instance.getUncheckedFilterNames().toMutableList()

  override fun onDestroy() {
    super.onDestroy()
    syncUncheckedFilters()
  }

  open fun attachFilterView(mvpView: FilterView) {
    super.attachView(mvpView)
    prepareFilterSource()
    syncUncheckedFilters()
  }

  open fun bindAdapter(adapterContract: FilterAdapterContract) {
    this.adapterContract = adapterContract
    rebuildFilterList()
    restoreSelection()
  }

  protected abstract fun prepareFilterSource()

  open fun onResetRequested() {
    view.hideCoachMark()
  }

  open fun updateViewState() {
    // Mixes are scaled by 100 and truncated to whole percent, so 0.756 shows as 75.
    view.setSkyProgress((skyMix * 100).toInt())
    view.setImageProgress((imageMix * 100).toInt())
    view.scrollToFilter(selectedIndex, false)
  }

  protected abstract fun onFilterSelected(selectionResult: SelectionResult)

  open fun selectPreviousFilter(enabled: Boolean): Boolean {
    adapterContract.selectPrevious()
    return true
  }

  open fun selectNextFilter(enabled: Boolean): Boolean {
    adapterContract.selectNext()
    return true
  }

  override fun onSelectionChanged(selectionResult: SelectionResult) {
    val currentFilter = filterRepository.currentFilter.second
    // The index comes from the repository's current filter, not from newPosition in
    // selectionResult.
    selectedIndex = adapterContract.indexOf(currentFilter)
    val filter = selectionResult.filter

    view.setSkyProgress((filter.skyMix * 100).toInt())
    view.setImageProgress((filter.imageMix * 100).toInt())
    view.scrollToFilter(selectionResult.newPosition, true)

    if (filter.type.isOriginal) {
      view.hideSlider(true)
    } else {
      view.showSlider(true)
    }

    if (filter.type.isOriginal) {
      view.setSliderExpanded(true)
    } else {
      // A user selection whose nickname matches the repository's current filter resets the slider;
      // programmatic selections never do.
      if (selectionResult.isUserInput && filter.nickname == currentFilter.nickname) {
        view.resetSlider()
      }
    }
    view.setSliderDisabled(filter.type.isOriginal)
    onFilterSelected(selectionResult)
  }

  private fun rebuildFilterList() {
    // Every name in filterNames needs an entry in filters, or the !! throws.
    val filters = filterRepository.filterNames.map { filterRepository.filters[it]!!.second }
    adapterContract.clear()
    adapterContract.addFilters(filters)
    view.scrollToFilter(0, false)
  }

  private fun restoreSelection() {
    selectedIndex = adapterContract.indexOf(filterRepository.currentFilter.second)
    adapterContract.select(FilterAdapterContract.Selection(selectedIndex, false, false))
  }

  private fun syncUncheckedFilters() {
    // Example: tracked [A, B, C] and fresh [B] leave droppedNames [A, C], which are refreshed, and
    // tracking continues with [B]. Once the tracked list is empty, later calls do nothing. Any
    // dropped name needs adapterContract to be bound already.
    if (uncheckedFilterNames.size > 0) {
      val filterNames = FilterInfo.instance.getUncheckedFilterNames().toMutableList()
      uncheckedFilterNames.removeAll(filterNames)
      val droppedNames = uncheckedFilterNames
      uncheckedFilterNames = filterNames
      for (name in droppedNames) {
        adapterContract.refreshNickname(name)
      }
    }
  }
}
