/*
 * Text view whose setText swaps spaces for no-break spaces, so lines do not break at spaces.
 */
package com.dorvira.picnic.ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/**
 * This text view will replace spaces with no-break spaces
 */
class CharacterWrapTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    override fun setText(text: CharSequence, type: TextView.BufferType) {
        // toString() drops any spans in the text, and only U+0020 is replaced; tabs and other
        // whitespace stay.
        super.setText(text.toString().replace(" ", "\u00A0"), type)
    }
}
