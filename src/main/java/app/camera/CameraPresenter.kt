/*
 * Drives the camera screen's bottom bar from the shared CameraState and from the view's own
 * events. attach registers the presenter with six listener lists of CameraState, and detachView
 * removes it from the same six. Taps come in as method calls and go out either as CameraState
 * changes or as view updates. A capture disables the controls and starts the shutter animation; a
 * save, a path change or a reset from the state ends it and enables the controls again.
 */
package app.camera

import app.base.BasePresenter
import app.camera.settings.FilterListState
import app.camera.settings.PanelState
import app.ui.animation.PageDirection
import com.dorvira.picnic.App
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.home.camera.CameraState

/**
 * Presenter of the bottom bar. The shutter fires the capture through CameraState's zoom listeners
 * (the camera presenter counts down and takes the picture); the bar stays disabled until the
 * picture is saved, fails or the capture is cancelled.
 */
class CameraPresenter : BasePresenter<CameraView>(), CameraState.FlagListener, CameraState.GridListener,
    CameraState.FilterListener, CameraState.SaveListener, CameraState.PathListener, CameraState.ResetListener {

    /**
     * The state is one object of the app, so it outlives this presenter and its view.
     */
    private val cameraModel: CameraState = App.cameraState

    fun attach(mvpView: CameraView) {
        attachView(mvpView)
        // Each add is matched by a remove in detachView; without the removes, the shared state
        // would keep calling a presenter whose view has gone.
        cameraModel.flagListeners.add(this)
        cameraModel.gestureListeners.add(this)
        cameraModel.filterListeners.add(this)
        cameraModel.saveListeners.add(this)
        cameraModel.pathListeners.add(this)
        cameraModel.resetListeners.add(this)
    }

    override fun detachView() {
        super.detachView()
        cameraModel.flagListeners.remove(this)
        cameraModel.gestureListeners.remove(this)
        cameraModel.filterListeners.remove(this)
        cameraModel.saveListeners.remove(this)
        cameraModel.pathListeners.remove(this)
        cameraModel.resetListeners.remove(this)
    }

    fun onViewReady() {
        // The shutter always starts in its normal mode, with the gift mode off.
        view.setShutterMode(false)
        showFilterIcon(FilterManager.getInstance().currentFilter.second)
    }

    fun onLayoutChanged() = view.updateLayoutForMode(cameraModel.filterListState.isOpen())

    fun onPause() {
        view.resetShutter()
    }

    override fun onResume() {
        view.showControls()
    }

    /** The settings panel is closed before the gallery opens. */
    fun prepareNavigation() = cameraModel.setPanelState(PanelState.CLOSE)

    /**
     * Toggles the list; the view then reacts through onGridChanged, not here.
     */
    fun onFilterTap() = cameraModel.setFilterListState(
        if (cameraModel.filterListState.isOpen()) FilterListState.CLOSE else FilterListState.OPEN
    )

    fun onExtraAction() = view.showControls()

    /** The shutter: alternate is true for a volume key, false for a tap. */
    fun setShutterEnabled(alternate: Boolean) {
        // The controls stay disabled until onCaptureEnded runs, through onSaved, onPathChanged or
        // onReset.
        view.setControlsEnabled(false)
        view.startShutterAnimation()
        // The capture is started by the zoom notification, which carries whether a volume key or a
        // tap fired it.
        cameraModel.notifyZoomChanged(alternate)
    }

    /**
     * Lets the state turn the controls on or off outside a capture.
     */
    override fun onFlagChanged(enabled: Boolean) = view.setControlsEnabled(enabled)

    override fun onGridChanged(filterListState: FilterListState) = view.updateLayoutForMode(filterListState.isOpen())

    override fun onFilterChanged(index: Int, tab: Filter, direction: PageDirection) = showFilterIcon(tab)

    override fun onSaved(path: String) = onCaptureEnded()

    override fun onPathChanged(path: String) = onCaptureEnded()

    override fun onReset() = onCaptureEnded()

    private fun onCaptureEnded() {
        // Three different state events all end a capture the same way: the shutter is reset and
        // the controls are enabled.
        view.resetShutter()
        view.setControlsEnabled(true)
    }

    private fun showFilterIcon(filter: Filter) =
        view.setFilterIcon(hasFilter = !filter.type.isOriginal, isSuperLens = false, isSnapshot = false)
}
