/*
 * Two outcomes a screen checks after a configuration change.
 */
package app.view

/** What a configuration change means to a screen: a new locale, or nothing it reacts to. */
enum class ConfigChangeType {
    LOCALE, NONE
}
