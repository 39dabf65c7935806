/*
 * Shows four camera toggles (grid, flash, timer and silent) from a ResultPreviewBinding and
 * forwards their clicks to a CameraControlsPresenter. The presenter is created and attached in
 * onCreate and detached in onDestroy, so it outlives each view instance. It pushes icon and
 * enabled-state updates back through the CameraControlsView methods. The binding exists only
 * between onCreateView and onDestroyView. Most update methods return early when isFragmentActive()
 * is false, so they do not touch the binding.
 */
package cameracontrols

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.binding.ResultPreviewBinding
import app.camera.settings.ZoomLevel
import app.view.animateRotation
import com.dorvira.picnic.R

class CameraControlsFragment : BaseFragment(), CameraControlsView {
    /**
     * Null before onCreateView and after onDestroyView. requireBinding throws a
     * NullPointerException if it is read then.
     */
    private var binding: ResultPreviewBinding? = null
    private val requireBinding: ResultPreviewBinding
        get() = binding!!

    override fun getRootView(): View
        = requireBinding.root

    /**
     * Set in onCreate, so any click or callback before then would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter : CameraControlsPresenter

    companion object Factory {
        fun newInstance(): CameraControlsFragment {
            return CameraControlsFragment()
        }
    }

    /**
     * Called from the presenter's onFlagChanged and gates all four buttons together.
     */
    override fun setControlsEnabled(enabled: Boolean){
        if (!isFragmentActive()) return
        requireBinding.previewImageOne.isEnabled = enabled
        requireBinding.previewImageTwo.isEnabled = enabled
        requireBinding.previewImageThree.isEnabled = enabled
        requireBinding.previewImageFour.isEnabled = enabled
    }

    override fun updateFlashIcon(value: Boolean) {
        if (!isFragmentActive()) return
        // previewImageTwo is the flash button. Only its icon changes here, while its visibility is
        // handled by showFlashButton and hideFlashButton.
        requireBinding.previewImageTwo.setImageResource(if (value) {
            R.drawable.ic_flash_on
        } else {
            R.drawable.ic_flash_off
        })
    }

    fun hideFlashButton() {
        requireBinding.previewImageTwo.visibility = View.GONE
    }

    override fun updateGridIcon(value: Boolean) {
        if (!isFragmentActive()) return
        requireBinding.previewImageOne.setImageResource(if (value) {
            R.drawable.ic_grid_on
        } else {
            R.drawable.ic_grid_off
        })
    }

    fun cycleFlash() {
        presenter.cycleFlash()
    }

    fun cycleGrid() {
        presenter.cycleGrid()
    }

    fun toggleSilent() {
        presenter.toggleSilent()
    }

    fun cycleTimer() {
        presenter.cycleTimer()
    }

    fun showFlashButton() {
        if (!isFragmentActive()) return
        requireBinding.previewImageTwo.visibility = View.VISIBLE
    }

    override fun updateTimerIcon(seconds: ZoomLevel) {
        if (!isFragmentActive()) return
        // The when expression over ZoomLevel must be exhaustive, so adding an enum value fails to
        // compile until it gets a drawable.
        requireBinding.previewImageThree.setImageResource(when (seconds) {
            ZoomLevel.ZERO -> R.drawable.ic_timer_0
            ZoomLevel.THREE -> R.drawable.ic_timer_3
            ZoomLevel.SEVEN -> R.drawable.ic_timer_7
            ZoomLevel.TEN -> R.drawable.ic_timer_10
        })
    }

    override fun updateSilentIcon(value: Boolean) {
        if (!isFragmentActive()) return
        // True means silent capture, so the sound-off icon is shown.
        requireBinding.previewImageFour.setImageResource(if (value) {
            R.drawable.ic_sound_off
        } else {
            R.drawable.ic_sound_on
        })
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        // Attached before any view exists. The presenter starts receiving camera-state callbacks
        // here, which is why the update methods check isFragmentActive.
        presenter = CameraControlsPresenter()
        presenter.attachToView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container, and assigned before super.onCreateView
        // runs.
        binding = ResultPreviewBinding.inflate(inflater, container, false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the presenter from the shared camera state and also sets the panel state to
        // CLOSE.
        presenter.detachView()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy. Any later requireBinding access throws until the view is
        // recreated.
        binding = null
    }

    override fun onRotationChanged(rotation: Float, animationDuration: Int) {
        super.onRotationChanged(rotation, animationDuration)
        // All four icons turn with the same duration, widened to Long for animateRotation.
        val duration = animationDuration.toLong()
        requireBinding.previewImageOne.animateRotation(rotation, duration)
        requireBinding.previewImageTwo.animateRotation(rotation, duration)
        requireBinding.previewImageThree.animateRotation(rotation, duration)
        requireBinding.previewImageFour.animateRotation(rotation, duration)
    }

    override fun onPause() {
        super.onPause()
        presenter.onAttached()
    }

    override fun onResume() {
        super.onResume()
        presenter.onDestroy()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The click mapping must match the icons set by the update methods: One is grid, Two is
        // flash, Three is timer, Four is silent.
        requireBinding.previewImageOne.setOnClickListener { cycleGrid() }
        requireBinding.previewImageTwo.setOnClickListener { cycleFlash() }
        requireBinding.previewImageThree.setOnClickListener { cycleTimer() }
        requireBinding.previewImageFour.setOnClickListener { toggleSilent() }

        // Pushes the current shared state once the binding exists, so the icons are correct before
        // any change callback arrives.
        presenter.renderState()
    }
}
