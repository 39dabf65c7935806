/*
 * Tracks which filters from the local asset list the user has not opened yet, so they can be
 * flagged as new. init builds an in-memory set once: every name in localFilters.json, minus the
 * built-in default names, minus the names already stored as checked. Queries read that set.
 * notifyFilterChecked removes a name from the set and adds it to the stored checked set, so it
 * stays out after the next launch. Before init the set is empty, so nothing is reported as
 * unchecked.
 */
package com.dorvira.picnic.model

import android.content.Context
import androidx.annotation.MainThread
import com.dorvira.picnic.App
import com.dorvira.picnic.model.filter.Filter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.util.AssetUtils
import app.util.Logger2
import app.util.PreferencesUtils

/**
 * To handle 'unchecked filters(newly updated or added)' with SharedPreferences
 *
 * step 1: read the local filters list, the default filters and the checked filters
 * step 2: make a [uncheckedFilterNameSet] by removing the default filters and the checked filters from the local filters list
 * step 3: if an user check the filter, modify the [uncheckedFilterNameSet] explicitly
 *
 */
class FilterInfo private constructor() {
    /**
     * Holds the persisted set under checkedFilterNames. Nothing here clears it, so names only
     * accumulate.
     */
    private val preferences = PreferencesUtils.getPreferences(App.getAppContext(), "FilterInfo")

    /**
     * Changed only by init and notifyFilterChecked. It is not synchronized, and the public methods
     * are annotated to run on the main thread.
     */
    private val uncheckedFilterNameSet = HashSet<String>()

    /**
     * Guards init against a second run, which would re-add names that have since been removed as
     * checked.
     */
    var initialized = false
        private set

    companion object {
        private val TAG = FilterInfo::class.java.simpleName

        /**
         * Names listed here are never reported as unchecked, even when they appear in the asset
         * list.
         */
        private val FILTER_DEFAULT = arrayOf(
            "Original",
            "Picnic",
            "Wash",
            "Sunday",
            "Ariel",
            "Forest",
            "Wherever",
            "Cream",
            "Brunch",
            "Candy",
            "Sheep",
            "Love",
            "Alice",
            "Winter",
            "Sunset",
            "Here",
            "Ending",
            "LALA",
            "Rainbow",
            "Walk",
            "Aloha",
            "Rain",
            "Milk",
            "Vanilla",
            "Rosewood",
            "Berry",
            "Diary",
            "Blossom",
            "Macaron",
            "Wine",
            "Aurora",
            "Lavender",
            "Alps",
            "Chilling",
            "Night",
            "Love Viet",
            "Snow",
            "Daybreak"
        )

        /**
         * Single shared instance, created with the companion object, since the constructor is
         * private.
         */
        val instance = FilterInfo()
    }

    private fun debug() {
        Logger2.verbose(TAG, "debug: $uncheckedFilterNameSet")
    }

    private fun readDefaultFilterNames(): Set<String> = setOf(*FILTER_DEFAULT)

    private fun readUserCheckedFilterNames() : Set<String> {
        // The fallback covers a missing key. The returned set is treated as read-only and is
        // copied before any change.
        return preferences.getStringSet("checkedFilterNames", emptySet()) ?: emptySet()
    }

    private fun readEntireFilterNames(context: Context) : Set<String> {
            val listInfo =
                AssetUtils.readAssetText(context, "localFilters.json", false)

            val type = object : TypeToken<Set<String>>() {}.type
            // Gson yields null for empty asset text, hence the empty-set fallback. Duplicate names
            // in the JSON array collapse into one entry.
            return Gson().fromJson<Set<String>>(listInfo, type) ?: emptySet()
    }

    @MainThread
    fun getUncheckedFilterNames(): List<String> {
        // Returns a fresh copy, so callers cannot alter the internal set. The order follows
        // HashSet iteration, not the JSON order.
        val nameList = ArrayList<String>()
        nameList.addAll(uncheckedFilterNameSet)
        return nameList
    }

    @MainThread
    fun init(context: Context) {
        // A second call fails fast instead of rebuilding the set.
        if (initialized) throw AssertionError("Already initialized")

        // (1)
        val entireFilters: Set<String> = readEntireFilterNames(context)
        val defaultFilterNames: Set<String> = readDefaultFilterNames()
        val userCheckedFilterNames: Set<String> = readUserCheckedFilterNames()

        // (2)
        val entireFilterNameSet = entireFilters.subtract(defaultFilterNames).subtract(userCheckedFilterNames)
        // Example: the asset list holds Picnic, Mint and Cocoa. Picnic is a default and Mint is
        // stored as checked, so only Cocoa is added.
        uncheckedFilterNameSet.addAll(entireFilterNameSet)
        initialized = true
        debug()
    }

    @MainThread
    fun isExistUncheckedFilters() : Boolean = uncheckedFilterNameSet.isNotEmpty()

    /**
     * Matches on the filter's nickname. The size check short-circuits the scan when nothing is
     * unchecked.
     */
    @MainThread
    fun isUncheckedFilter(filter: Filter) : Boolean = uncheckedFilterNameSet.size > 0 && uncheckedFilterNameSet.any { it == filter.nickname }

    /**
     * notify to [FilterInfo] that an user checked the [filter] and make it confirmed that [filter] is already checked
     */
    @MainThread
    fun notifyFilterChecked(filter: Filter) {
        // This exit also covers calls made before init, so nothing is written to preferences then.
        if (uncheckedFilterNameSet.isEmpty()) return

        val checkedFilterName = filter.nickname
        val removeSuccess = uncheckedFilterNameSet.remove(checkedFilterName)
        // Only a name that was still unchecked is persisted. A repeated call for the same filter
        // gets false here and skips the write.
        if (removeSuccess) {
            debug()
            // save the checked filter names into SharedPreferences
            val checkedFilterNameSet = readUserCheckedFilterNames().toMutableSet()
            // The stored set was copied into a mutable set first, because the set returned by
            // getStringSet must not be modified in place.
            checkedFilterNameSet.add(checkedFilterName)
            PreferencesUtils.putValue(preferences, "checkedFilterNames", checkedFilterNameSet, Set::class.java)
        }
    }
}
