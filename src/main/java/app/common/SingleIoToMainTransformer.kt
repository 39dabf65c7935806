/*
 * Implements apply for the package's SingleTransformer to subscribe an upstream Single on the IO
 * scheduler and deliver its result or error on the Android main thread.
 */
package app.common

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SingleIoToMainTransformer :SingleTransformer<Any>() {

    override fun apply(upstream: Single<Any>): SingleSource<Any> {
        return upstream.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
