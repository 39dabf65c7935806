/*
 * Checks one catalogue event end to end by reading the call back as log lines under the
 * FirebaseAnalytics tag, so the exact name and bundle are compared as text.
 */
package app.analytics

import app.gallery.ImageContent.ImageSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @Test
    fun catalogueEventReachesFirebaseWithItsParams() {
        GalleryEvent.trackOpenPictureAlbum(RuntimeEnvironment.getApplication(), ImageSource.INFERENCE)
        val logged = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertEquals(listOf("event GA05_Open_Picture_Album Bundle[{album=inference}]"), logged)
    }
}
