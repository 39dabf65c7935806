/*
 * The fragment-side contract for presenters: resources and context, toasts and errors, finishing,
 * cache clearing, posting to the UI thread, animated show and hide, and rotation to an orientation
 * by an angle.
 */
package mvp

import android.content.Context
import android.content.res.Resources
import android.view.animation.Animation
import orientation.Orientation as ScreenOrientation

/** What the presenters of the older screens ask of their fragment. */
interface BaseView {
    val activityResources: Resources
    val hostContext: Context

    fun showToast(message: String?)
    fun finishTask()
    fun finishActivity()
    fun clearCaches()
    fun runOnUiThread(action: Runnable)
    fun hideWithAnimation(animation: Animation?)
    fun showWithAnimation(animation: Animation?)
    fun rotate(orientation: ScreenOrientation, angle: Float, animated: Boolean)
    fun showError(e: Throwable)
}
