/*
 * Swaps in a layout with a different slider panel while reusing the base filter fragment's logic.
 * It overrides every view accessor to point at its own binding and picks HomeFilterPresenter
 * through createPresenter. Instead of moving the guideline, it re-anchors the list and slider to a
 * divider. Its slider panel also registers the presenter through addListener for the lifetime of
 * the view.
 */
package app.fragment

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAspectRatio
import app.binding.FilterSliderAiMenuBinding
import app.ui.camera.CameraFilterView
import com.dorvira.picnic.ui.filter.view.slider.FilterSliderMenuView

class CameraFilterFragment : BaseFilterFragment(), CameraFilterView {

    companion object {
        // ======================================================================
        // Factory Members
        // ======================================================================
        fun newInstance(): CameraFilterFragment {
            return CameraFilterFragment()
        }
    }

    // ======================================================================
    // Wrapper Views
    // ======================================================================
    private var _binding: FilterSliderAiMenuBinding? = null
    /**
     * Throws NullPointerException when read outside the span from onCreateView to onDestroyView.
     */
    private val binding: FilterSliderAiMenuBinding get() = _binding!!

    override fun getRootView(): View {
        return binding.root
    }

    override fun getCoachMarkWall(): FrameLayout = binding.frameView

    override fun getCoachMark(): AppCompatTextView = binding.titleText

    override fun getGuideline(): Guideline = binding.guideThree

    override fun getRecyclerView(): RecyclerView = binding.listView

    /**
     * Because this panel is returned here, the base onViewCreated also sets the presenter as this
     * panel's listener.
     */
    override fun getSliderContainer(): FilterSliderMenuView = binding.sliderAiMenuView


    override fun clearSliderAnimation() {
        binding.sliderAiMenuView.clearAnimation()
    }

    // ======================================================================
    // BaseFilterFragment (Overrides)
    // ======================================================================
    override fun createPresenter(): BaseFilterPresenter = HomeFilterPresenter()

    override fun adjustLayout() {
        val view = getRootView()
        // Anchors the list and the slider to the divider view, only when
        // BaseAspectRatio.isMeasured returns true.
        if (BaseAspectRatio.isMeasured(Point(view.width, view.height))) {
            val screenHalf = binding.dividerView

            binding.listView.apply {
                val layoutParameters = binding.listView.layoutParams as ConstraintLayout.LayoutParams
                layoutParameters.topToBottom = screenHalf.id
                // Reassigning layoutParams makes the view request a new layout with the changed
                // constraint.
                layoutParams = layoutParameters
            }

            binding.sliderAiMenuView.apply {
                val layoutParameters = binding.sliderAiMenuView.layoutParams as ConstraintLayout.LayoutParams
                // The slider's bottom aligns with the divider's bottom, while the list's top sits
                // just below the divider.
                layoutParameters.bottomToBottom = screenHalf.id
                layoutParams = layoutParameters
            }
        }
    }

    override fun setSkyEnabled(value: Boolean) {
        binding.sliderAiMenuView.setExpanded(value)
    }

    // ======================================================================
    // Fragment (Overrides)
    // ======================================================================
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated before super.onCreateView. The base class then inflates its own binding too,
        // but the overridden accessors only return views from this one.
        _binding = FilterSliderAiMenuBinding.inflate(inflater, container, false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires createPresenter to return a HomeFilterPresenter; any other presenter
        // throws ClassCastException.
        binding.sliderAiMenuView.addListener(presenter as HomeFilterPresenter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removed after super.onDestroyView but before _binding is cleared, because the getter
        // throws once it is null.
        binding.sliderAiMenuView.removeListener(presenter as HomeFilterPresenter)
        _binding = null
    }
}
