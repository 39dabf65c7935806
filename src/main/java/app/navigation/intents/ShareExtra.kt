package app.navigation.intents

import android.net.Uri

/** The content uri of the image that ShareFileDestination shares. */
data class ShareExtra(val uri: Uri) : ActivityExtra
