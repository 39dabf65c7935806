/*
 * Relays camera manager events. onOpened tells the controls contract directly, while start,
 * release and open failure update the view and the shared camera state. On start the view shows
 * the preview, applies the current filter and animates its labels. Focus then resets to center and
 * the flag is notified true; release notifies it false.
 */
package app.camera.controls

import app.camera.CameraManager.CameraManagerListener
import app.camera.settings.Alignment
import app.ui.animation.PageDirection
import app.util.Logger2
import com.dorvira.picnic.App
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.ui.home.camera.CameraView
import com.dorvira.picnic.ui.home.camera.CameraState
import controls.CameraControlsListener

/**
 * Forwards camera lifecycle events to the view. All view work except onOpened is posted with
 * the main handler.
 */
internal class CameraCaptureCallback(
  private val view: CameraView,
  private val contract: CameraControlsListener,
) : CameraManagerListener {
  public override fun onOpened() {
    Logger2.verbose(TAG, "onCompletedCameraOpen: ")
    // Not posted, so the contract runs on whichever thread delivers onOpened.
    contract.onCameraStarted()
  }

  public override fun onStarted() {
    App.mainHandler.post {
      onAspectRatioCompleted(this)
    }
  }

  public override fun onReleased() {
    App.mainHandler.post {
      disableFlash()
    }
  }

  public override fun onOpenFailed(msg: String) {
    App.mainHandler.post {
      showOpenError(this)
    }
  }

  private fun disableFlash() {
    val state: CameraState = App.cameraState
    state.notifyFlagChanged(false)
  }

  private fun showOpenError(callback: CameraCaptureCallback) {
    callback.view.showError()
  }

  private fun onAspectRatioCompleted(callback: CameraCaptureCallback) {
    Logger2.verbose(TAG, "onCompletedCameraAspectRatio: ")
    callback.view.showPreview()
    // Applies the second element of the current filter pair.
    callback.view.applyFilter(FilterManager.getInstance().currentFilter.second)
    callback.view.animateFilterLabels(PageDirection.PREVIOUS)
    val state: CameraState = App.cameraState
    // Writes the current flash mode back unchanged.
    state.setFlashMode(state.flashMode)
    // Every start recenters the focus point.
    state.setFocusPoint(Alignment.CENTER)
    state.notifyFlagChanged(true)
  }

  public companion object {
    private val TAG: String? = CameraCaptureCallback::class.simpleName
  }
}
