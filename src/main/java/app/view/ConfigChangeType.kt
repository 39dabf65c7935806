package app.view

/** What a configuration change touched, as far as the screens care: the locale or nothing. */
enum class ConfigChangeType {
    LOCALE, NONE
}
