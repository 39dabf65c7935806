/*
 * Clears Glide's in-memory caches for the application context; disk caches are left alone.
 */
package cache

import com.bumptech.glide.Glide
import com.dorvira.picnic.App

/**
 * The app's in-memory image caches, dropped together.
 */
class CacheManager {
    companion object {
        fun clear() = Glide.get(App.getAppContext()).clearMemory()
    }
}
