package com.dorvira.picnic.ui.home.camera

import app.analytics.AnalysisEvent
import app.analytics.CameraModeShortcut
import app.analytics.CameraShortcut
import app.analytics.FilterSelectEvent
import app.analytics.PreferenceShortcut
import android.graphics.Point
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.Toast
import app.base.RxPresenter
import app.bitmap.ViewportState
import app.camera.CameraManager
import app.camera.settings.Alignment
import app.camera.settings.AspectRatio
import app.camera.settings.CameraSelector
import app.camera.settings.FilterMode
import app.camera.settings.FlashMode
import app.camera.settings.PanelState
import app.camera.settings.ZoomLevel
import com.dorvira.camera_common.camera1.view.CameraViewEx
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.common.VerticalSeekBar
import app.AppInfo
import app.camera.controls.AspectRatioPresenter
import app.camera.controls.CameraCaptureCallback
import controls.CameraControlsListener
import app.camera.controls.CameraPictureCallback
import app.camera.controls.DebouncedSeekBarListener
import debug.DebugFlags
import app.domain.SkyInferenceUseCase
import java.util.concurrent.TimeUnit
import app.ui.animation.PageDirection
import app.review.DialogEvent
import app.review.ReviewDialogPresenter
import stats.CaptureStats
import tutorial.Tutorial
import app.util.Logger2
import app.util.ScreenUtils

/**
 * Presenter of the camera screen and its view.
 */
class CameraPresenter(
    /** Shows dialogs on app events */
    private val eventDialogManager: ReviewDialogPresenter,
    /** Sky inference used by the sky detection helper */
    private val getSkyBitmapInference: SkyInferenceUseCase
) : RxPresenter<CameraView>(), CameraControlsListener,
    CameraState.AspectRatioListener, CameraState.FocusListener, CameraState.ExposureListener, CameraState.FlashListener,
    CameraState.ModeListener, CameraState.FilterListener, CameraState.ZoomListener, CameraState.SaveListener,
    CameraState.ResetListener, CameraState.PathListener, CameraState.ShutterListener {
    /** Camera, aspect-ratio, picture, exposure callbacks */
    private var cameraView: CameraManager? = null
    private lateinit var glCameraCallback: CameraCaptureCallback
    private lateinit var aspectRatioCallback: AspectRatioPresenter
    private lateinit var jpegImageDataCallback: CameraPictureCallback
    private lateinit var exposureSliderCallback: DebouncedSeekBarListener
    private lateinit var cameraSkyDetectHelper: SkyCaptureScheduler
    /** Emits on a swipe to the bottom */
    private var timerSubject: L3.b_2<Int>? = null
    /** Disposable of the capture countdown */
    private var captureTimerDisposable: q3.b_2? = null
    /** Disposable of the swipe-to-bottom subscription */
    private var autoCaptureDisposable: q3.b_2? = null
    /** Zipped together before the sky state is read */
    private val previewReadySubject: L3.b_2<Unit> = L3.b_2.o0()
    private val captureSubject: L3.b_2<Unit> = L3.b_2.o0()

    companion object {
        // Kept in the companion, so the count is shared by every presenter instance and outlives
        // any single presenter.
        private var callCounter = 0
    }

    /** Camera settings state */
    private val settings = App.cameraState()

    override fun onFilterModeChanged(result: FilterMode) {
        when (result) {
            FilterMode.ON -> view.showFilterModeOn()
            FilterMode.OFF -> view.showFilterModeOff()
        }
    }

    override fun onPictureTaken() {
        // Every third call shows the periodic notice
        if (++callCounter % 3 == 0) {
            // Shown on the 3rd, 6th, 9th and every further third picture taken in the process.
            view.showPeriodicNotice()
        }

    }

    private fun showDebugToast(presenter: CameraPresenter, detected: Boolean) {
        if (DebugFlags.enabled) {
            Toast.makeText(presenter.view.hostContext, detected.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    private fun onSkyDetectChanged(presenter: CameraPresenter, detected: Boolean) {
        presenter.settings.setSkyDetected(detected)
        presenter.view.showSkyDetected(detected)
        with(AnalysisEvent) {
            trackSkyDetection(presenter.view.hostContext)
            trackSkyDetected(presenter.view.hostContext, detected)
        }
    }

    override fun onCaptureDone() {
        // Ends the capture through the same path as a save, so the shutter and progress are reset
        // and the countdown cleared. The empty path is not read there.
        onPhotoSaved("")
    }

    override fun onCameraSelected(result: CameraSelector) {
        cameraView?.switchCamera(result.facing().cameraId())
    }

    override fun onFlashModeChanged(result: FlashMode) {
        if (cameraView != null) {
            view?.updateFlash(cameraView!!.setFlashMode(result.value()))
        }
    }

    override fun onFilterChanged(i1: Int, filter: Filter, direction: PageDirection) {
        with(view) {
            showFilter(filter)
            moveFilter(direction)
        }
        cameraView?.setFilter(FilterManager.getInstance().createGpuFilter(filter))
    }

    override fun onZoomLevelChanged(result: ZoomLevel) {
        view.showTimerCount(result.level(), true)
    }

    override fun onAspectRatioChanged(result: AspectRatio) {
        if (!result.isFull()) {
            view.hidePopup()
        }
        aspectRatioCallback.apply(result)
    }

    override fun onShutter(alternate: Boolean) {
        // Each tick is durationSecond minus the elapsed interval. With 3 seconds, intervals 0 to 3
        // give ticks 3, 2, 1, 0, and the picture follows tick 0.
        val durationSecond = settings.focusMode.seconds()
        // Read when the shutter is pressed, so changing the silent setting during the countdown
        // does not affect this picture.
        val silentTake = settings.silentTakePicture2

        view.prepareCountdown()
        // Counts down once per second, then takes the picture when the count reaches zero
        captureTimerDisposable = J3.b_2.f(
            n3.k_2.R(0L, durationSecond + 1L, 0L, 1L, TimeUnit.SECONDS)
                .m { interval: Long -> n3.k_2.T(durationSecond - interval) }
                .W(p3.a_2.a())
                .w { tick -> onCountdownTick(this, tick) }
                .B { it == 0L }
                .W(K3.a_2.c()),
            { _: Throwable ->
                Logger2.log("CameraPresenter", "onTakePicture: Error.")
            },
            null,
            { _: Long -> takePictureAfterTimer(alternate, this, silentTake) },
            2,
            null
        )
    }

    fun onSwipeBottom(): Boolean {
        // Swipes are ignored while isCapturing() holds, so filters and settings cannot change
        // during a countdown.
        if (captureTimerDisposable?.A() == false) {
            return false
        }

        // Before initCamera creates the subject this does nothing, yet the swipe is still reported
        // as handled.
        timerSubject?.b(0)

        return true
    }

    fun onSwipeNext(): Boolean {
        if (captureTimerDisposable?.A() == false) {
            return false
        }

        view.moveFilter(PageDirection.NEXT)

        return true
    }

    fun onSwipePrevious(): Boolean {
        if (captureTimerDisposable?.A() == false) {
            return false
        }

        view.moveFilter(PageDirection.PREVIOUS)

        return true
    }

    fun onSingleTap(event: MotionEvent): Boolean {
        // While the timer panel is open, a tap only closes it and is consumed without focusing.
        if (settings.timerMode.isOpen()) {
            settings.setPanelState(PanelState.CLOSE)
            return true
        }

        settings.setLensFacing(Alignment.NON_CENTER)

        // Without a camera the focus part counts as true. The exposure slider is shown only when
        // focusing returns true. exposureSliderCallback is set in initCamera, which must run
        // first.
        return (cameraView?.touchFocus(event.x, event.y) ?: true) && exposureSliderCallback.show()
    }

    /**
     * A null disposable, as left by cancel or dispose, counts as not capturing.
     */
    fun isCapturing(): Boolean = captureTimerDisposable?.A() == false

    override fun onPhotoSaved(filePath: String) {
        // Shutter and progress are reset before the dialog event, and the countdown is dropped so
        // isCapturing() turns false.
        prepareForCapture()
        disposePendingCapture()
        eventDialogManager.onEvent(DialogEvent.PHOTO_TAKE)
    }

    override fun onPhotoSaveFailed(filePath: String) {
        // Resets the shutter as a successful save would, then shows the error toast.
        onPhotoSaved("")
        view.showToast(view.activity().getString(R.string.camera_save_video_error))
    }

    fun attach(mvpView: CameraView) {
        addEventDialogManager(eventDialogManager)
        super.attachView(mvpView)
        // settings is the shared App.cameraState(), so each registration must be undone in
        // detachView or the state keeps calling this presenter.
        settings.aspectRatioListeners += this
        settings.focusListeners += this
        settings.exposureListeners += this
        settings.flashListeners += this
        settings.modeListeners += this
        settings.filterListeners += this
        settings.zoomListeners += this
        settings.saveListeners += this
        settings.resetListeners += this
        settings.pathListeners += this
        settings.shutterListeners += this
    }

    override fun detachView() =
        super.detachView().apply {
            // Inside apply, this is the result of super.detachView(), so the presenter is named
            // explicitly.
            settings.aspectRatioListeners -= this@CameraPresenter
            settings.focusListeners -= this@CameraPresenter
            settings.exposureListeners -= this@CameraPresenter
            settings.flashListeners -= this@CameraPresenter
            settings.modeListeners -= this@CameraPresenter
            settings.filterListeners -= this@CameraPresenter
            settings.zoomListeners -= this@CameraPresenter
            settings.saveListeners -= this@CameraPresenter
            settings.resetListeners -= this@CameraPresenter
            settings.pathListeners -= this@CameraPresenter
            settings.shutterListeners -= this@CameraPresenter
        }

    override fun onPause() {
        super.onPause()

        App.mainHandler.post { startCameraPreview(this) }

        view.hidePopup()

        // Drops the countdown so no picture is taken after the screen pauses, and resets the
        // exposure slider.
        cancelPendingCapture()

        settings.save()

        // Stops the sky helper. After resume it is re-enabled through the zipped preview and
        // camera-start signals.
        setSkyDetectEnabled(false)
    }

    override fun onResume() {
        super.onResume()

        prepareForCapture()
        disposePendingCapture()

        App.mainHandler.post { stopCameraPreview(this) }

        view.hidePopup()

        showCameraTutorialIfNeeded()

        // One half of the zip in initCamera. It pairs with captureSubject from onCameraStarted
        // before the sky state is read.
        previewReadySubject.b(Unit)
    }

    /** Pauses the camera */
    fun pauseCamera() {
        cameraView?.pause()
    }

    override fun onCameraStarted() {
        // The other half of the zip. Each camera start pairs with one resume.
        captureSubject.b(Unit)

        // The previous swipe subscription is disposed so only one is active per camera start.
        if (autoCaptureDisposable?.A() == false) {
            autoCaptureDisposable?.z()
        }

        // Rebuilt on each camera start. A swipe to the bottom then turns the effect and flash off
        // and restores the default brightness.
        autoCaptureDisposable = timerSubject
            ?.C(0)
            ?.let { single ->
                J3.b_2.d(
                    single,
                    { _: Throwable ->
                        Logger2.log("CameraPresenter", "registerSubscribeSwipeBottom: Error.")
                    },
                    { _: Int ->
                        settings.setEffectEnabled(false)
                        settings.setFlashMode(FlashMode.OFF)
                        settings.setBrightness(settings.brightnessRange().defaultValue())
                    }
                )
            }
    }

    private fun stopCameraPreview(presenter: CameraPresenter) {
        presenter.cameraView?.stopPreview()
    }

    private fun startCameraPreview(presenter: CameraPresenter) {
        presenter.cameraView?.startPreview()
    }

    /**
     * Initializes the camera, its callbacks and the sky detection streams.
     * @param windowManager windowManager for use with camera
     */
    fun initCamera(
        cameraView: CameraViewEx,
        focusImageView: FocusImageView,
        sliderSeekBar: VerticalSeekBar,
        windowManager: WindowManager
    ) {
        val filterManager = FilterManager.getInstance()
        // Throws if no filter is selected. The same filter feeds both the GPU filter and
        // showFilter.
        val nowFilter = filterManager.getSelectedFilter().second!!
        val gpuFilter = filterManager.createGpuFilter(nowFilter)

        val manager = CameraManager.create(cameraView, windowManager)
        this.cameraView = manager
        // The helper and callbacks below take this manager, so it is assigned before they are
        // built.
        this.cameraSkyDetectHelper = SkyCaptureScheduler(getSkyBitmapInference, manager)

        this.glCameraCallback = CameraCaptureCallback(view, this)
        this.aspectRatioCallback = AspectRatioPresenter(view)
        this.cameraView?.let {
            this.jpegImageDataCallback = CameraPictureCallback(it)
        }
        this.cameraView?.let {
            this.exposureSliderCallback = DebouncedSeekBarListener(view, it)
        }
        // Created before the camera starts because onCameraStarted subscribes to it.
        this.timerSubject = L3.b_2.o0()
        onFilterModeChanged(settings.getAspectRatio())

        this.cameraView?.let {
            it.start(glCameraCallback, settings.getShutterMode(), gpuFilter)
            it.setFocusView(focusImageView)
        }

        with(App) {
            AppInfo.setContext(getAppContext())
            AppInfo.setResources(instance.resources)
            AppInfo.setPreferences(config)
            AppInfo.setHandler(mainHandler)
        }

        AppInfo.setScreenSize(ScreenUtils.getScreenSize(windowManager))

        // Multiplying before dividing keeps the value: max 200 at 35% gives 7000 / 100 = 70, while
        // 35 / 100 alone would be 0. Integer division truncates, so max 50 at 35% gives 17.
        sliderSeekBar.progress = sliderSeekBar.max * settings.exposurePercent() / 100
        // Attached after progress is set, so the initial value does not reach the listener.
        sliderSeekBar.setOnSeekBarChangeListener(this.exposureSliderCallback)

        view.showFilter(nowFilter)

        addDisposable(
            J3.b_2.f(
                settings.skyReady
                    .Z(1L)
                    .t(),
                null,
                null,
                { ready: Boolean -> setSkyDetectEnabled(ready) },
                3,
                null
            )
        )

        // Once both subjects have emitted, read the first sky state
        addDisposable(
            J3.b_2.f(
                previewReadySubject
                    .m0(captureSubject) { _: Unit, _: Unit -> Unit }
                    .L { _: Unit -> settings.skyReady.D() },
                null,
                null,
                { ready: Boolean ->
                    view?.setSkyReady(ready)
                    setSkyDetectEnabled(ready)
                },
                3,
                null
            )
        )
    }

    /**
     * Analytics are recorded before takePicture, so a capture is counted even if saving later
     * fails.
     */
    private fun takePictureAfterTimer(alternate: Boolean, presenter: CameraPresenter, silent: Boolean) {
        ViewportState.onCapture()
        if (alternate) {
            AnalysisEvent.trackAlternateCapture(presenter.view.hostContext)
        } else {
            AnalysisEvent.trackCapture(presenter.view.hostContext)
        }
        AnalysisEvent.trackCaptureFilter(presenter.view.hostContext)
        AnalysisEvent.trackCaptureFlash(presenter.view.hostContext)
        AnalysisEvent.trackCaptureRatio(presenter.view.hostContext)
        AnalysisEvent.trackCaptureSky(presenter.view.hostContext, presenter.settings.skySetting)
        CameraModeShortcut.trackMode(presenter.view.hostContext)
        CameraModeShortcut.trackModeShortcut(presenter.view.hostContext)
        CameraShortcut.trackShortcut(presenter.view.hostContext)
        CameraShortcut.trackShortcutTimer(presenter.view.hostContext)
        CameraShortcut.trackShortcutFlash(presenter.view.hostContext)
        CameraShortcut.trackShortcutRatio(presenter.view.hostContext)
        PreferenceShortcut.trackPreference(presenter.view.hostContext)
        PreferenceShortcut.trackPreferenceSound(presenter.view.hostContext)
        PreferenceShortcut.trackPreferenceLocation(presenter.view.hostContext)
        FilterSelectEvent.trackFilterSelect(presenter.view.hostContext)
        FilterSelectEvent.trackFilterStrength(presenter.view.hostContext)
        CaptureStats.Tracker.trackCapture(presenter.view.hostContext)

        presenter.cameraView?.takePicture(presenter.jpegImageDataCallback, !silent)
    }

    private fun onCountdownTick(presenter: CameraPresenter, tick: Long) {
        // Nonzero ticks show the remaining count. Tick 0 hides it and plays the shutter effect
        // just before the picture.
        if (tick != 0L) {
            presenter.view.showTimerCount(tick.toInt(), false)
        } else {
            presenter.view.hideTimerCount()
            presenter.view.showShutterEffect()
        }
    }

    fun refreshSettings() = settings.notifyListeners()

    /** Applies the preview resolution and the aspect ratio */
    fun onPreviewResolution(resolution: Point) {
        // The resolution is set first so the ratio applied next uses the new preview size. The
        // slider is refreshed afterwards.
        this.aspectRatioCallback.setResolution(resolution)
        this.aspectRatioCallback.apply(this.settings.currentAspectRatio())
        this.exposureSliderCallback.refresh()
    }

    /** Passes the rotation to the sky detector */
    fun updateRotation(angle: Float) = cameraSkyDetectHelper.setRotation(-angle)

    /** Enable/disable sky detection */
    private fun setSkyDetectEnabled(enabled: Boolean) {
        if (enabled) {
            addDisposable(
                J3.b_2.f(
                    this.cameraSkyDetectHelper.observeSky()
                        .w { detected -> showDebugToast(this, detected) }
                        .t(),
                    null,
                    null,
                    { detected: Boolean -> onSkyDetectChanged(this, detected) },
                    3,
                    null
                )
            )
        } else {
            this.cameraSkyDetectHelper.stop()
        }
    }

    private fun prepareForCapture() = view.resetShutter().also { view.hideProgress() }

    /**
     * Differs from disposePendingCapture only by also resetting the exposure slider. Setting null
     * makes isCapturing() false.
     */
    private fun cancelPendingCapture() {
        captureTimerDisposable?.z()
        captureTimerDisposable = null
        exposureSliderCallback.reset()
    }

    private fun disposePendingCapture() {
        captureTimerDisposable?.z()
        captureTimerDisposable = null
    }

    private fun showCameraTutorialIfNeeded() {
        if (Tutorial.Checker().isNeeded(view.hostContext)) {
            // Only records analytics when the tutorial check says it is needed. Nothing is shown
            // here.
            AnalysisEvent.trackTutorial(view.hostContext)
        }
    }

}
