/*
 * Runs the camera screen by reacting to the app-wide camera settings in App.cameraState, which it
 * joins as a listener in attach and leaves in detachView. initCamera builds the camera manager,
 * the callback helpers and the sky-detection streams, so it must run before any method that
 * touches those lateinit fields. Timed shots run as an Rx countdown held in
 * captureTimerDisposable, and swipes and isCapturing read that field to tell whether a countdown
 * is running. The first sky-state read waits until both onDestroy and onCameraStarted have emitted
 * their subjects.
 */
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
import app.camera.settings.CameraSettings
import com.dorvira.camera_common.camera1.view.CameraViewEx
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.common.VerticalSeekBar
import app.camera.controls.AspectRatioPresenter
import app.camera.controls.CameraCaptureCallback
import controls.CameraControlsListener
import app.camera.controls.CameraPictureCallback
import app.camera.controls.DebouncedSeekBarListener
import debug.DebugFlags
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import app.domain.SkyInferenceUseCase
import java.util.concurrent.TimeUnit
import app.ui.animation.PageDirection
import app.review.DialogEvent
import app.review.ReviewDialogPresenter
import app.util.Logger2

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
    /**
     * Assigned only inside initCamera, like the four fields below it; reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var glCameraCallback: CameraCaptureCallback
    private lateinit var aspectRatioCallback: AspectRatioPresenter
    private lateinit var jpegImageDataCallback: CameraPictureCallback
    private lateinit var exposureSliderCallback: DebouncedSeekBarListener
    private lateinit var cameraSkyDetectHelper: SkyCaptureScheduler
    /** Emits on a swipe to the bottom */
    private var timerSubject: PublishSubject<Int>? = null
    /** Disposable of the capture countdown */
    private var captureTimerDisposable: Disposable? = null
    /** Disposable of the swipe-to-bottom subscription */
    private var autoCaptureDisposable: Disposable? = null
    /** Zipped together before the sky state is read */
    private val previewReadySubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Emitted by onCameraStarted; zip pairs its emissions with previewReadySubject in order, so
     * the first emission of each makes one pair.
     */
    private val captureSubject: PublishSubject<Unit> = PublishSubject.create()

    companion object {
        // Lives in the companion, so every presenter instance shares the count and it survives a
        // new presenter being made.
        private var callCounter = 0
    }

    /** Camera settings state */
    private val settings = App.cameraState

    /**
     * ON shows the grid and OFF hides it; initCamera also calls this once with settings.gridMode
     * so the grid matches the stored setting at start.
     */
    override fun onAspectRatioChanged(result: FilterMode) {
        when (result) {
            FilterMode.ON -> view.showGrid()
            FilterMode.OFF -> view.hideGrid()
        }
    }

    /**
     * The counter is incremented before the modulo, so calls 3, 6, 9 and so on show the notice,
     * while calls 1, 2, 4 and 5 do not.
     */
    override fun onShutter() {
        // Every third call shows the periodic notice
        if (++callCounter % 3 == 0) {
            view.showInterstitialAd()
        }

    }

    /**
     * Shows a toast only when DebugFlags.enabled is set; it receives every raw detection value,
     * before distinctUntilChanged.
     */
    private fun showDebugToast(presenter: CameraPresenter, detected: Boolean) {
        if (DebugFlags.enabled) {
            Toast.makeText(presenter.view.hostContext, detected.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stores the result in the shared settings, shows it on the view and sends two analytics
     * events with the host context.
     */
    private fun onSkyDetectChanged(presenter: CameraPresenter, detected: Boolean) {
        presenter.settings.setSkyDetected(detected)
        presenter.view.showSkyResult(detected)
        with(AnalysisEvent) {
            trackAnalyzingView(presenter.view.hostContext)
            trackAutoAnalyzing(presenter.view.hostContext, detected)
        }
    }

    /**
     * Goes through the same path as a finished save: touch is enabled again, the screen-on flag is
     * cleared, any countdown is disposed and PHOTO_TAKE goes to the dialog manager.
     */
    override fun onReset() {
        onSaved("")
    }

    /**
     * Restarts the camera with the id of the selector's current facing; nothing happens before
     * initCamera has set cameraView.
     */
    override fun onFlashChanged(result: CameraSelector) {
        cameraView?.restartWithCameraId(result.currentFacing.currentId)
    }

    /**
     * The view receives whatever the camera reports back from setFlashEnabled, not the requested
     * value; with no camera the view is left unchanged.
     */
    override fun onExposureChanged(result: FlashMode) {
        if (cameraView != null) {
            view.setFlashEnabled(cameraView!!.setFlashEnabled(result.isEnabled()))
        }
    }

    /**
     * Updates the view's filter and label animation, then hands the camera the GPU filter that
     * FilterManager builds for the same filter.
     */
    override fun onFilterChanged(i1: Int, filter: Filter, direction: PageDirection) {
        with(view) {
            applyFilter(filter)
            animateFilterLabels(direction)
        }
        cameraView?.setViewListener(FilterManager.getInstance().applyFilter(filter))
    }

    /**
     * Shows the timer label with the chosen number of seconds and true as the second argument;
     * onCountdownTick passes false.
     */
    override fun onFocusChanged(result: ZoomLevel) {
        view.showTimerLabel(result.seconds(), true)
    }

    /**
     * Hides the exposure slider only for non-full ratios, then passes the ratio on to the
     * aspect-ratio helper.
     */
    override fun onModeChanged(result: AspectRatio) {
        if (!result.isFull) {
            view.hideExposureSlider(false)
        }
        aspectRatioCallback.setAspectRatio(result)
    }

    /**
     * Example with 3 seconds: intervalRange emits 0 to 3, mapped to 3, 2, 1, 0. Ticks 3, 2 and 1
     * show the label, 0 plays the flash, passes the filter and takes the picture on the io
     * scheduler. With 0 seconds a single 0 fires at once.
     */
    override fun onZoomChanged(alternate: Boolean) {
        val durationSecond = settings.timerMode.seconds()
        val silentTake = settings.silentTakePicture

        // Cleared again by prepareForCapture when onSaved or onDestroy runs.
        view.keepScreenOn()
        // Counts down once per second, then takes the picture when the count reaches zero
        captureTimerDisposable =
            Observable.intervalRange(0L, durationSecond + 1L, 0L, 1L, TimeUnit.SECONDS)
                .flatMap { interval: Long -> Observable.just(durationSecond - interval) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { tick -> onCountdownTick(this, tick) }
                .filter { it == 0L }
                .observeOn(Schedulers.io())
                .subscribeBy(
                    onError = { _: Throwable ->
                        Logger2.verbose("CameraPresenter", "onTakePicture: Error.")
                    },
                    onNext = { _: Long -> takePictureAfterTimer(alternate, this, silentTake) }
                )
    }

    /**
     * Returns false while a countdown is live. Otherwise it emits into timerSubject, which the
     * one-shot subscription from onCameraStarted consumes. If initCamera has not run, nothing is
     * emitted but true is still returned.
     */
    fun onSwipeBottom(): Boolean {
        if (captureTimerDisposable?.isDisposed == false) {
            return false
        }

        timerSubject?.onNext(0)

        return true
    }

    /**
     * Like onSwipeBottom, this is blocked during a countdown; otherwise it only animates the
     * labels forward.
     */
    fun onSwipeNext(): Boolean {
        if (captureTimerDisposable?.isDisposed == false) {
            return false
        }

        view.animateFilterLabels(PageDirection.NEXT)

        return true
    }

    /**
     * Blocked during a countdown; otherwise it animates the labels backward.
     */
    fun onSwipePrevious(): Boolean {
        if (captureTimerDisposable?.isDisposed == false) {
            return false
        }

        view.animateFilterLabels(PageDirection.PREVIOUS)

        return true
    }

    /**
     * An open panel turns the tap into closing the panel. With no camera, focusing counts as true,
     * and the slider timer starts only when focusAt returns true, because && short-circuits.
     */
    fun onSingleTap(event: MotionEvent): Boolean {
        if (settings.panelState.isOpen()) {
            settings.setPanelState(PanelState.CLOSE)
            return true
        }

        settings.setFocusPoint(Alignment.NON_CENTER)

        return (cameraView?.focusAt(event.x, event.y) ?: true) && exposureSliderCallback.startTimer()
    }

    /**
     * False when the disposable is null or already disposed, so it is true only during a running
     * countdown.
     */
    fun isCapturing(): Boolean = captureTimerDisposable?.isDisposed == false

    /**
     * Re-enables touch and clears keep-screen-on first, then drops the countdown and reports
     * PHOTO_TAKE.
     */
    override fun onSaved(filePath: String) {
        prepareForCapture()
        disposePendingCapture()
        eventDialogManager.handleEvent(DialogEvent.PHOTO_TAKE)
    }

    /**
     * Resets the screen as after a save, then shows the video-save error toast.
     */
    override fun onPathChanged(filePath: String) {
        onSaved("")
        Toast.makeText(view.hostContext, R.string.camera_save_video_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Adds the presenter to all eleven listener lists of the shared settings; detachView removes
     * the same eleven, since settings lives in App and would otherwise keep calling this
     * presenter.
     */
    fun attach(mvpView: CameraView) {
        super.attachView(mvpView)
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

    /**
     * Inside apply, this is the result of super.detachView(), so the presenter must be named as
     * this@CameraPresenter; the function returns that result.
     */
    override fun detachView() =
        super.detachView().apply {
            eventDialogManager.clear()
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

    /**
     * The pause is posted to the main handler, so it runs after the current message ends.
     * Cancelling the capture and disabling sky detection both use fields from initCamera, which
     * must have run first.
     */
    override fun onAttached() {
        super.onAttached()

        App.mainHandler.post { pausePreview(this) }

        view.hideExposureSlider(false)

        cancelPendingCapture()

        settings.resetSettings()

        setSkyDetectEnabled(false)
    }

    /**
     * Besides resuming the preview, this emits previewReadySubject, which pairs with
     * captureSubject to start the first sky-state read.
     */
    override fun onDestroy() {
        super.onDestroy()

        prepareForCapture()
        disposePendingCapture()

        App.mainHandler.post { resumePreview(this) }

        view.hideExposureSlider(false)

        showCameraTutorialIfNeeded()

        previewReadySubject.onNext(Unit)
    }

    /** Pauses the camera */
    fun pauseCamera() {
        cameraView?.pause()
    }

    /**
     * Replaces any earlier swipe-bottom subscription. The next timerSubject emission turns sky
     * off, sets flash off, restores the default exposure and resets the slider, once only. If
     * timerSubject is null, autoCaptureDisposable becomes null.
     */
    override fun onCameraStarted() {
        captureSubject.onNext(Unit)

        if (autoCaptureDisposable?.isDisposed == false) {
            autoCaptureDisposable?.dispose()
        }

        autoCaptureDisposable = timerSubject
            ?.firstOrError()
            ?.subscribeBy(
                onError = { _: Throwable ->
                    Logger2.verbose("CameraPresenter", "registerSubscribeSwipeBottom: Error.")
                },
                onSuccess = { _: Int ->
                    settings.setSkySetting(false)
                    settings.setFlashMode(FlashMode.OFF)
                    settings.setExposureLevel(CameraSettings.defaultQuality)
                    exposureSliderCallback.resetProgress()
                }
            )
    }

    /**
     * Posted from onDestroy; does nothing if no camera exists.
     */
    private fun resumePreview(presenter: CameraPresenter) {
        presenter.cameraView?.resume()
    }

    /**
     * Posted from onAttached; does nothing if no camera exists.
     */
    private fun pausePreview(presenter: CameraPresenter) {
        presenter.cameraView?.pause()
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
        // The current filter is the second part of FilterManager's pair; its GPU form is handed to
        // the camera at start.
        val filterManager = FilterManager.getInstance()
        val nowFilter = filterManager.currentFilter.second
        val gpuFilter = filterManager.applyFilter(nowFilter)

        val manager = CameraManager.create(cameraView, windowManager)
        this.cameraView = manager
        this.cameraSkyDetectHelper = SkyCaptureScheduler(getSkyBitmapInference, manager)

        this.glCameraCallback = CameraCaptureCallback(view, this)
        this.aspectRatioCallback = AspectRatioPresenter(view)
        this.cameraView?.let {
            this.jpegImageDataCallback = CameraPictureCallback(it)
        }
        this.cameraView?.let {
            this.exposureSliderCallback = DebouncedSeekBarListener(view, it)
        }
        // Each call makes a fresh subject, so a swipe subscription made before this call listens
        // to the old one.
        this.timerSubject = PublishSubject.create()
        onAspectRatioChanged(settings.gridMode)

        this.cameraView?.let {
            it.start(glCameraCallback, settings.createSnapshot(), gpuFilter)
            it.setFrameCallback(focusImageView)
        }

        // Maps the 0 to 100 exposure level onto the slider's range with integer math, multiplying
        // before dividing: max 200 and level 30 give 6000 / 100 = 60.
        sliderSeekBar.progress = sliderSeekBar.max * settings.exposureLevel / 100
        sliderSeekBar.setOnSeekBarChangeListener(this.exposureSliderCallback)

        view.applyFilter(nowFilter)

        // skip(1) drops the value current at subscription and distinctUntilChanged drops repeats,
        // so only later changes toggle detection; the zip stream below handles the first value.
        addDisposable(
            settings.getReadyState()
                .skip(1L)
                .distinctUntilChanged()
                .subscribeBy(onNext = { ready: Boolean -> setSkyDetectEnabled(ready) })
        )

        // Once both subjects have emitted, read the first sky state
        addDisposable(
            previewReadySubject
                .zipWith(captureSubject) { _: Unit, _: Unit -> Unit }
                .flatMapSingle { _: Unit -> settings.getReadyState().firstOrError() }
                .subscribeBy(onNext = { ready: Boolean ->
                    view.setSkyResultLoading(ready)
                    setSkyDetectEnabled(ready)
                })
        )
    }

    /**
     * Runs on the io scheduler because the countdown subscribes after observeOn(Schedulers.io()).
     * It logs the shot and settings analytics, then takes the picture with the negation of silent
     * as the second argument.
     */
    private fun takePictureAfterTimer(alternate: Boolean, presenter: CameraPresenter, silent: Boolean) {
        ViewportState.keepForCapture()
        val context = presenter.view.hostContext
        if (alternate) {
            AnalysisEvent.trackVolumeShoot(context)
        } else {
            AnalysisEvent.trackShoot(context)
        }
        AnalysisEvent.trackExposure(context)
        AnalysisEvent.trackFocusMode(context)
        AnalysisEvent.trackAiAnalysis(context, presenter.settings.skySetting)
        CameraModeShortcut.launchCameraFacing(context)
        CameraModeShortcut.launchScreenMode(context)
        CameraShortcut.launchGrid(context)
        CameraShortcut.launchTimer(context)
        CameraShortcut.launchFlash(context)
        CameraShortcut.launchRatio(context)
        PreferenceShortcut.launchWatermark(context)
        PreferenceShortcut.launchSilent(context)
        PreferenceShortcut.launchLocation(context)
        FilterSelectEvent.trackCurrentFilter(context)
        FilterSelectEvent.trackAdjustColorAndSky(context)

        presenter.cameraView?.takePicture(presenter.jpegImageDataCallback, !silent)
    }

    /**
     * Runs on the main thread; any nonzero tick shows the remaining seconds and tick 0 plays the
     * capture flash.
     */
    private fun onCountdownTick(presenter: CameraPresenter, tick: Long) {
        if (tick != 0L) {
            presenter.view.showTimerLabel(tick.toInt(), false)
        } else {
            presenter.view.playCaptureFlash()
        }
    }

    /**
     * Makes settings call its reset listeners, which for this presenter leads to onReset.
     */
    fun refreshSettings() = settings.notifyResetListeners()

    /** Applies the preview resolution and the aspect ratio */
    fun onPreviewResolution(resolution: Point) {
        // Initializes with the preview resolution before applying the stored aspect ratio, then
        // resets the slider.
        this.aspectRatioCallback.initialize(resolution)
        this.aspectRatioCallback.setAspectRatio(this.settings.aspectRatio)
        this.exposureSliderCallback.resetProgress()
    }

    /** Passes the rotation to the sky detector */
    fun updateRotation(angle: Float) = cameraSkyDetectHelper.setOrientation(-angle)

    /** Enable/disable sky detection */
    private fun setSkyDetectEnabled(enabled: Boolean) {
        // Each enable adds a new subscription to the presenter's disposables; only changes in the
        // detection value reach onSkyDetectChanged.
        if (enabled) {
            addDisposable(
                this.cameraSkyDetectHelper.start()
                    .doOnNext { detected -> showDebugToast(this, detected) }
                    .distinctUntilChanged()
                    .subscribeBy(onNext = { detected: Boolean -> onSkyDetectChanged(this, detected) })
            )
        } else {
            // Disabling releases the helper and does not dispose earlier subscriptions.
            this.cameraSkyDetectHelper.release()
        }
    }

    /**
     * Returns the result of enableTouch; also clears the screen-on flag afterwards.
     */
    private fun prepareForCapture() = view.enableTouch().also { view.clearKeepScreenOn() }

    /**
     * Same as disposePendingCapture, but it also stops the exposure slider's timer.
     */
    private fun cancelPendingCapture() {
        captureTimerDisposable?.dispose()
        captureTimerDisposable = null
        exposureSliderCallback.stopTimer()
    }

    private fun disposePendingCapture() {
        captureTimerDisposable?.dispose()
        captureTimerDisposable = null
    }

    /**
     * Tracks the camera view event only while homeCoachMark is false.
     */
    private fun showCameraTutorialIfNeeded() {
        if (!App.getUserAgreeManager().homeCoachMark) {
            AnalysisEvent.trackCameraView(view.hostContext)
        }
    }

}
