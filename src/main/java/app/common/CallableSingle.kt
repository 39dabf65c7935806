/*
 * Wraps a Callable as a Single that calls it on each subscription and emits its result. It signals
 * onError when the call throws or returns null. Instances come only from the companion factories,
 * which pass them to RxJavaPlugins.onAssembly.
 */
package app.common

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposables
import io.reactivex.exceptions.Exceptions
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.Callable

class CallableSingle private constructor(private val callable: Callable<*>): Single<Any>() {
    override fun subscribeActual(observer: SingleObserver<in Any>) {
        val disposable = Disposables.empty()
        observer.onSubscribe(disposable)
        if (!disposable.isDisposed) {
            var value: Any
            try {
                // A null result throws NullPointerException here, so it reaches onError like any
                // other failure.
                value = ObjectHelper.requireNonNull<Any>(callable.call(), "The callable returned a null value")
            } catch (ex: Throwable) {
                Exceptions.throwIfFatal(ex)
                if (!disposable.isDisposed) {
                    observer.onError(ex)
                } else {
                    // Once disposed, the observer must receive no signal, so the failure is only
                    // printed.
                    ex.printStackTrace()
                }
                return
            }

            if (!disposable.isDisposed) {
                observer.onSuccess(value)
            }
        }  
    }

    companion object {
        fun fromFunction(call: () -> Any?): Single<Any> {
            return fromCallable(Callable {
                call()
            })
        }


        fun fromCallable(callable: Callable<*>): Single<Any> {
            ObjectHelper.requireNonNull(callable, "callable is null")
            return RxJavaPlugins.onAssembly(CallableSingle(callable))
        }
    }
}
