/*
 * Lets a caller set a filter's strength as a level from 0 to 1.
 */
package app.filter.abstracts

/** A filter whose effect is weighted by a mix level (0..1). */
interface MixFilter {
    fun setMixLevel(level: Float)
}
