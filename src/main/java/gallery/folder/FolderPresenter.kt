/*
 * Loads the gallery's image folders, puts them in order and chooses the selected one, keeping the
 * folder views and a shared SelectionStore in step. attach registers the presenter as a listener
 * with the SelectionStore and MediaManager, and detachView removes each of those registrations.
 * Each load pushes the sorted Folder list to every FolderUpdateTarget in listeners. It also keeps
 * a copy, which selectBucket later searches by bucket. Selection changes go through the store: the
 * presenter writes selectedFolder or active there and reacts to the store's listener callbacks.
 */
package gallery.folder

import app.base.RxPresenter
import com.dorvira.camera_common.media.service.MediaManager
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.gallery.GalleryActivity
import app.domain.DeleteMediaUseCase
import app.domain.FolderListUseCase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.kotlin.subscribeBy
import app.gallery.ImageFolder
import reload.ReloadListener
import selection.ScrollPosition
import selection.SelectionStore
import app.util.ImageFileUtils

class FolderPresenter(
    private val getImageFolders: FolderListUseCase,
    private val getRemoveInvalidInference: DeleteMediaUseCase,
) : RxPresenter<FolderView>(),
    ReloadListener,
    SelectionStore.FolderSelectionListener,
    SelectionStore.SelectionStateListener {

    val listeners = mutableListOf<FolderUpdateTarget>()
    private var folders: List<Folder> = emptyList()

    /**
     * Resolved on first use from the view's context, so a view must already be attached and its
     * context must be a GalleryActivity. attach calls attachView before touching it.
     */
    private val selectionStore by lazy { (this.view.context as GalleryActivity).selectionStore }
    private var active = true

    fun attach(mvpView: FolderView) {
        super.attachView(mvpView)
        selectionStore.folderListeners.add(this)
        selectionStore.selectionListeners.add(this)
        MediaManager.getInstance().addListener(this)
    }

    override fun detachView() {
        super.detachView()
        selectionStore.folderListeners.remove(this)
        selectionStore.selectionListeners.remove(this)
        MediaManager.getInstance().removeListener(this)
    }

    /**
     * Does nothing when the flag is unchanged, so repeated calls do not re-run updateSelection.
     */
    fun setActive(active: Boolean) {
        if (this.active != active) {
            this.active = active
            updateSelection(active)
        }
    }

    /**
     * Becoming inactive switches selection mode off. Becoming active re-selects the stored folder
     * in the view without scrolling.
     */
    private fun updateSelection(folderSelected: Boolean) {
        if (!folderSelected) {
            if (selectionStore.active) {
                selectionStore.active = false
            }
        } else {
            showFolder(selectionStore.selectedFolder, false)
        }
    }

    fun loadFolders() {
        val currentFolder = selectionStore.selectedFolder
        // Errors from deleting media are turned into completion, so the folder query still runs
        // when the cleanup fails.
        val loadRequest =
            getRemoveInvalidInference.deleteMedia()
                .onErrorResumeNext { Completable.complete() }
                .andThen(getImageFolders.folders())

        addDisposable(loadRequest.subscribeBy { result ->
            when (result) {
                is FolderListUseCase.FolderResult.Success -> {
                    // Keeps the previous folder if it still exists and has content. Otherwise it
                    // falls back to the inference folder, then the all-photos folder, and with
                    // none of these the selection becomes null.
                    val selectFolder = result.folders.firstOrNull {
                        it.bucketId == currentFolder?.bucketId && it.contentCount > 0
                    } ?:
                            result.folders.firstOrNull { it.source == ImageFolder.FolderSource.INFERENCE }
                            ?: result.folders.firstOrNull { it.source == ImageFolder.FolderSource.TOTAL }
                    selectionStore.selectedFolder = selectFolder

                    // Sorting by name first, then by type with the original index as tie-break,
                    // keeps name order within each type.
                    val sortedFolders =
                        sortFolders(result.folders.sortedWith(NameComparator()))
                    val foldersList =
                        sortedFolders.map {
                            Folder(
                                it
                            )
                        }
                    listeners.forEach { it.updateFolders(foldersList) }
                    // A separate copy is kept for bucket lookups in selectBucket.
                    folders = foldersList.map { it.copy() }
                }
                else -> {}
            }
        })
    }

    override fun onReload(force: Boolean) {
        loadFolders()
    }

    fun toggleSelection() {
        selectionStore.active = !selectionStore.active
    }

    fun selectBucket(bucket: String) {
        selectionStore.active = false
        val currentFolder = selectionStore.selectedFolder
        // Choosing the already selected bucket scrolls to the top instead of reselecting it. A
        // bucket missing from the last loaded list is ignored.
        if (bucket == currentFolder?.bucketId) {
            selectionStore.scrollTo(ScrollPosition.TOP)
        } else {
            folders.find { it.name == bucket }?.let {
                selectionStore.selectedFolder = it.imageFolder
            }
        }
    }

    fun hideFolderList() {
        view.hideFolderList()
    }

    override fun updateView(listOpen: Boolean) {
        view.setFoldersVisible(listOpen)
        view.turnFolderArrow(listOpen)
    }

    override fun onNoFolders() {
        // ignore
    }

    override fun onFolderSelected(folder: ImageFolder?, listOpen: Boolean) {
        folder?.let {
            // TOTAL and INFERENCE folders take their titles from string resources, and all other
            // folders show their own folderName.
            val folderName = when (it.source) {
                ImageFolder.FolderSource.TOTAL -> view.resources.getString(R.string.gallery_show_all)
                ImageFolder.FolderSource.INFERENCE -> view.resources.getString(R.string.gallery_show_inference)
                else -> it.folderName
            }

            view.showFolderTitle(folderName, it.contentCount)
        }

        // While the list is open only the title changes. Once it is closed, the view jumps to the
        // folder with scrolling.
        if (!listOpen) {
            showFolder(folder, true)
        }
    }

    private fun showFolder(folder: ImageFolder?, scroll: Boolean) {
        if (folder == null) {
            return
        }
        view.selectFolder(folder.bucketId, scroll)
    }

    // Inference folder first, then all photos, then folders under the pictures directory, then the rest.
    private fun sortFolders(imageFolders: List<ImageFolder>): List<ImageFolder> {
        val rootPath = ImageFileUtils.getPicturesDir().path
        // Example: name-sorted A outside the pictures directory, B from inference and C under it
        // get types 4, 1 and 3, so they come out as B, C, A.
        return imageFolders.mapIndexed { index, folder ->
            val folderType = when {
                // Source is checked before path, so inference and all-photos folders rank first
                // even when they lie under the pictures directory.
                folder.source == ImageFolder.FolderSource.INFERENCE -> 1
                folder.source == ImageFolder.FolderSource.TOTAL -> 2
                folder.folderPath.startsWith(rootPath) -> 3
                else -> 4
            }

            Triple(index, folderType, folder)
        }.sortedWith(ChainedComparator(TypeComparator()))
            .map { it.third }
    }

    private class NameComparator : Comparator<ImageFolder> {
        override fun compare(o1: ImageFolder, o2: ImageFolder): Int {
            return compareValues(o1.folderName, o2.folderName)
        }
    }

    private class TypeComparator : Comparator<Triple<Int, Int, ImageFolder>> {
        override fun compare(o1: Triple<Int, Int, ImageFolder>, o2: Triple<Int, Int, ImageFolder>): Int {
            return compareValues(o1.second, o2.second)
        }
    }

    private class ChainedComparator constructor(private val comparator: Comparator<Triple<Int, Int, ImageFolder>>) :
        Comparator<Triple<Int, Int, ImageFolder>> {
        override fun compare(o1: Triple<Int, Int, ImageFolder>, o2: Triple<Int, Int, ImageFolder>): Int {
            val result = comparator.compare(o1, o2)
            // Equal types fall back to the position in the incoming list, so folders of the same
            // type keep their name order.
            return if (result != 0) {
                result
            } else compareValues(o1.first, o2.first)
        }
    }

    companion object {
        private val TAG = FolderPresenter::class.java.simpleName
    }
}
