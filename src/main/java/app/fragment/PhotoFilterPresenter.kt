/*
 * Connects the shared filter presenter to the photo editor through App.filterModel, registering
 * eight listeners while attached. Slider drags are not applied directly: they clear the model's
 * query and go out as notifyFilterChanged broadcasts, and onFilterChanged applies an incoming
 * value to the view and the photo FilterManager. Opening the filter list shows the strip, and
 * closing it rebuilds the list from the repository and hides it. Opening or tagging a file enables
 * strip interaction and saving a file disables it.
 */
package app.fragment

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import app.analytics.FilterAdjustEvent
import app.camera.settings.FilterListState
import app.ui.animation.FilterView
import app.ui.animation.PageDirection
import app.adapter.FilterAdapterContract.SelectionResult
import app.ui.FilterModel
import com.dorvira.picnic.App
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.UserAgree
import com.dorvira.picnic.model.filter.Filter

/**
 * 사진필터(PhotoFilter)의 Presenter(Controller).
 */
class PhotoFilterPresenter : BaseFilterPresenter(), FilterModel.OnModeChangedListener, FilterModel.FilterListener, FilterModel.DirectionListener,
    FilterModel.FileSaveListener, FilterModel.FileOpenListener, FilterModel.FileTagListener, FilterModel.SelectionListener,
    FilterModel.EnabledListener {
  private val filterEvents = App.filterModel

  override val filterRepository: FilterManager
    get() = FilterManager.getPhotoFilterManager()

  override fun prepareFilterSource() {
    FilterManager.getPhotoFilterManager()
  }

  override fun attachFilterView(mvpView: FilterView) {
    super.attachFilterView(mvpView)
    filterEvents.stateListeners.add(this)
    filterEvents.filterListeners.add(this)
    filterEvents.directionListeners.add(this)
    filterEvents.fileSaveListeners.add(this)
    filterEvents.fileOpenListeners.add(this)
    filterEvents.fileTagListeners.add(this)
    filterEvents.selectionListeners.add(this)
    filterEvents.enabledListeners.add(this)
  }

  /**
   * Mirrors the eight adds in attachFilterView one for one.
   */
  override fun detachView() {
    super.detachView()
    filterEvents.stateListeners.remove(this)
    filterEvents.filterListeners.remove(this)
    filterEvents.directionListeners.remove(this)
    filterEvents.fileSaveListeners.remove(this)
    filterEvents.fileOpenListeners.remove(this)
    filterEvents.fileTagListeners.remove(this)
    filterEvents.selectionListeners.remove(this)
    filterEvents.enabledListeners.remove(this)
  }

  /**
   * Direction broadcasts are ignored here.
   */
  override fun onDirectionChanged(index: Int, filter: Filter, direction: PageDirection) {
  }

  override fun onFilterChanged(value: Int, filter: Filter, type: FilterModel.FilterListener.ContentType) {
    // Image drives the tint slider and image mix, and Sky drives the sky slider and sky mix, each
    // as a whole percent.
    when (type) {
      FilterModel.FilterListener.ContentType.Image -> {
        view.setImageProgress(value)
        filterRepository.setImageMixPercent(value)
      }
      FilterModel.FilterListener.ContentType.Sky -> {
        view.setSkyProgress(value)
        filterRepository.setSkyMixPercent(value)
      }
    }
  }

  override fun onResetRequested() {
    super.onResetRequested()
    App.getUserAgreeManager().saveAgreeInfo(UserAgree.Type.PhotoCoachMark, true)
  }

  /**
   * This Boolean overload comes from the model's selection listener and is distinct from the base
   * class's SelectionResult handler.
   */
  override fun onSelectionChanged(value: Boolean) {
    view.setInteractive(value)
  }

  override fun onFileOpened(filePath: String) {
    view.setInteractive(true)
  }

  override fun onFileSaved(filePath: String) {
    view.setInteractive(false)
  }

  override fun onFileTagged(filePath: String, tag: String?) {
    // Tagging (a failed save) is handled like opening a file, so it also frees the strip.
    onFileOpened(filePath)
  }

  override fun onSkyChanged(value: Int) {
    // Example: dragging the sky bar to 40 broadcasts 40 as Sky with the repository's current
    // filter; onFilterChanged applies such a value with setSkyProgress(40) and
    // setSkyMixPercent(40).
    filterEvents.query = ""
    filterEvents.notifyFilterChanged(value, filterRepository.currentFilter.second, FilterModel.FilterListener.ContentType.Sky)
  }

  override fun onTintChanged(value: Int) {
    filterEvents.query = ""
    filterEvents.notifyFilterChanged(value, filterRepository.currentFilter.second, FilterModel.FilterListener.ContentType.Image)
  }

  override fun onModeChanged(result: FilterListState) {
    applyResultState(result, true)
  }

  override fun updateViewState() {
    super.updateViewState()
    // Passing false here skips the fade that onModeChanged uses.
    applyResultState(filterEvents.mode, false)
    view.setFilterType(filterRepository.currentFilter.second.type)
  }

  private fun applyResultState(result: FilterListState, animate: Boolean) {
    if (result.isOpen()) {
      // The slider animation is cleared before the strip is shown, whether or not it fades in.
      view.clearSliderAnimation()
      val anim: Animation? = if (animate) {
        val animation = AlphaAnimation(0f, 1f)
        animation.duration = 300
        animation
      } else {
        null
      }
      view.showWithAnimation(anim)
    } else {
      // Closing resets the strip to the repository state before hiding it.
      applyDefaultFilterState()
      view.hideWithAnimation(null)
    }
  }

  private fun applyDefaultFilterState() {
    prepareFilterSource()
    selectedIndex = filterRepository.currentFilter.first
    // Re-runs the list rebuild and selection restore, so adapterContract must already be bound; a
    // close before the first bindAdapter throws on the lateinit field.
    bindAdapter(adapterContract)

    view.setImageProgress((imageMix * 100).toInt())
    view.setSkyProgress((skyMix * 100).toInt())
    // Progress comes from the repository's current filter after the rebuild, and the strip returns
    // to position 0.
    view.scrollToFilter(0, false)
  }

  override fun selectPreviousFilter(enabled: Boolean): Boolean {
    // When enabled is false, this returns false and leaves the selection alone; when it is true,
    // the base moves the selection and returns true.
    return enabled && super.selectPreviousFilter(true)
  }

  override fun onEnabledChanged(enabled: Boolean) {
    // Sets every sky mix to 1 or 0, then reads both mixes back from the repository for the
    // sliders.
    filterRepository.setAllSkyMix(if (enabled) 1f else 0f)
    view.setSkyProgress((skyMix * 100).toInt())
    view.setImageProgress((imageMix * 100).toInt())
    view.animateSkyIcon(1000)
  }

  override fun selectNextFilter(enabled: Boolean): Boolean {
    return enabled && super.selectNextFilter(true)
  }

  override fun onFilterSelected(selectionResult: SelectionResult) {
    view.setFilterType(selectionResult.filter.type)
    // The query is cleared on every selection; only a user move to a new position is broadcast and
    // tracked.
    filterEvents.query = ""
    if (selectionResult.isUserInput && selectionResult.newPosition != selectionResult.oldPosition) {
      filterEvents.notifyDirectionChanged(
          selectionResult.newPosition,
          selectionResult.filter,
          PageDirection.directionBetween(selectionResult.oldPosition, selectionResult.newPosition))
      FilterAdjustEvent.trackFilterNickname(view.hostContext, selectionResult.filter.nickname)
    }
  }
}
