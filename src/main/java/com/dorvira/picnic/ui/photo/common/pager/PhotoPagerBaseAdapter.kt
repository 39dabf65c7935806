/*
 * Collects every add and remove of one pager update in a single FragmentTransaction and commits it
 * in finishUpdate. Fragments stay in a map by item id, so a page whose id is already mapped gets
 * its existing fragment back.
 */
package com.dorvira.picnic.ui.photo.common.pager

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

/**
 * A fragment pager adapter that keeps each page's fragment under its item id, so a page whose
 * content moves to another position keeps its fragment.
 */
abstract class PhotoPagerBaseAdapter(private val fm: FragmentManager) : PagerAdapter() {

    private val fragments = HashMap<Long, Fragment>()
    private var transaction: FragmentTransaction? = null

    abstract fun getItem(position: Int): Fragment

    /**
     * Defaulting to the position ties each fragment to its position unless a subclass overrides
     * this.
     */
    open fun getItemId(position: Int): Long = position.toLong()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemId = getItemId(position)
        fragments[itemId]?.let { return it }
        val fragment = getItem(position)
        pendingTransaction().add(container.id, fragment)
        fragments[itemId] = fragment
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        // Removed by value, since the id for this position may no longer be the fragment's key.
        fragments.values.remove(any)
        pendingTransaction().remove(any as Fragment)
    }

    override fun finishUpdate(container: ViewGroup) {
        transaction?.commitNowAllowingStateLoss()
        transaction = null
    }

    override fun isViewFromObject(view: View, any: Any): Boolean = (any as Fragment).view === view

    private fun pendingTransaction() = transaction ?: fm.beginTransaction().also { transaction = it }
}
