/*
 * Drives the settings view. onViewReady shows the stored toggle states and starts an update check.
 * Each toggle writes App.config, saves it to its file, updates the view and logs an analytics
 * event. The view is nullable, so calls after detachView reach nothing. The update subscription is
 * held in a CompositeDisposable that onViewDestroyed clears.
 */
package settings

import app.analytics.PreferenceShortcut
import app.navigation.intents.PermissionRequester
import app.navigation.intents.PermissionRequester.LocationPermission
import app.update.UpdateChecker
import com.dorvira.picnic.App
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Keeps the location and watermark settings (App.config) and shows them; checks the store for a
 * newer version while the list is shown.
 */
class SettingsPresenter {
    private var view: SettingsView? = null
    private val disposables = CompositeDisposable()

    fun attachView(view: SettingsView) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    fun onViewReady() {
        view?.setLocationSaveChecked(App.config.positionInfoSave)
        view?.setWaterMarkSaveChecked(App.config.waterMarkSave)
        // The check runs on the io scheduler and its result arrives on the main thread. The
        // version parts are joined with dots, so [2, 5, 1] becomes 2.5.1. Errors are ignored, so a
        // failed check never calls showVersion.
        disposables.add(UpdateChecker.checkForUpdate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.showVersion(it.getInstalledVersion().joinToString("."), it.isUpdateNeed) }, { }))
    }

    fun onViewDestroyed() {
        // clear disposes the current subscriptions but keeps the container usable, so a later
        // onViewReady can subscribe again.
        disposables.clear()
    }

    fun onAttached() = Unit

    fun onDestroy() = Unit

    /** [current] is the state shown; the setting turns to the other one. */
    fun onWaterMarkSaveToggled(current: Boolean) {
        App.config.waterMarkSave = !current
        // The file is written right after the change and before the view is updated.
        App.config.saveConfigFile()
        view?.setWaterMarkSaveChecked(!current)
        PreferenceShortcut.launchWatermark(App.getAppContext())
    }

    /**
     * Turning it on needs the location permission and the location services; while one is
     * missing, the view asks for it and the setting stays off.
     */
    fun onLocationSaveToggled(current: Boolean) {
        val context = App.getAppContext()
        when {
            // Only turning the setting on (current false) is gated; turning it off always goes
            // through. Permission is checked before location services, so with both missing only
            // the rationale dialog shows.
            !current && !LocationPermission().hasPermissions(context) -> view?.showGpsPermissionRationaleDialog()
            !current && !PermissionRequester.isLocationEnabled(context) -> view?.showLocationServiceDenyDialog()
            else -> {
                App.config.positionInfoSave = !current
                App.config.saveConfigFile()
                view?.setLocationSaveChecked(!current)
                PreferenceShortcut.launchLocation(context)
            }
        }
    }

    fun onSaveWaterMarkClicked() = Unit

    fun onVersionClicked() {
        PreferenceShortcut.launchVersion(App.getAppContext())
        view?.openRateApp()
    }
}
