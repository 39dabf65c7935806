/*
 * Hosts the gallery's folder browser: a top folder list, a horizontal folder pager, and a
 * three-column thumbnail grid inside a collapsing footer. FolderPresenter drives the folder
 * widgets and ThumbnailPresenter drives the grid. Both are created and attached in onCreate and
 * detached in onDestroy, while the views and adapters live only from onViewCreated to
 * onDestroyView. Tapping a thumbnail asks ThumbnailPresenter whether to open it, then launches the
 * photo screen with a shared-element transition. The views that received transition names are
 * remembered so onActivityResult can strip those names when the photo screen returns.
 */
package app.gallery

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.binding.RecyclerLayoutBinding
import app.gallery.adapter.FolderCenterAdapter
import app.gallery.adapter.FolderTopAdapter
import app.gallery.decoration.GridSpacingItemDecoration
import app.gallery.transformer.ScaleTransformer
import app.navigation.intents.Destination
import app.navigation.intents.IntentLauncher
import app.navigation.intents.PhotoActivityExtra
import app.util.DisplayUtils
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.gallery.GalleryActivity
import com.dorvira.picnic.ui.gallery.thumbnail.custom.CustomCoordinateLayout
import com.dorvira.picnic.ui.gallery.thumbnail.deco.WrapGridLayoutManager
import gallery.folder.FolderEvents
import gallery.folder.FolderPresenter
import gallery.folder.FolderPresenterFactory
import gallery.folder.FolderView
import java.util.Locale
import component.inject
import com.bumptech.glide.Glide

class FolderFragment : BaseFragment(), ThumbnailView, FolderView, ThumbnailAdapter.Listener, FolderEvents.Listener, CustomCoordinateLayout.CollapsingListener {

    /**
     * True from the first ACTION_MOVE of a touch gesture until ACTION_UP, so selection is cleared
     * once per drag rather than on every move event.
     */
    private var dragging: Boolean = false
    /**
     * Blocks a second photo launch while one is starting. Cleared in onResume and 300 ms after
     * hideThumbnailPanel.
     */
    private var transitioning: Boolean = false

    private lateinit var thumbnailAdapter: ThumbnailAdapter
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var folderCenterAdapter: FolderCenterAdapter
    private lateinit var folderTopAdapter: FolderTopAdapter
    private var _binding: RecyclerLayoutBinding? = null
    /**
     * Views handed to a scene transition; their transition names are removed and the set emptied
     * in clearSharedElementViews.
     */
    private val sharedElementViews = mutableSetOf<View>()

    private val thumbnailPresenterFactory: ThumbnailPresenterFactory by inject()

    private val folderPresenterFactory: FolderPresenterFactory by inject()

    private lateinit var folderPresenter: FolderPresenter

    private lateinit var thumbnailPresenter: ThumbnailPresenter


    private fun clearSharedElementViews(){
        for (view in sharedElementViews)
            ViewCompat.setTransitionName(view, null)

        sharedElementViews.clear()
    }


    /**
     * Throws once onDestroyView has nulled the backing field, so no view code may run after that
     * point.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        folderPresenter = folderPresenterFactory.createPresenter().also { it.attach(this) }
        thumbnailPresenter = thumbnailPresenterFactory.createPresenter().also { it.attach(this) }

        // Turning off the shared-element overlay keeps animating views drawn inside their own
        // hierarchy instead of on top of the window. The exit callback maps each transition name
        // back to the thumbnail the adapter currently holds for it, and skips any name without a
        // view. The callback dereferences thumbnailAdapter, which is only assigned in
        // onViewCreated.
        requireActivity().let {
            it.window?.setSharedElementsUseOverlay(false)
            it.setExitSharedElementCallback(object : SharedElementCallback() {
                override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
                    names?.forEach { name ->
                        val element: View? = thumbnailAdapter.getSharedView(name)
                        if(element != null && sharedElements != null){
                            sharedElements[name] = element
                        }
                    }
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // container!! throws if the fragment is inflated without a parent, and the binding is
        // created before the base class builds its view.
        _binding = RecyclerLayoutBinding.inflate(inflater, container!!, false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        folderPresenter.detachView()
        thumbnailPresenter.detachView()
    }

    override fun onDestroyView() {
        // Runs before _binding is cleared, because the binding accessor would throw afterwards.
        binding.footerBar.root.removeCollapsingListener(this)
        super.onDestroyView()
        _binding = null
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        // Snaps the top folder list out of sight without animation on each global layout pass.
        folderPresenter.hideFolderList()
    }

    override fun onPause() {
        super.onPause()
        folderPresenter.onAttached()
    }

    override fun onResume() {
        super.onResume()
        transitioning = false
        folderPresenter.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        folderCenterAdapter = FolderCenterAdapter(Glide.with(requireActivity()), this)
        // The folder pager uses 100 ms item transitions, snaps on flings above the 5000 threshold,
        // and scales items through ScaleTransformer with 4 dp and 16 dp offsets converted to
        // pixels.
        binding.footerBar.folderPager.folderHorizontalRecyclerView.run {
            adapter = folderCenterAdapter
            setItemTransitionTimeMillis(100)
            setSlideOnFling(true)
            setSlideOnFlingThreshold(5000)
            setItemTransformer(ScaleTransformer(0.9f, 1.0f, DisplayUtils.dpToPx(context, 4), DisplayUtils.dpToPx(context, 16)))
        }
        binding.footerBar.folderPager.pagerIndicator.attachTo(binding.footerBar.folderPager.folderHorizontalRecyclerView)

        folderTopAdapter = FolderTopAdapter(Glide.with(requireActivity()), this)
        binding.list.run{
            adapter = folderTopAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        // Registers both folder adapters with the presenter so the pager and the top list receive
        // the same folder events.
        folderPresenter.listeners.addAll(listOf(folderCenterAdapter, folderTopAdapter))

        thumbnailAdapter = ThumbnailAdapter(Glide.with(requireActivity()), requireContext(), this)
        layoutManager = WrapGridLayoutManager(requireContext(), 3)
        val decorationSize = binding.footerBar.recyclerView.resources.getDimensionPixelSize(R.dimen.size_2)
        binding.footerBar.recyclerView.apply {
            adapter = thumbnailAdapter
            layoutManager = this@FolderFragment.layoutManager
            // The touch handler always returns false, so the RecyclerView still scrolls and
            // delivers item clicks.
            setOnTouchListener(::handleThumbnailTouch)
            addItemDecoration(GridSpacingItemDecoration(3, decorationSize, true))
        }

        // Grid content and load state reach the adapter through this contract, and that only works
        // once it is set here.
        thumbnailPresenter.adapterContract = thumbnailAdapter

        binding.footerBar.fastScroller.setRecycler(binding.footerBar.recyclerView)
        binding.footerBar.root.addCollapsingListener(this)

        // Both the footer and the thumbnail button are wired through method references. Footer
        // clicks later get rebound by setFolderButtonEnabled.
        binding.footer.setOnClickListener(::handleFolderClick)//폴더 clicking
        binding.thumbnail.setOnClickListener(::handleThumbnailClick)//이미지 clicking
    }


    private fun handleThumbnailTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {//Drag 여부에 따라Selection 제어
                if (dragging)
                    return false
                dragging = true
                thumbnailPresenter.clearSelection()
            }
            MotionEvent.ACTION_UP -> {
                dragging = false
            }
        }
        return false
    }

    private fun handleFolderClick(view: View) = onFolderAction()

    private fun handleThumbnailClick(view: View) = triggerThumbnailAction()

    /**
     * When disabled, the listener is removed and the footer is made unclickable, so taps do
     * nothing until folder mode turns back on.
     */
    private fun setFolderButtonEnabled(enabled: Boolean) {
        if(enabled)
            binding.footer.setOnClickListener { onFolderButtonClicked(it) }
        else{
            binding.footer.setOnClickListener(null)
            binding.footer.isClickable = false
        }
    }

    private fun onFolderButtonClicked(view: View) = onFolderAction()

    private fun onFolderAction() = folderPresenter.toggleSelection()

    override fun getRootView(): View = binding.root

    override fun setFoldersVisible(visible: Boolean) = setTopPanelVisible(visible, true)

    /**
     * Only binding.list moves. When hidden, it shifts up by its own height plus the panel's, e.g.
     * a list of 600 px and a panel of 100 px gives translationY -700. The animation takes 200 ms
     * when animated and 0 ms otherwise.
     */
    private fun setTopPanelVisible(visible: Boolean, animate: Boolean) {
        val height = binding.panel.height
        val translation = if (visible) 0 else -(binding.list.height + height)
        val translate = translation.toFloat()
        val duration = (if (animate) 200 else 0).toLong()
        binding.list.animate().translationY(translate).setInterpolator(AccelerateInterpolator()).setDuration(duration)
    }

    override fun hideFolderList() = setTopPanelVisible(false, false)

    /**
     * Hides the panel and also sets transitioning for 300 ms, so photo launches are blocked during
     * that window.
     */
    override fun hideThumbnailPanel() {
        if(!isFragmentActive()) return
        transitioning = true
        App.mainHandler.postDelayed({
            transitioning = false
        }, 300)
        binding.footerBar.thumbnailPanel.visibility = View.INVISIBLE
    }


    private fun triggerThumbnailAction() = thumbnailPresenter.exitGallery()

    override fun selectFolder(bucketId: String, scroll: Boolean) {
        // A negative position means the bucket is not in the pager, and the request is ignored.
        val position = folderCenterAdapter.positionOf(bucketId)
        if (position < 0) return
        if (scroll) binding.footerBar.folderPager.folderHorizontalRecyclerView.smoothScrollToPosition(position)
        else binding.footerBar.folderPager.folderHorizontalRecyclerView.scrollToPosition(position)
    }

    fun reloadFolders() = folderPresenter.loadFolders()


    override fun showFolderTitle(bucketName: String, count: Int) {
        if(!isFragmentActive()) return

        binding.description.text = bucketName
        // Formats the count as a bracketed suffix, e.g. 12 becomes " (12)".
        binding.label.text = String.format(Locale.KOREA, " (%d)", count)
    }

    override fun showLoading() {
        if(!isFragmentActive()) return
        binding.footerBar.progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        if(!isFragmentActive()) return
        binding.footerBar.progress.visibility = View.INVISIBLE
    }

    override fun ensureAttached() {
        isFragmentActive()
    }

    override fun turnFolderArrow(expanded: Boolean) {
        // Rotates the arrow to 180 degrees when expanded and back to 0 when collapsed, over 300
        // ms.
        binding.iconImage.animate().rotation(if(expanded) 180.0f else 0.0f).setDuration(300)
    }

    override fun navigateBack() = requireActivity().onBackPressed()

    override fun scrollToPosition(position: Int, smooth: Boolean) {
        if(!isFragmentActive()) return

        layoutManager.findFirstVisibleItemPosition()
        layoutManager.findLastVisibleItemPosition()

        if(smooth) binding.footerBar.recyclerView.smoothScrollToPosition(position)
        else binding.footerBar.recyclerView.scrollToPosition(position)
    }

    override fun onCollapsing(progress: Float) {
        val context = requireContext()

        // Only a progress of exactly 0 gets the white divider, dark text, shadow, arrow and pager
        // indicator. Any other value, even 0.01, switches to the blue style with those extras
        // hidden.
        if(progress == 0.0f){
            binding.divider.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
            binding.shadow.visibility = View.VISIBLE
            binding.description.setTextColor(ContextCompat.getColor(context,android.R.color.black))
            binding.label.setTextColor(ContextCompat.getColor(context,R.color.gray_text))
            binding.iconImage.visibility = View.VISIBLE
            binding.thumbnail.setImageResource(R.drawable.flat_folder)
            binding.footerBar.folderPager.pagerIndicator.visibility = View.VISIBLE
        }else{
            binding.divider.setBackgroundColor(ContextCompat.getColor(context,R.color.blue))
            binding.shadow.visibility = View.INVISIBLE
            binding.description.setTextColor(ContextCompat.getColor(context,android.R.color.white))
            binding.label.setTextColor(ContextCompat.getColor(context,android.R.color.white))
            binding.iconImage.visibility = View.INVISIBLE
            binding.thumbnail.setImageResource(R.drawable.flat_folder_blue)
            binding.footerBar.folderPager.pagerIndicator.visibility = View.INVISIBLE
        }
    }

    override fun openThumbnail(content: ImageContent, sharedElementView: View, position: Int, preview: Boolean) {
        // selectContent runs before the transitioning check, so its selection reset and analytics
        // happen even when the launch is then blocked. A false result means the tap only ended
        // selection mode.
        val selected = thumbnailPresenter.selectContent(content, preview)
        if(transitioning || !selected)
            return
        // The cast throws if the host is not GalleryActivity. With no selected folder, the method
        // returns before transitioning is set.
        val folder = (activity as GalleryActivity).store.selectedFolder ?: return
        val bucketId = folder.bucketId
        transitioning = true
        val path = content.path

        // photoActivityClass!! throws when the activity has no photo class configured.
        val photoActivityClass = (activity as GalleryActivity).photoActivityClass!!
        val launchExtra = PhotoActivityExtra(position, bucketId, path, !preview, photoActivityClass)

        val sharedElementName = ViewCompat.getTransitionName(sharedElementView)

        // Without a transition name, the launch uses plain options. With one, the view is stored
        // so its name can be cleared after the photo screen returns.
        val launchOption = if (sharedElementName == null) {
            ActivityOptionsCompat.makeBasic()
        } else {
            sharedElementViews.add(sharedElementView)
            ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), sharedElementView, sharedElementName)
        }

        IntentLauncher.launch(this, Destination.PhotoMainDestination, launchExtra, launchOption)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == Destination.PhotoMainDestination.requestCode){
            // Strips the transition names set for the launch and forgets those views.
            clearSharedElementViews() //다른 Activity에서 옴

            // A missing intent or missing extra reads as false. The safe cast skips the event when
            // the host is not GalleryActivity.
            val shouldShowAdRemovalDialog = data?.getBooleanExtra("shouldShowAdRemovalDialog", false) ?: false
            if(shouldShowAdRemovalDialog){
                val activity : GalleryActivity? = requireActivity() as? GalleryActivity
                activity?.emitAdRemovalEvent()
            }
        }
    }


    /**
     * Keeps the presenter's active flag and the footer's clickability in step.
     */
    override fun onFolderModeChanged(active: Boolean) {
        folderPresenter.setActive(active)
        setFolderButtonEnabled(active)
    }

    /** The folder button works only while the folder pager is expanded. */
    override fun onExpandedChanged(isExpanded: Boolean) = onFolderModeChanged(isExpanded)

    /**
     * Only the bucket id is forwarded; the count is unused here.
     */
    override fun onFolderSelected(bucketId: String, count: Int) {
        folderPresenter.selectBucket(bucketId)
    }

    companion object Factory { fun create(): FolderFragment = FolderFragment() }
}
