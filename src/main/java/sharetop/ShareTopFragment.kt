/*
 * Top-bar fragment for a shared-in image. Its presenter is an empty PhotoBasePresenter subclass
 * and its view setup does nothing, so the base class's behaviour stands unchanged.
 */
package sharetop

import app.photo.PhotoBasePresenter
import app.photo.PhotoBaseTopFragment
import app.photo.PhotoBaseView

/** The top bar of the shared-in image: the close button; one image needs no counter. */
class ShareTopFragment : PhotoBaseTopFragment<PhotoBaseView>() {
    override fun createPresenter(): PhotoBasePresenter = object : PhotoBasePresenter() {}

    override fun initViews() {
    }

    companion object {
        fun newInstance() = ShareTopFragment()
    }
}
