/*
 * The calls the settings presenter makes on its screen: two check states, the version text with an
 * update flag, opening the rating page, and two location dialogs.
 */
package settings

/**
 * The settings list, as seen by [SettingsPresenter].
 */
interface SettingsView {
    fun setLocationSaveChecked(on: Boolean)
    fun setWaterMarkSaveChecked(on: Boolean)
    fun showVersion(version: String, isUpdateAvailable: Boolean)
    fun openRateApp()
    fun showGpsPermissionRationaleDialog()
    fun showLocationServiceDenyDialog()
}
