/*
 * Binds the camera controls view to the app-wide CameraState. The presenter registers itself in
 * the state's listener lists, and its callbacks turn state changes into view updates. User actions
 * read the current mode, take next() or the negation, and write it back through the state's
 * setters. attachToView must run before any view call. detachView removes the presenter from the
 * same six lists and closes the panel.
 */
package cameracontrols

import app.base.BasePresenter
import app.camera.settings.CameraSelector
import app.camera.settings.FilterMode
import app.camera.settings.FlashMode
import app.camera.settings.PanelState
import app.camera.settings.ZoomLevel
import com.dorvira.picnic.App
import com.dorvira.picnic.ui.home.camera.CameraState

class CameraControlsPresenter : BasePresenter<CameraControlsView>(),
    CameraState.FlagListener,
    CameraState.AspectRatioListener,
    CameraState.FocusListener,
    CameraState.ExposureListener,
    CameraState.FlashListener,
    CameraState.TimerListener {
    /**
     * The state is shared app-wide, so each setter call here is seen by every other registered
     * listener.
     */
    private val cameraModel: CameraState = App.cameraState


    fun attachToView(mvpView: CameraControlsView) {
        attachView(mvpView)

        // The presenter is added to six lists. detachView must remove it from each of them, or the
        // shared state keeps calling a detached presenter.
        cameraModel.flagListeners.add(this)
        cameraModel.aspectRatioListeners.add(this)
        cameraModel.stateListeners.add(this)
        cameraModel.exposureListeners.add(this)
        cameraModel.flashListeners.add(this)
        cameraModel.focusListeners.add(this)
    }

    override fun detachView() {
        super.detachView()
        cameraModel.flagListeners.remove(this)
        cameraModel.aspectRatioListeners.remove(this)
        cameraModel.stateListeners.remove(this)
        cameraModel.exposureListeners.remove(this)
        cameraModel.flashListeners.remove(this)
        cameraModel.focusListeners.remove(this)
        // Detaching also leaves panelState at CLOSE in the shared state.
        cameraModel.setPanelState(PanelState.CLOSE)
    }

    override fun onAttached() {
        super.onAttached()
        // Forces flash OFF in the shared state, which also notifies the other flash listeners.
        cameraModel.setFlashMode(FlashMode.OFF)
    }

    override fun onFlagChanged(flag: Boolean) {
        // The flag enables or disables all four controls at once.
        view.setControlsEnabled(flag)
    }



    override fun onFlashChanged(result: CameraSelector) {
    }


    fun renderState() {
        // Reads current values directly, because the listeners report only later changes.
        view.updateFlashIcon(cameraModel.flashMode.isEnabled())
        view.updateTimerIcon(cameraModel.timerMode)
        view.updateGridIcon(cameraModel.gridMode.isEnabled())
        view.updateSilentIcon(cameraModel.silentTakePicture)
        cameraModel.cameraSelector.let { onFlashChanged(it) }
    }
    fun cycleFlash() {
        // The icon is not set here. It is updated when the state notifies onExposureChanged.
        cameraModel.setFlashMode(cameraModel.flashMode.next())
    }

    fun cycleGrid() {
        cameraModel.setGridMode(cameraModel.gridMode.next())
    }

    fun toggleSilent() {
        // Unlike the cycle methods, this updates the icon directly, because none of the registered
        // listeners covers the silent flag.
        cameraModel.setSilentTakePicture(!cameraModel.silentTakePicture)
        view.updateSilentIcon(cameraModel.silentTakePicture)
    }

    fun cycleTimer() {
        cameraModel.setTimerMode(cameraModel.timerMode.next())
    }

    override fun onAspectRatioChanged(result: FilterMode) {
        view.updateGridIcon(result.isEnabled())
    }

    override fun onFocusChanged(result: ZoomLevel) {
        view.updateTimerIcon(result)
    }

    override fun onExposureChanged(result: FlashMode) {
        view.updateFlashIcon(result.isEnabled())
    }

    override fun onTimerChanged(result: PanelState) {
        // OPEN shows the view and CLOSE hides it, both animated with a null argument.
        when (result) {
            PanelState.OPEN -> view.showWithAnimation(null)
            PanelState.CLOSE -> view.hideWithAnimation(null)
        }
    }
}
