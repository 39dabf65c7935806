/*
 * Shows one image, passed in the fragment arguments, in the photo pager, and carries out
 * SharePagerPresenter's requests for touch blocking, menu fading and closing the task.
 * setUpContent hands the unpacked content to the presenter and starts the pager at position 0, the
 * only position there is. The presenter comes from a factory looked up in the app's container.
 * onResume is forwarded so the presenter can react to a removed file.
 */
package com.dorvira.picnic.ui.photo.share

import android.os.Bundle
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import app.gallery.ImageContent
import app.photo.PhotoPagerFragment
import com.dorvira.picnic.ui.photo.common.pager.ImageContentParcel
import component.getKoinContext
import injection.request.InstanceRequest
import platform.InjectionDefaults

class SharePagerFragment : PhotoPagerFragment<SharePagerView>(), SharePagerView {

    // Looked up from the container on first use
    private val presenterFactory: SharePagerPresenterFactory by InjectionDefaults.parameters().let { parameters ->
        lazy<SharePagerPresenterFactory> {
            // Resolved with an empty name and no scope; the parameters are taken once, when the
            // property is initialized.
            getKoinContext(this).instanceRegistry.resolve(InstanceRequest("", SharePagerPresenterFactory::class, null, parameters))
        }
    }

    companion object {
        /**
         * The content travels as a parcel under "CONTENT"; setUpContent reads it back and throws
         * if it is absent.
         */
        fun newInstance(content: ImageContent): SharePagerFragment {
            val bundle = Bundle().apply {
                putParcelable("CONTENT", ImageContentParcel.CREATOR.fromImageContent(content))
            }
            return SharePagerFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Any running menu animation is cancelled first, so a repeated call restarts the
     * show-then-hide cycle rather than stacking it.
     */
    override fun animateMenu() {
        if (!this.isFragmentActive()) return
        binding.menuButtonsLo.let { menuButtonsLo ->
            menuButtonsLo.animate().cancel()
            // This 1000 ms animation changes no property; it only spaces the fade-in at its start
            // from the fade-out at its end.
            menuButtonsLo.animate()
                .setDuration(1000)
                .withStartAction {
                    fadeInLayout(menuButtonsLo)
                }
                .withEndAction {
                    fadeOutLayout(menuButtonsLo)
                }.start()
        }
    }

    override fun clearWindowFlag() {
        // Undoes addWindowFlag so the window takes touches again.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun setUpContent() {
        arguments?.let {
            val parcel = it.getParcelable<ImageContentParcel>("CONTENT")!!
            val sharePresenter = presenter as SharePagerPresenter
            // content is lateinit in the presenter, so it is set before initPager.
            sharePresenter.content = parcel.toImageContent()
            presenter.initPager(adapter, 0)
        }
    }

    override fun createPresenter() = presenterFactory.createPresenter()

    private fun fadeInLayout(lo: ConstraintLayout) {
        // Checked again because animator callbacks can run after the fragment is no longer active.
        if (!isFragmentActive()) return
        lo.bringToFront()
        // Brought to the front first so the menu draws above its siblings while it fades in.
        lo.animate().alpha(1f).setDuration(500).start()
    }

    private fun fadeOutLayout(lo: ConstraintLayout) {
        if (!isFragmentActive()) return
        lo.animate().alpha(0f).setDuration(500).start()
    }

    /**
     * Finishes the activity and removes its task from the recent tasks list.
     */
    override fun closeTask() {
        requireActivity().finishAndRemoveTask()
    }

    /**
     * While this flag is set, the window receives no touch events.
     */
    override fun addWindowFlag() {
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onResume() {
        super.onResume()

        presenter.onResume()
    }
}
