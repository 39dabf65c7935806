/*
 * Masks the camera preview to a full, 3:4 or 1:1 area by sizing and moving a top and a bottom
 * cover on the view. initialize must run first. It fills the lateinit previousAspectRatio and
 * places the covers without animation. Each setAspectRatio then sets the preview area and moves
 * both covers. It also passes Runnables that hide the preview or set the focus area and crop rect.
 */
package app.camera.controls

import android.graphics.Point
import app.base.BaseAspectRatio
import app.camera.settings.AspectRatio
import com.dorvira.picnic.App
import com.dorvira.picnic.ui.home.camera.CameraView

internal class AspectRatioPresenter(
  private val view: CameraView,
) : BaseAspectRatio() {
  private lateinit var previousAspectRatio: AspectRatio
  public override fun initialize(resolution: Point) {
    super.initialize(resolution)
    // Seeded from the current aspect ratio, so a first setAspectRatio to the same ratio does not
    // crossfade.
    previousAspectRatio = App.cameraState.aspectRatio
    // The top offset is both the bottom cover's height and the top cover's upward shift, and the
    // top cover gets the rest of the 3:4 height.
    val handleOffset: Int = getTopOffset()
    view.setBottomCoverHeight(handleOffset)
    view.moveTopCover(-handleOffset, false, null, null)
    view.setTopCoverHeight(getRect3x4().height() - handleOffset)
    view.moveBottomCover(resolution.y, false, null, null)
  }

  public fun setAspectRatio(aspectRatio: AspectRatio) {
    applyAspectRatio(aspectRatio)
  }

  private fun applyAspectRatio(aspectRatio: AspectRatio) {
    // Half the height difference between the 3:4 and 1:1 rects, e.g. (1440 - 1080) / 2 = 180;
    // integer division drops a leftover pixel.
    val transitionOffset: Int = (getRect3x4().height() - getRect1x1().height()) / 2
    val crossFadeCallback: Runnable = Runnable {
      applyFullPreview(this)
    }
    val doCrossFade: Boolean = previousAspectRatio !== aspectRatio
    // There is no else branch, so any other ratio moves no covers but still becomes
    // previousAspectRatio below.
    when (aspectRatio) {
      AspectRatio.RATIO_FULL -> {
        val contentOverlay: Runnable = Runnable {
          applyRatio34Preview(this)
        }
        view.setPreviewArea(getRectFull())
        view.moveTopCover(-transitionOffset, doCrossFade, crossFadeCallback, contentOverlay)
        view.moveBottomCover(getRectFull().height(), doCrossFade, crossFadeCallback, contentOverlay)
      }

      AspectRatio.RATIO_3_4 -> {
        val contentOverlay: Runnable = Runnable {
          applyRatio34Layout(this)
        }
        view.setPreviewArea(getRect3x4())
        view.moveTopCover(-transitionOffset, doCrossFade, crossFadeCallback, contentOverlay)
        view.moveBottomCover(getRect3x4().height(), doCrossFade, crossFadeCallback, contentOverlay)
      }

      AspectRatio.RATIO_1_1 -> {
        val contentOverlay: Runnable = Runnable {
          applyRatio11Layout(this)
        }
        view.setPreviewArea(getRect1x1())
        // 1:1 pins the top cover at 0 and the bottom one at the 3:4 height minus the offset, e.g.
        // 1440 - 180 = 1260; hidePreview is not passed here.
        view.moveTopCover(0, doCrossFade, null, contentOverlay)
        view.moveBottomCover(getRect3x4().height() - transitionOffset, doCrossFade, null, contentOverlay)
      }

    }
    previousAspectRatio = aspectRatio
  }

  private fun applyFullPreview(presenter: AspectRatioPresenter) {
    presenter.view.hidePreview()
  }

  private fun applyRatio34Preview(presenter: AspectRatioPresenter) {
    presenter.view.setFocusArea(presenter.getRectFull())
    presenter.view.setCropRect(presenter.getRectFull())
  }

  private fun applyRatio34Layout(presenter: AspectRatioPresenter) {
    presenter.view.setFocusArea(presenter.getRect3x4())
    presenter.view.setCropRect(presenter.getRect3x4())
  }

  private fun applyRatio11Layout(presenter: AspectRatioPresenter) {
    presenter.view.setFocusArea(presenter.getRect1x1())
    // The focus area shrinks to the square while the crop rect stays the 3:4 rect.
    presenter.view.setCropRect(presenter.getRect3x4())
  }
}
