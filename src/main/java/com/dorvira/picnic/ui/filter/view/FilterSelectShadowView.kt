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

    fun setShadowVisibility(selected: Boolean, hideShadow: Boolean) {
        // selected shows or hides the whole view, keeping its space; hideShadow hides just the
        // shadow and matters only while selected is true.
        visibility = if (selected) VISIBLE else INVISIBLE
        binding.let { it.shadow.visibility = if (hideShadow) INVISIBLE else VISIBLE }
    }
}
