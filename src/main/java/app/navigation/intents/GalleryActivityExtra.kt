/*
 * Carries the caller class and the ad-removal dialog flag for GalleryDestination.
 */
package app.navigation.intents

data class GalleryActivityExtra(
    val callerClass: Class<*>,
    val shouldShowAdRemovalDialog: Boolean
) : ActivityExtra
