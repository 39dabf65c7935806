/*
 * A const flag, inlined where it is used, so each build fixes its value.
 */
package app.resources

/**
 * The build's flavour: the alternate one is published under another store id.
 */
object AppFlavor {
    const val IS_ALTERNATE = false
}
