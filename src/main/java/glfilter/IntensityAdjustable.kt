/*
 * Takes the strength as a Float percentage; how a value maps to the effect is left to each filter.
 */
package glfilter

/** A filter whose strength can be scaled at run time. */
interface IntensityAdjustable {
    fun setIntensity(percent: Float)
}
