/*
 * Builds a new FolderPresenter on each call from the two use cases it was given.
 */
package gallery.folder

import app.domain.DeleteMediaUseCase
import app.domain.FolderListUseCase

class FolderPresenterFactory (
    private val getImageFolders: FolderListUseCase,
    private val getRemoveInvalidInference: DeleteMediaUseCase
) {

    fun createPresenter(): FolderPresenter {
        return FolderPresenter(
            getImageFolders, getRemoveInvalidInference
        )
    }
}
