/*
 * Keeps a photo screen's page counter and UI visibility in step with the shared FilterModel taken
 * from App. attachView adds the presenter to four listener lists of that model, and detachView
 * removes it from the same four. A mode change hides or shows the counter. Opening or tagging a
 * file shows the UI, and saving a file hides it. Each callback casts the view to PhotoBaseView.
 */
package app.photo

import app.base.BasePresenter
import app.camera.settings.FilterListState
import app.ui.FilterModel
import com.dorvira.picnic.App

abstract class PhotoBasePresenter : BasePresenter<app.base.FeedbackView>(),
    FilterModel.OnModeChangedListener,
    FilterModel.FileSaveListener,
    FilterModel.FileOpenListener,
    FilterModel.FileTagListener {
    protected val editManager: FilterModel = App.filterModel

    /**
     * An open list state hides the counter and any other state shows it; the cast throws
     * ClassCastException if the attached view is not a PhotoBaseView.
     */
    override fun onModeChanged(result: FilterListState) = when {
        result.isOpen() -> (view as PhotoBaseView).hideCounter()
        else -> (view as PhotoBaseView).showCounter()
    }

    open fun attachView(mvpView: PhotoBaseView) {
        super.attachView(mvpView)

        // These four registrations must stay paired with the removals in detachView, or the shared
        // model keeps a reference to a detached presenter.
        editManager.apply {
            stateListeners += this@PhotoBasePresenter
            fileSaveListeners += this@PhotoBasePresenter
            fileOpenListeners += this@PhotoBasePresenter
            fileTagListeners += this@PhotoBasePresenter
        }
    }

    override fun detachView() {
        super.detachView()
        editManager.apply {
            stateListeners -= this@PhotoBasePresenter
            fileSaveListeners -= this@PhotoBasePresenter
            fileOpenListeners -= this@PhotoBasePresenter
            fileTagListeners -= this@PhotoBasePresenter
        }
    }

    override fun onFileOpened(
        filePath: String
    ) {
        (view as PhotoBaseView).onUiVisibilityChanged(true)
    }

    override fun onFileSaved(
        filePath: String
    ) {
        (view as PhotoBaseView).onUiVisibilityChanged(false)
    }

    /**
     * A tagged file is handled like an opened one: the message is ignored and the UI is shown.
     */
    override fun onFileTagged(
        filePath: String,
        message: String?
    ) = onFileOpened(filePath)

    /**
     * Re-applies the model's current mode, so the counter can be redrawn without waiting for a
     * mode change.
     */
    fun refreshCounter() {
        onModeChanged(editManager.mode)
    }
}
