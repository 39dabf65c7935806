/*
 * Remaps the first shared element to the center fragment's menu view and hides the top menu when
 * the transition starts.
 */
package app.transition

import android.app.Activity
import android.view.View
import androidx.core.app.SharedElementCallback
import app.base.BaseFragment
import app.photo.center.CenterMenuFragment

/**
 * Set when the photo screen goes back: maps the shared name to the page that is shown now, so that
 * the return transition lands on the photo the user paged to; the top menu is hidden while the
 * shared element moves.
 */
class TopMenuSharedElementCallback(
    activity: Activity,
    private val topMenu: View,
    private val topFragment: BaseFragment,
    private val centerFragment: CenterMenuFragment
) : SharedElementCallback() {

    override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
        // An inactive center fragment leaves the mapping as the framework built it; only the first
        // name is replaced.
        if (centerFragment.isFragmentActive().not()) return
        val name = names.firstOrNull() ?: return
        sharedElements[name] = centerFragment.getMenuView()
    }

    override fun onSharedElementStart(names: MutableList<String>?, elements: MutableList<View>?, snapshots: MutableList<View>?) {
        // Hidden only while the top fragment is active; nothing here shows it again.
        if (topFragment.isFragmentActive()) topMenu.visibility = View.INVISIBLE
    }
}
