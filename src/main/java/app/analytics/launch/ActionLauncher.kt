package app.analytics.launch

/** The *Shortcut catalogues' name for the event catalogues' tracker. */
typealias ActionLauncher = tracker.EventTracker
