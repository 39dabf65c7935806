package app.base

/**
 * A presenter holds its view from attachView to detachView. Fragments call onAttached from their
 * onPause and onDestroy from their onResume.
 */
abstract class BasePresenter<V : Any> {

    private var attachedView: V? = null

    /** Throws while no view is attached. */
    val view: V
        get() = checkNotNull(attachedView) { "${javaClass.simpleName}: no view attached" }

    val isViewAttached: Boolean
        get() = attachedView != null

    open fun attachView(mvpView: V) {
        attachedView = mvpView
    }

    open fun detachView() {
        attachedView = null
    }

    open fun onAttached() {
    }

    open fun onDestroy() {
    }

    open fun onResume() {
    }
}
