/*
 * Calls Single.subscribe with the success callback first, so callers pass onError before onNext
 * here.
 */
package app.rx

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Subscribes with both callbacks given, so an error never reaches the global handler.
 */
object SafeSubscriber {
    fun <T : Any> subscribeBy(single: Single<T>, onError: (Throwable) -> Unit, onNext: (T) -> Unit): Disposable =
        single.subscribe(onNext, onError)
}
