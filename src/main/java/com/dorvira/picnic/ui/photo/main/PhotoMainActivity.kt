/*
 * Runs the photo viewing and editing screen. It reads the start position, bucket id and image path
 * from the launching intent, then sets up four fragments, reusing any that the fragment manager
 * restored. It registers with the shared App.filterModel so that a reset closes the screen and
 * opened files update the current folder. The shared-element enter transition is postponed in
 * onCreate and starts only when the pager reports the starting position through onPositionReady. A
 * banner ad is rebuilt on every onStart and torn down on onStop, while an MREC ad is loaded once
 * in onCreate. Load events from both ads are logged to Firebase under separate names.
 */
package com.dorvira.picnic.ui.photo.main

import android.content.res.Configuration
import android.os.Bundle
import android.transition.Transition
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import ads.applovin.MaxBannerAd
import app.ads.mediation.AdEvent
import app.ads.mediation.BannerType as AdFormat
import app.ads.mediation.AdBanner as BannerAd
import app.ads.settings.AdSettings
import app.analytics.FirebaseLogger
import app.camera.settings.FilterListState
import app.fragment.BaseFilterFragment
import app.navigation.intents.Destination
import app.navigation.intents.IntentLauncher
import app.photo.bottom.PhotoBottomFragmentFactory
import app.photo.top.PhotoTopFragmentFactory
import app.transition.TopMenuSharedElementCallback
import app.ui.FilterModel
import app.view.ConfigChangeType
import app.view.classifyConfigChange
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import app.base.BaseFragment
import app.photo.PhotoActivity
import app.photo.PhotoBaseBottomFragment
import app.photo.PhotoPagerFragment
import com.dorvira.picnic.ui.front.FrontActivity
import app.photo.center.CenterMenuFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File

/**
 * 이미지를 상세히 보고, 편집하는 액티비티.
 */
class PhotoMainActivity : PhotoActivity(), FilterModel.OnResetListener, FilterModel.FileOpenListener {

    /**
     * Rebuilt on each onStart; destroyed and cleared on onStop.
     */
    private var bannerAd: BannerAd? = null
    /**
     * Created once in onCreate only when ads are enabled, otherwise it stays null; destroyed in
     * onDestroy.
     */
    private var mrecAd: BannerAd? = null

    /**
     * Set in readIntentExtras from the extra, or FrontActivity when the extra is not a Class.
     */
    private var callerClass: Class<*>? = null

    private lateinit var rootView: View

    /**
     * Index of the image the screen opened on; onPositionReady compares reported positions against
     * it.
     */
    private var position = 0

    private lateinit var bucketId: String
    private lateinit var firstImagePath: String
    private lateinit var firstFolderPath: String
    /**
     * Starts as the first image's folder, then follows each file opened through filterModel.
     */
    private var currentFolderPath: String? = null

    /**
     * Created already cancelled, so loadBannerAd and onStop can call cancel() before any collector
     * exists.
     */
    private var bannerJob: Job = Job().also {
        it.cancel()
    }

    /**
     * Keeps only the parent directory; a path with no parent stores null.
     */
    override fun onFileOpened(path: String) {
        currentFolderPath = File(path).parent
    }

    /**
     * For example, if the screen opened at 3, a report of 2 does nothing and a report of 3
     * releases the transition postponed in setupSharedElementTransition.
     */
    fun onPositionReady(position: Int) {
        if (this.position == position) startPostponedEnterTransition()
    }

    override fun onReset() {
        finish()
    }

    /**
     * Each slot reuses the fragment restored after recreation when its type matches, so nothing is
     * added twice. New fragments take position and bucketId, so this must run after
     * readIntentExtras.
     */
    override fun initFragments() {
        val fm = supportFragmentManager

        val topFragment = fm.findFragmentById(R.id.top_fragment) as? BaseFragment
            ?: PhotoTopFragmentFactory.newInstance(bucketId, position)
        setTopFragment(topFragment)

        val bottomFragment = fm.findFragmentById(R.id.bottom_fragment) as? PhotoBaseBottomFragment<*>
            ?: PhotoBottomFragmentFactory.newInstance()
        setBottomFragment(bottomFragment)

        val pagerFragment = fm.findFragmentById(R.id.pager_fragment) as? PhotoPagerFragment<*>
            ?: CenterMenuFragment.newInstance(position, bucketId)
        setPagerFragment(pagerFragment)

        val centerFragment = fm.findFragmentById(R.id.center_fragment) as? BaseFilterFragment
            ?: BaseFilterFragment.newInstance()
        setCenterFragment(centerFragment)

        super.initFragments()
    }

    /**
     * Installs the top-menu callback before super so the return transition uses the current top
     * menu and pager page.
     */
    override fun onBackPressed() {
        setupEnterCallback()
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A locale change relaunches the front destination; any other classified change is
        // ignored.
        when (classifyConfigChange(configuration, newConfig)) {
            ConfigChangeType.LOCALE -> IntentLauncher.launch(this, Destination.FrontDestination)
            ConfigChangeType.NONE -> return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        rootView = binding.root
        // Gives the root a transition name that onRestoreInstanceState passes to
        // makeSceneTransitionAnimation.
        rootView.transitionName = "transition_error"
        // Postpones the enter transition before the fragments exist; it resumes through
        // onPositionReady.
        setupSharedElementTransition()

        readIntentExtras(savedInstanceState)
        initFragments()

        // callback holds one listener, so the newest instance replaces the previous one;
        // fileOpenListeners can hold several.
        App.filterModel.callback = this
        App.filterModel.fileOpenListeners.add(this)

        if (AdSettings.isAdDisabled(this).not()) setupMrecAd()
    }

    override fun onDestroy() {
        super.onDestroy()

        // A restored copy that relaunched itself is destroyed after the new copy registered.
        if (App.filterModel.callback === this) App.filterModel.callback = null
        App.filterModel.fileOpenListeners.remove(this)
        mrecAd?.destroy()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Falls back to the name "ERROR" when the root has no transition name.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this, rootView, ViewCompat.getTransitionName(rootView) ?: "ERROR"
        )

        // If startActivity throws a NullPointerException, finish() is skipped and this restored
        // copy stays open.
        try {
            startActivity(intent, options.toBundle())
            // The new copy replaces this restored one, so the photo screen is not stacked twice.
            finish()
        } catch (ignore: NullPointerException) {
        }
    }

    override fun onResume() {
        super.onResume()

        // The cast relies on initFragments having placed a CenterMenuFragment in the pager slot.
        // If the first image is no longer accessible when the screen resumes, a toast is shown and
        // the screen closes.
        val fragment = pagerFragment as CenterMenuFragment
        if (!fragment.isFileAvailable(firstImagePath)) {
            Toast.makeText(this, getString(R.string.error_cannot_access_image), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onStart() {
        super.onStart()

        // The MREC is shown only while a coach mark wall exists; showMrecAd also returns early
        // when there is no ad, ads are disabled, or the ad is not ready.
        if (centerFragment?.getCoachMarkWall() != null) showMrecAd()

        loadBannerAd()
    }

    override fun onStop() {
        super.onStop()

        // Pairs with loadBannerAd in onStart, so each start gets a fresh ad and collector.
        bannerJob.cancel()
        bannerAd?.destroy()
        bannerAd = null
    }

    private fun loadBannerAd() {
        val unitId = getString(R.string.ADMOB_BANNER_PHOTO_EDIT)

        with(binding.bannerContainer) {
            MaxBannerAd(unitId, AdFormat.Rect, this@PhotoMainActivity).also { ad ->
                removeAllViews()
                ad.load()
                ad.showIn(binding.bannerContainer, android.R.color.black)
                ad.resumeAutoRefresh()
                bannerAd = ad
            }
        }

        // Stops the old collector before collecting events from the newly created ad.
        bannerJob.cancel()
        bannerJob = lifecycleScope.launch {
            bannerAd?.eventFlow?.collect { event -> dispatchBannerAdEvent(this@PhotoMainActivity, event) }
        }
    }

    private fun dispatchBannerAdEvent(activity: PhotoMainActivity, event: AdEvent) = activity.logEditBottomAdEvent(event)

    protected fun readIntentExtras(savedInstanceState: Bundle?) {
        intent.also {
            position = it.getIntExtra("POSITION", 0)
            // The !! throws when the bucket id or image path extra is missing.
            bucketId = it.getStringExtra("FOLDER_BUCKET_ID")!!
            firstImagePath = it.getStringExtra("IMAGE_PATH")!!
            firstFolderPath = File(firstImagePath).parent.also {
                currentFolderPath = it
            }
            callerClass = try {
                it.getSerializableExtra("CALLER_CLASS") as Class<*>?
            } catch (e: ClassCastException) {
                FrontActivity::class.java
            }

            // The filter mode is set only on a fresh start, so a restored instance keeps the mode
            // already held in the shared model.
            if (savedInstanceState == null) {
                val openFilter = it.getBooleanExtra("OPEN_FILTER", false)
                App.filterModel.mode = if (openFilter) FilterListState.OPEN else FilterListState.CLOSE
            }
        }
    }

    private fun setupEnterCallback() {
        with(binding.topMenuContainer) {
            val top = topFragment as BaseFragment
            val fragment = pagerFragment as CenterMenuFragment
            // Passes the top menu container, top fragment and pager fragment to the callback that
            // drives the shared-element mapping.
            setEnterSharedElementCallback(
                TopMenuSharedElementCallback(this@PhotoMainActivity, this, top, fragment)
            )
        }
    }

    private fun setupSharedElementTransition() {
        postponeEnterTransition()
        with(window.sharedElementEnterTransition) {
            // Uses a 200 ms decelerating move. The menus are hidden when it starts and fade in
            // over 500 ms when it ends.
            duration = 200L
            interpolator = DecelerateInterpolator()
            addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                    binding.topMenuContainer.alpha = 0.0f
                    binding.bottomMenuContainer.alpha = 0.0f
                    binding.centerMenuContainer.alpha = 0.0f
                }

                override fun onTransitionEnd(transition: Transition) {
                    binding.topMenuContainer.animate().alpha(1.0f).setDuration(500L).start()
                    binding.bottomMenuContainer.animate().alpha(1.0f).setDuration(500L).start()
                    binding.centerMenuContainer.animate().alpha(1.0f).setDuration(500L).start()
                }

                override fun onTransitionCancel(transition: Transition) {
                }

                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionResume(transition: Transition) {
                }
            })
        }
    }

    private fun setupMrecAd() {
        binding.mrecOverlay.run {
            // The overlay consumes every touch, so the screen underneath cannot be used while the
            // MREC is visible.
            setOnTouchListener { _, _ -> true }
        }
        val unitId = getString(R.string.ADMOB_MREC_PHOTO_EDIT)
        mrecAd = MaxBannerAd(unitId, AdFormat.Mrec, this).also {
            // Refresh stays paused while the ad is hidden; showMrecAd resumes it and hideMrecAd
            // pauses it again.
            it.pauseAutoRefresh()
            it.load()
        }

        with(binding.mrecCloseButton) {
            setOnClickListener { onMrecClick(this@PhotoMainActivity, it) }
        }

        // This collector is not stored and runs until lifecycleScope ends.
        lifecycleScope.launch {
            mrecAd?.eventFlow?.collect { event -> dispatchMrecAdEvent(this@PhotoMainActivity, event) }
        }
    }

    private fun onMrecClick(photoMainActivity: PhotoMainActivity, it: View) = photoMainActivity.hideMrecAd()

    private fun showMrecAd() {
        val ad = mrecAd ?: return
        if (AdSettings.isAdDisabled(this) || ad.isReady().not()) return

        binding.mrecContainer.removeAllViews()
        binding.mrecOverlay.visibility = View.VISIBLE
        ad.showIn(binding.mrecContainer, android.R.color.black)
        ad.resumeAutoRefresh()
    }

    private fun hideMrecAd() {
        mrecAd?.pauseAutoRefresh()
        // The ad view stays in mrecContainer until the next showMrecAd clears it.
        binding.mrecOverlay.visibility = View.GONE
    }

    private fun dispatchMrecAdEvent(activity: PhotoMainActivity, it: AdEvent) {
        activity.logShareAdEvent(it)
    }

    /**
     * Only load events are logged; show and dismiss events are ignored. Appending .let {} makes
     * the when an expression, so it must have a branch for every AdEvent subtype.
     */
    private fun logEditBottomAdEvent(event: AdEvent) {
        when (event) {
            is AdEvent.LoadStart -> FirebaseLogger.logEvent("AD1_MAX_Edit_Btm_Start")
            is AdEvent.LoadSucceed -> FirebaseLogger.logEvent("AD1_MAX_Edit_Btm_Success", Bundle().apply {
                putString("Adaptor", event.adapter)
            })
            is AdEvent.LoadFailed -> FirebaseLogger.logEvent("AD1_MAX_Edit_Btm_Failed")
            is AdEvent.Showed, is AdEvent.ShowFailed, is AdEvent.Dismissed -> {
            }
        }.let {}
    }

    /**
     * Works like logEditBottomAdEvent, but uses the AD2 share event names for the MREC ad.
     */
    private fun logShareAdEvent(it: AdEvent) {
        when (it) {
            is AdEvent.LoadStart -> FirebaseLogger.logEvent("AD2_MAX_Share_Start")
            is AdEvent.LoadSucceed -> FirebaseLogger.logEvent("AD2_MAX_Share_Success", Bundle().apply {
                putString("Adaptor", it.adapter)
            })
            is AdEvent.LoadFailed -> FirebaseLogger.logEvent("AD2_MAX_Share_Failed")
            is AdEvent.Dismissed, is AdEvent.ShowFailed, is AdEvent.Showed -> {
            }
        }.let {}
    }
}
