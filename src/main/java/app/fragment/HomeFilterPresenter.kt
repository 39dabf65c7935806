/*
 * Binds the shared filter presenter to the camera screen through App.cameraState. While attached,
 * it listens for grid, filter, zoom, save, reset and sky events. It writes slider values into the
 * home FilterManager and reports user filter changes back to the camera state. A zoom turns strip
 * interaction off, and reset or save turns it on again.
 */
package app.fragment

import android.view.animation.AlphaAnimation
import app.analytics.FilterSelectEvent
import app.camera.settings.FilterListState
import io.reactivex.rxjava3.kotlin.subscribeBy
import app.ui.animation.FilterView
import app.ui.animation.PageDirection
import app.ui.camera.CameraFilterView
import app.adapter.FilterAdapterContract
import app.adapter.FilterAdapterContract.SelectionResult
import com.dorvira.picnic.App
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.UserAgree
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.filter.view.slider.FilterSliderAIMenuView
import com.dorvira.picnic.ui.home.camera.CameraState

/**
 * 필터 View의 Presenter.
 */
class HomeFilterPresenter : BaseFilterPresenter(), CameraState.GridListener, CameraState.FilterListener, CameraState.ZoomListener,
    CameraState.SaveListener, CameraState.ResetListener, CameraState.SkyListener, FilterSliderAIMenuView.ExpandListener {
  private val cameraController = App.cameraState

  /**
   * Filter-change notifications from the camera state are ignored here.
   */
  override fun onFilterChanged(index: Int, filter: Filter, direction: PageDirection) {
  }

  override val filterRepository: FilterManager
    get() = FilterManager.getHomeFilterManager()

  override fun onReset() {
    view.setInteractive(true)
  }

  /**
   * super.onDestroy syncs the unchecked names first; refreshSelectedFilter needs adapterContract
   * to have been bound.
   */
  override fun onDestroy() {
    super.onDestroy()
    // The path is ignored; this only frees the strip before refreshing the selected item.
    onSaved("")
    refreshSelectedFilter()
  }

  private fun refreshSelectedFilter() {
    adapterContract.refreshSelected()
  }

  override fun onSaved(filePath: String) {
    view.setInteractive(true)
  }

  /**
   * Removes the same six registrations that attachFilterView adds, so this presenter stays
   * registered with the shared camera state only while attached.
   */
  override fun detachView() {
    super.detachView()
    cameraController.gestureListeners.remove(this)
    cameraController.filterListeners.remove(this)
    cameraController.zoomListeners.remove(this)
    cameraController.saveListeners.remove(this)
    cameraController.resetListeners.remove(this)
    cameraController.skyListeners.remove(this)
  }

  /**
   * Only calls the getter; the returned manager is not kept.
   */
  override fun prepareFilterSource() {
    FilterManager.getHomeFilterManager()
  }

  override fun attachFilterView(mvpView: FilterView) {
    super.attachFilterView(mvpView)
    cameraController.gestureListeners.add(this)
    cameraController.filterListeners.add(this)
    cameraController.zoomListeners.add(this)
    cameraController.saveListeners.add(this)
    cameraController.resetListeners.add(this)
    cameraController.skyListeners.add(this)
  }

  override fun bindAdapter(adapterContract: FilterAdapterContract) {
    super.bindAdapter(adapterContract)
    // Each ready-state value enables or disables the sky toggle; the subscription is handed to
    // addDisposable.
    addDisposable(cameraController.getReadyState().subscribeBy(onNext = { updateSkyToggle(it) }))
  }

  override fun onResetRequested() {
    super.onResetRequested()
    // Records the home coach-mark agreement after the base class hides the coach mark.
    App.getUserAgreeManager().saveAgreeInfo(UserAgree.Type.HomeCoachMark, true)
  }

  /**
   * Slider input writes both the view and the repository directly, as a whole percent.
   */
  override fun onSkyChanged(value: Int) {
    view.setSkyProgress(value)
    filterRepository.setSkyMixPercent(value)
  }

  override fun onTintChanged(value: Int) {
    view.setImageProgress(value)
    filterRepository.setImageMixPercent(value)
  }

  override fun onGridChanged(result: FilterListState) {
    // An open list fades the strip in from alpha 0 to 1 over 300 ms; a closed one hides it with no
    // animation.
    if (result.isOpen()) {
      val anim = AlphaAnimation(0f, 1f)
      anim.duration = 300
      view.showWithAnimation(anim)
    } else {
      view.hideWithAnimation(null)
    }
  }

  override fun updateViewState() {
    super.updateViewState()
    // Replays the camera's current grid state so a refreshed view matches it.
    onGridChanged(cameraController.filterListState)
    view.setFilterType(filterRepository.currentFilter.second.type)
  }

  override fun onExpandChanged(expanded: Boolean) {
    cameraController.setSkySetting(expanded)
  }

  override fun onZoomChanged(applied: Boolean) {
    view.setInteractive(false)
  }

  /**
   * This Boolean overload comes from the sky listener and is distinct from the slider's Int
   * version. It sets every sky mix to 1 or 0, then reads both mixes back from the repository so
   * the sliders show what setAllSkyMix left.
   */
  override fun onSkyChanged(enabled: Boolean) {
    view.stopSlider()
    filterRepository.setAllSkyMix(if (enabled) 1f else 0f)
    view.setSkyProgress((skyMix * 100).toInt())
    view.setImageProgress((imageMix * 100).toInt())
    view.animateSkyIcon(1000)
  }

  override fun onFilterSelected(selectionResult: SelectionResult) {
    view.setFilterType(selectionResult.filter.type)
    // Only user moves to a different position are broadcast and tracked; programmatic selections
    // and re-selecting the same position are not.
    if (selectionResult.isUserInput && selectionResult.newPosition != selectionResult.oldPosition) {
      cameraController.notifyFilterChanged(
          selectionResult.newPosition,
          selectionResult.filter,
          PageDirection.directionBetween(selectionResult.oldPosition, selectionResult.newPosition))
      FilterSelectEvent.trackFilterNickname(view.hostContext, selectionResult.filter.nickname)
    }
  }

  private fun updateSkyToggle(ready: Boolean) {
    val view = this.view
    // Any other FilterView type ignores the ready state.
    if (view is CameraFilterView) {
      view.setSkyEnabled(ready)
    }
  }
}
