/*
 * Callers check this constant before turning on test-only features.
 */
package config

/**
 * Flags fixed when the app is built. TEST marks a test build, which shows the ad network debugger;
 * this build is a release one.
 */
object BuildFlags {
    const val TEST = false
}
