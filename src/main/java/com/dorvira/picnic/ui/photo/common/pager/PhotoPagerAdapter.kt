/*
 * Pager adapter that creates a PhotoHolderFragment for each ImageContent and keeps the live ones
 * in activeFragments, so position-based calls such as zoom reset and page-view lookup can reach
 * them. Each fragment's load results arrive through listeners and are stored in selectedPages, a
 * map from position to load success; every change sends a clone of it to the SelectionListener.
 * After setItems, getItemPosition matches each fragment's content against the new list, then
 * either moves the fragment or drops it. Only the first fragment the adapter creates gets the
 * enter animation.
 */
package com.dorvira.picnic.ui.photo.common.pager

import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.gallery.ImageContent
import app.media.MediaEntityFactories

class PhotoPagerAdapter(
    fm: FragmentManager
) : PhotoPagerBaseAdapter(fm), Pager {

    /**
     * Filled in getItem and emptied in destroyItem; lookups scan it and take the first fragment
     * whose position matches.
     */
    private val activeFragments: MutableSet<PhotoHolderFragment>
    private var contents: MutableList<ImageContent>
    private val selectedPages: SparseBooleanArray

    private var pageSelectedListener: Pager.OnPageSelectedListener? = null
    private var selectionListener: Pager.SelectionListener? = null

    /**
     * Cleared after the first getItem, so later pages never defer their bitmap.
     */
    private var firstFragmentPending = true

    /**
     * Example: a fragment at position 2 whose content is now at index 0 gets position 0, its load
     * state is copied to key 0, and 0 is returned. Content no longer in the list yields -10101,
     * which becomes POSITION_NONE.
     */
    override fun getItemPosition(any: Any): Int {
        val fragment = any as? PhotoHolderFragment
        val itemPosition = fragment?.let {
            val fragmentContent = it.content
            val indexOfContent =
                fragmentContent?.let { f -> indexOfContent(f) } ?: -10101

            when {
                indexOfContent == -10101 -> POSITION_NONE
                indexOfContent == it.position -> POSITION_UNCHANGED
                else -> {
                    it.position = indexOfContent
                    updateCheckedState(indexOfContent, it.isLoadSucceeded)
                    indexOfContent
                }
            }
        }
        return itemPosition ?: POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        val content = getContent(position)
        // The listeners receive the fragment's current position field, so they stay correct after
        // getItemPosition moves the fragment.
        return PhotoHolderFragment.newInstance(content, position).apply {
            setLoadListener(object : PhotoHolderFragment.LoadStateListener {
                override fun onLoadStateChanged(position: Int, isSuccess: Boolean) {
                    updateCheckedState(position, isSuccess)
                }
            })
            setReadyListener(object : PhotoHolderFragment.ReadyStateListener {
                override fun onReadyStateChanged(position: Int, animated: Boolean) {
                    this@PhotoPagerAdapter.notifyPageListener(position, animated)
                }
            })
            setAnimateEnter(firstFragmentPending)
            firstFragmentPending = false
            activeFragments.add(this)
        }
    }

    override fun getItemId(position: Int): Long {
        val content = getContent(position)
        // Equal contents produce the same id, because it comes from hashCode.
        return content.hashCode().toLong()
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        super.destroyItem(container, position, any)
        // Drops the load state for that position, so getPageView stops returning a view for it.
        selectedPages.delete(position)
        activeFragments.remove(any)
    }

    override fun getPageView(position: Int): View? {
        for (fragment in activeFragments) {
            // SparseBooleanArray returns false for a missing key, so only pages whose last load
            // succeeded expose their view.
            if (fragment.position == position && selectedPages[fragment.position]) {
                return fragment.hostView
            }
        }
        return null
    }

    override fun animateZoomReset(position: Int, callback: Pager.AnimationListener) {
        // If no active fragment has this position, nothing runs and the callback is never invoked.
        findFragment(position)?.photoView?.playAnimation(
            PhotoAnimationCallback(callback)
        )
    }

    override fun resetZoom(position: Int) {
        findFragment(position)?.photoView?.run {
            resetScale()
        }
    }

    override fun setOnPageChangeListener(listener: Pager.OnPageSelectedListener) {
        pageSelectedListener = listener
    }

    override fun setOnSelectionChangeListener(listener: Pager.SelectionListener) {
        selectionListener = listener
    }

    @Suppress("UNCHECKED_CAST")
    override fun setItems(contents: MutableList<Any?>) {
        // The given list is kept as-is, not copied, and is assumed to contain only ImageContent.
        this.contents = contents as MutableList<ImageContent>
        notifyDataSetChanged()
    }

    override fun getCount() = contents.size

    class PhotoAnimationCallback(private val listener: Pager.AnimationListener) :
        PhotoImageView.AnimationListener {
        override fun onAnimationStart() {
            listener.onAnimationStart()
        }

        override fun onAnimationEnd() {
            listener.onAnimationEnd()
        }
    }

    private fun getContent(position: Int): ImageContent {
        return when {
            // A position past the end gets an error entity instead of throwing.
            contents.size > position -> contents[position]
            else -> MediaEntityFactories.createErrorEntity()
        }
    }
    private fun findFragment(position: Int): PhotoHolderFragment? {
        for (fragment in activeFragments) {
            if (fragment.position == position) {
                return fragment
            }
        }
        return null
    }
    /**
     * Matching uses equals; -10101 is returned when the content is absent.
     */
    private fun indexOfContent(content: ImageContent) = contents.indexOf(content).takeIf { it >= 0 } ?: -10101

    private fun notifyPageListener(position: Int, animated: Boolean) {
        pageSelectedListener?.onPageSelected(position, animated)
    }

    private fun updateCheckedState(position: Int, isSuccess: Boolean) {
        selectedPages.delete(position)
        selectedPages.append(position, isSuccess)

        // A clone is passed, so the listener's copy does not change with later updates.
        selectionListener?.onCheckedStatesChanged(selectedPages.clone())
    }

    init {
        contents = mutableListOf()
        selectedPages = SparseBooleanArray()
        activeFragments = HashSet()
    }
}
