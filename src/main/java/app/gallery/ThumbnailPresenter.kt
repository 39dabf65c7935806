/*
 * Connects ThumbnailStore and filter-size events to a ThumbnailView and a
 * ThumbnailAdapterContract, and loads a folder's images asynchronously through BucketLoader.
 * attach registers the presenter with the filter model and with all four store listener lists, and
 * detachView removes those registrations. The store is resolved lazily from the view's host
 * activity, so an attached GalleryActivity view must exist before first use. loadFolder replaces
 * any earlier subscription, and its results are appended to the adapter in order.
 */
package app.gallery

import app.analytics.GalleryEvent
import app.base.BasePresenter
import app.domain.BucketLoader
import app.gallery.thumbnail.ScrollEvent
import app.gallery.thumbnail.ThumbnailStore
import app.ui.FilterModel
import com.dorvira.picnic.App
import com.dorvira.picnic.ui.gallery.GalleryActivity
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy

class ThumbnailPresenter(private val imageContentsUseCase: BucketLoader) : BasePresenter<ThumbnailView>(),
        FilterModel.SizeListener,
        ThumbnailStore.ContentsListener,
        ThumbnailStore.LoadStateListener,
        ThumbnailStore.RefreshListener,
        ThumbnailStore.ScrollListener {

    /**
     * Running adapter index for the current load, reset to 0 by loadFolder. Two results are added
     * at 0 and 1, which leaves the count at 2.
     */
    private var loadedCount = 0

    private var subscription: Disposable? = null

    lateinit var adapterContract: ThumbnailAdapterContract

    private val store: ThumbnailStore by lazy {
        (view.hostContext as GalleryActivity).store
    }

    override fun onSizeChanged(position: Int, size: Int) = view.scrollToPosition(position, false)

    override fun onLoadStateChanged(state: Int) {
        // Only the LOADING state shows the spinner; every other state hides it. The adapter is
        // told about every state.
        if (state == ThumbnailStore.LOADING) view.showLoading()
        else view.hideProgress()

        adapterContract.updateLoadState(state)
    }

    override fun onRefreshStateChanged(refreshing: Boolean) {
        if (refreshing) view.ensureAttached()
        else view.hideThumbnailPanel()
    }

    override fun onScrollChanged(event: ScrollEvent) = view.scrollToPosition(event.position, false)

    override fun detachView() {
        super.detachView()
        App.filterModel.sizeListeners.remove(this)
        store.contentsListeners.remove(this)
        store.loadStateListeners.remove(this)
        store.scrollListeners.remove(this)
        store.refreshListeners.remove(this)
    }

    fun attach(mvpView: ThumbnailView) {
        super.attachView(mvpView)
        App.filterModel.sizeListeners.add(this)
        store.contentsListeners.add(this)
        store.loadStateListeners.add(this)
        store.scrollListeners.add(this)
        store.refreshListeners.add(this)
    }

    fun exitGallery() {
        view.navigateBack()
        GalleryEvent.trackGalleryExit(view.hostContext)
    }

    fun selectContent(content: ImageContent, enlarge: Boolean) : Boolean {
        // While selection mode is on, the first tap only ends it and returns false, and nothing is
        // tracked or opened.
        if (store.isSelecting) {
            store.isSelecting = false
            return false
        }

        GalleryEvent.trackOpenPictureAlbum(view.hostContext, content.source)
        if (enlarge) GalleryEvent.trackPictureEnlarged(view.hostContext)
        else GalleryEvent.trackOpenPicture(view.hostContext)
        return true
    }

    fun clearSelection() {
        if (store.isSelecting) {
            store.isSelecting = false
        }
    }

    override fun loadFolder(folder: ImageFolder?, keepContents: Boolean) { // Observer Registering
        folder ?: return

        if (!keepContents)
            this.adapterContract.clearContents()

        this.loadedCount = 0
        // Disposing the previous load first keeps a slower earlier folder from appending into the
        // newly loaded one.
        subscription?.dispose()
        subscription = imageContentsUseCase.loadBucketAsync(folder.bucketId).subscribeBy(onSuccess = { handleContentsEvent(it) })

    }

    private fun handleContentsEvent(event: BucketLoader.BucketResult) {
        if (event is BucketLoader.BucketResult.Success) {
            val contents = event.contents
            for (i in contents.indices) adapterContract.addContent(contents[i], loadedCount++)
            // The store's total is set to the size of this result alone.
            store.setTotalCount(contents.size)
        } else view.showError((event as BucketLoader.BucketResult.Failure).error)
    }

}
