/*
 * Holds camera screen settings for the whole process: fixed defaults, a camera selector and four
 * values read from the "default_policy" preferences file. The four values are loaded once, when
 * the object is first used, and written back only by save.
 */
package app.camera.settings

import android.content.SharedPreferences
import android.hardware.Camera
import app.util.PreferencesUtils
import com.dorvira.picnic.App

object CameraSettings {

    private val TAG = javaClass.simpleName

    private enum class Key private constructor(val key: String) {
        ASPECT_RATIO("aspect_ratio"),
        FILTER_LIST_STATE("filter_list_open"),
        CAMERA_FRAGMENT_FILTER_SLIDER_STATE("camera_filter_slider_open"),
        PHOTO_FRAGMENT_FILTER_SLIDER_STATE("photo_filter_slider_open"),
    }

    private val prefs: SharedPreferences
    val defaultFilter: FilterMode
    val cameraSelector: CameraSelector
    val defaultPanel: PanelState
    val defaultZoom: ZoomLevel
    val defaultAlign: Alignment
    val defaultFlash: FlashMode
    private var enabled: Boolean = true
    val flag: Boolean = false
    val defaultQuality: Int = 50
    var aspectRatio: AspectRatio
    var filterListState: FilterListState
    private var cameraFragmentFilterSliderState: Boolean
    private var photoFragmentFilterSliderState: Boolean

    init {
        prefs = PreferencesUtils.getPreferences(App.getAppContext(), "default_policy")
        defaultFilter = FilterMode.OFF
        defaultPanel = PanelState.CLOSE
        defaultZoom = ZoomLevel.ZERO
        defaultAlign = Alignment.CENTER
        defaultFlash = FlashMode.OFF
        // Building it here reads the camera list from the platform on first use of this object and
        // starts on the back facing.
        cameraSelector = CameraSelector(Camera.CameraInfo.CAMERA_FACING_BACK)
        // A missing or unreadable ratio falls back to RATIO_FULL.
        this.aspectRatio = loadAspectRatio() ?: AspectRatio.RATIO_FULL
        this.filterListState = loadFilterListState()
        cameraFragmentFilterSliderState = loadCameraFragmentFilterSliderState()
        photoFragmentFilterSliderState = loadPhotoFragmentFilterSliderState()
    }

    private fun loadAspectRatio(): AspectRatio? {
        val index = prefs.getInt(Key.ASPECT_RATIO.key, -1)
        // Only stored ordinals 0, 1 and 2 map back to a ratio. The default -1 for a missing key,
        // or any other number, gives null.
        return if (index in 0 until 3) AspectRatio.values()[index]
        else null
    }

    /**
     * Both slider states read as true when they were never saved.
     */
    private fun loadCameraFragmentFilterSliderState(): Boolean {
        return prefs.getBoolean(Key.CAMERA_FRAGMENT_FILTER_SLIDER_STATE.key, true)
    }

    /**
     * A missing key reads as true, so the list starts open.
     */
    private fun loadFilterListState(): FilterListState =
        if (prefs.getBoolean(Key.FILTER_LIST_STATE.key, true)) FilterListState.OPEN else FilterListState.CLOSE

    private fun loadPhotoFragmentFilterSliderState(): Boolean {
        return prefs.getBoolean(Key.PHOTO_FRAGMENT_FILTER_SLIDER_STATE.key, true)
    }

    /**
     * The sky flag lives only in memory. save() never writes it, so it is true again in each new
     * process.
     */
    val isSkyEnabled: Boolean
        get() = enabled

    /**
     * Writes the aspect ratio as its ordinal, which loadAspectRatio maps back, and the other three
     * states as booleans. apply stores them asynchronously, so they may not be on disk yet when
     * save returns.
     */
    fun save() {
        val editor = prefs.edit()
        editor.putInt(Key.ASPECT_RATIO.key, aspectRatio.ordinal)
        editor.putBoolean(Key.FILTER_LIST_STATE.key, filterListState.isOpen())
        editor.putBoolean(Key.CAMERA_FRAGMENT_FILTER_SLIDER_STATE.key, cameraFragmentFilterSliderState)
        editor.putBoolean(Key.PHOTO_FRAGMENT_FILTER_SLIDER_STATE.key, photoFragmentFilterSliderState)
        editor.apply()
    }

    fun setSkyEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
