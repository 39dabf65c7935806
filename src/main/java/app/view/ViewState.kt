/*
 * Four states that map to a view's enabled flag or its visibility.
 */
package app.view

/** Enabled or not, shown or not: what applyViewState sets on a view. */
enum class ViewState {
    Active, Inactive, Visible, Invisible
}
