/*
 * One boolean switch; what a disabled filter draws is left to the implementer.
 */
package glfilter

/** A filter whose effect can be switched off. */
interface Toggleable {
    fun setEnabled(enabled: Boolean)
}
