/*
 * Subscribes to the inference pipeline and keeps that subscription, so a second start during a run
 * is ignored; the count and any error only go to the log.
 */
package app.resources

import android.content.Context
import android.util.Log
import app.domain.InferencePipeline
import io.reactivex.rxjava3.disposables.Disposable

/** The front screen's start: classifies, in the background, the images the sky store has not seen. */
class FrontViewModel(
    context: Context,
    private val pipeline: InferencePipeline,
) {
    private var run: Disposable? = null

    /** A start while a run is still going adds nothing; the running one covers the same images. */
    fun start() {
        // After success or error the subscription reports itself disposed, so a later start runs
        // again.
        if (run?.isDisposed == false) return
        run = pipeline.run().subscribe(
            { count -> Log.d("FrontViewModel", "classified $count images") },
            { Log.e("FrontViewModel", "sky pipeline failed", it) },
        )
    }
}
