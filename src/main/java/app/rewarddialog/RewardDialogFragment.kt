/*
 * Shows a dialog that offers a rewarded video, loads the ad through a controller and shows it when
 * asked. The fragment observes three streams: UI state from RewardedAdViewModel for the progress
 * bar, button and error text; one-off actions from it for dismiss, cancel-load and show; and the
 * controller's event flow for load logging. The controller and a second coroutine scope live in
 * the companion object. That keeps them alive after the dialog is dismissed while the ad plays,
 * and every instance shares them. The back press, close button, ad dismissal and show failure
 * paths each call onAdDismissed and then destroyResources, while a network error only calls
 * destroyResources.
 */
package app.rewarddialog

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ads.mediation.AdEvent
import app.ads.mediation.RewardedAdSource
import app.analytics.FirebaseLogger
import ads.applovin.ConfigValues
import ads.applovin.RewardedAdController
import data.AdNetworkClient
import app.ads.settings.AdSettings
import app.binding.CheckProgressBinding
import app.common.NetworkUtils
import com.dorvira.picnic.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * onAdDismissed runs when the user leaves without watching, or when a shown ad ends or fails to
 * show; by default it does nothing.
 */
class RewardDialogFragment(
    private val onAdDismissed: () -> Unit = {}
) : DialogFragment() {

    private lateinit var binding: CheckProgressBinding

    private lateinit var viewModel: RewardedAdViewModel

    // Touch outside is disabled in onCreateView, so this mostly runs on back press; the callback
    // fires before the controller and scope are released.
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onAdDismissed.invoke()
        destroyResources()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CheckProgressBinding.inflate(layoutInflater)
        dialog?.run {
            // A fully transparent color replaces the default dialog window background.
            window?.setBackgroundDrawable(ColorDrawable(0))
            setCanceledOnTouchOutside(false)

        }

        val factory = RewardedAdViewModelFactory(AdNetworkClient(requireContext()))
        // The provider is scoped to this fragment, so repeated lookups return the same view model
        // instance.
        viewModel = ViewModelProvider(this, factory)[RewardedAdViewModel::class.java]
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adUnitId = getString(R.string.rewarded_id)
        // Assigns the shared companion field, replacing any controller that an earlier instance
        // left there.
        rewardAd = RewardedAdController(adUnitId, requireActivity())

        val retryCount = ConfigValues.getRetryCount(requireContext())
        // Example: a count of 1 picks first_time, 2 picks second_time, and 3 formats nth_time with
        // 3.
        val retryStr = when (retryCount) {
            1 -> getString(R.string.first_time)
            2 -> getString(R.string.second_time)
            else -> getString(R.string.nth_time, retryCount)
        }
        binding.subtitleText.text =
            getString(R.string.you_can_watch_video_then_wait_listener_sec, retryStr)
        binding.secondButton.text = getString(R.string.watch_ad, retryStr)
        binding.secondButton.setOnClickListener(::onWatchClick)
        binding.actionButton.setOnClickListener(::onDismissClick)
        binding.checkBox.setOnCheckedChangeListener(::onToggleChanged)

        // repeatOnLifecycle stops collecting when the dialog drops below STARTED and starts again
        // when it returns.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { applyUiState(it) }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.actions.collect { handleAction(it) }
            }
        }
        // This collector acts only on load events, and showRewardAd starts a second collector for
        // show events on the same flow; this one is not gated by lifecycle state.
        lifecycleScope.launch {
            rewardAd?.adEventFlow?.collect { handleLoadEvent(it) }
        }

        // With no connection, no load is attempted and the view model moves to its error state
        // instead.
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            viewModel.loadAd()
        } else {
            viewModel.showNetworkError()
        }
    }

    // Dismisses a dialog already shown under the same tag, so a repeated call replaces it instead
    // of stacking a second one.
    override fun show(manager: FragmentManager, tag: String?) {
        (manager.findFragmentByTag(tag) as? RewardDialogFragment)?.dismiss()
        super.show(manager, tag)
    }

    // CancelAction only stops a pending load and leaves the dialog open; DismissAction closes the
    // dialog without calling the callback or releasing resources.
    private fun handleAction(action: DialogAction) {
        when (action) {
            is DialogAction.DismissAction -> dismiss()
            is DialogAction.CancelAction -> rewardAd?.cancelLoad()
            is DialogAction.ShowAdAction -> showRewardAd()
        }
    }

    // Runs on the companion scope after the dialog has closed, and ignores event types not listed.
    // Only Dismissed calls AdSettings.resetTime, so a failed show leaves that setting unchanged.
    private fun handleAdEvent(event: AdEvent) {
        when (event) {
            is AdEvent.Showed -> FirebaseLogger.logEvent(
                "AD4_MAX_AD_Remove_Success",
                Bundle().apply { putString("Adaptor", event.adapter) }
            )

            is AdEvent.Dismissed -> {
                FirebaseLogger.logEvent(
                    "AD4_MAX_AD_Remove_Complete",
                    Bundle().apply { putString("Adaptor", event.adapter) }
                )
                AdSettings.resetTime()
                onAdDismissed.invoke()
                destroyResources()
            }

            is AdEvent.ShowFailed -> {
                FirebaseLogger.logEvent(
                    "AD4_MAX_AD_Remove_Failed",
                    Bundle().apply { putString("Adaptor", event.adapter) }
                )
                onAdDismissed.invoke()
                destroyResources()
            }

            else -> {}
        }
    }

    // Logs the stages of the load. Only a successful load moves the view model forward; a failed
    // load is logged and nothing else happens.
    private fun handleLoadEvent(event: AdEvent) {
        when (event) {
            is AdEvent.LoadStart -> FirebaseLogger.logEvent("AD4_MAX_AD_Remove_Load_Start")

            is AdEvent.LoadFailed -> FirebaseLogger.logEvent("AD4_MAX_AD_Remove_Load_Failed")

            is AdEvent.LoadSucceed -> {
                FirebaseLogger.logEvent(
                    "AD4_MAX_AD_Remove_Load_Success",
                    Bundle().apply { putString("Adaptor", event.adapter) }
                )
                viewModel.onLoadSucceeded()
            }

            else -> {}
        }
    }

    // Sets which of the progress bar, watch button and title text are visible; the error state
    // also releases the controller and scope while the dialog stays open.
    private fun applyUiState(state: UiState) {
        when (state) {
            is UiState.LoadingState -> {
                binding.progressBar.visibility = View.VISIBLE
                binding.secondButton.visibility = View.GONE
                binding.titleText.visibility = View.GONE
            }

            is UiState.ReadyState -> {
                binding.progressBar.visibility = View.GONE
                binding.secondButton.visibility = View.VISIBLE
                binding.titleText.visibility = View.GONE
            }

            is UiState.NetworkErrorState -> {
                binding.progressBar.visibility = View.GONE
                binding.secondButton.visibility = View.GONE
                binding.titleText.visibility = View.VISIBLE
                destroyResources()
            }
        }
    }

    // Passes the controller's current readiness to the view model; if the controller was already
    // released, the click does nothing.
    private fun onWatchClick(view: View) {
        rewardAd?.run {
            viewModel.setReady(isReady)
        }
    }

    // Calling dismiss does not trigger onCancel, so the callback and cleanup are called here
    // explicitly.
    private fun onDismissClick(view: View) {
        dismiss()
        onAdDismissed.invoke()
        destroyResources()
    }

    private fun onToggleChanged(button: CompoundButton, isChecked: Boolean) {
        viewModel.setAutoLoad(isChecked)
    }

    private fun showRewardAd() {
        // The ad is shown only when the controller is neither loading nor showing and reports it
        // is ready; otherwise the request is ignored.
        rewardAd?.let { rewardAd ->
            if (!rewardAd.isLoading && !rewardAd.isShowing && rewardAd.isReady) {
                // Show events are collected on a scope that outlives the dismissed dialog.
                scope = CoroutineScope(Dispatchers.Main)
                scope?.launch {
                    rewardAd.adEventFlow.collect { handleAdEvent(it) }
                }
                rewardAd.show()
                // The dialog closes as soon as the show starts, and the later Dismissed or
                // ShowFailed event completes cleanup.
                dismiss()
            }
         }
    }

    companion object {
        /**
         * Shared by every instance: set in onViewCreated and showRewardAd, and cleared only by
         * destroyResources.
         */
        private var rewardAd: RewardedAdSource? = null
        private var scope: CoroutineScope? = null
        val TAG = RewardDialogFragment::class.java.simpleName

        /**
         * Destroys the controller and cancels the show-event scope, then sets both to null, so a
         * second call finds nulls and does nothing.
         */
        private fun destroyResources() {
            rewardAd?.destroy()
            scope?.cancel()
            rewardAd = null
            scope = null
        }
    }
}
