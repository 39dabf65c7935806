/*
 * Returns the bottom bar fragment, whose presenter is a plain EditorPresenter with no overrides.
 */
package app.photo.bottom

import app.photo.EditorPresenter
import app.photo.EditorView
import app.photo.PhotoBaseBottomFragment

/** The bottom bar of the photo screens: filter toggle, save and share. */
object PhotoBottomFragmentFactory {
    fun newInstance(): PhotoBaseBottomFragment<*> = PhotoBottomFragment()
}

class PhotoBottomFragment : PhotoBaseBottomFragment<EditorView>() {
    /**
     * Each call makes a new instance of an anonymous subclass.
     */
    override fun createPresenter(): EditorPresenter = object : EditorPresenter() {}
}
