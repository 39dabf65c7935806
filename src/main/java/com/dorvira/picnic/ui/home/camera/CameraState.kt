/*
 * Holds the camera screen's current settings and relays each change or event to its own listener
 * list. Every setter first stores the new value, and some also persist it to CameraSettings or
 * App.config. Each setter and notify method then calls every listener in one list, synchronously
 * and in list order. Filter changes and the sky setting are also pushed into two BehaviorSubjects,
 * which combineLatest joins into the stream returned by getReadyState. Starting values are read
 * from CameraSettings, App.config and FilterManager when an instance is constructed.
 */
package com.dorvira.picnic.ui.home.camera

import app.ui.animation.PageDirection
import com.dorvira.picnic.App
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.filter.Filter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.subjects.BehaviorSubject
import app.camera.settings.Alignment
import app.camera.settings.AspectRatio
import app.camera.settings.CameraSelector
import app.camera.settings.CameraSettings
import app.camera.settings.FilterListState
import app.camera.settings.FilterMode
import app.camera.settings.FlashMode
import app.camera.settings.PanelState
import app.camera.settings.ZoomLevel
import snapshot.CameraSnapshot

class CameraState {

    companion object {
        /**
         * filterOrigin is the result of isOriginalFilter, so (false, true) gives true, and any
         * call with filterOrigin true gives false.
         */
        private fun isSkyEnabled(
            filterOrigin: Boolean,
            skySetting: Boolean
        ) = !filterOrigin && skySetting

        private fun isOriginalFilter(filter: Filter) = filter.type.isOriginal
    }

    /**
     * Starts from CameraSettings.defaultQuality. setExposureLevel changes only this field and
     * notifies nobody, so createSnapshot is the only shown reader.
     */
    var exposureLevel = CameraSettings.defaultQuality
        private set

    /**
     * Holds a FilterMode. setGridMode changes it and notifies aspectRatioListeners.
     */
    var gridMode = CameraSettings.defaultFilter
        private set

    var panelState = CameraSettings.defaultPanel
        private set

    /**
     * Holds a ZoomLevel. setTimerMode changes it and notifies focusListeners.
     */
    var timerMode = CameraSettings.defaultZoom
        private set

    /**
     * setFocusPoint changes this without persisting it or notifying any listener.
     */
    var focusPoint = CameraSettings.defaultAlign
        private set

    var flashMode = CameraSettings.defaultFlash
        private set

    var filterListState = CameraSettings.filterListState
        private set

    var cameraSelector = CameraSettings.cameraSelector
        private set

    var aspectRatio = CameraSettings.aspectRatio
        private set

    /**
     * Must stay declared above skyEnabledSubject, because property initializers run in textual
     * order and that subject is seeded from this value.
     */
    var skySetting = CameraSettings.isSkyEnabled
        private set

    /**
     * Set through setSkyDetected, which only notifies skyListeners; unlike skySetting, it never
     * feeds readyState.
     */
    var skyDetected = CameraSettings.flag
        private set

    /**
     * This value is read from and written to App.config, not CameraSettings.
     */
    var silentTakePicture = App.config.silentTakePicture
        private set

    /**
     * Each list is called by exactly one method, matched by callback type rather than list name:
     * setGridMode calls this list, setAspectRatio calls modeListeners, setFilterListState calls
     * gestureListeners, setFlashMode calls exposureListeners, setTimerMode calls focusListeners,
     * setCameraSelector calls flashListeners, and setPanelState calls stateListeners. Adding or
     * removing a listener from inside a callback would change a list while forEach is iterating
     * over it.
     */
    val aspectRatioListeners = mutableListOf<AspectRatioListener>()

    val modeListeners = mutableListOf<ModeListener>()

    val gestureListeners = mutableListOf<GridListener>()

    val exposureListeners = mutableListOf<ExposureListener>()

    val focusListeners = mutableListOf<FocusListener>()

    val flashListeners = mutableListOf<FlashListener>()

    val stateListeners = mutableListOf<TimerListener>()

    val flagListeners = mutableListOf<FlagListener>()

    val filterListeners = mutableListOf<FilterListener>()

    val zoomListeners = mutableListOf<ZoomListener>()

    val captureListeners = mutableListOf<CaptureListener>()

    val saveListeners = mutableListOf<SaveListener>()

    val shutterListeners = mutableListOf<ShutterListener>()

    val resetListeners = mutableListOf<ResetListener>()

    val pathListeners = mutableListOf<PathListener>()

    val skyListeners = mutableListOf<SkyListener>()

    /**
     * Seeded with the filter FilterManager reports at construction, so readyState can emit before
     * the first notifyFilterChanged. As a BehaviorSubject, it replays its latest filter to each
     * new subscriber.
     */
    private val filterHistory =
        BehaviorSubject.createDefault<Filter>(FilterManager.getInstance().currentFilter.second)

    /**
     * Fed only by setSkySetting; it has no distinctUntilChanged, so every call makes readyState
     * emit again, even when the value is unchanged.
     */
    private val skyEnabledSubject = BehaviorSubject.createDefault<Boolean>(skySetting)

    // Emits true only when the current filter is not the original one and the sky setting is on
    private val readyState: Observable<Boolean> = Observable.combineLatest(
            filterHistory.map { isOriginalFilter(it) }.distinctUntilChanged(),
            skyEnabledSubject,
            BiFunction { filterOrigin: Boolean, skySetting: Boolean -> isSkyEnabled(filterOrigin, skySetting) }
    )

    /**
     * The field and CameraSettings are both updated before modeListeners run, so a listener
     * reading either one sees the new ratio.
     */
    fun setAspectRatio(mode: AspectRatio) {
        aspectRatio = mode
        CameraSettings.aspectRatio = mode
        modeListeners.forEach {
            it.onModeChanged(mode)
        }
    }

    fun setExposureLevel(mode: Int) {
        exposureLevel = mode
    }

    /**
     * Persisted to CameraSettings, then reported to gestureListeners through onGridChanged.
     */
    fun setFilterListState(mode: FilterListState) {
        filterListState = mode
        CameraSettings.filterListState = mode
        gestureListeners.forEach {
            it.onGridChanged(mode)
        }
    }

    /**
     * Unlike setAspectRatio, this is not persisted and is lost when a new instance reads its
     * defaults.
     */
    fun setFlashMode(mode: FlashMode) {
        flashMode = mode
        // The FlashMode is delivered through ExposureListener.onExposureChanged.
        exposureListeners.forEach {
            it.onExposureChanged(mode)
        }
    }

    fun setFocusPoint(mode: Alignment) {
        focusPoint = mode
    }

    /**
     * Not persisted, so a new instance starts again from CameraSettings.defaultFilter.
     */
    fun setGridMode(mode: FilterMode) {
        gridMode = mode
        aspectRatioListeners.forEach {
            it.onAspectRatioChanged(mode)
        }
    }

    /**
     * Stored only in this instance; CameraSettings.cameraSelector is read but never written here.
     */
    fun setCameraSelector(mode: CameraSelector) {
        cameraSelector = mode
        flashListeners.forEach {
            it.onFlashChanged(mode)
        }
    }

    /**
     * Not persisted; stateListeners receive the PanelState through onTimerChanged.
     */
    fun setPanelState(mode: PanelState) {
        panelState = mode
        stateListeners.forEach {
            it.onTimerChanged(mode)
        }
    }

    /**
     * Writes App.config and saves the config file on every call, even when the value is unchanged.
     * No listener is notified.
     */
    fun setSilentTakePicture(mode: Boolean) {
        silentTakePicture = mode
        App.config.silentTakePicture = silentTakePicture
        App.config.saveConfigFile()
    }

    /**
     * Persists the value, then emits it on skyEnabledSubject so readyState recombines it with the
     * latest filter. skyListeners are not called here.
     */
    fun setSkySetting(enabled: Boolean) {
        skySetting = enabled
        CameraSettings.setSkyEnabled(skySetting)
        skyEnabledSubject.onNext(skySetting)
    }

    fun setSkyDetected(mode: Boolean) {
        skyDetected = mode
        skyListeners.forEach {
            it.onSkyChanged(mode)
        }
    }

    fun setTimerMode(mode: ZoomLevel) {
        timerMode = mode
        focusListeners.forEach {
            it.onFocusChanged(mode)
        }
    }

    /**
     * Only the camera selector's current id and exposureLevel are captured.
     */
    fun createSnapshot() = CameraSnapshot(cameraSelector.currentFacing.currentId, exposureLevel)

    /**
     * Like the other notify methods, this stores nothing and only forwards the value.
     */
    fun notifyFlagChanged(value: Boolean) {
        flagListeners.forEach {
            it.onFlagChanged(value)
        }
    }

    fun notifyZoomChanged(value: Boolean) {
        zoomListeners.forEach {
            it.onZoomChanged(value)
        }
    }

    fun notifyResetListeners() {
        resetListeners.forEach {
            it.onReset()
        }
    }

    fun notifyShutterListeners() {
        shutterListeners.forEach {
            it.onShutter()
        }
    }

    /**
     * Listeners run before filterHistory is updated, so readyState changes after them. Because of
     * distinctUntilChanged on the original-filter flag, moving from one non-original filter to
     * another does not make readyState emit.
     */
    fun notifyFilterChanged(i: Int, filter: Filter, direction: PageDirection) {
        filterListeners.forEach {
            it.onFilterChanged(i, filter, direction)
        }
        filterHistory.onNext(filter)
    }

    /**
     * Only calls CameraSettings.save(). It changes no field and does not call resetListeners;
     * notifyResetListeners does that separately.
     */
    fun resetSettings() {
        CameraSettings.save()
    }

    /**
     * The path is passed to every save listener unchanged; captureListeners and pathListeners get
     * theirs from their own notify methods.
     */
    fun notifySaveListeners(path: String) {
        saveListeners.forEach {
            it.onSaved(path)
        }
    }

    fun notifyCaptureListeners(path: String) {
        captureListeners.forEach {
            it.onCaptured(path)
        }
    }

    fun notifyPathChanged(path: String) {
        pathListeners.forEach {
            it.onPathChanged(path)
        }
    }

    /**
     * The listener lists are public; callers register and unregister by mutating them.
     */

    fun getReadyState() = readyState

    /**
     * Called from setGridMode with the new FilterMode, despite the interface name.
     */
    interface AspectRatioListener {
        fun onAspectRatioChanged(mode: FilterMode)
    }

    interface ModeListener {
        fun onModeChanged(aspectRatio: AspectRatio)
    }

    interface GridListener {
        fun onGridChanged(filterListState: FilterListState)
    }

    interface ExposureListener {
        fun onExposureChanged(mode: FlashMode)
    }

    interface FlashListener {
        fun onFlashChanged(cameraSelector: CameraSelector)
    }

    interface TimerListener {
        fun onTimerChanged(panelState: PanelState)
    }

    interface FlagListener {
        fun onFlagChanged(enabled: Boolean)
    }

    interface ZoomListener {
        fun onZoomChanged(alternate: Boolean)
    }

    interface PathListener {
        fun onPathChanged(path: String)
    }

    interface FilterListener {
        fun onFilterChanged(index: Int, tab: Filter, direction: PageDirection)
    }

    interface CaptureListener {
        fun onCaptured(capturedPath: String)
    }

    interface SaveListener {
        fun onSaved(path: String)
    }

    interface ShutterListener {
        fun onShutter()
    }

    interface ResetListener {
        fun onReset()
    }

    interface SkyListener {
        fun onSkyChanged(detected: Boolean)
    }

    interface FocusListener {
        fun onFocusChanged(timerMode: ZoomLevel)
    }
}
