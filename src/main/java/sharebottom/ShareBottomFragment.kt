/*
 * A bottom-bar fragment whose presenter is a bare anonymous EditorPresenter with no overrides.
 */
package sharebottom

import android.os.Bundle
import app.photo.EditorPresenter
import app.photo.EditorView
import app.photo.PhotoBaseBottomFragment

/** The bottom bar of the shared-in image. */
class ShareBottomFragment : PhotoBaseBottomFragment<EditorView>() {
    override fun createPresenter(): EditorPresenter = object : EditorPresenter() {}

    companion object {
        /** saved: the cache already holds a copy of the shared image. */
        fun newInstance(saved: Boolean) = ShareBottomFragment().apply {
            // The flag is stored under the key SAVED in the fragment's arguments, which survive
            // fragment recreation.
            arguments = Bundle().apply { putBoolean("SAVED", saved) }
        }
    }
}
