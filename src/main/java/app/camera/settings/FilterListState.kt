/*
 * Whether the filter list is open; isOpen is true only for OPEN.
 */
package app.camera.settings

/** The filter list, open or closed. */
enum class FilterListState {
    OPEN, CLOSE;

    fun isOpen() = this == OPEN
}
