/*
 * Wraps a Callable as a Maybe that runs it on each subscription. A non-null result becomes
 * onSuccess, null becomes onComplete, and a thrown error becomes onError. The factories pass each
 * instance through the RxJavaPlugins assembly hook, and call() lets the callable also be invoked
 * directly.
 */
package app.common

import io.reactivex.Maybe
import io.reactivex.MaybeObserver
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.exceptions.Exceptions
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.Callable

class CallableMaybe private constructor(private val callable: Callable<*>): Maybe<Any>(), Callable<Any?> {
    override fun call(): Any? {
        return callable.call()
    }


    override fun subscribeActual(observer: MaybeObserver<in Any>) {
        // The empty disposable lets the observer cancel before or during the call, and every later
        // signal is checked against it.
        val disposable: Disposable = Disposables.empty()
        observer.onSubscribe(disposable)
        if (!disposable.isDisposed) {
            var value: Any? =  null
            try {
                value = callable.call()
            } catch (ex: Throwable) {
                // Fatal errors such as VirtualMachineError are rethrown, not delivered; an error
                // arriving after disposal is only printed.
                Exceptions.throwIfFatal(ex)
                if (!disposable.isDisposed) {
                    observer.onError(ex)
                } else {
                    ex.printStackTrace()
                }
                return
            }

            if (!disposable.isDisposed) {
                if (value == null) {
                    observer.onComplete()
                } else {
                    observer.onSuccess(value)
                }
            }
        }
    }

    companion object {
        fun fromFunction(call: () -> Any?): Maybe<Any> {
            return fromCallable(Callable {
                call()
            })
        }

        fun fromCallable(callable: Callable<*>): Maybe<Any> {
            ObjectHelper.requireNonNull(callable, "callable is null")
            return RxJavaPlugins.onAssembly(CallableMaybe(callable))
        }
    }
}
