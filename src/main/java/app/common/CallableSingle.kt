package app.common

import java.util.concurrent.Callable

class CallableSingle private constructor(private val callable: Callable<*>): n3.p_2<Any>() {
    /**
     * The callable runs synchronously inside this method, once per subscriber.
     */
    override fun q(observer: n3.q_2<in Any>) {
        val disposable = q3.c_2.b()
        observer.a(disposable)
        // The same check guards calling, error delivery and result delivery, since it can change
        // while the callable runs.
        if (!disposable.A()) {
            var v: Any
            try {
                v = u3.b_2.e<Any>(callable.call(), "The callable returned a null value")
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
                observer.onSuccess(v)
            }
        }  
    }

    companion object {
        fun fromFunction(call: () -> Any?): n3.p_2<Any> {
            return fromCallable(Callable {
                call()
            })
        }


        fun fromCallable(callable: Callable<*>): n3.p_2<Any> {
            u3.b_2.e(callable, "callable is null")
            return I3.a_2.o(CallableSingle(callable))
        }
    }
}
