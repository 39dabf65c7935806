/*
 * Checks what App restores when onCreate runs: the config's two save flags and the user-agreement
 * flags saved earlier. A second test reads Glide's private memory cache to check its size.
 */
package com.dorvira.picnic

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.cache.MemoryCache
import com.dorvira.picnic.model.UserAgree
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun loadsTheSettingsAndAgreementsThatWereSaved() {
        val app = RuntimeEnvironment.getApplication() as App
        // Defaults on a first start: watermark on, everything else off.
        assertEquals(false to true, App.config.positionInfoSave to App.config.waterMarkSave)
        assertEquals(false, App.getUserAgreeManager().permissionDescription)

        App.config.positionInfoSave = true
        App.config.waterMarkSave = false
        App.config.saveConfigFile()
        App.getUserAgreeManager().saveAgreeInfo(UserAgree.Type.PermissionDescription, true)
        // gps is written straight into the preferences under its key, without going through
        // saveAgreeInfo, so the reload must read the raw stored value.
        UserAgree.preferences.edit().putBoolean("gps", true).commit()

        // Running onCreate again makes App read the config file and the agreements from storage
        // anew.
        app.onCreate()
        assertEquals(true to false, App.config.positionInfoSave to App.config.waterMarkSave)
        assertTrue(App.getUserAgreeManager().permissionDescription)
        assertTrue(App.getUserAgreeManager().gps)
    }

    @Test
    fun glideKeepsAnEighthOfTheHeapForDecodedImages() {
        val glide = Glide.get(RuntimeEnvironment.getApplication())
        // memoryCache is a private field, so reflection reads it.
        val cache = Glide::class.java.getDeclaredField("memoryCache").apply { isAccessible = true }.get(glide) as MemoryCache
        // The heap in KiB is divided by 8 with integer division and turned back into bytes; a 512
        // MiB heap gives 524288 / 8 * 1024 = 67108864 bytes.
        assertEquals(Runtime.getRuntime().maxMemory() / 1024 / 8 * 1024, cache.maxSize.toLong())
    }
}
