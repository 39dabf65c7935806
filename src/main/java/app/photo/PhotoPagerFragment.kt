package app.photo

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.net.Uri

import androidx.viewpager.widget.ViewPager

import app.base.BaseFragment
import app.binding.PhotoPagerBinding
import app.navigation.intents.Destination
import app.navigation.intents.IntentLauncher
import app.navigation.intents.PhotoDialogType
import app.navigation.intents.ShareExtra
import app.photo.render.FilterGLView
import app.photo.render.PhotoImageView
import app.photo.render.PhotoStateListener
import app.photo.loader.ViewMode
import app.result.ResultChannel
import app.ui.ApiException
import app.ui.EmptyResultException
import app.ui.NetworkException
import app.ui.animation.PageDirection
import app.util.Logger2
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.model.filter.getLocalName
import com.dorvira.picnic.ui.photo.common.pager.PhotoPagerAdapter

import java.util.Locale

/**
 * Abstract base fragment that handles the photo pager UI and editing logic.
 *
 * This class manages the [ViewPager], coordinates filter rendering via [FilterGLView],
 * and handles pagination behavior during interactive editing sessions.
 *
 * @param T The type of [PhotoPagerView] attached to this fragment.
 */
abstract class PhotoPagerFragment<T : PhotoPagerView> : BaseFragment(), PhotoPagerView, ViewPager.OnPageChangeListener, PhotoStateListener {

	/** Binding to the fragment's root layout elements. */
	private var _binding: PhotoPagerBinding? = null
	/**
	 * The binding is valid only between onCreateView and onDestroyView. Outside that window this
	 * getter throws a NullPointerException.
	 */
	protected val binding get() = _binding!!

	/** Coordinator for the pager's logic. */
	protected lateinit var presenter: PhotoPagerPresenter

	/** Factory for instantiating page-specific detail fragments. */
	protected lateinit var adapter: PhotoPagerAdapter

	/** View responsible for rendering filter effects. */
	private var editView: FilterGLView? = null

	/** Channel for the result posted after the share destination is launched. */
	private val pendingResult = ResultChannel<Any, Unit>(1)

	/**
	 * Initializes and sets up content specific to the subclass.
	 */
	protected abstract fun setUpContent()

	/**
	 * Instantiates the presenter used to coordinate page events and model data.
	 *
	 * @return A new [PhotoPagerPresenter] instance.
	 */
	protected abstract fun createPresenter(): PhotoPagerPresenter

	/**
	 * Tells whether the pager may be swiped.
	 *
	 * @return `true` if sliding transitions are enabled, `false` otherwise.
	 */
	fun isPagingEnabled(): Boolean {
		// Swiping is refused while the filter container is being interacted with.
		return binding.glContainer.isInteracting.not()
	}

	/**
	 * Refreshes the filter preview while the fragment is active.
	 */
	override fun refreshFilter() {
		if (isFragmentActive().not()) return
		editView?.refreshView()
	}

	/**
	 * Passes a touch event to the filter container.
	 *
	 * @param event The [MotionEvent] to be handled.
	 * @return `true` if the event was consumed.
	 */
	fun dispatchTouch(event: MotionEvent): Boolean {
		return binding.glContainer.handleTouch(event)
	}

	/**
	 * Rotates the rotating view to the given degree.
	 */
	override fun onRotationApplied(degree: Float, duration: Int, animated: Boolean) {
		super.onRotationApplied(degree, duration, animated)
		binding.rotatingView.animate()
			.rotation(degree)
			.setDuration(duration.toLong())
			.start()
	}

	/**
	 * Plays the filter name animation for the given direction.
	 */
	override fun animateFilterName(direction: PageDirection) {
		if (isFragmentActive().not()) return
		binding.filterNameAnimContainer.run {
			startAnimation(direction.loadAnimation(requireContext(), binding.filterNameAnimContainer))
		}
	}

	/**
	 * Shows the sky indicator while the classifier finds sky in the current photo.
	 */
	override fun setSkyFilterEnabled(enabled: Boolean) {
		if (isFragmentActive().not()) return
		binding.skyIndicator.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
	}

	/**
	 * Shows the name and sky indicator of the given filter.
	 */
	override fun showFilterInfo(filter: Filter) {
		if (isFragmentActive().not()) return

		when(filter.type) {
			// Only sky filters show the indicator, and every other type hides it without
			// collapsing its space.
			Filter.Type.Sky -> binding.skyIndicator.visibility = View.VISIBLE
			Filter.Type.Tint -> binding.skyIndicator.visibility = View.INVISIBLE
			Filter.Type.Original -> binding.skyIndicator.visibility = View.INVISIBLE
		}
		binding.nicknameText.text = filter.nickname
		binding.localNameText.text = getLocalName(filter, Locale.getDefault())
	}

	/**
	 * Returns the path of the photo being edited.
	 *
	 * @return The file path, an empty string if the fragment is inactive, or null without a filter view.
	 */
	override fun getWorkingImagePath(): String? {
		return when {
			// An inactive fragment yields an empty string rather than null. Null means only that
			// no filter view has been created.
			isFragmentActive().not() -> ""
			editView != null -> editView!!.workingImagePath
			else -> null
		}
	}

	/**
	 * Returns the root view of the layout.
	 *
	 * @return The root [View].
	 */
	override fun getRootView(): View {
		return binding.root
	}

	/**
	 * Toggles system bar visibility through the parent [PhotoActivity].
	 *
	 * @param visible Whether the bars should be shown.
	 */
	override fun setActivityBarVisible(visible: Boolean) {
		if (isFragmentActive().not()) return
		(requireActivity() as PhotoActivity).setBarVisible(visible)
	}

	/**
	 * Applies the given filter to the filter view.
	 *
	 * @param filter The [Filter] to be rendered.
	 */
	override fun applyFilter(filter: Filter) {
		if (isFragmentActive().not()) return
		editView?.applyFilter(filter)
	}

	/**
	 * Shows the error message that fits the given error and logs it.
	 */
	override fun showErrorMessage(e: Throwable) {
		// Other exception types show no message but are still logged.
		when (e) {
			is ApiException -> showMessage(e.message)
			is NetworkException -> showMessage(getString(R.string.error_network))
			is EmptyResultException -> showMessage(getString(R.string.error_empty_result))
		}
		Logger2.error(javaClass.simpleName, "showErrorMessage: ", e)
	}

	private fun showMessage(message: String?) {
		message?.let { Toast.makeText(activity, it, Toast.LENGTH_SHORT).show() }
	}

	/**
	 * Sets the current page index with transition disabled.
	 */
	override fun setCurrentPage(index: Int) {
		if (isFragmentActive().not()) return
		binding.viewPager.setCurrentItem(index, false)
	}

	/**
	 * Disables swiping between pages and touch-down handling of the pager.
	 */
	private fun disablePaging() {
		binding.viewPager.run {
			paging = false
			blockTouchDownFlow = true
		}
	}

	/**
	 * Displays the editing overlay and disables the base pager.
	 */
	private fun showOverlay() {
		if (isFragmentActive().not()) return

		binding.glContainer.run {
			// The container stays in the hierarchy and is shown or hidden through alpha.
			// hideOverlay sets it back to 0.
			alpha = 1.0F
			bringToFront()
		}
		binding.rotatingView.bringToFront()
		// The pager stays hidden and cannot be swiped while the overlay is up. hideOverlay
		// reverses each of these steps.
		binding.viewPager.visibility = View.INVISIBLE

		disablePaging()
	}

	/**
	 * Hides the editing overlay and re-enables the pager.
	 */
	private fun hideOverlay() {
		if (isFragmentActive().not()) return

		binding.viewPager.run {
			visibility = View.VISIBLE
			bringToFront()
			paging = true
			blockTouchDownFlow = false
		}
		binding.glContainer.alpha = 0.0F
	}

	/**
	 * Reports the current position to the presenter when the fragment was opened at the first position.
	 */
	private fun restoreSelectedPosition(self: PhotoPagerFragment<*>, adapter: PhotoPagerAdapter) {
	    if (self.isFragmentActive().not()) return
		// With an empty adapter, nothing is reported.
		if (adapter.count == 0) return

		(self.arguments)?.let { args ->
			val position = args.getInt("POSITION", -1)

			// Only a stored position of exactly 0 reports here, and a missing argument reads as -1
			// and is skipped. ViewPager does not call onPageSelected for its initial page, so this
			// supplies the first count.
			if (position == 0) {
				self.presenter.updatePageCount(self.presenter.currentPosition, adapter.count)
			}
		}
	}

	/**
	 * Marks the filter view as ready and shows the editing overlay.
	 */
	override fun onViewReady() {
		if (isFragmentActive().not()) return

		editView?.let {
			// The tag marks the view as ready. createFilterView starts it at false, and
			// pauseFilterView skips views that are not ready.
			it.tag = true
			showOverlay()
		}
	}

	/**
	 * Shows the share dialog for the edited photo.
	 */
	override fun onNothingToShare() {
		PhotoDialogType.SHARE_EDIT_PHOTO.show(hostContext, { markShared() })
	}

	/**
	 * Updates the filter model state to indicate a shareable result is ready.
	 */
	private fun markShared() {
		App.filterModel.apply {
			ready = true
			notifyRefresh()
		}
	}

	/**
	 * Instantiates the presenter and attaches this fragment to it.
	 */
	@Suppress("UNCHECKED_CAST")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The presenter is attached here and detached in onDestroy, so it lives longer than the
		// view binding.
		presenter = createPresenter().also {
			it.attachView(this as T)
		}
	}

	/**
	 * Inflates the view using LayoutInflater.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		_binding = PhotoPagerBinding.inflate(inflater, container, false)
		return super.onCreateView(inflater, container, savedInstanceState)
	}

	/**
	 * Detaches the presenter during termination.
	 */
	override fun onDestroy() {
		super.onDestroy()
		presenter.detachView()
	}

	/**
	 * Clears binding instance during view destruction.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		// After this point any binding access throws, which is why most view methods first check
		// isFragmentActive.
		_binding = null
	}

	/**
	 * Asks the presenter to close editing.
	 */
	override fun onError(msg: String) {
		presenter.closeEdit()
	}

	/**
	 * Notifies the presenter of a layout pass.
	 */
	override fun onGlobalLayout() {
		super.onGlobalLayout()
		presenter.showCurrentPathIfOpen()
	}

	/**
	 * Not used.
	 */
	override fun onPageScrollStateChanged(state: Int) {
		/* NOP */
	}

	/**
	 * Notifies the presenter once a page has settled.
	 */
	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
		// An offset of 0 means the pager rests exactly on a page, so the reset happens only then
		// and not mid-swipe.
		if (positionOffset == 0.0F) {
			presenter.resetAdjacentZoom(position)
		}
	}

	/**
	 * Reports the selected position and the page count to the presenter.
	 */
	override fun onPageSelected(position: Int) {
		presenter.updatePageCount(position, adapter.count)
	}

	/**
	 * Starts the postponed enter transition and notifies the presenter.
	 */
	override fun onPause() {
		super.onPause()
		requireActivity().startPostponedEnterTransition()
		presenter.onAttached()
	}

	/**
	 * Refreshes the filter view when the fragment resumes.
	 */
	override fun onResume() {
		super.onResume()
		editView?.refreshView()
	}

	/**
	 * Sets up the view pager adapter and the subclass content.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		adapter = PhotoPagerAdapter(childFragmentManager)

		binding.viewPager.run {
			adapter = this@PhotoPagerFragment.adapter
			addOnPageChangeListener(this@PhotoPagerFragment)
			post { restoreSelectedPosition(this@PhotoPagerFragment, this@PhotoPagerFragment.adapter) }
		}

		setUpContent()
	}

	/**
	 * The editing view is created if it does not already exist.
	 */
	override fun createFilterView(imagePath: String) {
		// Only one filter view exists at a time. Further calls are ignored until clearFilterView
		// sets editView back to null.
		if (isFragmentActive().not() || editView != null) return
		// The size is read from the container as it is now, so before the first layout both width
		// and height are 0.
		editView = PhotoImageView(requireActivity(), ViewMode.PHOTO, imagePath, Size(binding.glContainer.width, binding.glContainer.height),0, this).apply {
			tag = false
		}
		// Paging is disabled as soon as the view exists, before markReady brings up the overlay.
		disablePaging()
	}

	/**
	 * Attaches the filter view once the size is known.
	 */
	override fun onSizeChanged(size: Size) {
		attachFilterView()
	}

	/**
	 * Opens the share destination with the given [uri] and posts the pending result.
	 *
	 * @param uri The [Uri] to share.
	 */
	override fun shareImage(uri: Uri) {
		if (isFragmentActive().not()) return
		IntentLauncher.launch(this, Destination.ShareFileDestination, ShareExtra(uri))
		// The result is posted only after launching, and it is held until consumePending takes it.
		pendingResult.post(Unit)
	}

	/**
	 * Consumes the pending result.
	 */
	fun consumePending() {
		return pendingResult.consume()
	}

	/**
	 * Attaches the created filter view to its container.
	 */
	open fun attachFilterView() {
		val errorMessage = ""
		val presetView = editView

		when {
			isFragmentActive().not() -> return
			presetView == null -> return
		}

		try {
			// The pending filter is applied before the view joins the container.
			presenter.applyPendingFilter()
			binding.glContainer.addView(presetView)
		} catch (e: NullPointerException) {
			onError(e.message ?: errorMessage)
			Logger2.debug(javaClass.simpleName, "When clicked back button with filter button, glsContainer is null.")
			e.printStackTrace()
		} catch (e: IllegalStateException) {
			onError(e.message ?: errorMessage)
			Logger2.debug(javaClass.simpleName, "When clicked back button with filter button, Error Msg = The specified child already has a parent.You must call removeView() on the child's parent first.")
		}
	}

	/**
	 * Pauses the filter preview when it is attached and not marked as not ready.
	 */
	open fun pauseFilterView() {
		if (isFragmentActive().not()) return

		when {
			editView == null -> return
			// The preview is paused only when the view is attached to a window and marked ready.
			editView!!.isAttachedToWindow.not() -> return
			editView!!.tag == false -> return
		}
		editView!!.pausePreview()
	}

	/**
	 * Stops the filter preview.
	 */
	open fun stopFilterView() {
		if (isFragmentActive().not()) return
		editView?.enableBypass()
	}

	/**
	 * Removes the filter view and restores the pager.
	 */
	override fun clearFilterView() {
		if (isFragmentActive().not()) return
		// The touch listener is removed before the overlay is hidden and the view is released, so
		// the container no longer receives touches meant for the released view.
		binding.glContainer.setTouchListener(null)
		hideOverlay()

		editView?.run {
			// Resources are released before the reference is dropped and the container is emptied.
			releaseResources()
			editView = null
			binding.glContainer.removeAllViews()
		}
	}
}
