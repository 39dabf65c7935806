/*
 * Abstract presenter behind a photo pager: it loads ImageContent items, binds them to a Pager, and
 * reacts to events from the shared FilterModel and from MediaManager. attachView registers it with
 * nine FilterModel listener lists and with MediaManager, and detachView removes it from all of
 * them and cancels pending work. initPager must run before page events arrive, because contents,
 * adapterContract and saveProcess are lateinit. currentPosition tracks the shown page, while
 * selectionStates and selectedPositions hold selection results from the pager. Opening edit mode
 * resets zoom, creates a filter view and runs sky classification, and closing it clears the view
 * and the pending work.
 */
package app.photo

import android.util.SparseBooleanArray
import app.analytics.EditEvent
import app.analytics.GalleryShortcut
import app.base.RxPresenter
import app.bitmap.ImageSaver
import app.camera.settings.FilterListState
import app.camera.settings.UiState
import app.domain.ImageClassifier
import app.gallery.ImageContent
import app.media.errorEntity
import listener.MediaListener
import app.ui.ErrorException
import app.ui.FileEventBridge
import app.ui.FilterModel
import app.ui.ImageNotSupportedException
import app.ui.OreoFailureException
import app.ui.animation.PageDirection
import app.util.ImageFileUtils
import com.dorvira.camera_common.media.service.MediaManager
import com.dorvira.picnic.App
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.provider.PicnicFileProvider
import com.dorvira.picnic.ui.photo.common.pager.Pager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit

abstract class PhotoPagerPresenter(
    private val getSkyPathInference: ImageClassifier
) : RxPresenter<app.base.FeedbackView>(),
    MediaListener,
    FilterModel.SizeListener,
    FilterModel.RefreshListener,
    FilterModel.OnModeChangedListener,
    FilterModel.ClearListener,
    FilterModel.FilterListener,
    FilterModel.DirectionListener,
    FilterModel.FileSaveListener,
    FilterModel.FileOpenListener,
    FilterModel.FileTagListener {

    /**
     * Replaced on each non-animated media refresh; it is read through currentContent, which falls
     * back to errorEntity when currentPosition is out of range.
     */
    protected lateinit var contents: List<ImageContent>

    protected lateinit var adapterContract: Pager

    private lateinit var saveProcess: FileEventBridge

    /**
     * Zero-based index of the shown page, written only by initPager and onSizeChanged.
     */
    var currentPosition: Int = 0
        private set

    /**
     * Selection results from the pager's last checked-state report, keyed by position;
     * onInvalidList rebuilds it completely each time.
     */
    private val selectionStates: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * Positions shown before their selection state was known; onInvalidList settles the current
     * one and drops the rest.
     */
    private var selectedPositions: MutableList<Int> = mutableListOf()

    /**
     * Holds the sky-classification subscriptions; detachView and releaseResources clear it, while
     * onMediaChanged registers through addDisposable instead.
     */
    private val disposables = CompositeDisposable()

    protected val editManager: FilterModel = App.filterModel

    protected abstract fun loadContents(): List<ImageContent>

    protected abstract fun onContentsEmpty()

    protected abstract fun onSelectionChanged(position: Int, selected: Boolean)

    /**
     * Run before each media refresh; onMediaChanged drops its errors.
     */
    protected abstract fun createSaveObservable(): Completable

    protected open fun onAdapterReady() {
        // default empty
    }

    override fun onRegistered() {}

    override fun onFilterChanged(
        position: Int,
        filter: Filter,
        contentType: FilterModel.FilterListener.ContentType
    ) {
        (view as PhotoPagerView).refreshFilter()
    }

    override fun onDirectionChanged(
        position: Int,
        filter: Filter,
        direction: PageDirection
    ) {
        val pagerView = view as PhotoPagerView
        pagerView.applyFilter(filter)
        pagerView.animateFilterName(direction)
        pagerView.showFilterInfo(filter)
    }

    override fun onSizeChanged(
        position: Int,
        count: Int
    ) {
        // A swipe is logged only when the page really changes, so re-reporting the same page is
        // not counted.
        if (currentPosition != position) GalleryShortcut.launchSwipeSelect(view.hostContext)
        currentPosition = position
        (view as PhotoPagerView).setCurrentPage(position)

        // With no known state, the position is remembered so onInvalidList can report it later; a
        // known state is reported to the model at once.
        val selected: Boolean? = selectionStates[currentPosition]
        if (selected == null)
            selectedPositions.add(currentPosition)
        else
            editManager.notifySelectionChanged(selected)

        // An ERROR entry, which is also what an out-of-range position yields, never updates the
        // model's path.
        val content = currentContent
        if (content.source != ImageContent.ImageSource.ERROR)
            editManager.notifyPathChanged(content.path, content.key)
    }

    /**
     * Saves a copy of the current image into a new file, with saveProcess receiving the save
     * events; for an ERROR entry it shows an error and tears down the filter view and the pending
     * work instead.
     */
    override fun onRefresh() {
        val content = currentContent
        if (content.source == ImageContent.ImageSource.ERROR) {
            view.showError(ErrorException("current content is invalid"))
            releaseResources()
            return
        }

        val dst = ImageFileUtils.createImageFile()
        ImageSaver.getInstance().savePhoto(content.path, dst, saveProcess)
    }

    override fun onMediaChanged(animation: Boolean) {
        // The order matters: a failure of the save step is dropped so the page refresh still runs,
        // and only a failure inside refreshPage falls back to onContentsEmpty.
        val disposable = createSaveObservable()
            .onErrorResumeNext { Completable.complete() }
            .andThen(Completable.fromAction { refreshPage(animation) })
            .onErrorResumeNext { Completable.fromAction { onContentsEmpty() } }
            .subscribe()
        addDisposable(disposable)
    }

    override fun onFileSaved(filePath: String) {
        editManager.visible = true
    }

    override fun onFileTagged(
        filePath: String,
        message: String?
    ) {
        // Shows the tag message as an error, then turns off both ready and visible on the model.
        view.showError(ErrorException(message))

        editManager.apply {
            ready = false
            visible = false
        }
    }

    override fun onClear() {
        val type = FilterManager.getInstance().currentFilter.second.type

        // The share path is the current image while selecting or when the current filter's type is
        // original, otherwise the model's query if it is not empty; with no candidate the view is
        // told there is nothing to share.
        val candidate: String = when {
            editManager.uiState == UiState.SELECT -> currentContent.path
            type != null && type.isOriginal -> currentContent.path
            editManager.query.isNotEmpty() -> editManager.query
            else -> {
                (view as PhotoPagerView).onNothingToShare()
                return
            }
        }

        val content = MediaManager.getInstance().getContent(candidate)
        try {
            // A null share URI becomes a NullPointerException so it lands in the not-supported
            // branch; any other exception is reported as OreoFailureException.
            val uri = PicnicFileProvider.getShareUri(content) ?: throw NullPointerException()
            (view as PhotoPagerView).shareImage(uri)
        } catch (e: NullPointerException) {
            view.showError(ImageNotSupportedException("Not Supported Image"))
        } catch (e: Exception) {
            view.showError(OreoFailureException("Probably cause from oreo"))
        }
    }

    override fun onModeChanged(result: FilterListState) {
        if (result.isOpen())
            synchronized(this) {
                // The filter view and sky detection start when the zoom-reset animation starts,
                // not when it ends.
                adapterContract.animateZoomReset(currentPosition, object : Pager.AnimationListener {
                    override fun onAnimationStart() {
                        showCurrentPath()
                        detectSky()
                    }

                    override fun onAnimationEnd() {}
                })
            }
        else
            releaseResources()
    }

    override fun detachView() {
        super.detachView()
        // Must mirror attachView list by list, or the model keeps calling a detached presenter.
        editManager.apply {
            sizeListeners -= this@PhotoPagerPresenter
            refreshListeners -= this@PhotoPagerPresenter
            stateListeners -= this@PhotoPagerPresenter
            clearListeners -= this@PhotoPagerPresenter
            filterListeners -= this@PhotoPagerPresenter
            directionListeners -= this@PhotoPagerPresenter
            fileSaveListeners -= this@PhotoPagerPresenter
            fileOpenListeners -= this@PhotoPagerPresenter
            fileTagListeners -= this@PhotoPagerPresenter
        }

        MediaManager.getInstance().removeListener(this@PhotoPagerPresenter)
        disposables.clear()
    }

    open fun attachView(mvpView: PhotoPagerView) {
        super.attachView(mvpView)
        editManager.apply {
            sizeListeners += this@PhotoPagerPresenter
            refreshListeners += this@PhotoPagerPresenter
            stateListeners += this@PhotoPagerPresenter
            clearListeners += this@PhotoPagerPresenter
            filterListeners += this@PhotoPagerPresenter
            // Inserted at index 0 rather than appended, so this presenter heads
            // directionListeners.
            directionListeners.add(0, this@PhotoPagerPresenter)
            fileSaveListeners += this@PhotoPagerPresenter
            fileOpenListeners += this@PhotoPagerPresenter
            fileTagListeners += this@PhotoPagerPresenter
        }

        MediaManager.getInstance().addListener(this@PhotoPagerPresenter)
    }

    fun initPager(
        adapterContract: Pager,
        initialPosition: Int
    ) {
        // Read before contents load, but applied to the view only when contents are not empty.
        val initialFilterSet = FilterManager.getInstance().currentFilter.second
        contents = loadContents()
        saveProcess = FileEventBridge.create()

        // Stored without a range check; currentContent turns a position past the end into
        // errorEntity.
        currentPosition = initialPosition

        this.adapterContract = adapterContract
        this.adapterContract.setOnPageChangeListener(object : Pager.OnPageSelectedListener {
            override fun onPageSelected(position: Int, selected: Boolean) {
                this@PhotoPagerPresenter.onSelectionChanged(position, selected)
            }
        })
        this.adapterContract.setOnSelectionChangeListener(object : Pager.SelectionListener {
            override fun onCheckedStatesChanged(invalidList: SparseBooleanArray) {
                this@PhotoPagerPresenter.onInvalidList(invalidList)
            }
        })

        // Empty contents skip setItems and the filter setup, and onAdapterReady runs in both
        // cases.
        if (contents.isEmpty()) onContentsEmpty() else {
            adapterContract.setItems(contents)

            val pagerView = view as PhotoPagerView
            pagerView.applyFilter(initialFilterSet)
            pagerView.setCurrentPage(initialPosition)
        }

        onAdapterReady()
    }

    protected fun isCurrentPath(
        workingPath: String
    ): Boolean = contents.size > currentPosition && currentContent.path == workingPath

    fun detectSky() {
        val content = currentContent
        // zip waits for both the 500 ms timer and the classifier, so the result arrives no sooner
        // than 500 ms after the call, on the main thread.
        val single = Single.zip(
            Single.timer(500L, TimeUnit.MILLISECONDS),
            getSkyPathInference.execute(ImageClassifier.Request(content)),
            BiFunction<Long, ImageClassifier.Result, ImageClassifier.Result> { _, result -> result }
        ).observeOn(AndroidSchedulers.mainThread())

        // Added to disposables, so detachView and releaseResources cancel a pending
        // classification. The view is read as nullable because it may be gone by then.
        single.subscribeBy(
            onSuccess = { result ->
                if (result is ImageClassifier.Result.Success) {
                    // Only a successful Positive label enables the filter; a non-success result
                    // disables it in the view but leaves filterEnabled unchanged.
                    val isPositive = result.label == ImageClassifier.Label.Positive
                    editManager.filterEnabled = isPositive
                    (view as PhotoPagerView?)?.setSkyFilterEnabled(isPositive)
                    view?.let { EditEvent.trackAi(it.hostContext, isPositive) }
                } else {
                    (view as PhotoPagerView?)?.setSkyFilterEnabled(false)
                }
            }
        ).addTo(disposables)
    }

    /** Gives a filter view created after the last filter change the current filter. */
    fun applyPendingFilter() {
        (view as PhotoPagerView).applyFilter(FilterManager.getInstance().currentFilter.second)
    }

    fun closeEdit() {
        editManager.mode = FilterListState.CLOSE
    }

    /**
     * Recreates the filter view only while the edit list is open.
     */
    fun showCurrentPathIfOpen() {
        if (editManager.mode.isOpen())
            showCurrentPath()
    }

    /**
     * For example, with 3 contents, index 0 resets only page 1, and index 2 resets only page 1.
     */
    fun resetAdjacentZoom(currentIndex: Int) {
        val prev = currentIndex - 1
        val next = currentIndex + 1

        // Only in-range neighbours are reset: at index 0 only the next page, at the last
        // index only the previous one.
        if (prev > -1) adapterContract.resetZoom(prev)
        if (next < contents.size) adapterContract.resetZoom(next)
    }

    fun updatePageCount(itemIndex: Int, size: Int) {
        editManager.notifySizeChanged(itemIndex, size)
    }

    /**
     * Example: with selectedPositions [1, 3], currentPosition 3 and a report of {3: true},
     * position 1 is dropped at once, and 3 is reported as selected and dropped, so the list ends
     * empty. If 3 had no entry, it would stay for a later report.
     */
    private fun onInvalidList(array: SparseBooleanArray) {
        selectionStates.clear()

        for (index in 0 until array.size()) {
            val key = array.keyAt(index)
            selectionStates[key] = array[key]
        }

        val toRemove = selectedPositions.filter { it != currentPosition }.toMutableList()

        selectedPositions.filter { it == currentPosition }.forEach { position: Int ->
            val selected = selectionStates[position] ?: return@forEach

            toRemove += position
            editManager.notifySelectionChanged(selected)
        }

        selectedPositions.removeAll(toRemove)
    }

    private fun refreshPage(
        animation: Boolean
    ) {
        // An animated refresh only re-reports the count and keeps the loaded contents.
        if (animation) {
            updatePageCount(currentPosition, contents.size)
            return
        }

        contents = loadContents()

        if (contents.isEmpty()) {
            onContentsEmpty()
        } else {
            adapterContract.setItems(contents)
            updatePageCount(currentPosition, contents.size)
        }

        // If the filter view is working on an image that is no longer the current page, the view
        // is cleared and onContentsEmpty runs.
        val workingPath = (view as PhotoPagerView).getWorkingImagePath()
        if (workingPath != null && !isCurrentPath(workingPath)) {
            (view as PhotoPagerView).clearFilterView()
            // An empty list has already run onContentsEmpty above.
            if (contents.isNotEmpty()) onContentsEmpty()
        }
    }

    private fun releaseResources() {
        (view as PhotoPagerView).clearFilterView()
        // Cancels any pending sky classification along with the filter view.
        disposables.clear()
    }

    private fun showCurrentPath() {
        (view as PhotoPagerView).createFilterView(currentContent.path)
    }

    /**
     * Returns errorEntity for a position past the end, but expects currentPosition to be
     * non-negative, because contents[-1] would throw.
     */
    protected val currentContent: ImageContent
        get() = if (contents.size > currentPosition) contents[currentPosition] else errorEntity()
}
