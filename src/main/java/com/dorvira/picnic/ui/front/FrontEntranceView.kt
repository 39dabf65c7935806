/*
 * A custom ConstraintLayout inflates a title-and-icon layout into itself, fills it from styled XML
 * attributes, and swaps the content background color while pressed. Construction inflates first
 * and then reads the attributes, which store the resting and pressed colors that the touch handler
 * later switches between.
 */
package com.dorvira.picnic.ui.front

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.binding.TextWrapBinding
import app.resources.ResourceIds

class FrontEntranceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private val defaultIconRes = android.R.drawable.ic_menu_help
    private val defaultColor = ContextCompat.getColor(context, android.R.color.black)
    private var iconRes = defaultIconRes
    private var backgroundColor = defaultColor
    private var backgroundColorOver = defaultColor

    private val binding: TextWrapBinding

    /**
     * Each value is the index used with the typed array obtained from
     * ResourceIds.frontEntranceAttrs, so Text reads index 3 and Color reads index 0.
     */
    private enum class Attribute(val value: Int) {
        Text(3),
        Icon(2),
        Color(0),
        ColorOver(1),
    }

    init {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot set to true, the inflated layout becomes a child of this view. Binding
        // must exist before applyAttributes writes into it.
        this.binding = TextWrapBinding.inflate(inflater, this, true)
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, ResourceIds.frontEntranceAttrs, 0, 0)
        try {
            binding.titleText.text = typedArray.getString(Attribute.Text.value)
            // A missing icon attribute falls back to the platform help icon, and missing colors
            // fall back to black.
            iconRes = typedArray.getResourceId(Attribute.Icon.value, defaultIconRes)
            binding.iconImage.setImageResource(iconRes)
            backgroundColor = typedArray.getColor(Attribute.Color.value, defaultColor)
            (binding.contentLayout.background as GradientDrawable).setColor(backgroundColor)
            backgroundColorOver = typedArray.getColor(Attribute.ColorOver.value, defaultColor)
        } finally {
            // Recycling in finally releases the typed array even when a getter or the drawable
            // cast throws.
            typedArray.recycle()
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                (binding.contentLayout.background as GradientDrawable).setColor(backgroundColorOver)
            }
            // ACTION_CANCEL also restores the resting color, so the view does not stay tinted when
            // the gesture is taken away.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                (binding.contentLayout.background as GradientDrawable).setColor(backgroundColor)
            }
        }
        // Returning the superclass result keeps the normal click and press handling.
        return super.onTouchEvent(event)
    }
}
