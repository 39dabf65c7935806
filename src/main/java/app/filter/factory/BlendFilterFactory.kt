/*
 * Turns an operation record into a blend filter by matching its name against a fixed set of blend
 * modes. The operation's intensity is checked first and then passed unchanged into the chosen
 * filter's constructor. Names that don't match any mode end in a RuntimeException.
 */
package app.filter.factory

import app.filter.ImageFilter
import blendfilter.ColorBurnFilter
import blendfilter.ColorFilter
import blendfilter.HardLightFilter
import blendfilter.HueFilter
import blendfilter.LinearDodgeFilter
import blendfilter.LinearLightFilter
import blendfilter.MultiplyFilter
import blendfilter.NormalBlendFilter
import blendfilter.OverlayFilter
import blendfilter.PinLightFilter
import blendfilter.ScreenFilter
import blendfilter.SoftLightFilter
import blendfilter.VividLightFilter
import com.dorvira.picnic.model.filter.Operation

object BlendFilterFactory {
    private val TAG = BlendFilterFactory::class.java.simpleName

    fun createFilter(operation: Operation): ImageFilter {
        // Only negative values are rejected, so an intensity of 0 passes and builds a filter with
        // strength 0.
        if (operation.intensity < 0)
            throw RuntimeException("[$TAG] Intensity needed!")
        // Names match exactly and are case-sensitive, so "SoftLight" falls through to the
        // exception. "opacity" is the one name that differs from its class and builds a
        // NormalBlendFilter.
        when (operation.name) {
            "softlight" -> return SoftLightFilter(operation.intensity)
            "lineardodge" -> return LinearDodgeFilter(operation.intensity)
            "linearlight" -> return LinearLightFilter(operation.intensity)
            "vividlight" -> return VividLightFilter(operation.intensity)
            "opacity" -> return NormalBlendFilter(operation.intensity)
            "overlay" -> return OverlayFilter(operation.intensity)
            "screen" -> return ScreenFilter(operation.intensity)
            "hardlight" -> return HardLightFilter(operation.intensity)
            "pinlight" -> return PinLightFilter(operation.intensity)
            "hue" -> return HueFilter(operation.intensity)
            "color" -> return ColorFilter(operation.intensity)
            "multiply" -> return MultiplyFilter(operation.intensity)
            "colorburn" -> return ColorBurnFilter(operation.intensity)
        }
        // Reached only when no branch above returned.
        throw RuntimeException("[$TAG]Not defined operation name.")
    }
}
