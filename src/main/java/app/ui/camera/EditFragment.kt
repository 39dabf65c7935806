/*
 * Shows the camera's four control buttons (back, more, rotate, aspect ratio) and acts as the
 * CameraView for a CameraPresenter. Clicks go to the presenter, which changes the shared camera
 * state, and state callbacks come back through the presenter as the update methods here. The
 * presenter lives from onCreate to onDestroy, but the view binding lives only from onCreateView to
 * onDestroyView. For that reason the update methods return early unless isFragmentActive() holds.
 */
package app.ui.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvira.picnic.R
import app.base.BaseActivity
import app.base.BaseFragment
import app.binding.GalleryGridBinding
import app.camera.settings.AspectRatio
import app.view.animateRotation
import app.view.setEnabledWithAlpha

class EditFragment : BaseFragment(), CameraView {
    companion object {
        fun newInstance() = EditFragment()
    }

    private lateinit var presenter: CameraPresenter

    override fun getRootView(): View = getBinding().root

    /**
     * This is non-null only between onCreateView and onDestroyView. Outside that window,
     * getBinding() throws IllegalStateException.
     */
    private var binding: GalleryGridBinding? = null

    private fun getBinding(): GalleryGridBinding = checkNotNull(binding)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new presenter is attached on every onCreate and stays registered with the shared
        // camera state until detachView runs in onDestroy.
        presenter = CameraPresenter()
        presenter.attach(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The binding is assigned before the super call, so getRootView(), which reads it through
        // getBinding(), finds it set.
        binding = GalleryGridBinding.inflate(inflater, container, false)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Each resume calls the presenter's onDestroy, whose shown effect is calling
        // showWithAnimation(null) on this view.
        presenter.onDestroy()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Buttons map as follows: thumbnailOne is back, Two is more, Three is rotate and Four is
        // aspect ratio. The icon and enable methods below use the same mapping.
        getBinding().thumbnailOne.setOnClickListener {
            handleBack()
        }
        getBinding().thumbnailTwo.setOnClickListener {
            handleMore()
        }
        getBinding().thumbnailThree.setOnClickListener {
            handleRotate()
        }
        getBinding().thumbnailFour.setOnClickListener {
            handleAspectRatio()
        }

        // This runs after the listeners are set, so the initial icons match the stored aspect
        // ratio and the controls start disabled.
        presenter.refreshView()
    }

    private fun handleBack() {
        // Exit is tracked before the host activity, cast to BaseActivity, finishes with animation.
        presenter.trackExit()
        (activity as BaseActivity).finishWithAnimation()
    }

    fun handleMore() {
        presenter.togglePanel()
    }

    fun handleRotate() {
        presenter.switchCamera()
    }

    fun handleAspectRatio() {
        presenter.cycleAspectRatio()
    }

    override fun updateMoreIcon(
        hasTimer: Boolean,
        hasRotate: Boolean,
    ) {
        if (!isFragmentActive()) return
        val more = getBinding().thumbnailTwo
        // The four combinations pick these icons: timer and rotate give ic_gallery_more, timer
        // without rotate gives ic_reset_more, rotate without timer gives ic_timer, and neither
        // gives ic_reset_timer.
        val res =
            when (hasTimer) {
                true -> if (hasRotate) R.drawable.ic_gallery_more else R.drawable.ic_reset_more
                false -> if (hasRotate) R.drawable.ic_timer else R.drawable.ic_reset_timer
            }
        more.setImageResource(res)
    }

    override fun onRotationChanged(
        rotation: Float,
        time: Int,
    ) {
        super.onRotationChanged(rotation, time)
        // All four buttons rotate by the same angle over the same duration, with time widened to
        // Long for animateRotation.
        val back = getBinding().thumbnailOne
        back.animateRotation(rotation, time.toLong())
        val more = getBinding().thumbnailTwo
        more.animateRotation(rotation, time.toLong())
        val rotate = getBinding().thumbnailThree
        rotate.animateRotation(rotation, time.toLong())
        val aspectRatio = getBinding().thumbnailFour
        aspectRatio.animateRotation(rotation, time.toLong())
    }

    override fun updateRatioIcon(
        ratio: AspectRatio,
        isFull: Boolean,
    ) {
        if (!isFragmentActive()) return
        val aspectRatio = getBinding().thumbnailFour
        // The when has no else branch, so every AspectRatio value must be listed. Each value picks
        // its gallery icon when isFull and its reset icon otherwise.
        val resId =
            when (ratio) {
                AspectRatio.RATIO_1_1                                 -> if (isFull) R.drawable.ic_gallery_ratio_11 else R.drawable.ic_reset_ratio_11

                AspectRatio.RATIO_3_4                                 -> if (isFull) R.drawable.ic_gallery_ratio_34 else R.drawable.ic_reset_ratio_34

                AspectRatio.RATIO_FULL                                -> if (isFull) R.drawable.ic_gallery_resize else R.drawable.ic_reset_resize
            }
        aspectRatio.setImageResource(resId)
    }

    override fun updateRotateIcon(hasRotate: Boolean) {
        if (!isFragmentActive()) return
        val rotate = getBinding().thumbnailThree
        // true selects the gallery icon and false the reset icon; updateBackIcon follows the same
        // rule.
        val res =
            when (hasRotate) {
                true -> R.drawable.ic_gallery_rotate
                false -> R.drawable.ic_reset_rotate
            }
        rotate.setImageResource(res)
    }

    override fun updateBackIcon(hasBack: Boolean) {
        if (!isFragmentActive()) return
        val back = getBinding().thumbnailOne
        val res =
            when (hasBack) {
                true -> R.drawable.ic_gallery_resize_in
                false -> R.drawable.ic_reset_resize_in
            }
        back.setImageResource(res)
    }

    /**
     * All four buttons are enabled or disabled together, with setEnabledWithAlpha applied to each.
     */
    override fun setControlsVisible(visible: Boolean) {
        if (!isFragmentActive()) return
        val back = getBinding().thumbnailOne
        back.setEnabledWithAlpha(visible)
        val more = getBinding().thumbnailTwo
        more.setEnabledWithAlpha(visible)
        val rotate = getBinding().thumbnailThree
        rotate.setEnabledWithAlpha(visible)
        val aspectRatio = getBinding().thumbnailFour
        aspectRatio.setEnabledWithAlpha(visible)
    }
}
