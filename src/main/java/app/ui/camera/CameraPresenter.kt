/*
 * Drives the camera controls view from the shared App.cameraState. It registers itself in seven
 * listener lists on that state, turns each change notification into icon and control-enabled
 * updates on the view, and forwards user actions as state changes. attach must run before any
 * callback arrives, and detachView undoes every registration. Callbacks cast view to CameraView,
 * so they need a CameraView to be attached.
 */
package app.ui.camera

import app.analytics.AnalysisEvent
import com.dorvira.picnic.App
import app.base.BasePresenter
import com.dorvira.picnic.ui.home.camera.CameraState
import app.camera.settings.AspectRatio
import app.camera.settings.FlashMode
import app.camera.settings.PanelState

class CameraPresenter : BasePresenter<app.base.FeedbackView>(), CameraState.FlagListener,
    CameraState.TimerListener, CameraState.ModeListener,
    CameraState.ZoomListener, CameraState.SaveListener,
    CameraState.ResetListener, CameraState.PathListener {

    private val cameraModel: CameraState =
        App.cameraState

    /**
     * A reset is handled like a save: the view is shown and its controls are re-enabled.
     */
    override fun onReset() { onSaved("") }

    /**
     * hasRotate follows the current aspect ratio's isFull, while hasTimer comes from the panel
     * state passed in.
     */
    override fun onTimerChanged(result: PanelState) {
        (view as CameraView).updateMoreIcon(
            hasTimer = result.isOpen(),
            hasRotate = cameraModel.aspectRatio.isFull
        )
    }

    /**
     * filePath is not read; onReset and onPathChanged both pass an empty string.
     */
    override fun onSaved(filePath: String) {
        val view = view as CameraView
        view.showWithAnimation(null)
        view.setControlsVisible(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        (view as CameraView).showWithAnimation(null)
    }

    /**
     * Removes this presenter from the same seven lists that attach adds it to. A list missed here
     * would keep calling a detached presenter.
     */
    override fun detachView() {
        super.detachView()
        cameraModel.flagListeners.remove(this)
        cameraModel.stateListeners.remove(this)
        cameraModel.modeListeners.remove(this)
        cameraModel.zoomListeners.remove(this)
        cameraModel.saveListeners.remove(this)
        cameraModel.resetListeners.remove(this)
        cameraModel.pathListeners.remove(this)
    }

    fun attach(mvpView: CameraView) {
        super.attachView(mvpView)

        cameraModel.flagListeners.add(this)
        cameraModel.stateListeners.add(this)
        cameraModel.modeListeners.add(this)
        cameraModel.zoomListeners.add(this)
        cameraModel.saveListeners.add(this)
        cameraModel.resetListeners.add(this)
        cameraModel.pathListeners.add(this)
    }

    /**
     * Sets the icons from the current aspect ratio alone and turns the timer part of the more icon
     * off whatever the panel state. Controls start disabled until a flag, save, reset or path
     * change enables them.
     */
    fun refreshView() {
        val mvpView = view as CameraView
        val state = cameraModel
        mvpView.updateMoreIcon(
            hasTimer = false,
            hasRotate = state.aspectRatio.isFull,
        )
        mvpView.updateRotateIcon(state.aspectRatio.isFull)
        mvpView.updateBackIcon(state.aspectRatio.isFull)
        mvpView.updateRatioIcon(
            ratio = state.aspectRatio,
            isFull = state.aspectRatio.isFull,
        )
        mvpView.setControlsVisible(false)
    }

    /**
     * Advancing to a full ratio leaves the flag untouched; any other ratio clears the flag first.
     */
    fun cycleAspectRatio() {
        cameraModel
            .run {
                // The flag is cleared before aspectRatio is assigned, so flag listeners are
                // notified before the mode change.
                val nextRatio = aspectRatio.next()
                if (!nextRatio.isFull) {
                    cameraModel.notifyFlagChanged(false)
                }
                setAspectRatio(nextRatio)
            }
    }

    fun trackExit() {
        AnalysisEvent.trackCameraExit((view as CameraView).hostContext)
    }

    fun togglePanel() {
        cameraModel.setPanelState(cameraModel.panelState.next())
    }

    fun switchCamera() {
        // The flag is cleared, and active flash is switched OFF, before the camera switches.
        cameraModel.notifyFlagChanged(false)
        if (cameraModel.flashMode.isEnabled()) {
            cameraModel.setFlashMode(FlashMode.OFF)
        }
        cameraModel.setCameraSelector(cameraModel.cameraSelector.switchCamera())
    }

    /**
     * Controls are enabled exactly when the flag is set.
     */
    override fun onFlagChanged(hasTimer: Boolean) {
        (view as CameraView).setControlsVisible(hasTimer)
    }

    override fun onPathChanged(filePath: String) { onSaved("") }

    /**
     * Repaints all four icons for the new ratio. Unlike refreshView, the timer part of the more
     * icon comes from panelState.
     */
    override fun onModeChanged(result: AspectRatio) {
        val mvpView = view as CameraView
        mvpView.updateMoreIcon(
            hasTimer = cameraModel.panelState.isOpen(),
            hasRotate = result.isFull,
        )
        mvpView.updateRotateIcon(result.isFull)
        mvpView.updateBackIcon(result.isFull)
        mvpView.updateRatioIcon(
            ratio = result,
            isFull = result.isFull,
        )
    }

    /**
     * hasZoom is not read; every zoom change takes the same path.
     */
    override fun onZoomChanged(hasZoom: Boolean) {
        val mvpView = view as CameraView
        mvpView.setControlsVisible(false)
        // Controls are always disabled here, and the view is hidden as well only when timerMode is
        // off.
        if (!cameraModel.timerMode.isOn) {
            mvpView.hideWithAnimation(null)
        }
    }
}
