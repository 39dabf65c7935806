/*
 * The filter strip's view contract, extending FeedbackView, covers the filter list, the coach
 * mark, the image and sky sliders and the sky icon animation. FilterView is a plain alias, so
 * either name refers to the same type.
 */
package app.ui.animation

import app.base.FeedbackView
import com.dorvira.picnic.model.filter.Filter

/** The filter strip's view as its presenters drive it: the list, the coach mark and the sliders. */
interface FilterControls : FeedbackView {
    fun setInteractive(value: Boolean)

    fun scrollToFilter(index: Int, smooth: Boolean)

    fun hideCoachMark()

    fun hideSlider(value: Boolean)

    fun showSlider(value: Boolean)

    fun setImageProgress(value: Int)

    fun resetSlider()

    fun setSkyProgress(value: Int)

    fun setSliderDisabled(value: Boolean)

    fun setFilterType(value: Filter.Type)

    fun clearSliderAnimation()

    fun animateSkyIcon(value: Long)

    fun setSliderExpanded(value: Boolean)

    fun stopSlider()
}

/** The presenters' name for the same view. */
typealias FilterView = FilterControls
