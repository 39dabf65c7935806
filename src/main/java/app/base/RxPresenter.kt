package app.base

import io.reactivex.disposables.CompositeDisposable

/**
 * A presenter whose subscriptions, RxJava 2 or 3, are disposed when its view is detached.
 */
abstract class RxPresenter<V : Any> : BasePresenter<V>() {

    private val disposables = CompositeDisposable()
    private val disposables3 = io.reactivex.rxjava3.disposables.CompositeDisposable()

    fun addDisposable(disposable: io.reactivex.disposables.Disposable) {
        disposables.add(disposable)
    }

    fun addDisposable(disposable: io.reactivex.rxjava3.disposables.Disposable) {
        disposables3.add(disposable)
    }

    override fun detachView() {
        disposables.clear()
        disposables3.clear()
        super.detachView()
    }
}
