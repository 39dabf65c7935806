package com.dorvira.picnic.ui.filter.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import app.binding.FilterSelectShadowBinding

class FilterSelectShadowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding = FilterSelectShadowBinding.inflate(LayoutInflater.from(context), this, true)

    fun setShadowVisibility(mini: Boolean, showOnly: Boolean) {
        // mini shows or hides the whole view, keeping its space; showOnly hides just the shadow
        // and matters only while mini is true.
        visibility = if (mini) VISIBLE else INVISIBLE
        binding.let { it.shadow.visibility = if (showOnly) INVISIBLE else VISIBLE }
    }
}
