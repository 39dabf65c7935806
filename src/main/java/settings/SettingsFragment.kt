/*
 * Runs a settings screen that forwards taps to a presenter, shows the state the presenter pushes
 * back through the SettingsView callbacks, and puts watermark removal behind a rewarded ad. The ad
 * controller is built once per fragment instance in onCreate, and two coroutines collect its event
 * and reward streams for logging and for granting the reward. While the screen is started and the
 * watermark option applies, a polling job checks every 30 seconds whether the ad needs loading.
 * Location saving goes through permission prompts and system settings screens, whose results come
 * back through onActivityResult and retry the same toggle.
 */
package settings

import app.ads.mediation.AdEvent
import ads.applovin.RewardedAdController
import app.analytics.FirebaseLogger
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.base.BaseFragment
import com.applovin.sdk.AppLovinSdk
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import config.BuildFlags
import databinding.SettingsBinding
import app.common.tickerFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.navigation.intents.Destination.AppSettingsFallbackDestination
import app.navigation.intents.Destination.LicenceDestination
import app.navigation.intents.Destination.LocationSettingsDestination
import app.navigation.intents.Destination.RateAppDestination
import app.navigation.intents.Destination.WebPageDestination
import app.navigation.intents.Destination.WebViewDestination
import app.navigation.intents.IntentLauncher
import app.navigation.intents.PermissionRequester
import app.navigation.intents.PermissionRequester.LocationPermission
import app.navigation.intents.PhotoDialogType
import app.ads.settings.AdSettings as RewardPolicy

class SettingsFragment : BaseFragment(), SettingsView {
    /**
     * Assigned in onCreateView and cleared in onDestroyView; requireBinding throws a
     * NullPointerException if it is read outside that window.
     */
    private var binding: SettingsBinding? = null
    private val requireBinding: SettingsBinding get() = binding!!

    private lateinit var presenter: SettingsPresenter
    private lateinit var rewardAd: RewardedAdController

    /**
     * Tick interval for the polling job in startRewardCollection.
     */
    private val pollIntervalMs = 30_000L
    /**
     * Timeout passed to rewardAd.load on each load attempt.
     */
    private val loadTimeoutMs = 10_000L

    /**
     * Starts as an already-cancelled job, so isActive is false and cancel() does nothing before
     * the first real launch; the two collector jobs below use the same pattern.
     */
    private var pendingJob: Job = SupervisorJob().also { it.cancel() }

    private fun cancelPendingJob() {
        pendingJob.cancel()
    }

    private var rewardStateJob: Job = SupervisorJob().also { it.cancel() }
    private var rewardCompleteJob: Job = SupervisorJob().also { it.cancel() }

    override fun getRootView(): View
        = requireBinding.root

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is attached here and detached in onDestroy, so it lives across
        // onDestroyView and onCreateView pairs.
        presenter = SettingsPresenter().also { it.attachView(this) }

        // NOTE: 광고상태 별 상태값을 수집해서 조건에 따라 분리
        rewardAd = RewardedAdController(
            getString(R.string.APPLOVIN_REWARD_ID),
            requireActivity()
        )

        // Logs every ad event. A failed show also restarts polling, because onWaterMarkToggled
        // cancels the polling job just before calling show().
        rewardStateJob = lifecycleScope.launch {
            rewardAd.adEventFlow.collect { event ->
                logAdEvent(event)

                // NOTE: 광고 표시 실패 타이머 재시작
                if (event is AdEvent.ShowFailed) {
                    startRewardCollection()
                }
            }
        }

        // On a granted reward the policy is updated first, then the presenter gets the current
        // checked state, which is the same call a tap makes when no reward is needed. The tag
        // comparison works because the icon tag holds the same lazily created Drawable instance
        // that onDrawable returns.
        rewardCompleteJob = lifecycleScope.launch {
            rewardAd.rewardFlow.collect { reward ->
                FirebaseLogger.instance.logEvent2(
                    "AD4_MAX_Reward_Complete",
                    Bundle().apply {
                        putString("Adaptor", reward.adapter)
                    }
                )

                RewardPolicy.onRewardGranted()
                presenter.onWaterMarkSaveToggled(requireBinding.waterMarkSaveCheck.tag == onDrawable)
            }
        }
    }

    // NOTE: 로그 분리
    private fun logAdEvent(event: AdEvent) {
        // Events with an adapter name put it under the "Adaptor" key; load start and load failure
        // are logged without it, and Dismissed logs nothing.
        when (event) {
            is AdEvent.LoadStart ->
                FirebaseLogger.instance.logEvent2("AD4_MAX_Load_Start")

            is AdEvent.LoadSucceed ->
                FirebaseLogger.instance.logEvent2(
                    "AD4_MAX_Load_Success",
                    Bundle().apply { putString("Adaptor", event.adapter) }
                )

            is AdEvent.LoadFailed ->
                FirebaseLogger.instance.logEvent2("AD4_MAX_Load_Failed")

            is AdEvent.Showed ->
                FirebaseLogger.instance.logEvent2(
                    "AD4_MAX_Remove_Mark_Success",
                    Bundle().apply { putString("Adaptor", event.adapter) }
                )

            is AdEvent.ShowFailed ->
                FirebaseLogger.instance.logEvent2(
                    "AD4_MAX_Remove_Mark_Failed",
                    Bundle().apply { putString("Adaptor", event.adapter) }
                )

            is AdEvent.Dismissed -> Unit
        }
    }

    // NOTE: 로드 기록이 없거나, 광고가 준비되지 않았거나, 마지막 로드 후 windowMs가 지났으면 다시 로드
    private fun shouldLoadAd(
        lastLoad: Long,
        now: Long = System.currentTimeMillis(),
        windowMs: Long = 60 * 60 * 1000L
    ): Boolean {
        // A negative lastLoad means no load has been recorded, so a load is always requested.
        if (lastLoad < 0L) return true

        // With the one-hour default, lastLoad 1,000,000 and now 5,000,000 give 4,000,000 ms
        // elapsed, which is more than 3,600,000, so the result is true even if the ad is ready. At
        // 1,000,000 ms elapsed with a ready ad the result is false.
        val withinWindow = now - lastLoad <= windowMs
        return !rewardAd.isReady || !withinWindow
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireBinding.locationSaveCheck.setOnClickListener { onLocationSaveClicked() }
        requireBinding.waterMarkSaveCheck.setOnClickListener { onWaterMarkToggled() }
        requireBinding.saveWaterMarkMenu.setOnClickListener { onSaveWaterMark() }
        requireBinding.webPageMenu.setOnClickListener { openWebPage() }
        requireBinding.licenceMenu.setOnClickListener { IntentLauncher.launch(this, LicenceDestination) }
        requireBinding.versionMenu.setOnClickListener { presenter.onVersionClicked() }

        // The mediation debugger entry is shown only when BuildFlags.TEST is set.
        requireBinding.mediationDebugger.visibility =
            if (BuildFlags.TEST) View.VISIBLE else View.GONE
        requireBinding.mediationDebugger.setOnClickListener {
            AppLovinSdk.getInstance(requireContext())
                .showMediationDebugger()
        }

        // Called after every listener is wired, so state the presenter pushes back reaches a fully
        // set-up view.
        presenter.onViewReady()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is assigned before the base class runs, so getRootView can already return
        // its root.
        binding = SettingsBinding.inflate(inflater, container, false)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.detachView()

        // Releases the ad controller and stops both collectors. A new controller is built only
        // when a new fragment instance runs onCreate.
        rewardAd.destroy()
        rewardCompleteJob.cancel()
        rewardStateJob.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onViewDestroyed()
        // From here on, requireBinding throws until the next onCreateView.
        binding = null
    }

    override fun onPause() {
        super.onPause()

        presenter.onAttached()
    }

    override fun onResume() {
        super.onResume()

        presenter.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // Polling starts only when watermark saving is on in the app config and the reward policy
        // reports availability; onStop cancels it again.
        val isRewardEnabled = App.config.waterMarkSave

        if (isRewardEnabled && RewardPolicy.isAvailable()) {
            startRewardCollection()
        }
    }

    private fun startRewardCollection() {
        // This guard keeps at most one polling job. Calls from onStart, setWaterMarkSaveChecked or
        // the ShowFailed handler are ignored while a job is running.
        if (pendingJob.isActive) return

        pendingJob.cancel()
        pendingJob = lifecycleScope.launch {
            // Each tick runs shouldLoadAd against the controller's last load time. For example, a
            // ready ad loaded 20 minutes ago is skipped, while one loaded 61 minutes ago is
            // reloaded with a 10-second timeout.
            tickerFlow(pollIntervalMs)
                .collect { next ->
                    if (
                        shouldLoadAd(
                            rewardAd.lastLoadTime
                        )
                    )
                        rewardAd.load(loadTimeoutMs)
                }
        }
    }

    override fun onStop() {
        super.onStop()
        cancelPendingJob()
    }

    override fun openRateApp() {
        // If no activity can handle the rate-app intent, the exception is caught and nothing is
        // shown.
        try {
            IntentLauncher.launch(this, RateAppDestination)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Lazy, so every use gets one shared Drawable instance. The click handlers read the checked
     * state by comparing a view tag against this instance.
     */
    private val onDrawable by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_check_on)
    }

    private val offDrawable by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_check_off)
    }

    override fun setLocationSaveChecked(on: Boolean) {
        val icon = requireBinding.locationSaveCheck

        // The chosen drawable is stored in the tag so onLocationSaveClicked can read the checked
        // state back.
        icon.tag = if (on) onDrawable else offDrawable

        icon.setImageDrawable(icon.tag as Drawable)
    }

    override fun setWaterMarkSaveChecked(on: Boolean) {
        requireBinding.waterMarkSaveCheck.tag = if (on) onDrawable else offDrawable

        requireBinding.waterMarkSaveCheck.setImageDrawable(requireBinding.waterMarkSaveCheck.tag as Drawable)

        // A checked option starts polling when rewards apply; an unchecked option, or a policy
        // that is not available, stops it.
        if (RewardPolicy.isAvailable() && on) {
            startRewardCollection()
        } else cancelPendingJob()
    }

    override fun showVersion(version: String, isUpdateAvailable: Boolean) {
        // When an update exists, the text uses the highlight colour, shows the version in
        // parentheses, and the badge is shown. Otherwise the text is white and the badge is
        // hidden.
        if (isUpdateAvailable) {
            requireBinding.versionText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.only_button_selected
                )
            )
            requireBinding.versionText.text =
                resources.getString(R.string.new_app_available)
            requireBinding.versionText.text =
                resources.getString(R.string.new_app_available) + " " +
                        "($version)"
            requireBinding.updateBadge.visibility = View.VISIBLE
        } else {
            requireBinding.versionText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.only_text_white
                )
            )
            requireBinding.versionText.text =
                resources.getString(R.string.app_up_to_date)
            requireBinding.versionText.text =
                resources.getString(R.string.app_up_to_date) + " " +
                        "($version)"
            requireBinding.updateBadge.visibility = View.GONE
        }
    }

    private fun onWaterMarkToggled() {
        val isRewardEnabled = App.config.waterMarkSave

        // With rewards active, a tap opens a confirmation dialog, and the toggle itself happens
        // later in the reward collector. Confirming stops polling and shows the ad only if it is
        // ready; otherwise confirming does nothing. Without rewards, the toggle goes straight to
        // the presenter.
        if (isRewardEnabled && RewardPolicy.isAvailable()) {
            PhotoDialogType.REWARD_REMOVE_WATERMARK.showDefault(requireContext()) {
                if (rewardAd.isReady) {
                    cancelPendingJob()
                    rewardAd.show()
                }
            }
        } else presenter.onWaterMarkSaveToggled(requireBinding.waterMarkSaveCheck.tag == onDrawable)
    }

    private fun onLocationSaveClicked() {
        // Passes the current checked state from the tag, and the presenter decides the new value.
        presenter.onLocationSaveToggled(requireBinding.locationSaveCheck.tag == onDrawable)
    }

    override fun showGpsPermissionRationaleDialog() {
        // Confirming the rationale dialog starts the actual permission request.
        PhotoDialogType.RATIONAL_GPS_PERMISSION.showDefault(hostContext) {
            requestGpsPermission()
        }
    }

    override fun showLocationServiceDenyDialog() {
        PhotoDialogType.DENIAL_LOCATION_SERVICE.showDefault(hostContext) {
            IntentLauncher.launch(this, LocationSettingsDestination)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Permission and location state are read fresh here, because the user may have changed
        // either one on the settings screen.
        val location = LocationPermission()
        val isGranted = location.hasPermissions(hostContext)
        val isLocation = PermissionRequester.isLocationEnabled(hostContext)

        when {
            // On return from app settings, the toggle is retried only if the permission is now
            // granted.
            requestCode == AppSettingsFallbackDestination.requestCode -> {
                if (isGranted) {
                    onLocationSaveClicked()
                }
            }

            requestCode == LocationSettingsDestination.requestCode -> {
                // On return from location settings, the saved position flag follows whether
                // location is on and is saved at once. The toggle is retried only when both the
                // permission and the location service are on.
                App.config.positionInfoSave = isLocation
                App.config.saveConfigFile()

                if (isGranted && isLocation) {
                    onLocationSaveClicked()
                }
            }
        }
    }

    private fun requestGpsPermission() {
        val location = LocationPermission()

        // A grant retries the toggle. Both a rationale request and a denial lead to the deny
        // dialog, which offers the app settings screen.
        location.requestPermissions(
            activity = requireActivity(),
            onGranted = {
                onLocationSaveClicked()
            },
            onShowRationale = {
                showGpsPermissionDenyDialog()
            },
            onDenied = {
                showGpsPermissionDenyDialog()
            })
    }

    fun showGpsPermissionDenyDialog() {
        PhotoDialogType.DENIAL_GPS_PERMISSION.showDefault(hostContext) {
            IntentLauncher.launch(this, AppSettingsFallbackDestination)
        }
    }

    private fun onSaveWaterMark() {
        // The presenter is told before the web view opens.
        presenter.onSaveWaterMarkClicked()
        IntentLauncher.launch(this, WebViewDestination)
    }

    private fun openWebPage() {
        IntentLauncher.launch(this, WebPageDestination)
    }

    companion object Factory {
        /**
         * Returns a new fragment with no arguments.
         */
        fun create(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
