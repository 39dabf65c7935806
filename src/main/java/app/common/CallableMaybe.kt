package app.common

import java.util.concurrent.Callable

/**
 * Also exposes call(), which runs the callable directly without any observer.
 */
class CallableMaybe private constructor(private val callable: Callable<*>): n3.h_2<Any>(), Callable<Any?> {
    override fun call(): Any? {
        return callable.call()
    }


    /**
     * The callable runs synchronously inside this method, once per subscriber.
     */
    override fun k(observer: n3.i<in Any>) {
        val disposable: q3.b_2 = q3.c_2.b()
        observer.a(disposable)
        // The same check guards calling, error delivery and result delivery, since it can change
        // while the callable runs.
        if (!disposable.A()) {
            var v: Any? =  null
            try {
                v = callable.call()
            } catch (ex: Throwable) {
                r3.b_2.b(ex)
                if (!disposable.A()) {
                    observer.onError(ex)
                } else {
                    // Failures that cannot be delivered are printed rather than lost silently.
                    ex.printStackTrace()
                }
                return
            }

            if (!disposable.A()) {
                // A null result completes empty; anything else arrives through onSuccess.
                if (v == null) {
                    observer.onComplete()
                } else {
                    observer.onSuccess(v)
                }
            }
        }
    }

    companion object {
        fun fromFunction(call: () -> Any?): n3.h_2<Any> {
            return fromCallable(Callable {
                call()
            })
        }

        fun fromCallable(callable: Callable<*>): n3.h_2<Any> {
            u3.b_2.e(callable, "callable is null")
            return I3.a_2.m(CallableMaybe(callable))
        }
    }
}
