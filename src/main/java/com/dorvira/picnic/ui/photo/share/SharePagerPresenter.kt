/*
 * Presents the one shared image: loadContents turns the content into a list of at most one item.
 * onFileOpened sets that list on the adapter, then either resets a ready edit manager or plays the
 * menu animation, re-enabling touches in both cases. Saving writes nothing, and after a save
 * touches stay blocked until a file is opened. An empty list, or a file gone by resume, closes the
 * task.
 */
package com.dorvira.picnic.ui.photo.share

import app.bitmap.BitmapLoader
import app.domain.ImageClassifier
import app.gallery.ImageContent
import app.photo.PhotoPagerPresenter
import app.ui.UiException
import io.reactivex.rxjava3.core.Completable
import java.io.File

class SharePagerPresenter(
    getSkyPathInference: ImageClassifier,
) : PhotoPagerPresenter(getSkyPathInference) {

    lateinit var content: ImageContent

    /**
     * Completes at once, so a save succeeds without writing anything.
     */
    override fun createSaveObservable(): Completable = Completable.complete()

    /**
     * Touches stay blocked after a save until onFileOpened clears the flag.
     */
    override fun onFileSaved(filePath: String) {
        super.onFileSaved(filePath)
        (view as SharePagerView).addWindowFlag()
    }

    /**
     * Returns at most the one content; on error or an unsupported format it shows the error and
     * returns an empty list.
     */
    override fun loadContents(): ArrayList<ImageContent> {
        val result = ArrayList<ImageContent>()
        if (content.source == ImageContent.ImageSource.ERROR) { //expose ui exception
            view.showError(UiException("Error occurred"))
            return result
        }
        // Formats that BitmapLoader.isSmallImageFile rejects are refused with an error, leaving
        // the list empty.
        if (!BitmapLoader.isSmallImageFile(content.path)) {
            view.showError(UiException("Not supporting this image format"))
            return result
        }
        result.addAll(listOf(content))
        return result
    }

    override fun onFileOpened(filePath: String) {
        // With no contents the task closes and the edit manager is left untouched.
        if (contents.isEmpty()) {
            onContentsEmpty()
            return
        }
        adapterContract.setItems(contents)
        with(editManager) {
            visible = false
            query = filePath
            // When editManager is ready it is cleared and reset and the menu animation is skipped;
            // both paths re-enable touches.
            if (ready) {
                notifyClear()
                ready = false
                (view as SharePagerView).clearWindowFlag()
                return
            }
        }
        (view as SharePagerView).animateMenu()
        (view as SharePagerView).clearWindowFlag()
    }

    /**
     * Ignored, as loadContents yields at most one image.
     */
    override fun onSelectionChanged(position: Int, isSelected: Boolean) {
    }

    override fun onResume() {
        super.onResume()
        // The file may be removed while the screen is paused; then the error is shown and the task
        // closed.
        val file = File(content.path)
        if (!file.exists()) {
            view.showError(UiException("file is not exist"))
            onContentsEmpty()
        }
    }

    override fun onContentsEmpty() {
        (view as SharePagerView).closeTask()
    }
}
