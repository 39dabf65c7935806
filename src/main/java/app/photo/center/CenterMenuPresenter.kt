/*
 * Presenter for the bucket photo pager. It loads a folder's contents through BucketLoader, reloads
 * them when a file is opened, and finishes the activity when nothing is left. Saving is done by
 * the injected delete-media use case.
 */
package app.photo.center

import android.view.View
import app.domain.BucketLoader
import app.domain.DeleteMediaUseCase
import app.domain.ImageClassifier
import app.photo.PhotoPagerPresenter
import app.photo.PhotoPagerView
import app.review.DialogEvent
import app.review.ReviewDialogPresenter
import app.gallery.ImageContent
import io.reactivex.rxjava3.core.Completable
import app.util.ImageFileUtils
import com.dorvira.picnic.App

class CenterMenuPresenter
constructor(
        private val eventDialogManager: ReviewDialogPresenter,
        private val getImageContents: BucketLoader,
        private val getRemoveInvalidInference: DeleteMediaUseCase,
        getSkyPathInference: ImageClassifier
) : PhotoPagerPresenter(getSkyPathInference) {

    private var folderBucketId: String? = null

    // Any attach is routed through bindView so that the dialog manager is registered as a
    // cleanable before the base attach runs.
    override fun attachView(mvpView: PhotoPagerView) {
        bindView(mvpView as CenterMenuView)
    }

    fun bindView(view: CenterMenuView) {
        addCleanable(eventDialogManager)
        super.attachView(view)
    }

    // A path counts as valid only if a media URI can be resolved for it.
    fun isFileValid(filePath: String) = ImageFileUtils.getMediaUriFromPath(App.getAppContext(), filePath) != null
    override fun onAttached() {
        super.onAttached()
        // Edit preferences are reset on every attach.
        editManager.resetPreferences()
    }

    // Returns an empty list when no bucket ID is set or the load isn't a Success. The load is
    // blocking.
    override fun loadContents(): List<ImageContent> {
        val folderId = folderBucketId
        val result = folderId?.let { getImageContents.loadBucketBlocking(it) }
        return if (result is BucketLoader.BucketResult.Success) {
            result.contents.toMutableList()
        } else ArrayList<ImageContent>()
    }

    // Records a PHOTO_SAVE dialog event, then reloads the folder. An empty result closes the
    // screen. Otherwise the items are replaced, editing is hidden and the path becomes the query.
    override fun onFileOpened(filePath: String) {
        eventDialogManager.handleEvent(DialogEvent.PHOTO_SAVE)
        contents = loadContents()
        if (contents.isEmpty()) {
            onContentsEmpty()
        } else {
            adapterContract.setItems(contents)
            editManager.visible = false
            editManager.query = filePath
        }

        // A pending ready state is cleared once and then reset, so notifyClear does not repeat on
        // the next open.
        if (editManager.ready) {
            editManager.notifyClear()
            editManager.ready = false
        }
    }

    // Opens the page whether or not the item was selected or deselected.
    override fun onSelectionChanged(position: Int, selected: Boolean) {
        (view as CenterMenuView).openPhotoAt(position)
    }

    // Read anew on each access from the page at the current position.
    val thumbnailView: View
        get() = adapterContract.getPageView(currentPosition)

    fun setFolderBucketId(bucketId: String?) {
        folderBucketId = bucketId
    }

    override fun onContentsEmpty() = (view as CenterMenuView).finishActivity()

    // Saving completes when deleteMedia completes.
    override fun createSaveObservable(): Completable = getRemoveInvalidInference.deleteMedia()

}
