/*
 * Builds the pager's top fragment, whose presenter listens to the shared edit manager for page
 * changes and passes each position and count to its view for display.
 */
package app.photo.top

import app.photo.PhotoBasePresenter
import app.photo.PhotoBaseTopFragment
import app.photo.PhotoBaseView
import app.ui.FilterModel

/** The top bar of the folder pager: close button and page counter. */
object PhotoTopFragmentFactory {
    fun newInstance(bucketId: String, position: Int): PhotoBaseTopFragment<*> = PhotoTopFragment()
}

class PhotoTopFragment : PhotoBaseTopFragment<PhotoBaseView>() {
    override fun createPresenter(): PhotoBasePresenter = PhotoTopPresenter()

    override fun initViews() {
    }
}

/** Shows "index / count" for every page the pager reports. */
class PhotoTopPresenter : PhotoBasePresenter(), FilterModel.SizeListener {

    override fun attachView(mvpView: PhotoBaseView) {
        super.attachView(mvpView)
        // Registered after super, so the view is attached before any size callback uses it.
        editManager.sizeListeners += this
    }

    override fun detachView() {
        super.detachView()
        // Unregistering stops the edit manager from calling a presenter whose view is gone.
        editManager.sizeListeners -= this
    }

    override fun onSizeChanged(position: Int, count: Int) {
        (view as PhotoBaseView).showPageIndex(position, count)
    }
}
