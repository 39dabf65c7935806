/*
 * A one-method contract for cancelling work that is still running.
 */
package tasks

/**
 * Work that can be stopped before it ends.
 */
interface Disposable {
    fun dispose()
}
