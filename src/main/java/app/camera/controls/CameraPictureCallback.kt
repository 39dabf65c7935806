/*
 * Saves a JPEG from the android.hardware.Camera capture. The config's picture size is rotated by
 * the display rotation, cropped to a square when the current aspect ratio is square, and passed
 * with the bytes to ImageSaver. The preview is then restarted, since this camera API stops it
 * after a capture. One shared listener posts each saver stage to the main handler and maps it to
 * one camera-state notifier.
 */
package app.camera.controls

import android.hardware.Camera
import android.util.Size
import app.bitmap.ImageSaver
import app.bitmap.ViewportState
import app.camera.CameraSession
import app.geometry.SizeCalculator
import app.picture.BasePictureCallback
import app.util.ImageFileUtils
import app.util.Logger2
import com.dorvira.picnic.App
import java.io.File

internal class CameraPictureCallback(
  private val cameraFunction: CameraSession,
) : BasePictureCallback() {
  public override fun onPictureTaken(data: ByteArray, camera: Camera) {
    super.onPictureTaken(data, camera)
    val degrees: Int = cameraFunction.getCameraConfig().getDisplayRotation()
    val rotation: Int = ViewportState.getRotation()
    val isFront: Boolean = cameraFunction.getCameraConfig().isMirrored()
    val imageFile: File? = ImageFileUtils.createImageFile()
    val rawSize: Size? = cameraFunction.getCameraConfig().getPictureSize()
    // The !! here and on imageFile throw NullPointerException if the config has no picture size or
    // no file is created.
    val alignedSize: Size = SizeCalculator.rotate(rawSize!!, degrees)
    // Non-square ratios keep the rotated size unchanged.
    val cropped: Size = if (App.cameraState.aspectRatio.isSquare()) SizeCalculator.cropToRatio(alignedSize, Size(1, 1)) else alignedSize
    val saver: ImageSaver = ImageSaver.getInstance()
    saver.saveJpeg(data, rawSize, cropped, rotation, degrees, isFront, imageFile!!, mediaCallback)
    try {
      // A RuntimeException from restarting the preview is logged and swallowed, so onPictureTaken
      // returns normally.
      camera.startPreview()
    } catch (e: RuntimeException) {
      e.printStackTrace()
      Logger2.verbose(TAG, "onPictureTaken: " + e.message)
    }
  }

  public companion object {
    private val TAG: String? = CameraPictureCallback::class.simpleName

    /**
     * Held in the companion and shared by every instance; it keeps no per-instance state.
     * onProcessing goes to notifySaveListeners, onFiltered to notifyCaptureListeners, onSaved to
     * notifyShutterListeners, and onError to notifyPathChanged.
     */
    private val mediaCallback: ImageSaver.SaveListener = object : ImageSaver.SaveListener {
      private fun reportSaved(filePath: String) {
        App.cameraState.notifySaveListeners(filePath)
      }

      private fun reportFailed(filePath: String) {
        App.cameraState.notifyCaptureListeners(filePath)
      }

      private fun reportProcessed(filePath: String) {
        App.cameraState.notifyPathChanged(filePath)
      }

      private fun reportDone() {
        App.cameraState.notifyShutterListeners()
      }

      public override fun onStart(filePath: String) {
      }

      public override fun onProcessing(filePath: String) {
        App.mainHandler.post {
          reportSaved(filePath)
        }
      }

      public override fun onFiltered(filePath: String) {
        App.mainHandler.post {
          reportFailed(filePath)
        }
      }

      public override fun onSaved(filePath: String, id: Long) {
        App.mainHandler.post {
          reportDone()
        }
      }

      public override fun onError(filePath: String, errorMessage: String?) {
        App.mainHandler.post {
          reportProcessed(filePath)
        }
      }
    }
  }
}
