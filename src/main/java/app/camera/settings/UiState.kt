/*
 * Three editor views; FilterUiState is only another name for UiState.
 */
package app.camera.settings

/** What the photo editor shows: the photo alone, the filter list, or the selection. */
enum class UiState {
    FULL, FILTER_ON, SELECT
}

typealias FilterUiState = UiState
