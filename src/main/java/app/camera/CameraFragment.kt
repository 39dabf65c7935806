/*
 * Runs the camera screen's bottom controls: it wires the shutter binding's views to a
 * CameraPresenter and carries out the CameraView callbacks that presenter sends back. The
 * presenter lives from onCreate to onDestroy, while the binding lives only from onCreateView to
 * onDestroyView, so most callbacks check isFragmentActive before touching views. A gallery tap
 * goes through an ad gate: it picks the intro or interstitial slot, may show an ad, then collects
 * that slot's events to log them and launch the gallery. Layout changes swap a ConstraintSet
 * guideline and animate the shutter's scale.
 */
package app.camera

import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager
import app.ads.mediation.AdEvent
import app.ads.mediation.AdType
import app.analytics.FirebaseLogger
import app.base.BaseAspectRatio
import app.base.BaseFragment
import app.binding.ShutterBinding
import app.navigation.intents.Destination
import app.navigation.intents.GalleryActivityExtra
import app.navigation.intents.IntentLauncher
import app.util.ScreenUtils
import app.view.animateRotation
import app.view.setEnabledWithAlpha
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.home.HomeActivity
import com.dorvira.picnic.ui.home.camera.ShutterView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ads.applovin.AdUnitRegistry
import ads.applovin.InterstitialAdManager
import app.ads.settings.AdSettings

class CameraFragment : BaseFragment(), CameraView {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no views after they
     * are destroyed.
     */
    private var binding: ShutterBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, while binding is null.
     */
    private val safeBinding: ShutterBinding
        get() = binding!!

    companion object {
        fun create(): CameraFragment {
            return CameraFragment()
        }
    }

    /**
     * Assigned in onCreate; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: CameraPresenter
    /**
     * Starts already cancelled, so adJob is never null and cancelling it before any ad has run
     * does nothing.
     */
    private var adJob: Job = Job(parent = null).apply { cancel() }

    /**
     * Called only after an ad is dismissed; the value of AdSettings.isListAddEnabled() becomes the
     * gallery's shouldShowAdRemovalDialog flag.
     */
    private fun navigateNext() {
        if (AdSettings.isListAddEnabled()) {
            navigateToHome(true)
        } else {
            navigateToHome(false)
        }
    }

    private fun reportAdResult(
        adType: AdType,
        result: AdEvent
    ) {
        // Only Showed and ShowFailed are logged. The event name depends on the ad type, and the
        // adapter name goes in the bundle.
        when (result) {
            is AdEvent.Showed -> {
                FirebaseLogger.logEvent(
                    when (adType) {
                        AdType.INTRO -> "AD5_MAX_Intro_Show_Success"
                        AdType.INTERSTITIAL -> "AD3_MAX_CameraToGallery_Success"
                    },
                    Bundle().apply {
                        putString("Adaptor", result.adapter)
                    }
                )
            }
            is AdEvent.ShowFailed -> {
                FirebaseLogger.logEvent(
                    when (adType) {
                        AdType.INTRO -> "AD5_MAX_Intro_Show_Failed"
                        AdType.INTERSTITIAL -> "AD3_MAX_CameraToGallery_Failed"
                    },
                    Bundle().apply {
                        putString("Adaptor", result.adapter)
                    }
                )
            }
            else -> { /* nothing */ }
        }
    }

    /**
     * Calls presenter.prepareNavigation before launching, then opens the gallery destination with
     * HomeActivity as the caller class.
     */
    fun navigateToHome(shouldShowAd: Boolean = false) {
        presenter.prepareNavigation()
        val extra =
            GalleryActivityExtra(
                callerClass = HomeActivity::class.java,
                shouldShowAdRemovalDialog = shouldShowAd
            )
        IntentLauncher.launch(this, Destination.GalleryDestination, extra)
    }

    fun handleFilterTap() {
        presenter.onFilterTap()
    }

    /**
     * Chooses the slot first. With the intro ad enabled and its slot ready, INTRO is used.
     * Otherwise INTERSTITIAL is used even if it is not ready, and the later readiness check sends
     * the tap straight to home with no ad.
     */
    fun onGalleryTap() {
        val adManagerIntro = AdUnitRegistry.getInstance(requireContext())
        val interstitialAd = InterstitialAdManager.getInstance(requireContext())
        val introAdSlot = adManagerIntro.getAdUnit(getString(R.string.ad_unit_id_intro))
        val interstitialAdSlot = adManagerIntro.getAdUnit(getString(R.string.ad_unit_id_inter_camera))

        val adType =
            if (AdSettings.isIntroAdEnabled() && introAdSlot.isReady()) {
                AdType.INTRO
            } else {
                AdType.INTERSTITIAL
            }

        val targetAdSlot =
            when (adType) {
                AdType.INTERSTITIAL -> interstitialAdSlot
                AdType.INTRO -> introAdSlot
            }

        // Once an ad has been displayed, later taps go straight to home.
        val hasDisplayedAd = AdSettings.hasDisplayedAd(requireContext())
        // Checks readiness of the chosen slot; for INTRO this repeats the check already made
        // above.
        val adReady = targetAdSlot.isReady()

        if (hasDisplayedAd) {
            // Proceed to home immediately without ad
            navigateToHome(false)
        } else {
            // Show the ad if it is ready
            if (adReady) {
                // Paired with onAdEnd, which runs on Showed or ShowFailed.
                interstitialAd.onAdStart()

                targetAdSlot.show(requireActivity())

                // The collector is tied to lifecycleScope, so it stops when the fragment's
                // lifecycle ends.
                adJob =
                    lifecycleScope.launch {
                        // Each event is logged through reportAdResult before the state changes
                        // below, so Dismissed and other events reach the when but are not logged.
                        targetAdSlot.events().collect {
                            reportAdResult(adType, it)
                            when (it) {
                                is AdEvent.Showed -> {
                                    // Only the Showed branch calls markAdShown; the ShowFailed
                                    // branch does not.
                                    AdSettings.markAdShown(adType)
                                    interstitialAd.onAdEnd()
                                }

                                is AdEvent.Dismissed -> {
                                    // Cancelling ends collection, so one ad leads to at most one
                                    // navigation.
                                    navigateNext()
                                    adJob.cancel()
                                }

                                is AdEvent.ShowFailed -> {
                                    interstitialAd.onAdEnd()
                                    // A failed show opens the gallery without the ad removal
                                    // dialog, unlike the Dismissed path.
                                    navigateToHome(false)
                                    adJob.cancel()
                                }

                                else -> {
                                    // nothing
                                }
                            }
                        }
                    }
            } else {
                // fallback to home
                navigateToHome(false)
            }
        }
    }

    /**
     * All shutter enabling and disabling goes through the presenter rather than setting the view
     * directly.
     */
    private fun applyShutterState(isActive: Boolean) {
        presenter.setShutterEnabled(isActive)
    }

    /**
     * A tap disables the shutter; onBackPressed is the only place here that enables it again.
     */
    fun onShutterTap() {
        applyShutterState(false)
    }

    fun onExtraAction() {
        presenter.onExtraAction()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here and detached in onDestroy, so it outlives individual views.
        presenter = CameraPresenter().also { it.attach(this) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is inflated here, while the returned view comes from the base class.
        binding = ShutterBinding.inflate(layoutInflater, container, false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attach in onCreate, so the presenter stays attached across view recreation
        // until the fragment itself is destroyed.
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, safeBinding throws, which is why the CameraView callbacks below check
        // isFragmentActive first.
        binding = null
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        presenter.onLayoutChanged()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Listeners are set before presenter.onViewReady, so anything the presenter triggers there
        // finds the controls already wired.
        super.onViewCreated(view, savedInstanceState)
        safeBinding.iconOne.setOnClickListener { handleFilterTap() }
        safeBinding.iconTwo.setOnClickListener { onGalleryTap() }
        safeBinding.shutterView.setOnClickListener { onShutterTap() }
        safeBinding.iconThree.setOnClickListener { onExtraAction() }
        presenter.onViewReady()
    }

    override fun startShutterAnimation() {
        // Returns early unless the fragment is active, so safeBinding is not touched while the
        // view is gone.
        if (!isFragmentActive()) return
        safeBinding.shutterView.startRotation()
    }

    override fun resetShutter() {
        if (!isFragmentActive()) return
        safeBinding.shutterView.stopRotation()
    }

    /**
     * iconThree is not enabled or disabled here.
     */
    override fun setControlsEnabled(enabled: Boolean) {
        if (!isFragmentActive()) return
        safeBinding.iconOne.setEnabledWithAlpha(enabled)
        safeBinding.iconTwo.setEnabledWithAlpha(enabled)
        safeBinding.shutterView.setEnabledWithAlpha(enabled)
    }

    /**
     * Example: isSuperLens true and isSnapshot true gives dra_03_ultra_wid_sn whatever hasFilter
     * is. With isSuperLens false, hasFilter true and isSnapshot false, it gives dra_00_filtered.
     */
    override fun setFilterIcon(
        hasFilter: Boolean,
        isSuperLens: Boolean,
        isSnapshot: Boolean
    ) {
        if (!isFragmentActive()) return
        val filterIcon =
            when {
                // The super lens icon takes priority over the filter icon. Snapshot mode selects
                // the _sn variant.
                isSuperLens -> {
                    if (!isSnapshot) R.drawable.dra_03_ultra_wid else R.drawable.dra_03_ultra_wid_sn
                }
                hasFilter -> {
                    if (isSnapshot) R.drawable.dra_00_filtered_sn else R.drawable.dra_00_filtered
                }
                else -> {
                    if (isSnapshot) R.drawable.dra_01_nofilter_sn else R.drawable.dra_01_nofilter
                }
            }
        safeBinding.iconOne.setImageResource(filterIcon)
    }

    /**
     * Only two shutter states are reachable from here: GIFT when isGift is true, DEFAULT
     * otherwise.
     */
    override fun setShutterMode(isGift: Boolean) {
        if (!isFragmentActive()) return
        safeBinding.shutterView.state =
            if (isGift) {
                ShutterView.ShutterState.GIFT
            } else {
                ShutterView.ShutterState.DEFAULT
            }
    }

    override fun updateGalleryIcon(hasItems: Boolean) {
        if (!isFragmentActive()) return
        val iconRes =
            if (hasItems) {
                R.drawable.dra_02_gallery
            } else {
                R.drawable.dra_02_no_gallery
            }
        safeBinding.iconTwo.setImageResource(iconRes)
    }

    /**
     * Has no isFragmentActive check, so it throws if called while the view is gone.
     */
    override fun getRootView(): View {
        return safeBinding.root
    }

    /**
     * iconOne, iconTwo and shutterView animate to the same angle with the same duration; iconThree
     * is left unrotated. There is no active check, so this must only run while the view exists.
     */
    override fun onRotationChanged(
        degrees: Float,
        duration: Int
    ) {
        super.onRotationChanged(degrees, duration)
        safeBinding.iconOne.apply {
            animateRotation(degrees, duration.toLong())
        }
        safeBinding.iconTwo.apply {
            animateRotation(degrees, duration.toLong())
        }
        safeBinding.shutterView.apply {
            animateRotation(degrees, duration.toLong())
        }
    }

    /**
     * panelOne becomes INVISIBLE, so it keeps its space in the layout. panelThree slides to y = 0,
     * the top of its parent, over the fragment's animation duration.
     */
    override fun showPlaceholder() {
        safeBinding.panelOne.visibility = View.INVISIBLE
        safeBinding.panelThree.apply {
            visibility = View.VISIBLE
            animate()
                .y(0f)
                .setDuration(getAnimationDuration())
        }
    }

    override fun updateLayoutForMode(isCompactMode: Boolean) {
        // Throws through safeBinding if the view is gone, since no active check is made first.
        val root = getRootView()
        val display = ScreenUtils.getDisplaySize(activity)

        // Falls back to the display size when there is no parent fragment view.
        val w = parentFragment?.view?.width ?: display.x
        val h = parentFragment?.view?.height ?: display.y

        val screen = Point(w, h)
        // The percent is read as a float through TypedValue from one of two dimension resources,
        // depending on whether the width and height measured above count as a tall screen.
        val guidelinePercent =
            if (BaseAspectRatio.isTallScreen(screen)) {
                val value = TypedValue()
                resources.getValue(R.dimen.camera_guideline_percent_long, value, true)
                value.float
            } else {
                val value = TypedValue()
                resources.getValue(R.dimen.camera_guideline_percent, value, true)
                value.float
            }

        // With a root that is not a ConstraintLayout, neither the guideline nor the shutter scale
        // changes.
        val layout = root as? ConstraintLayout
        if (layout != null) {
            val constraintSet = ConstraintSet()
            // Cloning copies the current constraints, so only the guideline set below changes when
            // the set is applied.
            constraintSet.clone(layout)

            // guidelinePercent is only used in compact mode; full mode always puts the guideline
            // at 0 and brings the shutter back to scale 1.
            if (isCompactMode) {
                constraintSet.setGuidelinePercent(safeBinding.guidelineI.id, guidelinePercent)
                // Compact mode shrinks the shutter to two thirds of its size.
                safeBinding.shutterView.animate()
                    .scaleX(0.6666667f)
                    .scaleY(0.6666667f)
                    .setDuration(getAnimationDuration())
            } else {
                constraintSet.setGuidelinePercent(safeBinding.guidelineI.id, 0f)
                safeBinding.shutterView.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(getAnimationDuration())
            }

            // Must run before applyTo so that the constraint change is animated.
            TransitionManager.beginDelayedTransition(layout)
            constraintSet.applyTo(layout)
        }
    }

    fun onBackPressed(): Boolean {
        // When the shutter is enabled, back asks the presenter to enable it; when it is disabled,
        // nothing is sent.
        if (safeBinding.shutterView.isEnabled) {
            applyShutterState(true)
        }
        // Always consumes the back press.
        return true
    }

    /**
     * Reverses showPlaceholder instantly, without animating panelThree back.
     */
    override fun showControls() {
        safeBinding.panelOne.visibility = View.VISIBLE
        safeBinding.panelThree.visibility = View.INVISIBLE
    }
}
