/*
 * Tests UpdateChecker against a local StandInStorePage whose URL goes into a system property
 * before any check and is cleared after each test. The installed version is read as the integer
 * parts 3, 6, 0, 1, and each store version set on the page is compared with it part by part. A
 * check may reuse the store version saved by an earlier one until its expiry, and an unreadable
 * store version leaves the saved one in place.
 */
package app.update

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.StandInStorePage

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    private val page = StandInStorePage("3.6.0.1").also {
        System.setProperty(UpdateChecker.STORE_PAGE_PROPERTY, it.url("com.dorvira.picnic"))
    }

    @After
    fun tearDown() {
        page.close()
        System.clearProperty(UpdateChecker.STORE_PAGE_PROPERTY)
    }

    /**
     * expiredTime defaults to -1; the second test passes a positive expiry to make a check reuse
     * the saved store version.
     */
    private fun updateNeeded(storeVersion: String, expiredTime: Long = -1L): Boolean {
        page.setVersion(storeVersion)
        return UpdateChecker.checkForUpdate(expiredTime).blockingGet().isUpdateNeed
    }

    @Test
    fun storeVersionIsComparedPartByPart() {
        assertEquals(listOf(3, 6, 0, 1), UpdateChecker.checkForUpdate(-1L).blockingGet().getInstalledVersion())
        assertFalse(updateNeeded("3.6.0.1"))
        assertTrue(updateNeeded("3.6.0.2"))
        // 3.10 beats 3.6 because each part is compared as a number, not as text.
        assertTrue(updateNeeded("3.10.0.0"))
        assertFalse(updateNeeded("3.5.9.9"))
    }

    @Test
    fun unreadableVersionKeepsTheSavedOneWhichIsReusedUntilItExpires() {
        assertTrue(updateNeeded("3.7.0.0"))
        assertTrue(updateNeeded("Varies with device"))
        assertTrue(updateNeeded("3.6.0.1", expiredTime = 3600000L))
        assertFalse(updateNeeded("3.6.0.1"))
    }
}
