/*
 * Hosts the gallery screen, with a FolderFragment in the top frame, a bottom banner ad, and a
 * storage-permission flow that runs again each time the window gains focus. onCreate binds two
 * scopes and builds GalleryFunction before super.onCreate, then reads the caller class and may
 * queue a reward dialog. A one-slot Channel carries dialog requests, and a collector started from
 * checkPermissions shows RewardDialogFragment while the activity is at least STARTED. The banner
 * is loaded and attached on every resume, and its event collector is replaced on each resume and
 * cancelled on pause. Returning from app settings dismisses the denial dialog and requests
 * permission again.
 */
package com.dorvira.picnic.ui.gallery

import app.ads.mediation.AdEvent
import app.ads.mediation.BannerType
import app.ads.mediation.AdBanner as BottomBanner
import app.analytics.FirebaseLogger
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import ads.applovin.MaxBannerAd
import app.base.BaseActivity
import app.base.BaseFragment
import app.gallery.FolderFragment
import app.gallery.thumbnail.ThumbnailStore
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.front.FrontActivity
import databinding.GalleryBinding
import app.rewarddialog.RewardDialogFragment
import feature.GalleryFunction
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.navigation.intents.PermissionRequester as AppPermission
import app.navigation.intents.Destination
import app.navigation.intents.IntentLauncher
import app.navigation.intents.PhotoDialogType as PermissionDialog
import app.common.isKorea
import lifecycle.bindScope
import lifecycle.createScope
import selection.SelectionStore

class GalleryActivity : BaseActivity() {

    /**
     * A capacity of 1 holds one request sent before any collector runs, such as the one sent from
     * onCreate, since collecting starts only on the first focus gain. A second send suspends until
     * the first request is taken.
     */
    private val events: Channel<Unit> = Channel(capacity = 1)
    /**
     * Each element is received by a single collector only.
     */
    private val sharedEvents = events.receiveAsFlow()

    private lateinit var binding: GalleryBinding
    private var fragment: BaseFragment? = null
    private lateinit var bottomBanner: BottomBanner

    // Starts out cancelled until onResume launches the banner event collector
    private var job: Job = Job().also { it.cancel() }
    /** The reward dialog's event collector; each focus gain starts one only while none runs. */
    private var dialogJob: Job? = null

    lateinit var function: GalleryFunction
    /** The selected folder, the open folder list and the grid's load state, shared by the gallery's presenters. */
    val store = ThumbnailStore()
    /**
     * This is the same ThumbnailStore object, exposed through its SelectionStore type.
     */
    val selectionStore: SelectionStore get() = store
    /** Handed to the photo screen as its caller. */
    val photoActivityClass: Class<*>? get() = javaClass
    var callerClass: Class<*>? = null
        private set

    @SuppressLint("SetTextI18n")
    private fun checkPermissions() {
        // While the denial dialog is showing, focus gains don't start another permission request.
        if (PermissionDialog.DENIAL_PERMISSION.isShowing) {
            return
        }

        // The guide is shown only when storage permission is missing and isKorea() is true, and it
        // is hidden again by the first callback below.
        if (AppPermission.StoragePermission().isMissingPermissions(this@GalleryActivity) && isKorea()) {

            binding.permissionTitle.text = "[" + getString(R.string.app_name) + " " + getString(R.string.permission) + "]"
            binding.permissionMessage.text = getString(R.string.im_main_im_permission_new_access_message)
            binding.permissionGuide.visibility = View.VISIBLE
        }

        // The first callback hides the guide and reloads the folders, which relies on fragment
        // always holding a FolderFragment. The second callback finishes the activity. The third
        // shows the denial dialog, which offers app settings or finishing and passes its argument
        // through.
        AppPermission.StoragePermission().requestPermissions(
                this@GalleryActivity,
                {
                    binding.permissionGuide.visibility = View.INVISIBLE
                    (fragment as FolderFragment).reloadFolders()
                },
                this@GalleryActivity::finish,
                {
                    PermissionDialog.DENIAL_PERMISSION.show(
                            this,
                            { IntentLauncher.launch(this, Destination.AppSettingsAltDestination) },
                            this@GalleryActivity::finish,
                            it
                    )
                }
        )
        // The isActive check stops repeated focus gains from stacking collectors.
        // flowWithLifecycle pauses collection below STARTED and restarts it on return, so no
        // dialog is shown while the activity is stopped.
        if (dialogJob?.isActive != true) dialogJob = lifecycleScope.launch {
            sharedEvents.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { showDialog() }
        }
    }

    private fun handleAdState(state: AdEvent) {
        // Only load results change the UI: success shows the ad container and failure removes it
        // from layout. Show and dismiss events are ignored.
        when (state) {
            is AdEvent.LoadStart   -> FirebaseLogger.logEvent2("AD1_MAX_Gallery_Btm_Start")
            is AdEvent.LoadSucceed -> {
                FirebaseLogger.logEvent2("AD1_MAX_Gallery_Btm_Success", Bundle().apply { putString("Adaptor", state.adapter) })
                binding.adContainer.visibility = View.VISIBLE
            }

            is AdEvent.LoadFailed  -> {
                FirebaseLogger.logEvent2("AD1_MAX_Gallery_Btm_Failed")
                binding.adContainer.visibility = View.GONE
            }

            is AdEvent.Showed      -> Unit
            is AdEvent.ShowFailed  -> Unit
            is AdEvent.Dismissed   -> Unit
        }
    }

    private fun showThumbnailFragment() {
        val newFragment = FolderFragment.create()
        supportFragmentManager.beginTransaction().apply {
            // replace removes any fragment already in frame_top, and the field then points to the
            // new one used by the permission callbacks.
            replace(R.id.frame_top, newFragment)
            commit()
        }
        fragment = newFragment
    }

    private fun showDialog() {
        val dialog = RewardDialogFragment()
        dialog.show(supportFragmentManager, RewardDialogFragment.TAG)
    }

    private fun readCallerClass() {
        // A missing extra gives null, while a value of another type throws ClassCastException and
        // falls back to FrontActivity.
        callerClass = try {
            intent.getSerializableExtra("CALLER_CLASS") as Class<*>?
        } catch (e: ClassCastException) {
            FrontActivity::class.java
        }
    }

    fun emitAdRemovalEvent() {
        // send can suspend while the slot is full, so it runs in a coroutine tied to the
        // activity's lifecycle.
        lifecycleScope.launch {
            events.send(Unit)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Destination.AppSettingsAltDestination.requestCode) {

            PermissionDialog.DENIAL_PERMISSION.dismiss()

            // Here any outcome other than a grant finishes the activity.
            AppPermission.StoragePermission().requestPermissions(
                    this,
                    (fragment as FolderFragment)::reloadFolders,
                    this::finish,
                    { finish() }
            )
        }
    }

    override fun onBackPressed() {
        // The first back press deactivates the gallery function if it is active, and only a later
        // press finishes.
        if (function.isActive()) {
            function.setActive(false)
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        binding = GalleryBinding.inflate(layoutInflater)
        setupEdgeToEdge(binding.root)

        // Both scopes and the function exist before super.onCreate runs, and with it any fragment
        // restore it performs.
        bindScope(createScope("gallery_and_photo"))
        bindScope(createScope("gallery"))
        function = GalleryFunction(store)

        super.onCreate(savedInstanceState)

        readCallerClass()
        showThumbnailFragment()
        // The banner is created once here, while loading and attaching happen on every onResume.
        bottomBanner = MaxBannerAd(getString(R.string.max_gallery_banner_ad_key), BannerType.Rect, this)

        if (intent != null) {
            // The flag queues a dialog request, which is shown once checkPermissions has started
            // the collector and the activity is started.
            val shouldShowDialog = intent.getBooleanExtra("SHOULD_SHOW_AD_REMOVAL_DIALOG", false)
            if (shouldShowDialog) {
                emitAdRemovalEvent()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        bottomBanner.destroy()
    }

    override fun onPause() {
        super.onPause()
        // Banner events stop being handled while paused, and onResume starts a fresh collector.
        job.cancel()
        bottomBanner.pause()
    }

    override fun onResume() {
        super.onResume()
        bottomBanner.load()
        // Clearing the container first keeps the re-attach on each resume from adding a second
        // banner view.
        binding.adViewContainer.removeAllViews()
        bottomBanner.attach(binding.adViewContainer, android.R.color.white)

        // On the first resume this cancel does nothing, because the initial job is already
        // cancelled.
        job.cancel()
        job = lifecycleScope.launch {
            bottomBanner.adEvents().collect { handleAdState(it) }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The check runs on every focus gain, including the return from system permission prompts,
        // but not once the activity is finishing.
        if (hasFocus && !isFinishing) {
            checkPermissions()
        }
    }
}
