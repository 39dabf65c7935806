/*
 * Catches only IndexOutOfBoundsException from a layout pass; any other exception still propagates.
 */
package com.dorvira.picnic.ui.gallery.thumbnail.deco

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A grid that survives a layout pass racing an adapter change: the pass is dropped instead of
 * crashing, and the next one lays out the new items.
 */
class WrapGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
        }
    }

    /**
     * Returning false means RecyclerView runs no pre-layout pass for predictive item animations,
     * so such animations are not shown.
     */
    override fun supportsPredictiveItemAnimations() = false
}
