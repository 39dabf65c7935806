package app.base

import app.lifecycle.Clearable
import io.reactivex.disposables.CompositeDisposable

/**
 * A presenter whose subscriptions, RxJava 2 or 3, are disposed when its view is detached.
 */
abstract class RxPresenter<V : Any> : BasePresenter<V>() {

    private val disposables = CompositeDisposable()
    private val disposables3 = io.reactivex.rxjava3.disposables.CompositeDisposable()
    private val cleanables = mutableListOf<Clearable>()

    fun addDisposable(disposable: io.reactivex.disposables.Disposable) {
        disposables.add(disposable)
    }

    fun addDisposable(disposable: io.reactivex.rxjava3.disposables.Disposable) {
        disposables3.add(disposable)
    }

    /** Cleared, with the subscriptions, when the view is detached. */
    fun addCleanable(cleanable: Clearable) {
        cleanables += cleanable
    }

    override fun detachView() {
        disposables.clear()
        disposables3.clear()
        cleanables.forEach { it.clear() }
        cleanables.clear()
        super.detachView()
    }
}
