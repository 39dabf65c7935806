package app.navigation.intents

/**
 * As a data class, equality covers all five fields, including the caller class.
 */
data class PhotoActivityExtra(
        val position: Int,
        val bucketId: String,
        val firstImagePath: String,
        val openFilter: Boolean,
        val callerActivity: Class<*>
) : ActivityExtra
