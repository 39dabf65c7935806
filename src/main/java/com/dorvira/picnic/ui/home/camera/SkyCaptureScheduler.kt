/*
 * Takes preview frames from the camera session on a timer and classifies each one. For every
 * result it pushes true or false into the stream that start returns. start ends any earlier run
 * and then schedules frame requests. Each captured bitmap goes to the inference use case with the
 * last orientation set. Only a Success with the Positive label emits true. The timer and all
 * classifications are tracked in one composite, so release cancels them together. The returned
 * subject is never completed.
 */
package com.dorvira.picnic.ui.home.camera

import android.graphics.Bitmap
import android.media.ExifInterface
import app.camera.CameraSession
import app.domain.SkyInferenceUseCase
import io.reactivex.rxjava3.kotlin.subscribeBy
import app.util.Logger2
import com.dorvira.camera_common.camera1.view.FrameRequest
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class SkyCaptureScheduler(
    private val getSkyBitmapInference: SkyInferenceUseCase,
    private val listener: CameraSession?
) {

    private val subscriptions: CompositeDisposable = CompositeDisposable()

    private val running = AtomicBoolean(false)
    private var orientation: Int = ExifInterface.ORIENTATION_UNDEFINED

    // Maps a rotation in degrees to an EXIF orientation.
    fun setOrientation(value: Float) {
        // Negative angles wrap, so -90 becomes 270 and maps to ROTATE_270. toInt truncates, so
        // 89.9 becomes 89 and maps to NORMAL, as do 0 and 360.
        val angle = (if (value < 0) 360.0f + value else value).toInt()
        orientation = when (angle) {
            90 -> ExifInterface.ORIENTATION_ROTATE_90
            180 -> ExifInterface.ORIENTATION_ROTATE_180
            270 -> ExifInterface.ORIENTATION_ROTATE_270
            else -> ExifInterface.ORIENTATION_NORMAL
        }
    }

    fun release() {
        if (running.get()) {
            // clear disposes the tracked subscriptions but leaves the composite usable for the
            // next start.
            subscriptions.clear()
        }
        running.set(false)
    }

    fun start(): Observable<Boolean> {
        // A second start cancels the first run's timer and classifications. The first run's
        // subject is left open and receives nothing more.
        if (running.get()) {
            release()
        }

        running.set(true)

        // A new subject per run; results go only to its current subscribers, because a
        // PublishSubject does not replay.
        val subject = PublishSubject.create<Boolean>()
        val callback = CaptureCallback(subject)
        // Requests a preview frame after one second, then every five seconds.
        val interval = Observable.interval(1000, 5000, TimeUnit.MILLISECONDS)
        val subscription = interval.subscribeBy(onNext = {
            notifyCapture(callback, it)
        })

        track(subscription)

        return subject
    }

    private fun track(disposable: Disposable) = subscriptions.add(disposable)

    private fun notifyCapture(
        callback: CaptureCallback,
        it: Long?
    ) {
        // With a null session no frame is requested, so the returned stream stays silent.
        listener?.setPreviewView(
            FrameRequest(
                224,
                true,
                callback
            )
        )
    }

    /**
     * Inner, so it reads the scheduler's current orientation and adds its work to the shared
     * composite.
     */
    inner class CaptureCallback(private val subscriber: PublishSubject<Boolean>) :
        FrameRequest.CaptureCallback {
        override fun onCaptureStart() {
        }

        override fun onCaptured(bitmap: Bitmap?) {
            // A null bitmap is dropped without emitting anything for that tick.
            bitmap ?: return
            // Tracked so that release also cancels classifications still in flight.
            track(
                getSkyBitmapInference.classify(
                    SkyInferenceUseCase.InferenceRequest(
                        bitmap,
                        orientation
                    )
                ).subscribeBy(
                    onSuccess = {
                        handleResult(it)
                    }
                )
            )
        }

        private fun handleResult(result: SkyInferenceUseCase.InferenceResult) {
            if (result is SkyInferenceUseCase.InferenceResult.Success) {
                Logger2.verbose("tmpLog", "onExtractingFinished : ${result.skyInference}")
                subscriber.onNext(result.result == SkyInferenceUseCase.InferenceLabel.Positive)
            } else {
                // Every non-Success result counts as a negative reading.
                subscriber.onNext(false)
            }
        }
    }
}
