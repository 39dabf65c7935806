/*
 * Shows the front screen with a background video played from a raw resource and a random caption,
 * and sends taps to the home, gallery and setting screens, telling the presenter about each tap
 * first. A gallery tap can show an intro or interstitial ad first. adJob collects that ad's
 * events, logs them and opens the gallery once the ad is dismissed or fails. skipAdCheck links
 * preloadIntroAd to the gallery tap: after a preloaded intro ad is dismissed, the next gallery tap
 * opens the gallery without an ad. onCreate must fill captions and presenter before onViewCreated
 * uses them, and binding is only valid from onCreateView to onDestroyView.
 */
package com.dorvira.picnic.ui.front

import app.ads.mediation.AdEvent
import app.ads.mediation.AdType
import ads.applovin.InterstitialAdManager as AdManager
import ads.applovin.AdUnitRegistry
import app.analytics.FirebaseLogger as AnalyticsLogger
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.base.BaseFragment
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import app.binding.FrontEntranceBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.front.FrontPresenterFactory
import mvp.FrontPresenter
import mvp.FrontView
import app.navigation.intents.Destination
import app.navigation.intents.GalleryActivityExtra
import app.navigation.intents.IntentLauncher
import component.inject
import lifecycle.bindScope
import lifecycle.getOrCreateScope
import platform.parametersOf
import app.ads.settings.AdSettings as AdPolicy
import java.io.File
import java.util.Random

/**
 * FrontFragment handles front screen.
 * This fragment presents [FrontPresenter] using [FrontView] as the interface to be implemented by the view.
 */
class FrontFragment : BaseFragment(), FrontView {
  private var _binding: FrontEntranceBinding? = null

  /**
   * Throws a NullPointerException when read before onCreateView or after onDestroyView, because
   * _binding is null then.
   */
  private val binding: FrontEntranceBinding
    get() = _binding!!

  /** ---- 광고 관련 ---- */
  private var skipAdCheck: Boolean = false

  private val frontComponent: FrontPresenterFactory by inject { parametersOf(requireActivity()) }

  /**
   * Starts already cancelled, so the field is never null and the first cancel() on a gallery tap
   * does nothing.
   */
  private var adJob: Job = Job().apply { cancel() }

  private fun resourceUri(res: Int) =
    Uri.parse(
      ContentResolver.SCHEME_ANDROID_RESOURCE +
        ":${File.separator}${File.separator}${requireActivity().packageName}/$res",
    )

  /** 광고가 닫힌 뒤 갤러리로 이동한다. */
  private fun openGalleryAfterAd() {
    // The result of shouldShowAdRemovalDialog becomes the isReward flag passed to the gallery.
    openGallery(AdPolicy.shouldShowAdRemovalDialog())
  }

  /**
   * Logs only Showed and ShowFailed events; the event name depends on the ad type, and the ad
   * adapter is stored under the "Adaptor" key. Any other event is ignored.
   */
  private fun reportAdResult(
    type: AdType,
    event: AdEvent,
  ) {
    when (event) {
      is AdEvent.Showed -> {
        val eventName =
          when (type) {
            AdType.INTRO -> "AD5_MAX_Intro_Show_Success"
            AdType.INTERSTITIAL -> "AD3_MAX_MainToGallery_Success"
          }
        AnalyticsLogger.logEvent(
          eventName,
          Bundle().apply { putString("Adaptor", event.adapter) },
        )
      }

      is AdEvent.ShowFailed -> {
        val eventName =
          when (type) {
            AdType.INTRO -> "AD5_MAX_Intro_Show_Failed"
            AdType.INTERSTITIAL -> "AD3_MAX_MainToGallery_Failed"
          }
        AnalyticsLogger.logEvent(
          eventName,
          Bundle().apply { putString("Adaptor", event.adapter) },
        )
      }

      else -> {}
    }
  }

  /**
   * isReward defaults to false, so a skipped or failed ad opens the gallery without the reward
   * flag.
   */
  fun openGallery(isReward: Boolean = false) {
    val param = GalleryActivityExtra(FrontActivity::class.java, isReward)
    IntentLauncher.launch(this, Destination.GalleryDestination, param)
  }

  private lateinit var presenter: FrontPresenter

  private lateinit var captions: Array<String>

  @SuppressLint("ClickableViewAccessibility")
  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?,
  ) {
    super.onViewCreated(view, savedInstanceState)

    /*
     * If you want to display the name of the photo or the caption to the photo, please modify below part.
     */
    binding.backgroundVideo.playUri(resourceUri(R.raw.plants))
    // captions is filled in onCreate and must be non-empty, because nextInt(0) throws.
    binding.captionText.text = captions[Random().nextInt(captions.size)]
    binding.frontEntrance.setOnClickListener {
      presenter.onHomeClicked()
      IntentLauncher.launch(this, Destination.HomeDestination)
      skipAdCheck = false
    }
    binding.frontEntranceSecond.setOnClickListener {
      presenter.onGalleryClicked()
      val adUnitRegistry = AdUnitRegistry.getInstance(requireContext())
      val adHandle = AdManager.getInstance(requireContext())
      val introSlot = adUnitRegistry.getSlot(getString(R.string.intro_ad_unit_id))
      val interstitialSlot = adUnitRegistry.getSlot(getString(R.string.interstitial_ad_unit_id))

      // ---- 광고 관련 ----
      // 광고 남은 횟수 있고, 인트로 광고 로딩 되어있으면 인트로 광고 띄우고, 아니면 일반 광고 띄움
      val (adType, adSlot) =
        if (AdPolicy.isIntroReady() && introSlot.isReady()) {
          AdType.INTRO to introSlot
        } else {
          AdType.INTERSTITIAL to interstitialSlot
        }
      // Either a preloaded intro that was just dismissed or the policy can skip the ad, and then
      // the gallery opens directly.
      val shouldSkip = skipAdCheck || AdPolicy.shouldSkipAd(requireContext())
      val isAdReady = adSlot.isReady()
      if (shouldSkip || !isAdReady) {
        openGallery()
      } else {
        adHandle.prepare()
        adSlot.show(requireActivity())
        // 광고 호출을 시작하는 시점에 진행 중인 광고 Job을 취소한다.
        adJob.cancel()
        // The flow is collected in lifecycleScope, so collection stops when the fragment's
        // lifecycle is destroyed.
        adJob =
          lifecycleScope.launch {
            adSlot.events().collect { event: AdEvent ->
              reportAdResult(adType, event)
              when (event) {
                is AdEvent.Dismissed -> {
                  // Dismissed opens the gallery and then cancels this same job, which ends the
                  // collection after the first dismissal.
                  openGalleryAfterAd()
                  adJob.cancel()
                }
                is AdEvent.Showed -> {
                  // Records the shown count for the chosen type before releasing the handle
                  // obtained through prepare().
                  AdPolicy.recordShown(adType)
                  adHandle.release()
                }
                is AdEvent.ShowFailed -> {
                  // On a failed show, the handle is released and the gallery opens without the
                  // reward flag, so the user is not stuck on the front screen.
                  adHandle.release()
                  openGallery()
                  adJob.cancel()
                }
                else -> {}
              }
            }
          }
      }
      skipAdCheck = false
    }
    binding.logoImage.setOnClickListener {
      presenter.onSettingClicked()
      openSetting()
      skipAdCheck = false
    }

    // ---- 권한 관련 ----
    // 권한 동의가 이미 되어있으면 바로 인트로 광고 미리 로딩함
    val permissionDescription = App.getUserAgreeManager().permissionDescription
    val isPermissionGranted = AdPolicy.isPermissionGranted(requireContext())
    // The intro ad is preloaded only when the permission description was agreed and
    // isPermissionGranted returns false.
    if (permissionDescription && !isPermissionGranted) {
      preloadIntroAd()
    }
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    // A new random caption is shown when returning from any of the three screens this fragment
    // launches. Other request codes keep the current caption.
    if (requestCode == Destination.HomeDestination.requestCode ||
      requestCode == Destination.GalleryDestination.requestCode ||
      requestCode == Destination.SettingDestination.requestCode
    ) {
      binding.captionText.text = captions[Random().nextInt(captions.size)]
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    bindScope(getOrCreateScope("front"))
    captions = resources.getStringArray(R.array.caption_random_text)
    presenter = frontComponent.providePresenter().also { it.attachView(this) }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    // The binding is inflated here, but the returned view comes from the base class; getRootView
    // hands back binding.root.
    _binding = FrontEntranceBinding.inflate(inflater, container, false)
    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override fun onResume() {
    super.onResume()
    presenter.onApplicationForeground()
    binding.backgroundVideo.resumePlayback()
  }

  override fun onPause() {
    super.onPause()
    presenter.onApplicationBackground()
    binding.backgroundVideo.pausePlayback()
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.detachView()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding.backgroundVideo.releaseResources()
    // Cleared after the video resources are released, so the view hierarchy is not held after the
    // view is destroyed.
    _binding = null
  }

  override fun getRootView(): View {
    return binding.root
  }

  /** 인트로 광고가 준비되어 있으면 띄운다. */
  private fun preloadIntroAd() {
    val adSlot =
      AdUnitRegistry.getInstance(requireContext()).getSlot(getString(R.string.intro_ad_unit_id))
    if (adSlot.isReady()) {
      adSlot.show(requireActivity())
      // ---- 광고 관련 ----
      lifecycleScope.launch {
        adSlot.events().collect { event: AdEvent ->
          when (event) {
            is AdEvent.Showed -> {
              AnalyticsLogger.logEvent(
                "AD5_MAX_Intro_Show_Success",
                Bundle().apply { putString("Adaptor", event.adapter) },
              )
            }
            is AdEvent.ShowFailed -> {
              AnalyticsLogger.logEvent(
                "AD5_MAX_Intro_Show_Failed",
                Bundle().apply { putString("Adaptor", event.adapter) },
              )
            }
            is AdEvent.Dismissed -> {
              // Lets the next gallery tap skip its ad, resets the intro state and records an INTRO
              // showing.
              skipAdCheck = true
              AdPolicy.resetIntroState()
              AdPolicy.recordShown(AdType.INTRO)
            }
            else -> {}
          }
        }
      }
    }
  }

  private fun openSetting() {
    IntentLauncher.launch(this, Destination.SettingDestination)
  }
}
