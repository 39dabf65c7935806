/*
 * Declares the sky store, built from a thread transformer and a local source, and the
 * context-backed local source type.
 */
package app.sky

import android.content.Context
import app.thread.ThreadTransformer

/**
 * The sky detector's local store, as the modules register it. No screen reads from it, so it has no
 * members beyond what the modules hand it.
 */
interface SkyLocalSource

class SkyLocalSourceImpl(private val context: Context) : SkyLocalSource

class SkyStore(
    private val threadTransformer: ThreadTransformer,
    private val localSource: SkyLocalSource,
)
