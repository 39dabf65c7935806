/*
 * Maps each card's offset from the centre, as the scroll view reports it, linearly onto both scale
 * and elevation.
 */
package app.gallery.transformer

import android.view.View
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer
import kotlin.math.abs
import kotlin.math.min

/**
 * The centred card is drawn at maxScale and lifted by maxElevation px; cards one step or more away
 * shrink to minScale and sink to minElevation px.
 */
class ScaleTransformer(
    private val minScale: Float,
    private val maxScale: Float,
    private val minElevation: Int,
    private val maxElevation: Int
) : DiscreteScrollItemTransformer {

    override fun transformItem(item: View, position: Float) {
        // closeness is 1 at the centre and 0 from one step away on either side. Position 0.25
        // gives 0.75, so with minScale 0.8 and maxScale 1 the scale is 0.8 + 0.2 * 0.75 = 0.95.
        val closeness = 1f - min(1f, abs(position))
        val scale = minScale + (maxScale - minScale) * closeness
        item.scaleX = scale
        item.scaleY = scale
        item.elevation = minElevation + (maxElevation - minElevation) * closeness
    }
}
