/*
 * Wraps a SelectionStore's active flag for reading and writing. Each write runs the store's
 * setter, which notifies every selection listener, even when the value is unchanged.
 */
package feature

import selection.SelectionStore

/**
 * The gallery's back-press state: active while the folder list is open.
 */
class GalleryFunction(private val store: SelectionStore) {

    fun isActive() = store.active

    fun setActive(active: Boolean) {
        store.active = active
    }
}
