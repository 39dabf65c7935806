/*
 * A single mutable flag shared by the whole process; @JvmField exposes it to Java as a plain
 * static field.
 */
package debug

/** Switches for debug output (toasts, logs); off in a normal run. */
object DebugFlags {
    @JvmField
    var enabled = false
}
