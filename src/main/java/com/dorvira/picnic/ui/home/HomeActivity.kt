package com.dorvira.picnic.ui.home

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.ads.mediation.AdBanner
import app.ads.mediation.AdEvent
import app.ads.mediation.BannerType
import app.analytics.FirebaseLogger
import app.base.BaseActivity
import app.view.ConfigChangeType
import app.view.classifyConfigChange
import databinding.HomeBinding
import device.DeviceSupport
import ads.applovin.MaxBannerAd
import app.navigation.intents.Destination.AppSettingsDestination
import app.navigation.intents.Destination.FrontDestination
import app.navigation.intents.IntentLauncher
import app.navigation.intents.PermissionRequester.CameraStoragePermission
import app.navigation.intents.PhotoDialogType
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.common.OrientationAngleListener
import com.dorvira.picnic.ui.home.camera.CameraFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import orientation.OrientationManager

/**
 * [HomeActivity]는 앱의 주요 카메라 화면을 담당하며,
 * 회전 감지, 권한 처리, 광고 표시를 관리합니다.
 */
class HomeActivity : BaseActivity() {
    private lateinit var binding: HomeBinding
    private lateinit var tiltDegreeProvider: OrientationManager
    private lateinit var decorView: View
    private var uiFlags: Int = 0
    private var cameraFragment: CameraFragment? = null
    private var originalConfiguration: Configuration? = null
    private var adView: AdBanner? = null
    /**
     * Starts as an already-cancelled Job so that onStop can call cancel() safely even if onStart
     * never ran; each onStart replaces it.
     */
    private var coroutineScope: Job = Job().apply { cancel() }
    /**
     * Activity 생성 시 레이아웃과 카메라 UI 초기화
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HomeBinding.inflate(layoutInflater)
        val rootView = binding.root
        setupEdgeToEdge(rootView)
        tiltDegreeProvider = OrientationManager.forActivity(this)
        decorView = window.decorView
        uiFlags = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // A copy is kept so later changes are compared against the values from creation, not the
        // live object.
        originalConfiguration = Configuration(resources.configuration)
        attachCameraFragment()
    }

    // 카메라 화면이 표시되기 전까지는 터치 이벤트를 소비한다
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true consumes the event, so touches are swallowed while the fragment is null
        // or the camera is not yet shown.
        return cameraFragment?.let {
            if (it.isCameraShown()) {
                super.dispatchTouchEvent(ev)
            } else {
                true
            }
        } ?: true
    }

    /** 화면 포커스가 들어왔을 때 카메라 프래그먼트 상태 확인 */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (!hasFocus || isFinishing) {
            return
        }

        // Only an attached but non-resumed fragment blocks the check; a null fragment still goes
        // on to checkPermissions.
        if (cameraFragment?.isResumed == false) {
            return
        }
        checkPermissions()
    }

    /** 앱 설정 화면에서 돌아오면 권한을 다시 요청 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppSettingsDestination.requestCode) {
            CameraStoragePermission().requestPermissions(
                activityContext = this,
                onGrant = { notifyCameraReady() },
                onRevoke = { finish() },
                onDoNotRequest = ::closeOnPermissionResult
            )
        }
    }

    /** 설정 변경 중 언어 변경이 감지되면 첫 화면으로 이동 */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (classifyConfigChange(originalConfiguration, newConfig)) {
            ConfigChangeType.LOCALE -> IntentLauncher.launch(this, FrontDestination)
            ConfigChangeType.NONE -> Unit
        }
    }

    /** Activity가 재개될 때 회전 감지 시작 */
    override fun onResume() {
        super.onResume()
        // A new listener is registered on each resume and released by stopListening in onPause.
        tiltDegreeProvider.startListening(OrientationAngleListener())
    }

    /** Activity가 일시정지될 때 회전 감지 중단 및 설정 저장 */
    override fun onPause() {
        super.onPause()
        tiltDegreeProvider.stopListening()
        App.config.saveConfigFile()
    }

    /** 광고 초기화 및 표시 시작 */
    override fun onStart() {
        super.onStart()
        val adView = MaxBannerAd(getString(R.string.camera_bottom_ad_container), BannerType.Rect, this).apply {
            load()
        }
        this@HomeActivity.adView = adView
        // The collector lives only from onStart to onStop; the cancel there stops events from a
        // destroyed banner reaching the views.
        coroutineScope = lifecycleScope.launch {
            adView.eventFlow.collect { event ->
                handleAdState(event)
                // Events are logged before the UI reacts, so every event is logged whatever the UI
                // branch does.
                when (event) {
                    is AdEvent.LoadSucceed -> {
                        binding.bannerContainer.visibility = View.VISIBLE
                        // Clears any earlier banner so that repeated LoadSucceed events leave only
                        // one view in the container.
                        binding.bannerContainer.removeAllViews()
                        adView.showIn(binding.bannerContainer, android.R.color.white)
                    }
                    is AdEvent.LoadFailed -> {
                        binding.bannerContainer.visibility = View.GONE
                    }
                    else -> Unit
                }
            }
        }
    }

    /** 광고 종료 처리 */
    override fun onStop() {
        super.onStop()
        // The reference is kept after destroy; the next onStart replaces it with a new banner.
        adView?.destroy()
        binding.bannerContainer.visibility = View.GONE
        coroutineScope.cancel()
    }

    /** 권한 검사 및 요청 */
    private fun checkPermissions() {
        // Focus returns when a dialog closes, so this guard stops a second denial dialog from
        // stacking on the one already open.
        if (PhotoDialogType.DENIAL_PERMISSION.isShowing()) {
            return
        }

        // The labels are shown only for a supported device with missing permissions, but the
        // request below always runs; onGranted hides them again.
        if (CameraStoragePermission().isMissingPermissions(this) && DeviceSupport.isSupported()) {
            binding.permissionLabel.let {
                // Produces "[notice permission]" from the two strings: a bracketed pair joined by
                // one space.
                it.text = String.format("[%s %s]", getString(R.string.notice), getString(R.string.permission))
                it.visibility = View.VISIBLE
            }

            binding.permissionHint.let {
                it.text = getString(R.string.permission_hint)
                it.visibility = View.VISIBLE
            }
        }

        CameraStoragePermission().requestPermissions(
            activityContext = this,
            onGrant = ::hidePermissionLabels,
            onRevoke = ::finish,
            onDoNotRequest = ::onPermissionsDenied
        )
    }

    private fun hidePermissionLabels() {
        binding.permissionLabel.visibility = View.INVISIBLE
        binding.permissionHint.visibility = View.INVISIBLE
        cameraFragment?.showCameraView()
    }

    private fun onPermissionsDenied(permissions: List<String>) {
        PhotoDialogType.DENIAL_PERMISSION.show(
            context = this,
            onPositive = ::openPermissionSettings,
            onNegative = ::finish,
            messageHeader = permissions
        )
    }

    private fun openPermissionSettings() {
        IntentLauncher.launch(this, AppSettingsDestination)
    }

    private fun attachCameraFragment() {
        val fragmentManager = supportFragmentManager
        val existing = fragmentManager.findFragmentById(R.id.fragment_container)
        // Reuses a CameraFragment restored after recreation instead of creating a second instance.
        val fragment = (existing as? CameraFragment) ?: CameraFragment.newInstance()

        fragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
        cameraFragment = fragment
    }

    private fun handleAdState(event: AdEvent) {
        when (event) {
            is AdEvent.LoadStart -> FirebaseLogger.logEvent("AD1_MAX_Camera_Btm_Start")
            is AdEvent.LoadSucceed -> {
                val bundle = Bundle().apply { putString("Adaptor", event.adapter) }
                FirebaseLogger.logEvent("AD1_MAX_Camera_Btm_Success", bundle)
            }
            is AdEvent.LoadFailed -> FirebaseLogger.logEvent("AD1_MAX_Camera_Btm_Failed")
            is AdEvent.Dismissed, is AdEvent.ShowFailed -> Unit
            is AdEvent.Showed -> Unit
        }
    }

    private fun closeOnPermissionResult(permissions: List<String>) {
        finish()
    }

    private fun notifyCameraReady() {
        cameraFragment?.showCameraView()
    }
}
