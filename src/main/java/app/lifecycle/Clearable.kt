/*
 * A single call with no arguments: the owner decides when to call it, and each implementer decides
 * what it stops.
 */
package app.lifecycle

/**
 * Something holding work that its owner ends, with clear(), when its view goes.
 */
interface Clearable {
    fun clear()
}
