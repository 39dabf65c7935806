/*
 * Tests the filters FilterManager loads from its filter JSON and the FilterPipeline built from
 * each. The checks cover which operation classes a pipeline chains, how many textures it uses, and
 * how image and sky mix levels reach their targets. Pipeline internals are read by reflection
 * through the private fields operationPairs, imageMixTargets, skyMixTargets and textureCount, so
 * renaming any of them breaks these tests. FilterInfo's marks for unseen filters, the texture
 * loader's fallback when its disk cache cannot open, and SkyRotationFilter's tilt smoothing are
 * covered too.
 */
package app.filter

import app.bitmap.BitmapLoader
import app.bitmap.FilterDiskCache
import app.filter.base.BaseFilter
import app.filter.base.MixOperation
import app.filter.effects.SkyRotationFilter
import app.filter.effects.VignetteFilter
import app.filter.operation.LookupOperation
import app.filter.operation.MergeOperation
import app.filter.operation.ReplaceOperation
import app.filter.pipeline.FilterPipeline
import app.filter.effects.ResourceShaderFilter
import blendfilter.ColorFilter
import blendfilter.HueFilter
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.FilterInfo
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.model.filter.Operation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FilterPipelineTest {

    private lateinit var manager: FilterManager

    @Before
    fun setUp() {
        // Initialised at scale 1f. The manager used throughout is the one FilterManager exposes as
        // original, while peach is a second instance checked below.
        FilterManager.initialize(RuntimeEnvironment.getApplication(), 1f)
        manager = FilterManager.original
    }

    /**
     * filters maps a name to a pair whose second part is the Filter. The !! fails the test on an
     * unknown name.
     */
    private fun filter(name: String): Filter = manager.filters[name]!!.second

    @Suppress("UNCHECKED_CAST")
    private fun <T> FilterPipeline.field(name: String): T =
        FilterPipeline::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    private fun FilterPipeline.chain(): List<Class<*>> =
        field<List<Pair<Int, BaseFilter>>>("operationPairs").map { it.second.javaClass }

    @Test
    fun filterJsonGivesTheOperations() {
        assertEquals(listOf("Original", "Peach", "Picnic", "Sunset", "Blue Sky"), manager.filterNames)
        val picnic = filter("Picnic")
        assertTrue(picnic.type.isSky)
        assertEquals("picnic/thumb", picnic.thumbnail)
        // A Mix owned by the sky that merges inputs 0 and 2.
        assertEquals(Operation(1, Operation.Type.Mix, "merge", null, Operation.Owner.Sky, listOf(0, 2), null), picnic.operation[0])
        assertEquals(Operation.Type.Bitmap, picnic.operation[2].type)
        assertTrue(filter("Peach").operation[1].isFullBitmap())
        // Peach's first operation carries an intensity of -1f.
        assertEquals(-1f, filter("Peach").operation[0].intensity)
        // Original draws through no pipeline; the other filters through one each.
        assertEquals(null, manager.applyFilter(filter("Original")))
        // Applying Original makes it the manager's current filter. The peach manager keeps Peach
        // as its current filter on its own.
        assertEquals("Original", manager.currentFilter.second.nickname)
        assertEquals("Peach", FilterManager.peach.currentFilter.second.nickname)
    }

    @Test
    fun newFiltersAreMarkedUntilSeen() {
        // App inits the info once per process; other tests of this JVM may have seen some filters already.
        val info = FilterInfo.instance
        // A subset check, because filters already marked as seen by earlier tests drop out of the
        // unchecked list.
        assertTrue(setOf("Peach", "Blue Sky").containsAll(info.getUncheckedFilterNames()))
        assertTrue(!info.isUncheckedFilter(filter("Original")) && !info.isUncheckedFilter(filter("Picnic")))
        // Marking Peach as checked removes its mark at once.
        info.notifyFilterChecked(filter("Peach"))
        assertTrue(!info.isUncheckedFilter(filter("Peach")))
    }

    @Test
    fun pipelineChainsAndMixLevelsPerFilterType() {
        // Tint with a lookup table: one step, following the image mix.
        val peach = FilterPipeline(filter("Peach"))
        assertEquals(listOf(LookupOperation::class.java), peach.chain())
        val lookup = peach.field<List<LookupOperation>>("imageMixTargets").single()
        // The lookup starts at a mix of 0.5, and setImageMixLevel writes the new level straight
        // into it.
        assertEquals(0.5f, lookup.mixturePercent)
        peach.setImageMixLevel(0.8f)
        assertEquals(0.8f, lookup.mixturePercent)

        // Tint with blends: drawn last id first; blends scale their own intensity by the image mix.
        val sunset = FilterPipeline(filter("Sunset"))
        assertEquals(listOf(HueFilter::class.java, ColorFilter::class.java, VignetteFilter::class.java), sunset.chain())
        assertEquals(3, sunset.field<Int>("textureCount"))
        sunset.setImageMixLevel(0.5f)
        val blends = sunset.field<List<ImageFilter>>("imageMixTargets")
        // At an image mix of 0.5, the two blends hold 0.15 and 0.125, which is half of each
        // blend's own intensity by the rule above. The vignette takes no part in the image mix.
        assertEquals(listOf(0.15f, 0.125f), blends.map { it.mixturePercent })

        // Sky: the merge follows the sky mix; the rotation gets its sky bitmap and the tilt.
        val picnic = FilterPipeline(filter("Picnic"))
        assertEquals(listOf(SkyRotationFilter::class.java, MergeOperation::class.java), picnic.chain())
        // Picnic needs one texture, while Sunset and Blue Sky need three each.
        assertEquals(1, picnic.field<Int>("textureCount"))
        picnic.setSkyMixLevel(0.3f)
        assertEquals(0.3f, picnic.field<List<ImageFilter>>("skyMixTargets").single().mixturePercent)
        val bluesky = FilterPipeline(filter("Blue Sky"))
        assertEquals(listOf(SkyRotationFilter::class.java, ResourceShaderFilter::class.java, ReplaceOperation::class.java), bluesky.chain())
        assertEquals(3, bluesky.field<Int>("textureCount"))

        // The sky bitmap reaches the rotation filter only after init().
        picnic.init()
        val rotation = picnic.field<List<Pair<Int, BaseFilter>>>("operationPairs")[0].second
        val sky = SkyRotationFilter::class.java.getDeclaredField("pendingBitmap").apply { isAccessible = true }.get(rotation)
        assertTrue(sky != null)
    }

    @Test
    fun textureLoadsWhenItsDiskCacheCannotOpen() {
        // A file where the cache's folder goes, so the cache cannot open.
        File(RuntimeEnvironment.getApplication().cacheDir, "filter_cache").writeText("")
        // The cache keeps a static instance. Clearing it forces decodeWithDiskCache to open a new
        // cache, which fails on the file put in the folder's place.
        val instance = FilterDiskCache::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val kept = instance.get(null)
        instance.set(null, null)
        try {
            // The texture still decodes, at a 64x64 request, without the cache.
            assertTrue(BitmapLoader.decodeWithDiskCache("sky/blue.jpg", 64, 64) != null)
        } finally {
            // Restored even when the assertion fails, so later tests keep the original cache.
            instance.set(null, kept)
        }
    }

    @Test
    fun skyTiltReturnsToTheSmoothedValueWhenFixedTiltEnds() {
        val rotation = SkyRotationFilter()
        val tilt = SkyRotationFilter::class.java.getDeclaredField("currentTilt").apply { isAccessible = true }
        rotation.setFixedTilt(true, 90f)
        rotation.onDrawArraysPre()
        // The fixed angle takes effect on the next onDrawArraysPre.
        assertEquals(90f, tilt.getFloat(rotation))
        // A target within a degree of the smoothed tilt (0) keeps the smoothed tilt, not the fixed angle.
        rotation.setFixedTilt(false, 0f)
        rotation.setTargetTilt(0.5f)
        rotation.onDrawArraysPre()
        assertEquals(0f, tilt.getFloat(rotation))
    }

    @Test
    fun aMixOfTheOriginalTakesTheInputTexture() {
        val picnic = filter("Picnic")
        // The same merge as Picnic's first operation with its inputs swapped to (2, 0), so the
        // original input is now the second one mixed.
        val merge = Operation(1, Operation.Type.Mix, "merge", null, Operation.Owner.Sky, listOf(2, 0), null)
        val pipeline = FilterPipeline(picnic.copy(operation = listOf(merge) + picnic.operation.drop(1)))
        pipeline.init()
        pipeline.onResize(4, 4)
        val buffer = java.nio.FloatBuffer.allocate(8)
        // The buffers hold eight floats, two per corner of a quad, and texture 7 is the input
        // image.
        pipeline.draw(7, buffer, buffer)
        val mix = pipeline.field<List<Pair<Int, BaseFilter>>>("operationPairs").last().second
        // The last step's second texture is the input texture 7, showing that input 0 of a mix
        // resolves to the image handed to draw.
        assertEquals(7, MixOperation::class.java.getDeclaredField("secondTexture").apply { isAccessible = true }.getInt(mix))
    }
}
