/*
 * Turns exposure slider moves into an exposure step that is stored in camera state and sent to the
 * camera session. An RxJava timer hides the slider after two idle seconds. The timer's
 * subscription lives in one field. startTimer, stopTimer and touch start dispose it first, so a
 * new touch cancels a pending hide, while touch release starts a new one.
 */
package app.camera.controls

import android.widget.SeekBar
import app.camera.CameraSession
import com.dorvira.picnic.App
import com.dorvira.picnic.ui.home.camera.CameraView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

internal class DebouncedSeekBarListener(
  private val view: CameraView,
  private val listener: CameraSession,
) : SeekBar.OnSeekBarChangeListener {
  /**
   * Observable.timer is cold: each subscribe starts its own two-second countdown and emits once,
   * on the main thread.
   */
  private val debouncedEvents: Observable<Long> = Observable.timer(2L, TimeUnit.SECONDS)
      .observeOn(AndroidSchedulers.mainThread())

  private var subscription: Disposable? = null

  public fun resetProgress() {
    val initialProgress: Int = App.cameraState.exposureLevel
    // Maps the stored level back to progress: 50 * 40 / 100.0f = 20, the neutral point. Passing
    // fromUser true makes onProgressChanged apply it, which stores 50 again.
    val normalized: Float = initialProgress * 40 / 100.0f
    onProgressChanged(null, Math.round(normalized), true)
  }

  public fun startTimer(): Boolean {
    disposeSubscription()
    view.showExposureSlider()
    val debouncedStart: (Long) -> Unit = { aLong: Long ->
      onDebouncedTrue(aLong)
    }
    subscription = debouncedEvents.subscribe { aLong ->
      debouncedStart.invoke(aLong)
    }
    return true
  }

  public fun stopTimer() {
    disposeSubscription()
    // stopTimer passes false here, while the timed hides pass true.
    view.hideExposureSlider(false)
  }

  private fun disposeSubscription() {
    val current: Disposable? = subscription
    if (current != null && !current.isDisposed) {
      current.dispose()
      subscription = null
    }
  }

  private fun onDebouncedTrue(value: Long) {
    view.hideExposureSlider(true)
  }

  private fun onDebouncedTrueStop(value: Long) {
    view.hideExposureSlider(true)
  }

  public override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    // Programmatic progress changes are ignored; only user moves and resetProgress get through.
    if (!fromUser) {
      return
    }
    // Progress 20 is the neutral point; each step shifts the level by 0.1
    val centered: Int = progress - 20
    val level: Float = centered * 0.1f
    val rangeFactor: Double = 2.5
    // stepIndex is progress * 2.5 truncated: 25 gives 625 / 10 = 62, 7 gives 17, and 20 gives 50.
    val scaled: Double = Math.round(progress * rangeFactor * 10.0).toDouble()
    val stepIndex: Int = (scaled / 10.0).toInt()
    App.cameraState.setExposureLevel(stepIndex)
    // Only progress 20 counts, because 0.1f and -0.1f widen to doubles just outside ±0.1.
    val nearZero: Boolean = -0.1 < level.toDouble() && level.toDouble() < 0.1
    view.setExposureSliderStyle(nearZero)
    view.showExposureValue(level)
    view.moveExposureLabel()
    listener.setExposureCompensation(stepIndex)
  }

  public override fun onStartTrackingTouch(seekBar: SeekBar) {
    disposeSubscription()
    view.showExposureSlider()
  }

  public override fun onStopTrackingTouch(seekBar: SeekBar) {
    val debouncedStop: (Long) -> Unit = { aLong: Long ->
      onDebouncedTrueStop(aLong)
    }
    subscription = debouncedEvents.subscribe { aLong ->
      debouncedStop.invoke(aLong)
    }
  }

  public companion object
}
