/*
 * Supplies transformers for compose() that subscribe on a worker scheduler and deliver their
 * results on the Android main thread.
 */
package app.thread

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableTransformer
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.SingleTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

/** Runs a use case's work on [worker] and hands its result to the main thread. */
open class ThreadTransformer(private val worker: Scheduler = Schedulers.io()) {
    /**
     * subscribeOn picks the thread for the upstream work; observeOn moves the success and error
     * callbacks to the main thread.
     */
    fun <T : Any> single(): SingleTransformer<T, T> =
        SingleTransformer { it.subscribeOn(worker).observeOn(AndroidSchedulers.mainThread()) }

    fun completable(): CompletableTransformer =
        CompletableTransformer { it.subscribeOn(worker).observeOn(AndroidSchedulers.mainThread()) }
}

/**
 * Another name for the same class; it adds no behavior.
 */
typealias DeleteThreadTransformer = ThreadTransformer

/** The sky pipeline's runs go one after the other on a single worker. */
class InferenceThreadTransformer : ThreadTransformer(Schedulers.single())
