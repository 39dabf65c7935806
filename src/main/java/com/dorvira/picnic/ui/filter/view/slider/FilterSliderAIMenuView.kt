/*
 * Adds an AI entry to the filter slider menu: a clickable container reports expand requests to
 * registered listeners, and the icon, Lottie animation and title text follow the expanded or
 * collapsed state. A click only notifies listeners; the layout changes when setExpanded is called.
 * The base class calls the layout factory overrides while it is being constructed, and later calls
 * updateText from its shrink toggle.
 */
package com.dorvira.picnic.ui.filter.view.slider

import android.content.Context
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

import com.dorvira.picnic.R

class FilterSliderAIMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FilterSliderMenuView(context, attrs, defStyleAttr) {
    fun interface ExpandListener {
        fun onExpandChanged(expanded: Boolean)
    }
    private fun notifyListeners(v: View) {
        // Listeners receive the inverse of the stored flag, which is the requested state; expanded
        // itself is left unchanged here.
        listeners.forEach { it.onExpandChanged(expanded.not()) }
    }
    private var expanded: Boolean = true
    private val listeners = mutableListOf<ExpandListener>()

    private val aiLongText: String by lazy {
        context.resources.getString(R.string.str_filter_ai_long_desc)
    }

    private val aiShortText: String by lazy {
        context.resources.getString(R.string.str_filter_ai_short_desc)
    }

    private val textView: TextView =
            rootView.findViewById<TextView>(R.id.text_ai_title)!!
    private val lottieView: LottieAnimationView =
            rootView.findViewById<LottieAnimationView>(R.id.lottie_filter_ai)!!
    private val container: ConstraintLayout =
            rootView.findViewById<ConstraintLayout>(R.id.layout_filter_ai_container)!!
    private val icon: ImageView =
            rootView.findViewById<ImageView>(R.id.image_filter_ai)!!

    /**
     * Computed once, from screen width in dp. A 1080 px screen at density 3 is exactly 360 dp,
     * which is not above 360, so it gets 11 if the long string has more than 18 characters and 12
     * otherwise. Wider screens get 14, and any exception gives 13.
     */
    private val longTextSizeInDp: Float by lazy {
        try {
            val displayMetrics = context.resources.displayMetrics
            val widthDp = displayMetrics.widthPixels / displayMetrics.density

            when {
                widthDp > 360f -> 14f
                aiLongText.length > 18 -> 11f
                else -> 12f
            }
        } catch (e: Exception) {
            13f
        }
    }

    /**
     * Clones the container's current constraints and pins the icon to the parent's end when
     * expanding or its start when collapsing, clearing the opposite side first. The arrow drawable
     * changes at once, while the move is animated.
     */
    private fun applyLayoutState(expand: Boolean) {
        val newState = ConstraintSet().apply {
            clone(container)

            if (expand) {
                clear(R.id.image_filter_ai, ConstraintSet.START)
                connect(
                    R.id.image_filter_ai, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END
                )
                icon.setImageResource(R.drawable.arrow_forward_ios)
            } else {
                clear(R.id.image_filter_ai, ConstraintSet.END)
                connect(
                    R.id.image_filter_ai, ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START
                )
                icon.setImageResource(R.drawable.arrow_back_ios)
            }
        }

        val transition = TransitionSet()
            .addTransition(ChangeBounds())
        transition.setDuration(100)
        // Must come before applyTo so the constraint change is captured and animated over 100 ms.
        TransitionManager.beginDelayedTransition(container, transition)
        newState.applyTo(container)
    }

    /**
     * The base class passes true when it collapses, so the collapsed state shows the long
     * description and the expanded one the short text at a fixed 9 dp.
     */
    override fun updateText(longText: Boolean) {
        if (longText) {
            textView.text = aiLongText
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, longTextSizeInDp)
        } else {
            textView.text = aiShortText
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
        }
    }

    fun addListener(listener: ExpandListener) = listeners.add(listener)
    fun removeListener(listener: ExpandListener) = listeners.remove(listener)

    fun setExpanded(expand: Boolean) {
        if (expand) {
            lottieView.repeatCount = LottieDrawable.INFINITE
            lottieView.playAnimation()
        } else {
            lottieView.repeatCount = 0
        }
        applyLayoutState(expand)
        expanded = expand
    }

    /**
     * These overrides run from the base class constructor, before this class's own properties are
     * set, so they may use only context and inflate. Only the root is attached to this view; the
     * other two stay detached as constraint templates.
     */
    override fun createRootLayout() = inflate(context, R.layout.filter_slider_ai_root, this) as ConstraintLayout

    override fun createInnerLayout() = inflate(context, R.layout.filter_slider_ai_root, null) as ConstraintLayout
    override fun createOuterLayout() = inflate(context, R.layout.filter_slider_ai_hidden_root, null) as ConstraintLayout

    /**
     * While unattached, rootView is this view itself; once attached, the search covers the whole
     * window hierarchy.
     */
    override fun findOuterView() = rootView.findViewById<ConstraintLayout>(R.id.filter_ai_text_container)!!
    override fun findInnerView() = rootView.findViewById<ConstraintLayout>(R.id.filter_ai_slider_container)!!

    init {
        container.setOnClickListener { this.notifyListeners(it)  }
    }
}
