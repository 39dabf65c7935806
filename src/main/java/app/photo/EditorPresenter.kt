package app.photo

import app.analytics.EditEvent
import app.analytics.GalleryShortcut
import app.base.BasePresenter
import app.camera.settings.FilterListState
import app.camera.settings.UiState
import app.ui.FilterModel
import app.ui.animation.PageDirection
import app.view.ViewState
import com.dorvira.picnic.App
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.FilterInfo
import com.dorvira.picnic.model.filter.Filter

/**
 * Abstract base presenter managing the editing mode and filter selection.
 */
abstract class EditorPresenter : BasePresenter<EditorView>(), FilterModel.OnModeChangedListener, FilterModel.FilterListener,
		FilterModel.DirectionListener, FilterModel.FileSaveListener, FilterModel.FileOpenListener, FilterModel.FileTagListener, FilterModel.PathListener, FilterModel.SelectionListener {

	/** The shared model instance used for state management. */
	private val filterModel = App.filterModel

	/** Identifier received together with the current path. */
	private var filterIdentifier = ""

	/**
	 * Updates the share icon state. Without an explicit state it follows the lock of the current filter.
	 */
	private fun updateShareIcon(iconState: ViewState? = null) {
		// An explicit state always wins, and the lock of the current filter is not consulted.
		if (iconState != null) {
			view.bindShareIcon(iconState)
			return
		}

		val iconState = when {
			// The share icon is disabled whenever the second element of the current filter pair is
			// locked, and enabled otherwise.
			FilterManager.getInstance().currentFilter.second.isLocked -> ViewState.Inactive
			else -> ViewState.Active
		}

		view.bindShareIcon(iconState)
	}

	/**
	 * Displays or hides UI elements based on the provided [FilterListState].
	 *
	 * @param state The new filter list state.
	 */
	private fun showResult(state: FilterListState, animated: Boolean) {
		if (state.isOpen()) {
			view.run {
				animateGuideline(state.isOpen())
				updateShareIcon()
				bindSaveIcon(ViewState.Visible)
				updateFilterIcon(FilterInfo.instance.isExistUncheckedFilters(), ViewState.Active)
			}
		} else {
			view.run {
				animateGuideline(state.isOpen())
				updateShareIcon()
				showProhibited()
				bindSaveIcon(ViewState.Invisible)
				updateFilterIcon(FilterInfo.instance.isExistUncheckedFilters(), ViewState.Inactive)
			}
		}
	}

	/**
	 * Handles filter transitions. Shows the ready state if the filter is not locked.
	 */
	override fun onFilterChanged(index: Int, filter: Filter, type: FilterModel.FilterListener.ContentType) {
		if (!filter.isLocked) {
			view.showReady()
		}
	}

	/**
	 * Stops the animation, activates the view and shows the success state.
	 */
	override fun onFileOpened(file: String) {
		view.run {
			stopAnimation()
			bindViewState(ViewState.Active)
			showSuccess()
		}
	}

	/**
	 * Deactivates the view and plays the animation.
	 */
	override fun onFileSaved(file: String) {
		// The open and tag callbacks undo this by stopping the animation and reactivating the
		// view.
		view.run {
			bindViewState(ViewState.Inactive)
			playAnimation()
		}
	}

	/**
	 * Detaches the view and unregisters from the model's listeners.
	 */
	override fun detachView() {
		super.detachView()
		// These removals must mirror the eight lists filled in attachView. A list left out would
		// keep calling this presenter after its view is gone.
		filterModel.stateListeners.remove(this)
		filterModel.filterListeners.remove(this)
		filterModel.directionListeners.remove(this)
		filterModel.fileSaveListeners.remove(this)
		filterModel.fileOpenListeners.remove(this)
		filterModel.fileTagListeners.remove(this)
		filterModel.pathListeners.remove(this)
		filterModel.selectionListeners.remove(this)
	}

	/**
	 * Attaches the View instance and registers to model events.
	 */
	override fun attachView(mvpView: EditorView) {
		// The view is attached before the presenter registers, so the view already exists for any
		// callback that arrives after registration.
		super.attachView(mvpView)
		filterModel.stateListeners.add(this)
		filterModel.filterListeners.add(this)
		filterModel.directionListeners.add(this)
		filterModel.fileSaveListeners.add(this)
		filterModel.fileOpenListeners.add(this)
		filterModel.fileTagListeners.add(this)
		filterModel.pathListeners.add(this)
		filterModel.selectionListeners.add(this)
	}

	/**
	 * Toggles the filter panel between open and closed and logs the change.
	 */
	fun toggleFilterPanel() {
		// Prevent toggling when in full-screen mode.
		if (App.filterModel.uiState == UiState.FULL) {
			return
		}

		when (filterModel.mode) {
			FilterListState.OPEN -> {
				EditEvent.trackEditExit(view.hostContext)
				// When a save is ready, the exit request replaces closing the panel, and the mode
				// stays OPEN.
				if (view.isSaveReady) {
					view.onExitRequested()
				} else {
					filterModel.run {
						// The search query is reset in the same step that closes the panel.
						query = ""
						mode = FilterListState.CLOSE
					}
					GalleryShortcut.launchSelectPicture(view.hostContext)
				}
			}

			FilterListState.CLOSE -> {
				filterModel.mode = FilterListState.OPEN
				GalleryShortcut.launchEdit(view.hostContext)
			}
		}
	}

	/**
	 * Synchronizes the panel state with the current model mode.
	 */
	fun refreshPanel() {
		showResult(filterModel.mode, false)
	}

	/**
	 * Handles navigation direction changes.
	 * Locked filters show the locked state, others the ready state.
	 */
	override fun onDirectionChanged(index: Int, filter: Filter, direction: PageDirection) {
		// An original filter shows the prohibited state even when it is locked, so this check must
		// stay ahead of the lock check.
		if (filter.type.isOriginal) {
			view.showProhibited()
		} else {
			if (filter.isLocked) {
				view.showLocked()
			} else {
				view.showReady()
			}
		}

		updateShareIcon()

		// This is the same rule as in showResult: the filter icon is active only while the panel
		// is open.
		val iconState = when (filterModel.mode.isOpen()) {
			true -> ViewState.Active
			false -> ViewState.Inactive
		}

		view.updateFilterIcon(FilterInfo.instance.isExistUncheckedFilters(), iconState)
	}

	/**
	 * Handles model mode transitions.
	 */
	override fun onModeChanged(result: FilterListState) {
		showResult(result, true)
	}

	/**
	 * Forces the model to refresh its current state.
	 */
	fun reload() {
		filterModel.notifyRefresh()
	}

	/**
	 * Stops the animation, activates the view and shows the ready state.
	 */
	override fun onFileTagged(file: String, displayName: String?) {
		view.run {
			stopAnimation()
			bindViewState(ViewState.Active)
			showReady()
		}
	}

	/**
	 * Logs the current UI state and clears the model.
	 */
	fun onCancelClicked() {
		// Any other UI state logs nothing, but the model is still cleared.
		when (filterModel.uiState) {
			UiState.SELECT -> GalleryShortcut.launchShare(view.hostContext)
			UiState.FULL, UiState.FILTER_ON -> EditEvent.trackShare(view.hostContext)
		}
		filterModel.notifyClear()
	}

	/**
	 * Stores the identifier received with the path and refreshes the share icon.
	 */
	override fun onPathChanged(photoPath: String, identifier: String) {
		// The identifier is stored before the icon is refreshed.
		filterIdentifier = identifier
		updateShareIcon()
	}

	/**
	 * Handles selection mode changes.
	 */
	override fun onSelectionChanged(isActive: Boolean) {
		// An inactive selection also shows the prohibited state, and the filter icon always
		// follows the flag.
		if (isActive.not()) {
			view.showProhibited()
		}
		val state = if (isActive) ViewState.Active else ViewState.Inactive
		view.bindFilterIcon(state)
	}
}
