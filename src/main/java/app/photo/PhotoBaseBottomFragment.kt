/*
 * Base fragment for a photo editor's bottom panel, which drives the save, share and filter icons
 * and the panel guideline for a presenter that calls back through EditorView. In onCreate the
 * presenter is made and attached; onCreateView and onDestroyView set and clear the binding;
 * onDestroy detaches the presenter. Most view callbacks check isFragmentActive before touching the
 * binding, so calls that arrive outside the view's lifetime do nothing. Tapping save while READY
 * shows an intro or interstitial ad. The ad's events are collected, logged and used to reload the
 * presenter, and may queue a reward dialog through a one-slot channel that is only drained while
 * the fragment is STARTED.
 */
package app.photo

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ads.settings.AdSettings
import app.ads.mediation.AdEvent
import app.ads.mediation.AdType
import app.analytics.FirebaseLogger
import app.base.BaseAspectRatio
import app.base.BaseFragment
import app.binding.PhotoBaseBottomBinding
import app.camera.settings.FilterListState
import app.navigation.intents.PhotoDialogType
import app.rewarddialog.RewardDialogFragment
import app.util.ScreenUtils
import app.view.ViewState
import app.view.applyViewState
import ads.applovin.AdUnitRegistry
import ads.applovin.InterstitialAdManager
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.photo.common.SaveView
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * T is the presenter's view type; onCreate casts this fragment to T when attaching, so subclasses
 * must implement T.
 */
abstract class PhotoBaseBottomFragment<T : EditorView> : BaseFragment(), EditorView {
    protected lateinit var presenter: EditorPresenter

    /**
     * Set in onCreateView and nulled in onDestroyView; the !! uses rely on callers staying inside
     * that window.
     */
    private var binding: PhotoBaseBottomBinding? = null
    protected abstract fun createPresenter(): EditorPresenter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The binding is kept for later lookups, but the returned view comes from BaseFragment.
        binding = PhotoBaseBottomBinding.inflate(inflater, container, false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }
    private fun onFilterIconClick(view: View) {
        onFilterClick()
    }
    private fun onSaveIconClick(view: View) {
        // Taps in any other save state (SUCCESS, PROHIBIT, LOCKED) are ignored.
        if (binding!!.saveIcon.state == SaveView.SaveState.READY) {
            showInterstitialAd()
        }
    }
    private fun onShareIconClick(view: View) {
        onShareClick()
    }
    private fun updateSaveLayout(showPrompt: Boolean) {
        // LOCKED passes true and gets the expanded guidelines; READY, SUCCESS and PROHIBIT pass
        // false and get the collapsed pair.
        val (startGuide, endGuide) = if (showPrompt) {
            binding!!.expandedStart to binding!!.expandedEnd
        } else {
            binding!!.collapsedStart to binding!!.collapsedEnd
        }

        val layoutParams = binding!!.saveIcon.layoutParams as ConstraintLayout.LayoutParams

        // Re-anchor the save icon only when it is not already attached to the target guidelines
        if (layoutParams.startToStart != startGuide.id) {
            // Cloning first keeps every other constraint in the container; only the save icon's
            // start and end are rewired.
            ConstraintSet().apply {
                clone(binding!!.container)
                connect(binding!!.saveIcon.id, ConstraintSet.START, startGuide.id, ConstraintSet.START)
                connect(binding!!.saveIcon.id, ConstraintSet.END, endGuide.id, ConstraintSet.END)
                applyTo(binding!!.container)
            }
        }
    }

    override fun animateGuideline(isLock: Boolean) {
        if (!isFragmentActive()) {
            return
        }
        val view = getRootView()
        val point = ScreenUtils.getDisplaySize(activity)

        // Tall screens read a separate guideline fraction; getValue with resolveRefs true gives
        // the float stored in the dimen resource.
        val percentage = if (BaseAspectRatio.isTallScreen(point!!)) {
            val typedValue = TypedValue()
            resources.getValue(R.dimen.photo_bottom_panel_preset_guideline_tall, typedValue, true)
            typedValue.float
        } else {
            val typedValue = TypedValue()
            resources.getValue(R.dimen.photo_bottom_panel_preset_guideline, typedValue, true)
            typedValue.float
        }

        // If the root is not a ConstraintLayout nothing is animated, even though the fraction was
        // already read.
        val constraintLayout = view as? ConstraintLayout ?: return
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        if (isLock) {
            constraintSet.setGuidelinePercent(
                binding!!.panelGuideline.id,
                percentage
            )
        } else {
            // Unlocking sets the fraction to 0f, which moves the panel guideline to the layout's
            // starting edge.
            constraintSet.setGuidelinePercent(binding!!.panelGuideline.id, 0f)
        }
        val transition = TransitionSet().addTransition(ChangeBounds()).setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
        // Must run before applyTo so ChangeBounds can record the old bounds and animate to the new
        // ones.
        TransitionManager.beginDelayedTransition(constraintLayout, transition)
        constraintSet.applyTo(constraintLayout)
    }

    override fun getRootView(): View = binding!!.root

    override fun showReady() {
        if (!isFragmentActive()) {
            return
        }
        binding!!.saveIcon.setState(SaveView.SaveState.READY)
        updateSaveLayout(false)
    }

    override fun showSuccess() {
        if (!isFragmentActive()) {
            return
        }
        binding!!.saveIcon.setState(SaveView.SaveState.SUCCESS)
        updateSaveLayout(false)
    }

    private fun showChildDialog() {
        val rewardDialog = RewardDialogFragment()
        rewardDialog.show(childFragmentManager, RewardDialogFragment.TAG)
    }

    override fun onExitRequested() {
        PhotoDialogType.EXIT_EDIT_PHOTO.showDefault(
            context = hostContext,
            onPositive = {
                exitEditor()
            }
        )
    }

    // Starts out cancelled; replaced by the collector of each shown ad
    private var job: Job = Job().apply {
        cancel()
    }

    /**
     * Capacity 1 keeps one dialog request while collection is paused below STARTED; receiveAsFlow
     * hands each value to a single collector.
     */
    private val channel = Channel<Unit>(1)
    private val events: Flow<Unit> = channel.receiveAsFlow()


    /**
     * Only Showed and ShowFailed are logged, named by ad type, with the adapter name under the
     * "Adaptor" key; the other events are ignored here.
     */
    private fun handleAdResult(adType: AdType, event: AdEvent) {
        when (event) {
            is AdEvent.Showed -> {
                val eventName = when (adType) {
                    AdType.INTRO -> "AD5_MAX_Intro_Show_Success"
                    AdType.INTERSTITIAL -> "AD3_MAX_Save_Success"
                }
                val bundle = Bundle().apply { putString("Adaptor", event.adapter) }
                FirebaseLogger.logEvent2(eventName, bundle)
            }
            is AdEvent.ShowFailed -> {
                val eventName = when (adType) {
                    AdType.INTRO -> "AD5_MAX_Intro_Show_Failed"
                    AdType.INTERSTITIAL -> "AD3_MAX_Save_Failed"
                }
                val bundle = Bundle().apply { putString("Adaptor", event.adapter) }
                FirebaseLogger.logEvent2(eventName, bundle)
            }

            is AdEvent.Dismissed,
            is AdEvent.LoadFailed,
            is AdEvent.LoadStart,
            is AdEvent.LoadSucceed
            -> {
            }
        }
    }


    override fun showProhibited() {
        if (!isFragmentActive()) {
            return
        }
        binding!!.saveIcon.setState(SaveView.SaveState.PROHIBIT)
        updateSaveLayout(false)
    }

    override fun bindSaveIcon(viewState: ViewState) {
        if (!isFragmentActive()) {
            return
        }
        binding!!.saveIcon.applyViewState(viewState)
    }

    override fun bindShareIcon(viewState: ViewState) {
        if (!isFragmentActive()) {
            return
        }
        binding!!.shareIcon.applyViewState(viewState)
    }

    override fun bindFilterIcon(viewState: ViewState) {
        if (!isFragmentActive()) {
            return
        }
        binding!!.filterIcon.applyViewState(viewState)
    }

    override fun updateFilterIcon(selected: Boolean, viewState: ViewState) {
        if (!isFragmentActive()) {
            return
        }
        // Active takes priority: with selected true and Active the confirm drawable wins;
        // otherwise the selected flag chooses between the m and n drawables.
        binding!!.filterIcon.setImageResource(
            when {
                viewState == ViewState.Active -> R.drawable.btn_preset_confirm
                selected -> R.drawable.btn_preset_m
                else -> R.drawable.btn_preset_n
            }
        )
    }


    /**
     * Each bind call repeats the active check, so this outer check only skips the three calls
     * early.
     */
    override fun bindViewState(state: ViewState) {
        if (!isFragmentActive()) {
            return
        }
        bindSaveIcon(state)
        bindShareIcon(state)
        bindFilterIcon(state)
    }
    override fun playAnimation() {
        if (!isFragmentActive()) {
            return
        }
        binding!!.saveIcon.startSpinning()
    }

    override fun showLocked() {
        if (!isFragmentActive()) {
            return
        }
        binding!!.saveIcon.setState(SaveView.SaveState.LOCKED)
        updateSaveLayout(true)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val presenter = createPresenter()
        // The presenter is attached before any view exists, so early presenter calls fall through
        // the isFragmentActive guards.
        presenter.attachView(this as T)
        this.presenter = presenter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.shareIcon.setOnClickListener(this::onShareIconClick)
        binding!!.saveIcon.setOnClickListener(this::onSaveIconClick)
        binding!!.filterIcon.setOnClickListener(this::onFilterIconClick)
        // Runs for the fragment's lifecycle; each value taken from the channel opens one reward
        // dialog, and a value sent while stopped is shown after the fragment starts again.
        lifecycleScope.launch {
            events
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect {
                    showChildDialog()
                }
        }
    }

    // Reloads the presenter and, when enabled, queues the reward dialog
    private suspend fun emitPending() {
        presenter.reload()

        if (AdSettings.isRewardDialogEnabled()) {
            // send suspends only while an earlier request is still buffered and not yet collected.
            channel.send(Unit)
        }
    }



    fun onShareClick() {
        // Share taps are forwarded to the presenter's cancel handler.
        presenter.onCancelClicked()
    }

    private fun exitEditor() {
        showProhibited()
        // Writes the app-wide filter model, so the mode change is seen outside this fragment.
        App.filterModel.mode = FilterListState.CLOSE
    }

    fun onFilterClick() {
        presenter.toggleFilterPanel()
    }

    override fun stopAnimation() {
        if (!isFragmentActive()) {
            return
        }
        binding!!.saveIcon.completeAnimation()
    }

    public override val isSaveReady: Boolean
        get() {
            if (!isFragmentActive()) {
                return false
            }
            // False whenever the view is inactive, even if the icon was last READY.
            return binding!!.saveIcon.state == SaveView.SaveState.READY
        }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
            // Runs after the base handler so the presenter refreshes the panel against the new
            // layout.
            presenter.refreshPanel()
    }
    fun showInterstitialAd() {
        val context = requireContext()
        val manager = AdUnitRegistry.getInstance(context)
        val adShowManager = InterstitialAdManager.getInstance(requireContext())

        val introUnitId = getString(R.string.max_splash_ad_unit_id)
        val interstitialUnitId = getString(R.string.max_interstitial_ad_unit_id)

        val introAd = manager.getAdUnit(introUnitId)
        val interstitialAd = manager.getAdUnit(interstitialUnitId)

        // The intro unit is only chosen when enabled and already loaded; for example, intro
        // enabled but not loaded falls back to the interstitial, even if that one is not ready
        // either.
        val adType = if (AdSettings.isIntroAdEnabled() && introAd.isReady()) AdType.INTRO else AdType.INTERSTITIAL
        val ad = when (adType) {
            AdType.INTRO -> introAd
            AdType.INTERSTITIAL -> interstitialAd
        }
        // Skipping takes precedence over readiness: both skip and not-ready just reload the
        // presenter with no ad and no reward dialog.
        val skipAd = AdSettings.shouldSkipAd(requireContext())
        val adNotReady = !ad.isReady()
        if (skipAd) {
            presenter.reload()
        } else if (adNotReady) {
            presenter.reload()
        } else {
            // The manager is told the show has started before show() runs; Showed and ShowFailed
            // later report its end.
            adShowManager.onAdShowStart()
            ad.show(requireActivity())

            // Cancelling the previous collector stops events from an earlier ad from being handled
            // twice.
            job.cancel()
            job = lifecycleScope.launch {
                // handleAdResult logs each event before the branch below acts on it.
                ad.events()
                    .collect { event ->
                        handleAdResult(adType, event)
                        when (event) {
                            is AdEvent.Dismissed -> {
                                // Only a dismissal reaches emitPending, so the reward dialog
                                // follows a shown ad and never a failed one.
                                emitPending()
                                // Cancelling this job ends the collection once the ad is finished,
                                // since no later events are needed.
                                job.cancel()
                            }
                            is AdEvent.ShowFailed -> {
                                adShowManager.onAdShowEnd()
                                // A failed show reloads directly and ends collection without
                                // queuing the dialog.
                                presenter.reload()
                                job.cancel()
                            }
                            is AdEvent.Showed -> {
                                // Records the show for this ad type, then reports the show as
                                // ended; collection continues so the later Dismissed is still
                                // seen.
                                AdSettings.onAdShown(adType)
                                adShowManager.onAdShowEnd()
                            }
                            is AdEvent.LoadFailed,
                            is AdEvent.LoadStart,
                            is AdEvent.LoadSucceed -> Unit
                        }
                    }
            }
        }
    }

}
