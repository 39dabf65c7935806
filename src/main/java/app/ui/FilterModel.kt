/*
 * Holds the filter screen's shared UI state and fans out change notifications to twelve public
 * listener lists. Callers register by adding to a list directly, then call a notify method, which
 * calls every listener in that list in the order it was added. Two properties, mode and
 * filterEnabled, notify their own listeners from their setters, and mode also derives uiState.
 * Listeners must not add or remove entries in a list while it is being notified, because forEach
 * walks the live list.
 */
package app.ui

import app.camera.settings.CameraSettings
import app.camera.settings.FilterListState
import app.camera.settings.FilterUiState
import app.ui.animation.PageDirection
import com.dorvira.picnic.model.filter.Filter

class FilterModel {

    val sizeListeners = mutableListOf<SizeListener>()
    val refreshListeners = mutableListOf<RefreshListener>()
    val stateListeners = mutableListOf<OnModeChangedListener>()
    val clearListeners = mutableListOf<ClearListener>()
    val filterListeners = mutableListOf<FilterListener>()
    val directionListeners = mutableListOf<DirectionListener>()
    val pathListeners = mutableListOf<PathListener>()
    val fileSaveListeners = mutableListOf<FileSaveListener>()
    val fileOpenListeners = mutableListOf<FileOpenListener>()
    val fileTagListeners = mutableListOf<FileTagListener>()
    val selectionListeners = mutableListOf<SelectionListener>()
    val enabledListeners = mutableListOf<EnabledListener>()

    /**
     * Each assignment notifies the mode listeners, even when the value is unchanged.
     */
    var mode: FilterListState = FilterListState.OPEN
        set(value) {
            field = value
            // OPEN maps to FILTER_ON and every other state maps to SELECT. uiState is set before
            // the listeners run, so they already see the matching value.
            uiState = when (value) {
                FilterListState.OPEN -> FilterUiState.FILTER_ON
                else -> FilterUiState.SELECT
            }
            stateListeners.forEach {
                it.onModeChanged(value)
            }
        }

    var query: String = ""

    /**
     * This also has a public setter, so it can be changed without changing mode or notifying
     * anyone.
     */
    var uiState: FilterUiState = FilterUiState.FILTER_ON

    /**
     * The starting value is read from CameraSettings.flag once, when this model is built. Each
     * later assignment notifies the enabled listeners, including repeats of the same value.
     */
    var filterEnabled: Boolean = CameraSettings.flag
        set(value) {
            field = value
            enabledListeners.forEach { listener ->
                listener.onEnabledChanged(value)
            }
        }

    var callback: OnResetListener? = null

    var visible: Boolean = false
    var ready: Boolean = false

    /**
     * This only calls CameraSettings.save() and changes no field of this model.
     */
    fun resetPreferences() {
        CameraSettings.save()
    }

    /**
     * 옵션이 변경되었을 때 호출한다
     *
     * @param page 변경된 필터 페이지
     * @param filter 변경된 필터
     * @param type 변경 대상 종류
     */
    fun notifyFilterChanged(
        page: Int,
        filter: Filter,
        type: FilterListener.ContentType
    ) {
        filterListeners.forEach {
            it.onFilterChanged(page, filter, type)
        }
    }

    fun notifyDirectionChanged(
        page: Int,
        filter: Filter,
        direction: PageDirection
    ) {
        directionListeners.forEach {
            it.onDirectionChanged(page, filter, direction)
        }
    }

    fun notifySelectionChanged(isSelected: Boolean) {
        selectionListeners.forEach {
            it.onSelectionChanged(isSelected)
        }
    }

    fun notifySizeChanged(position: Int, count: Int) {
        sizeListeners.forEach {
            it.onSizeChanged(position, count)
        }
    }

    fun notifyPathChanged(path: String, identifier: String) {
        pathListeners.forEach {
            it.onPathChanged(path, identifier)
        }
    }

    /**
     * FileEventBridge passes its error string as oldPath, so a null here comes from an error with
     * no message.
     */
    fun notifyFileTagged(filePath: String, oldPath: String?) {
        fileTagListeners.forEach {
            it.onFileTagged(filePath, oldPath)
        }
    }

    fun notifyFileOpened(filePath: String) {
        fileOpenListeners.forEach { listener ->
            listener.onFileOpened(filePath)
        }
    }

    fun notifyFileSaved(filePath: String) {
        fileSaveListeners.forEach { listener ->
            listener.onFileSaved(filePath)
        }
    }

    fun notifyRefresh() {
        refreshListeners.forEach {
            it.onRefresh()
        }
    }

    fun notifyClear() {
        clearListeners.forEach {
            it.onClear()
        }
    }

    interface OnModeChangedListener {
        fun onModeChanged(newMode: FilterListState)
    }

    interface RefreshListener {
        fun onRefresh()
    }

    interface ClearListener {
        fun onClear()
    }

    interface DirectionListener {
        fun onDirectionChanged(
            page: Int,
            option: Filter,
            direction: PageDirection
        )
    }

    interface OnResetListener {
        fun onReset()
    }

    interface PathListener {
        fun onPathChanged(path: String, identifier: String)
    }

    interface FileTagListener {
        fun onFileTagged(newPath: String, oldPath: String?)
    }

    interface FileOpenListener {
        fun onFileOpened(path: String)
    }

    interface FileSaveListener {
        fun onFileSaved(path: String)
    }

    interface SelectionListener {
        fun onSelectionChanged(isSelected: Boolean)
    }

    interface EnabledListener {
        fun onEnabledChanged(enabled: Boolean)
    }

    interface FilterListener {

        /**
         * 필터가 변경되었을 때
         *
         * @param page 필터 페이지 값
         * @param option 변경된 필터
         * @param type 변경 대상 종류
         */
        fun onFilterChanged(page: Int, option: Filter, type: ContentType)

        /**
         * Says whether a filter change applies to the sky or to the whole image.
         */
        enum class ContentType {
            Sky,
            Image
        }
    }

    interface SizeListener {
        fun onSizeChanged(position: Int, count: Int)
    }
}
