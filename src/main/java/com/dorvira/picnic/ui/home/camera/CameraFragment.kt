/*
 * Hosts the camera screen: it inflates one of two layouts, places four child fragments and acts as
 * the view of a CameraPresenter, whose calls move covers, sliders, labels and preview visibility.
 * Touches go through a gesture listener back into onSwipe, which forwards taps and swipes inside
 * the preview area to the presenter and, for side swipes, to the overlay fragment.
 * showInterstitialAd shows ads, and AdStateCollector handles their events inside the job field. A
 * dismissed ad can push into a one-slot channel that ShowDialogCollector drains while the fragment
 * is started. Many view methods return early when isFragmentActive() is false.
 */
package com.dorvira.picnic.ui.home.camera

import app.ads.mediation.AdEvent
import app.ads.mediation.AdType
import ads.applovin.AdUnitRegistry
import ads.applovin.InterstitialAdManager
import app.analytics.FirebaseLogger
import anim.AnimationHelper
import app.base.BaseFragment
import app.base.BaseGestureListener
import app.ads.settings.AdSettings
import cameracontrols.CameraControlsFragment
import app.binding.CameraBinding
import app.binding.CameraScreenBinding
import app.navigation.intents.PermissionRequester
import app.navigation.intents.PhotoDialogType
import app.camera.CameraFragment as CameraGalleryFragment
import app.fragment.CameraFilterFragment
import app.ui.camera.EditFragment
import app.ui.animation.PageDirection
import app.rewarddialog.RewardDialogFragment
import app.util.ScreenUtils
import com.dorvira.camera_common.camera1.view.CameraViewEx
import com.dorvira.picnic.App
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.R
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.filter.getLocalName
import com.dorvira.picnic.ui.common.SkyResultView
import com.dorvira.picnic.ui.common.VerticalSeekBar
import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import component.inject
import lifecycle.bindScope
import lifecycle.getOrCreateScope
import platform.parametersOf
import java.util.Locale

class CameraFragment :
    BaseFragment(),
    CameraView,
    BaseGestureListener.SwipeListener,
    View.OnKeyListener,
    View.OnTouchListener {

    companion object {
        fun newInstance(): CameraFragment = CameraFragment()
    }

    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws. It is
     * typed as the base ViewBinding, so views are looked up by id through root, and both layouts
     * must hold every id used here.
     */
    private val binding: ViewBinding
        get() = viewBinding!!

    /**
     * Built lazily with the host activity as its parameter, so first use must come after the
     * fragment is attached; onCreate is that first use.
     */
    private val presenterFactory: CameraPresenterFactory by inject { parametersOf(requireActivity()) }

    private var cameraControlsFragment: CameraControlsFragment? = null
    private var editFragment: EditFragment? = null
    private var galleryFragment: CameraGalleryFragment? = null
    /**
     * The fragment placed in overlayContainer; onSwipe passes accepted left and right swipes to
     * it.
     */
    private var introAdFragment: CameraFilterFragment? = null

    private var viewBinding: ViewBinding? = null

    private lateinit var presenter: CameraPresenter
    /**
     * Starts empty, and an empty Rect contains no point, so isTouchInside rejects every gesture
     * until setFocusArea supplies the preview bounds.
     */
    private var previewAreaRect: Rect = Rect()
    /**
     * Created in onCreate with this fragment as swipe listener, so the gestures it recognises come
     * back through onSwipe.
     */
    private lateinit var touchManager: BaseGestureListener

    // starts out cancelled so that the first ad can simply replace it
    internal var job: Job = SupervisorJob().also { it.cancel() }
    /**
     * One-slot buffer of dialog requests. A request sent while the fragment is stopped waits here
     * until the STARTED collection in onViewCreated resumes, and a second send suspends until the
     * first is taken.
     */
    private val dialogEvent = Channel<Unit>(1)
    /**
     * receiveAsFlow hands each buffered request to one collector only, so re-collecting after a
     * stop does not replay dialogs already shown.
     */
    private val dialogEventFlow = dialogEvent.receiveAsFlow()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindScope(getOrCreateScope("camera"))
        FilterManager.getHomeFilterManager()
        touchManager = CameraGestureListener.create(requireContext(), this)

        // The presenter is created and attached here, not with the view, so it lives across view
        // recreation and is detached only in onDestroy.
        presenter = presenterFactory.create()
        presenter.attach(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The config flag picks the layout; either binding ends up in viewBinding, and all lookups
        // below go through its root.
        viewBinding = if (App.config().cameraLayout().isEnabled()) {
            CameraScreenBinding.inflate(inflater)
        } else {
            CameraBinding.inflate(inflater)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        presenter.pauseCamera()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held; binding access after this
        // throws.
        this.viewBinding = null
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        // Every layout pass reports the activity's real screen size to the presenter.
        presenter.onPreviewResolution(ScreenUtils.getActivityRealSize(requireActivity()))
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Without camera and storage permission no key is consumed, so back and volume keys keep
        // their default handling.
        if (PermissionRequester.CameraStoragePermission().isMissingPermissions(requireContext())) return false

        // Back is consumed on key-down only; the matching key-up reaches the when below and
        // returns false.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // While capturing, back goes to refreshSettings instead of closing the activity.
            if (presenter.isCapturing()) {
                presenter.refreshSettings()
            } else {
                finishActivity()
            }
            return true
        }

        return when (event?.keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                // The gallery fragment's onBackPressed result decides whether volume keys are
                // consumed; without a gallery fragment they are not.
                galleryFragment?.onBackPressed() ?: return false
            }

            else -> return false
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.onAttached()
    }

    override fun onResume() {
        super.onResume()
        presenter.onDestroy()
    }

    /**
     * performClick on finger-up lets accessibility services see a click, which is what this lint
     * suppression covers.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            v?.performClick()
        }
        // A null event is never consumed; otherwise touchManager decides and may call onSwipe.
        return event?.let {
            touchManager.handleTouch(it)
        } ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupChildFragments()
        clearKeepScreenOn()
        adjustLayoutForNavBar()
        requestKeyFocus()
        enableTouch()

        // requireViewById throws if the chosen layout lacks one of these ids, so both layouts must
        // define cameraView, focusImage and zoomSeekBar.
        presenter.initCamera(
            binding.root.requireViewById<CameraViewEx>(R.id.cameraView),
            binding.root.requireViewById<FocusImageView>(R.id.focusImage),
            binding.root.requireViewById<VerticalSeekBar>(R.id.zoomSeekBar),
            requireActivity().windowManager
        )

        // Collection stops whenever the lifecycle drops below STARTED and restarts on return, so
        // dialogs are only shown to a started fragment; lifecycleScope cancels it on destroy.
        lifecycleScope.launch {
            dialogEventFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect(ShowDialogCollector(this@CameraFragment))
        }
    }

    private fun setupChildFragments() {
        // Each container keeps a fragment of the expected type already present in it, for example
        // after recreation, and gets a new instance only otherwise.
        val cf = childFragmentManager.findFragmentById(R.id.bannerContainer) as? CameraControlsFragment
            ?: CameraControlsFragment.newInstance()
        val sf = childFragmentManager.findFragmentById(R.id.gridContainer) as? EditFragment
            ?: EditFragment.newInstance()
        val gf = childFragmentManager.findFragmentById(R.id.previewContainer) as? CameraGalleryFragment
            ?: CameraGalleryFragment.create()
        val af = childFragmentManager.findFragmentById(R.id.overlayContainer) as? CameraFilterFragment
            ?: CameraFilterFragment.newInstance()
        // All four replaces run in one transaction. Commit is asynchronous, so the children may
        // not be attached yet when this returns, though the fields below are set right away.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.bannerContainer, cf)
            replace(R.id.gridContainer, sf)
            replace(R.id.previewContainer, gf)
            replace(R.id.overlayContainer, af)
            commit()
        }

        cameraControlsFragment = cf
        editFragment = sf
        galleryFragment = gf
        introAdFragment = af
    }

    override fun enableTouch() {
        if (!isFragmentActive() || view == null) return

        // Touches reach touchManager only while this listener is set. disableTouch removes it
        // again.
        requireView().setOnTouchListener(this)
    }

    fun requestKeyFocus() {
        if (!isFragmentActive() || view == null) return

        // Focusable in touch mode so the root view can hold focus and receive key events through
        // onKey while the user is touching the screen.
        requireView().apply {
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener(this@CameraFragment)
        }
    }

    private fun adjustLayoutForNavBar() {
        if (!isFragmentActive()) return

        // Infix and binds tighter than !=, so this tests that HIDE_NAVIGATION is not set in the
        // decor view's flags, meaning the navigation bar is shown.
        val navBarVisible =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != requireActivity().window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        val context = requireActivity()
        val navigationBarHeight = ScreenUtils.getNavigationBarHeight(context)
        // Adds the navigation bar height to the display height, giving the full screen height
        // including the bar.
        val totalScreenWidth = navigationBarHeight + ScreenUtils.getDisplaySize(context).y
        // Example: a display of 1080 by 2200 with a 140 px bar gives 1080 / 2340 ≈ 0.46, which is
        // at most 0.5, so scaleIsVertical is true.
        val widthToHeightRatio = ScreenUtils.getDisplaySize(context).x.toFloat() / totalScreenWidth
        val scaleIsVertical = widthToHeightRatio <= 0.5f

        // True only when the device has neither a permanent menu key nor a hardware back key.
        val hasNoPhysicalButtons = !ViewConfiguration.get(context)
            .hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)

        val root = binding.root.requireViewById<View>(R.id.shutterButton)

        // Only when all three hold is the shutter button's height set to the navigation bar
        // height; otherwise its inflated layout height stays.
        if (navBarVisible && scaleIsVertical && hasNoPhysicalButtons) {
            (root.layoutParams as ConstraintLayout.LayoutParams).apply {
                height = ScreenUtils.getNavigationBarHeight(context)
                root.layoutParams = this
            }
        }
    }

    override fun onSwipe(
        type: BaseGestureListener.GestureEvent,
        e1: MotionEvent,
        e2: MotionEvent?
    ): Boolean {
        // The start point and, when present, the end point must both lie in previewAreaRect; a
        // gesture reaching outside it is not consumed.
        if (!isTouchInside(e1, e2)) {
            return false
        }
        return when (type) {
            BaseGestureListener.GestureEvent.ON_SINGLE_TAB_UP -> {
                // Tap and bottom swipe return whatever the presenter reports as consumed.
                presenter.onSingleTap(e1)
            }

            BaseGestureListener.GestureEvent.ON_SWIPE_BOTTOM -> {
                presenter.onSwipeBottom()
            }

            BaseGestureListener.GestureEvent.ON_SWIPE_LEFT -> {
                // A left swipe is consumed only when onSwipeNext accepts it and the overlay
                // fragment also accepts it; if either refuses, or no overlay fragment is set, the
                // result is false.
                if (presenter.onSwipeNext()) {
                    if (introAdFragment?.onSwipe(
                            type,
                            e1,
                            e2
                        ) == true
                    ) {
                        return true
                    }
                }
                false
            }

            BaseGestureListener.GestureEvent.ON_SWIPE_RIGHT -> {
                // Mirror of the left swipe, using onSwipePrevious.
                if (presenter.onSwipePrevious()) {
                    if (introAdFragment?.onSwipe(
                            type,
                            e1,
                            e2
                        ) == true
                    ) {
                        return true
                    }
                }
                false
            }

            else -> false
        }
    }

    private fun isTouchInside(e1: MotionEvent, e2: MotionEvent?): Boolean {
        // With no second event, as for a tap, only the first point is checked.
        return if (e2 == null) {
            previewAreaRect.contains(
                e1.x.toInt(),
                e1.y.toInt()
            )
        } else {
            previewAreaRect.contains(
                e1.x.toInt(),
                e1.y.toInt()
            ) && previewAreaRect.contains(e2.x.toInt(), e2.y.toInt())
        }
    }

    override fun showSkyResult(visible: Boolean) {
        binding.root.requireViewById<SkyResultView>(R.id.resultView).showResult(visible, true)
    }

    override fun setFocusArea(rect: Rect) {
        if (!isFragmentActive()) return

        // This rect is the area that isTouchInside tests gestures against.
        previewAreaRect = rect
    }

    override fun setExposureSliderStyle(enabled: Boolean) {
        // Enabled and disabled states swap text colour, thumb and track together, so the label and
        // the slider always match.
        @ColorRes val textColor = if (enabled) R.color.light_gray else R.color.zoom_text_disabled
        @DrawableRes val seekbarThumb = if (enabled) {
            R.drawable.zoom_seekbar_thumb
        } else {
            R.drawable.zoom_seekbar_thumb_disabled
        }

        @DrawableRes val seekbarBackground = if (enabled) {
            R.drawable.zoom_seekbar_track
        } else {
            R.drawable.zoom_seekbar_track_disabled
        }

        binding.root.requireViewById<TextView>(R.id.modeLabel)
            .setTextColor(ContextCompat.getColor(requireActivity(), textColor))
        val seekBar = binding.root.requireViewById<VerticalSeekBar>(R.id.zoomSeekBar)
        // Drawables are loaded from the seek bar's own context and replace the thumb and track
        // directly.
        seekBar.thumb =
            ContextCompat.getDrawable(seekBar.context, seekbarThumb)
        seekBar.progressDrawable =
            ContextCompat.getDrawable(seekBar.context, seekbarBackground)
    }

    override fun setFlashEnabled(enabled: Boolean) {
        if (enabled) {
            cameraControlsFragment?.showFlashButton()
        } else {
            cameraControlsFragment?.hideFlashButton()
        }
    }

    override fun showExposureValue(value: Float) {
        if (!isFragmentActive()) return
        // Locale.ENGLISH fixes the decimal point, so 0.66 shows as "0.7" in any device locale.
        binding.root.requireViewById<TextView>(R.id.modeLabel).text = String.format(Locale.ENGLISH, "%.1f", value)
    }

    override fun setCropRect(crop: Rect) {
        if (!isFragmentActive()) return
        binding.root.requireViewById<ConstraintLayout>(R.id.controlPanel).apply view@{
            // Sizes controlPanel to the crop rect. Assigning layoutParams back makes the view
            // request a new layout with that size.
            layoutParams.apply {
                width = crop.width()
                height = crop.height()
                this@view.layoutParams = this
            }
        }
    }

    override fun setTopCoverHeight(height: Int) {
        if (!isFragmentActive()) return

        binding.root.requireViewById<View>(R.id.hintView).apply view@{
            layoutParams.apply {
                // Same reassignment pattern as setCropRect, changing the height only.
                this.height = height
                this@view.layoutParams = this
            }
        }
    }

    override fun setBottomCoverHeight(height: Int) {
        if (!isFragmentActive()) return

        binding.root.requireViewById<View>(R.id.gridOverlay).apply view@{
            layoutParams.apply {
                this.height = height
                this@view.layoutParams = this
            }
        }
    }

    override fun keepScreenOn() {
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun showError() {
        PhotoDialogType.ERROR_CAMERA.show(requireActivity(), onPositive = requireActivity()::finish)
    }

    override fun clearKeepScreenOn() {
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun setPreviewArea(rect: Rect) {
        if (!isFragmentActive()) return
        binding.root.requireViewById<ImageView>(R.id.toggleIcon).apply {
            // Ratio of the target height to the icon's current height; for example, a 1500 px rect
            // over a 2000 px icon gives 0.75.
            val heightFactor = rect.height().toFloat() / height
            // A rect starting at the top scales from the top edge. Otherwise the pivot is the rect
            // centre times the factor; for example, top 250 and bottom 1750 give 1000 × 0.75 =
            // 750.
            pivotY = if (rect.top == 0) 0f else rect.exactCenterY() * heightFactor
            animate().apply {
                scaleY(heightFactor)
                duration = getAnimationDuration()
            }
        }
    }

    override fun applyFilter(filter: Filter) {
        if (!isFragmentActive()) return

        when (filter.type) {
            // switchIcon is shown only for Sky filters; INVISIBLE keeps its space in the layout
            // for the other types.
            Filter.Type.Sky -> binding.root.requireViewById<ImageView>(R.id.switchIcon).visibility = View.VISIBLE
            Filter.Type.Original, Filter.Type.Tint -> binding.root.requireViewById<ImageView>(R.id.switchIcon).visibility =
                View.INVISIBLE
        }

        // timerLabel gets the filter nickname and ratioLabel its name for the device locale.
        binding.root.requireViewById<TextView>(R.id.timerLabel).text = filter.nickname
        binding.root.requireViewById<TextView>(R.id.ratioLabel).text = getLocalName(filter, Locale.getDefault())
    }

    override fun playCaptureFlash() {
        // The flash animation runs on bottomShade after AnimationHelper.prepare has been called on
        // that same view.
        val focus = binding.root.requireViewById<View>(R.id.bottomShade)
        val anim = AnimationUtils.loadAnimation(requireContext(), R.anim.camera_capture_flash)
        AnimationHelper.prepare(binding.root.requireViewById<View>(R.id.bottomShade))
        focus.startAnimation(anim)
    }

    override fun showPreview() {
        if (!isFragmentActive()) return
        binding.root.requireViewById<CameraViewEx>(R.id.cameraView).alpha = 1f
        binding.root.requireViewById<FocusImageView>(R.id.focusImage).alpha = 1f
    }

    override fun hidePreview() {
        if (!isFragmentActive()) return
        // Any focus animation is stopped before both views are made transparent; their visibility
        // is left untouched.
        binding.root.requireViewById<FocusImageView>(R.id.focusImage).clearAnimation()
        binding.root.requireViewById<FocusImageView>(R.id.focusImage).alpha = 0f
        binding.root.requireViewById<CameraViewEx>(R.id.cameraView).alpha = 0f
    }

    override fun animateFilterLabels(direction: PageDirection) {
        // Also skipped when isReady() is true.
        if (!isFragmentActive() || isReady()) return
        binding.root.requireViewById<ConstraintLayout>(R.id.bottomBar).startAnimation(
            direction.loadAnimation(
                requireActivity(),
                binding.root.requireViewById<View>(R.id.bottomBar)
            )
        )
    }

    override fun moveExposureLabel() {
        val zoomTextView = binding.root.requireViewById<TextView>(R.id.modeLabel)
        val zoomSeekBar = binding.root.requireViewById<VerticalSeekBar>(R.id.zoomSeekBar)
        val marginTop = zoomSeekBar.resources.getDimension(R.dimen.zoom_label_margin)
        val scrollPadding = zoomSeekBar.paddingLeft + zoomSeekBar.paddingRight
        // Places the label by seek bar progress, using integer math until marginTop is subtracted.
        // Example: top 100, paddings 10 and 10, height 500, progress 50 of 100, label height 40,
        // margin 8 gives 100 + 10 + (480 × -50) / 100 - 20 + 480 - 8 = 322. Progress 0 gives 562
        // and full progress gives 82, so the label rises as progress grows.
        val scrollY =
            zoomSeekBar.top + zoomSeekBar.paddingLeft + (zoomSeekBar.height - scrollPadding) * -zoomSeekBar.progress / zoomSeekBar.max - zoomTextView.height / 2 + zoomSeekBar.height - scrollPadding - marginTop
        zoomTextView.y = scrollY
    }

    override fun getRootView(): View {
        return binding.root
    }

    override fun showExposureSlider() {
        if (!isFragmentActive()) return
        // The view is made visible before fading in from its current alpha, which
        // hideExposureSlider leaves at 0.
        binding.root.requireViewById<ConstraintLayout>(R.id.modeBar).apply {
            visibility = View.VISIBLE

            // run ui animation
            animate().apply {
                alpha(1f)
                duration = getAnimationDuration()
            }
        }
    }

    override fun showGrid() {
        if (!isFragmentActive()) return
        binding.root.requireViewById<ImageView>(R.id.toggleIcon).visibility = View.VISIBLE
    }

    override fun hideGrid() {
        if (!isFragmentActive()) return
        binding.root.requireViewById<ImageView>(R.id.toggleIcon).visibility = View.INVISIBLE
    }

    override fun showInterstitialAd() {
        val registry = AdUnitRegistry.getInstance(requireContext())
        val intersHandle = InterstitialAdManager.getInstance(requireContext())
        var introAd = registry.getAdUnit(getString(R.string.ad_unit_id_intro))
        val interstitialAd = registry.getAdUnit(getString(R.string.ad_unit_id_inter_camera))
        // Intro is chosen only when intro ads are enabled and the intro unit is already loaded;
        // every other case falls back to the interstitial.
        val adType = when {
            !AdSettings.isIntroAdEnabled() -> AdType.INTERSTITIAL
            introAd.isReady() -> AdType.INTRO
            else -> AdType.INTERSTITIAL
        }

        when (adType) {
            AdType.INTRO -> {
                // nop
            }

            AdType.INTERSTITIAL -> {
                // From here on, introAd names whichever unit was chosen, intro or interstitial.
                introAd = interstitialAd
            }
        }

        val isPremium = AdSettings.isPremium(requireContext())
        val isLoaded = introAd.isReady()

        // Premium users get no ad, and an unloaded unit is skipped without waiting for a load.
        if (!isPremium && isLoaded) {
            // The handle's show is started before show(); AdStateCollector ends it on Showed or
            // ShowFailed.
            intersHandle.onShowStart()
            introAd.show(requireActivity())
            // The previous ad's collection is cancelled before job is replaced, so job holds only
            // the newest collection.
            job.cancel()
            job = lifecycleScope.launch {
                introAd.events()
                    .collect(AdStateCollector(this@CameraFragment, adType, intersHandle))
            }
        }
    }

    internal fun showInfoDialog() {
        // Shown in the child fragment manager under its TAG; ShowDialogCollector calls this.
        val dialog = RewardDialogFragment()
        dialog.show(childFragmentManager, RewardDialogFragment.TAG)
    }

    override fun moveBottomCover(
        translationY: Int,
        animated: Boolean,
        startAction: Runnable?,
        endAction: Runnable?
    ) {
        if (!isFragmentActive()) return

        // The animated path sets translationY and lets the animator run startAction and endAction.
        // The immediate path sets y, which includes the view's top, and runs both actions at once,
        // start first.
        if (animated) {
            binding.root.requireViewById<View>(R.id.gridOverlay).animate()
                .translationY(translationY.toFloat())
                .withStartAction(startAction)
                .withEndAction(endAction)
                .setDuration(getAnimationDuration())
        } else {
            binding.root.requireViewById<View>(R.id.gridOverlay).y =
                translationY.toFloat()
            startAction?.run()
            endAction?.run()
        }
    }

    override fun moveTopCover(position: Int, animated: Boolean, action: Runnable?, callback: Runnable?) {
        if (!isFragmentActive()) return

        // Unlike moveBottomCover, the immediate path here runs neither action nor callback.
        val scrollView = binding.root.requireViewById<View>(R.id.hintView)
        if (animated) {
            scrollView.animate().apply {
                translationY(position.toFloat())
                withStartAction(action)
                withEndAction(callback)
                duration = getAnimationDuration()
            }
        } else {
            scrollView.y = position.toFloat()
        }
    }

    fun showCameraView() {
        if (!isFragmentActive()) return
        binding.root.requireViewById<CameraViewEx>(R.id.cameraView).visibility = View.VISIBLE
    }

    override fun hideExposureSlider(animated: Boolean) {
        if (!isFragmentActive()) return

        val shutterRoot = binding.root.requireViewById<ConstraintLayout>(R.id.modeBar)
        if (animated) {
            // Cancels any running fade, such as a show still in progress, before fading out; the
            // view becomes INVISIBLE only when the fade ends.
            shutterRoot.animate().cancel()
            shutterRoot.animate().alpha(0f).apply {
                duration = getAnimationDuration()
                withEndAction {
                    hideLayout(shutterRoot)
                }
            }
        } else {
            shutterRoot.alpha = 0f
            shutterRoot.visibility = View.INVISIBLE
        }
    }

    override fun showTimerLabel(index: Int, simpleTimer: Boolean) {
        val pagerLabel = binding.root.requireViewById<TextView>(R.id.zoomLabel)
        pagerLabel.alpha = 1f
        // Example: index 3 gives "3s" when simpleTimer is true and "3" otherwise; index 0 shows
        // "OFF".
        val pagerText = "$index${if (simpleTimer) "s" else ""}"
        pagerLabel.text = if (index == 0) "OFF" else pagerText
        // The label was reset to opaque above and now fades out over 700 ms after a 300 ms delay.
        pagerLabel.animate().apply {
            alphaBy(1f)
            alpha(0f)
            startDelay = 300
            duration = 700
        }
    }

    override fun setSkyResultLoading(loading: Boolean) {
        if (loading) {
            binding.root.requireViewById<SkyResultView>(R.id.resultView).showLoading()
        } else {
            binding.root.requireViewById<SkyResultView>(R.id.resultView).hideLoading()
        }
    }

    override fun disableTouch() {
        if (!isFragmentActive()) return
        view?.apply {
            setOnTouchListener(null)
        }
    }

    fun isCameraShown(): Boolean {
        // isShown also requires every ancestor to be visible and attached; the preview's alpha is
        // not considered.
        return isFragmentActive() && binding.root.requireViewById<CameraViewEx>(R.id.cameraView).isShown
    }

    private fun hideLayout(layout: ConstraintLayout?) {
        layout?.visibility = View.INVISIBLE
    }

    override fun onRotationChanged(rotation: Float, duration: Int) {
        super.onRotationChanged(rotation, duration)
        // The label and shutter panel rotate over the given duration; the presenter then gets the
        // new rotation.
        binding.root.requireViewById<TextView>(R.id.zoomLabel).animate()
            .rotation(rotation).setDuration(duration.toLong()).start()
        binding.root.requireViewById<ConstraintLayout>(R.id.shutterPanel).animate()
            .rotation(rotation)
            .setDuration(duration.toLong())
            .start()

        presenter.updateRotation(rotation)
    }

    internal suspend fun sendEventIfEnabled() {
        // Suspends while an earlier request still sits unread in the one-slot channel; nothing is
        // sent when the reward dialog is turned off.
        if (AdSettings.shouldShowRewardDialog()) {
            dialogEvent.send(Unit)
        }
    }

    internal fun logAdResult(adType: AdType, state: AdEvent) {
        // Only show outcomes are logged, with the event name picked by ad type and the mediation
        // adapter name under the "Adaptor" key; load events and dismissal are ignored.
        when (state) {
            is AdEvent.Showed -> {
                FirebaseLogger.logEvent(
                    when (adType) {
                        AdType.INTRO -> "AD5_MAX_Intro_Show_Success"
                        AdType.INTERSTITIAL -> "AD3_MAX_Photo_Shoot_Success"
                    },
                    Bundle().also { bundle ->
                        bundle.putString("Adaptor", state.adapter)
                    })

            }

            is AdEvent.ShowFailed -> {
                FirebaseLogger.logEvent(
                    when (adType) {
                        AdType.INTRO -> "AD5_MAX_Intro_Show_Failed"
                        AdType.INTERSTITIAL -> "AD3_MAX_Photo_Shoot_Failed"
                    },
                    Bundle().also { bundle ->
                        bundle.putString("Adaptor", state.adapter)
                    })
            }

            is AdEvent.Dismissed, is AdEvent.LoadFailed, is AdEvent.LoadStart, is AdEvent.LoadSucceed -> Unit
        }
    }
}
