/*
 * Hosts the sky and tint seek bars with their value labels and icons, and animates the panel
 * between an expanded state, where the sliders work, and a collapsed one. Construction inflates a
 * root layout attached to this view plus two detached templates through open factory methods.
 * toggleShrinking copies constraints from a template onto the live inner and outer containers
 * inside a delayed transition. The dimmed flag blocks toggling, while the collapsed flag disables
 * the sliders and swallows touches.
 */
package com.dorvira.picnic.ui.filter.view.slider

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.dorvira.picnic.R
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.common.CancelableSeekBar
import com.dorvira.picnic.ui.common.RotationTransition

import app.ui.slider.FilterSliderListener

open class FilterSliderMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy, so each lookup happens after rootLayout has been inflated, not when the property is
     * declared.
     */
    private val skySlider: CancelableSeekBar
            by lazy { findViewById<CancelableSeekBar>(R.id.slider_filter_sky)!! }
    private val tintSlider: CancelableSeekBar
            by lazy { findViewById<CancelableSeekBar>(R.id.slider_filter_tinttemp)!! }
    private val skyIcon: ImageView
            by lazy { findViewById<ImageView>(R.id.image_filter_sky)!! }
    private val skyIntensity: TextView
            by lazy { findViewById<TextView>(R.id.text_filter_sky_intensity)!! }
    private val tintIntensity: TextView
            by lazy { findViewById<TextView>(R.id.text_filter_tint_intensity)!! }
    private val tintIcon: ImageView
            by lazy { findViewById<ImageView>(R.id.image_filter_tinttemp)!! }
    private val outerView: ConstraintLayout
            by lazy { findOuterView()!! }
    private val innerView: ConstraintLayout
            by lazy { findInnerView()!! }
    private val filterSliderView: View
            by lazy { findThumbView()!! }

    /**
     * Sets both bars together; toggleShrinking writes the same isEnabled flags directly without
     * updating this value.
     */
    var slidersEnable: Boolean = true
        set(enabled) {
            field = enabled
            skySlider.isEnabled = slidersEnable
            tintSlider.isEnabled = slidersEnable
        }

    var currentFilterType: SliderType = SliderType.SKY

    /**
     * Registers a single FilterSliderListener wrapping the callback on both bars and tags each bar
     * with its SliderType; assigning null still installs a wrapper.
     */
    var listener: FilterSliderListener.SliderCallback? = null
        set(value) {
            field = value
            FilterSliderListener(value).also {
                skySlider.apply {
                    tag = SliderType.SKY
                    setOnSeekBarChangeListener(it)
                }
                tintSlider.apply {
                    tag = SliderType.TINT
                    setOnSeekBarChangeListener(it)
                }
            }
        }

    private val handler = Handler(Looper.getMainLooper())

    private var dimmed: Boolean = false
    private var collapsed: Boolean = false

    private fun getIconForType(type: SliderType) = if (type == SliderType.TINT) {
        R.drawable.homepage_sunny
    } else {
        R.drawable.homepage_sky
    }

    open fun createRootLayout() = inflate(context, R.layout.filter_slider_root, this) as ConstraintLayout

    /**
     * The templates are inflated before the root, and all three calls reach subclass overrides
     * during this constructor.
     */
    private val innerLayout = createInnerLayout()
    private val outerLayout = createOuterLayout()
    private val rootLayout = createRootLayout()

    fun setDimmed(isDimmed: Boolean) {
        dimmed = isDimmed
        alpha = if (isDimmed) 0.5f else 1f
    }

    protected open fun updateText(longText: Boolean) {}

    /**
     * With the default argument the panel flips: if collapsed is true it expands, otherwise it
     * collapses.
     */
    fun toggleShrinking(
        shouldExpand: Boolean = collapsed
    ) {
        if (dimmed) return

        // A detached template used only to read constraints: the inner one when expanding, the
        // outer one when collapsing.
        val bufferLayout: View = when (shouldExpand) {
            true -> innerLayout
            false -> outerLayout
        }

        val nextState = ConstraintSet().also {
            it.clone(bufferLayout.findViewById<ConstraintLayout>(R.id.filter_ai_text_container))
        }

        val prevState = ConstraintSet().also {
            it.clone(bufferLayout.findViewById<ConstraintLayout>(R.id.filter_ai_slider_container))
            // The live icon alphas replace the template's, so the 0.5 alpha set for zero intensity
            // survives the change.
            it.setAlpha(R.id.image_filter_sky, skyIcon.alpha)
            it.setAlpha(R.id.image_filter_tinttemp, tintIcon.alpha)
        }
        val transition = TransitionSet()
            .addTransition(ChangeBounds())
            .addTransition(RotationTransition())
            .addTransition(Fade())
            .setOrdering(TransitionSet.ORDERING_TOGETHER)
            .apply { setDuration(250) }
        // Started before both applyTo calls, so bounds, rotation and fade animate together over
        // 250 ms.
        TransitionManager.beginDelayedTransition(rootLayout, transition)

        prevState.applyTo(innerView)
        nextState.applyTo(outerView)

        // Sliders are disabled while collapsed, and updateText receives true in that state.
        collapsed = !shouldExpand

        skySlider.isEnabled = !collapsed
        tintSlider.isEnabled = !collapsed

        updateText(collapsed)
    }

    fun setFilterType(type: Filter.Type) {
        currentFilterType = if (type == Filter.Type.Tint) SliderType.TINT else SliderType.SKY
        skyIcon.setImageResource(getIconForType(currentFilterType))
    }

    fun setSkyIntensity(intensity: Int) {
        skySlider.progress = intensity
        skyIntensity.text = intensity.toString()
        // Half transparent at intensity 0, opaque otherwise; for example, 30 gives alpha 1.
        skyIcon.apply {
            if (intensity == 0) {
                alpha = 0.5F
            } else {
                alpha = 1F
            }
        }
    }

    fun setTintIntensity(intensity: Int) {
        tintSlider.progress = intensity
        tintIntensity.text = intensity.toString()
        tintIcon.apply {
            if (intensity == 0) {
                alpha = 0.5F
            } else {
                alpha = 1F
            }
        }
    }

    /**
     * ACTION_UP always triggers performClick first. A hidden view then uses the default handling,
     * a collapsed one consumes the event, and otherwise the inner container handles it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when(event?.action) {
            // The action was a click.
            MotionEvent.ACTION_UP -> performClick()
        }

        if (!isShown) return super.onTouchEvent(event)
        if (collapsed) return true

        return innerView.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        return super.performClick()
    }

    private fun startSkyIconAnimation() {
        // Exceptions from loading or starting the animation are ignored, leaving the icon as it
        // was.
        try {
            skyIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.icon_sky_animation))
        } catch (e: Exception) {
            // ignore
        }
    }

    fun postSkyIconAnimation(delayMills: Long) {
        val animationRunnable = Runnable { startSkyIconAnimation() }
        // A zero delay is still posted to the main loop rather than run at once.
        if (delayMills == 0L) handler.post(animationRunnable)
        else handler.postDelayed(animationRunnable, delayMills)
    }

    fun resetSliders() {
        skySlider.cancel()
        tintSlider.cancel()
    }

    /**
     * Default lookups search rootLayout; the inner template reuses the root layout file, and the
     * outer template uses the hidden variant.
     */
    open fun findThumbView() = rootLayout.findViewById<View>(R.id.image_selected_thumb)

    open fun findInnerView() = rootLayout.findViewById<ConstraintLayout>(R.id.filter_ai_slider_container)
    open fun findOuterView() = rootLayout.findViewById<ConstraintLayout>(R.id.filter_ai_text_container)
    open fun createInnerLayout() = inflate(context, R.layout.filter_slider_root, null) as ConstraintLayout
    open fun createOuterLayout() = inflate(context, R.layout.filter_slider_hidden_root, null) as ConstraintLayout

    init {
        innerView.clipToOutline = true
        filterSliderView.setOnClickListener { if (!dimmed) toggleShrinking() }
    }

    enum class SliderType {
        SKY,
        TINT;
    }
}
