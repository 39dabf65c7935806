/*
 * Keeps a bounded queue of results.
 */
package app.result

/** Holds up to [capacity] posted results until they are consumed, oldest first. */
class ResultChannel<T, R>(private val capacity: Int) {
    private val pending = ArrayDeque<T>()

    fun post(result: T) {
        // When full, the new result is dropped; the held ones stay.
        if (pending.size < capacity) pending.addLast(result)
    }

    fun consume() {
        pending.removeFirstOrNull()
    }
}
