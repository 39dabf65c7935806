/*
 * Loads filter definitions from app assets and controls which filter, mirror and flip flags, and
 * mix levels feed a FilterPipeline. initialize parses everything once into a shared parsed manager
 * and caches every thumbnail. The peach and original properties then lazily copy that manager into
 * two managers with their own settings. getHomeFilterManager and getPhotoFilterManager choose
 * which one getInstance returns. Inside a manager, applyFilter replaces the held pipeline, and the
 * setters update both the current Filter and that pipeline.
 */
package com.dorvira.picnic.camera.filter

import android.content.Context
import android.util.Pair
import com.dorvira.picnic.model.filter.Filter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import app.filter.pipeline.FilterPipeline
import app.glide.ThumbnailCache
import app.util.AssetUtils
import app.util.Logger2
import java.util.Locale

class FilterManager : Cloneable {

    var filterNames: MutableList<String> = ArrayList()
        private set
    /**
     * Each key is a name from filterNames, and its Pair holds that name's list index and the
     * Filter.
     */
    val filters: MutableMap<String, Pair<Int, Filter>> = HashMap()
    /**
     * Holds the pipeline last built by applyFilter. It stays null until then, so setters called
     * earlier only store values.
     */
    private var imageFilter: FilterPipeline? = null
    private var mirror = false
    private var flip = false
    /** Sky mix applied to sky filters while parsing. */
    private var skyMix = 1f
    /** Current filter that's acting as the default filter of this FilterManager. */
    lateinit var currentFilter: Pair<Int, Filter>
        private set

    companion object {
        private val TAG = FilterManager::class.java.simpleName

        /** Holds every parsed filter; copied for the Peach and Original managers. */
        private lateinit var parsedInstance: FilterManager
        private var originalInstance: FilterManager? = null
        private var peachInstance: FilterManager? = null

        /**
         * Built once from parsedInstance; initialize must run first or reading it throws. Peach
         * is mirrored and flipped.
         */
        val peach: FilterManager
            get() {
                var manager = peachInstance
                if (manager == null) {
                    // A copy starts with Peach selected and default flags, so these calls give the
                    // manager its own settings. With no pipeline yet, the setters only store the
                    // flags.
                    manager = parsedInstance.copy()
                    manager.selectFilter("Peach")
                    manager.setMirror(true)
                    manager.setFlip(true)
                    peachInstance = manager
                }
                return manager
            }

        val original: FilterManager
            get() {
                var manager = originalInstance
                if (manager == null) {
                    manager = parsedInstance.copy()
                    manager.selectFilter("Original")
                    manager.setMirror(false)
                    manager.setFlip(true)
                    originalInstance = manager
                }
                return manager
            }

        fun initialize(context: Context, mix: Float) {
            // Only the first call parses, and later calls ignore their mix value.
            if (!::parsedInstance.isInitialized) {
                val manager = FilterManager()
                manager.skyMix = mix
                manager.parseFilters(context, "Peach")
                manager.saveFilters(context)
                parsedInstance = manager
            }
        }

        /** The manager of the screen last shown: the home (camera) one until the photo one is asked for. */
        private var activeInstance: FilterManager? = null

        fun getInstance(): FilterManager = activeInstance ?: peach

        fun getHomeFilterManager(): FilterManager = peach.also { activeInstance = it }

        fun getPhotoFilterManager(): FilterManager = original.also { activeInstance = it }

        /**
         * Only original is rebuilt. peach and activeInstance are left as they are, so if
         * activeInstance held the old original, getInstance keeps returning it until
         * getPhotoFilterManager runs.
         */
        fun reset() {
            originalInstance = null
            original // renew original instance
        }
    }

    private fun selectFilter(name: String) {
        currentFilter = filters[name]!!
    }

    private fun getImageFilter(filter: Filter?, downscale: Boolean): FilterPipeline? {
        // Returns null for a null filter and for a filter nicknamed Original, so applying Original
        // leaves no pipeline.
        if (filter == null) return null

        // 예외처리
        if (filter.nickname == "Original") return null

        // Each call builds a new pipeline from this manager's current mirror and flip flags. The
        // flip flag goes to setDebugMode.
        return FilterPipeline(filter).also { // create the image filter from the filter
            it.setMirrorEnabled(mirror)
            it.setDebugMode(flip)
            it.setDownscaleEnabled(downscale)
            Logger2.verbose(TAG, "getImageFilter: $it")
        }
    }

    private fun clearImageFilter() {
        imageFilter = null
    }

    private fun saveFilters(context: Context) {
        filters.values.let {
            // Passes only the Filter half of each pair, in the HashMap's iteration order.
            val result = filters.values.map {
                return@map it.second
            }
            ThumbnailCache.cacheThumbnails(context, result)
        }
    }

    private fun parseFilters(context: Context, name: String) {
        val gson = Gson()
        val filterListRawJson = AssetUtils.readAssetText(context, "localFilters.json", false)
        filterNames = gson.fromJson<ArrayList<String>>(filterListRawJson,
            object : TypeToken<ArrayList<String>>() {}.type)
        filterNames.size.let { count ->
            for (i in 0 until count) {
                val filterNm = filterNames[i]
                // The folder name is the name lowercased with spaces removed, so "Sky Blue" reads
                // skyblue/filter.json.
                val filterNmPath = filterNm.lowercase(Locale.getDefault()).replace(" ", "")
                // 필터 정보 json 가져오기
                val filterJson = AssetUtils.readAssetText(context,
                    "$filterNmPath/filter.json", false)
                // Underscores in the thumbnail become slashes. Only sky-type filters take skyMix,
                // which initialize sets before this parse.
                val filter = gson.fromJson<Filter>(filterJson, Filter::class.java).also { filter ->
                    filter.thumbnail = filter.thumbnail.replace("_", "/")

                    if (filter.type.isSky) {
                        filter.skyMix = skyMix
                    }
                }
                filters[filterNm] = Pair(i, filter) // (index, filter)
            }
            // Runs after the loop, so the requested name must be among the parsed filters, or the
            // lookup throws.
            selectFilter(name)
            filters.let { checkFilters(it) }
        }
    }

    /**
     * Clamps a percentage to the range 0..1: 150 gives 1.0, -5 gives 0.0 and 40 gives 0.4.
     */
    private fun percentToMix(level: Int): Float = when {
        level > 100 -> 1.0f
        level < 0 -> 0.0f
        else -> level / 100.0f
    }

    /**
     * Logs every filter pair in the order of [filterNames].
     */
    private fun checkFilters(filters: Map<String, Pair<Int, Filter>?>) {
        // Each inner Observable emits once at once, so flatMap keeps the order of filterNames and
        // all logging happens during subscribe.
        Observable.fromIterable(filterNames)
            .flatMap { filterName ->
                Observable.just(filters[filterName])
            }.subscribe { filterPair ->
                Logger2.verbose(TAG, "checkFilters: $filterPair")
            }
    }

    private fun copy(): FilterManager {
        // Only names, indices and Filters carry over, and currentFilter is always Peach. mirror,
        // flip and skyMix start at their defaults, and no pipeline is held.
        val newManager = FilterManager()
        // for each filter copy the pair
        filterNames.size.let { count ->
            for (i in 0 until count) {
                val filterName = filterNames[i]
                val filterPair = filters[filterName]!!

                // create a separate instance of the filter and add it to new manager
                val newFilter = filterPair.second.copy()
                newManager.filterNames.add(filterName)
                newManager.filters[filterName] = Pair(i, newFilter)
            }
            // default filter (current filter)
            newManager.currentFilter = newManager.filters["Peach"]!!
            return newManager
        }
    }

    fun setFlip(flip: Boolean) {
        this.flip = flip
        imageFilter?.setDebugMode(flip)
    }

    fun applyFilter(filter: Filter): FilterPipeline? {
        clearImageFilter()
        // The nickname must be a key of filters. The pipeline is built from the argument, while
        // currentFilter holds the map's Filter, and these need not be the same object.
        currentFilter = filters[filter.nickname]!! // update the current filter
        imageFilter = getImageFilter(filter, true) // create new image filter for the new default filter
        return imageFilter
    }

    fun setMirror(mirror: Boolean) {
        this.mirror = mirror
        imageFilter?.setMirrorEnabled(mirror)
    }

    fun setImageMix(intensity: Float) {
        // Also changes the stored Filter, so a pipeline built later keeps this level.
        currentFilter.second.imageMix = intensity
        imageFilter?.setImageMixLevel(intensity)
    }

    fun setImageMixPercent(level: Int) = setImageMix(percentToMix(level))

    /**
     * Method to change the skyMix level in the current filter.
     */
    fun setSkyMix(mixLevel: Float) {
        currentFilter.second.skyMix = mixLevel
        imageFilter?.setSkyMixLevel(mixLevel)
    }

    fun setSkyMixPercent(level: Int) = setSkyMix(percentToMix(level))

    /**
     * Method to change the skyMix level in all the sky and original filters.
     */
    fun setAllSkyMix(mixLevel: Float) {
        filters.values.let { values ->
            for (filterPair in values) {
                // Filters of any other type keep their own skyMix.
                if (filterPair.second.type.isSky
                        || filterPair.second.type.isOriginal)
                    filterPair.second.skyMix = mixLevel
            }
            // Pushes the current filter's level, which equals mixLevel only when that filter is of
            // sky or original type.
            imageFilter?.let { imageFilter ->
                imageFilter.setSkyMixLevel(currentFilter.second.skyMix)
            }
        }
    }

    fun getImageFilter(): FilterPipeline? {
        // Builds a fresh pipeline without downscaling and does not store it in imageFilter, so
        // later setter calls do not reach it.
        return getImageFilter(currentFilter.second, false)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone is shallow, so the clone shares filterNames, filters and imageFilter with
        // this manager.
        return super.clone()
    }
}
