/*
 * Drives the aspect-ratio presenter against a CameraView built with java.lang.reflect.Proxy. The
 * proxy records the covers' positions and the focus and crop rects it is given, and ignores every
 * other call. For a 1080x2400 screen it checks each ratio: full leaves everything open, 1:1 opens
 * a 1080 square below a 180 px top cover, and 3:4 opens 1080x1440 from the top. The crop stays
 * 1080x1440 until full sets it back to 1080x2400.
 */
package app.camera.controls

import android.graphics.Point
import android.graphics.Rect
import app.camera.settings.AspectRatio
import com.dorvira.picnic.App
import com.dorvira.picnic.ui.home.camera.CameraView
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AspectRatioPresenterTest {

    /** The covers as the camera screen places them: the top one by moveTopCover, the bottom one by moveBottomCover. */
    private var topCoverHeight = 0
    private var topCoverY = 0
    private var bottomCoverY = 0
    private val focus = mutableListOf<Rect>()
    private val crop = mutableListOf<Rect>()

    /**
     * The fourth argument of each move is its end callback; running it at once lets the presenter
     * go on as if the animation had finished.
     */
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CameraView::class.java)) { _, m, a ->
        when (m.name) {
            "setTopCoverHeight" -> topCoverHeight = a[0] as Int
            "moveTopCover" -> { topCoverY = a[0] as Int; (a[3] as Runnable?)?.run() }
            "moveBottomCover" -> { bottomCoverY = a[0] as Int; (a[3] as Runnable?)?.run() }
            "setFocusArea" -> focus += a[0] as Rect
            "setCropRect" -> crop += a[0] as Rect
        }
        // Every method returns null, which suits the void methods recorded here.
        null
    } as CameraView

    @Test
    fun coversLeaveExactlyTheChosenAreaOpenAndCropTo3x4() {
        App.cameraState.setAspectRatio(AspectRatio.RATIO_FULL)
        val presenter = AspectRatioPresenter(view)
        presenter.initialize(Point(1080, 2400))
        assertEquals(2400, bottomCoverY)
        assertTrue(topCoverY + topCoverHeight <= 0)

        presenter.setAspectRatio(AspectRatio.RATIO_1_1)
        // At 1080 wide, 1:1 is 1080 tall, so the bottom cover sits at 180 + 1080 = 1260.
        assertEquals(180, topCoverY + topCoverHeight)
        assertEquals(1260, bottomCoverY)
        assertEquals(Rect(0, 180, 1080, 1260), focus.last())
        // At 1080 wide, 3:4 is 1440 tall, and the crop for 1:1 still covers that whole 3:4 frame.
        assertEquals(Rect(0, 0, 1080, 1440), crop.last())

        presenter.setAspectRatio(AspectRatio.RATIO_3_4)
        assertEquals(0, topCoverY + topCoverHeight)
        assertEquals(1440, bottomCoverY)
        assertEquals(Rect(0, 0, 1080, 1440), focus.last())

        presenter.setAspectRatio(AspectRatio.RATIO_FULL)
        assertEquals(2400, bottomCoverY)
        assertEquals(Rect(0, 0, 1080, 2400), crop.last())
    }
}
