/*
 * Pager fragment that shows the photos of one folder bucket. The host passes the start position
 * and bucket ID in the arguments. The presenter comes from an injected factory, and its folder is
 * set before the pager is started.
 */
package app.photo.center

import android.os.Bundle
import android.view.View
import app.photo.PhotoPagerFragment
import app.photo.PhotoPagerPresenter
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity
import component.inject
import platform.parametersOf

class CenterMenuFragment : PhotoPagerFragment<CenterMenuView>(), CenterMenuView {

    companion object {
        /**
         * Both values go into the arguments bundle so setUpContent can read them back under the
         * same keys.
         */
        fun newInstance(position: Int, bucketId: String): CenterMenuFragment {
            val fragment = CenterMenuFragment()
            val data = Bundle()
            data.putInt("POSITION", position)
            data.putString("FOLDER_BUCKET_ID", bucketId)
            fragment.arguments = data
            return fragment
        }
    }

    // Resolved lazily, with the host activity passed as injection parameter
    private val presenterFactory: CenterMenuPresenterFactory by inject { parametersOf(requireActivity()) }

    override fun setUpContent() {
        // With no arguments the pager is never set up.
        val arguments = arguments ?: return
        (presenter as CenterMenuPresenter).setFolderBucketId(arguments.getString("FOLDER_BUCKET_ID"))
        presenter.initPager(adapter, arguments.getInt("POSITION"))
    }

    /**
     * The factory is resolved on first access here, using requireActivity, so this needs the
     * fragment to be attached.
     */
    override fun createPresenter(): PhotoPagerPresenter = presenterFactory.createPresenter()

    /**
     * True when the path resolves to a media URI (see CenterMenuPresenter.isFileValid).
     */
    fun isFileAvailable(filePath: String): Boolean {
        val presenter = presenter as CenterMenuPresenter
        return presenter.isFileValid(filePath)
    }

    fun getMenuView(): View {
        val presenter = presenter as CenterMenuPresenter
        return presenter.thumbnailView
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Forwards the position to the host PhotoMainActivity.
     */
    override fun openPhotoAt(position: Int) {
        (activity as PhotoMainActivity).onPositionReady(position)
    }
}
