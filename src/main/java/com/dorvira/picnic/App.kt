/*
 * Builds process-wide state when the application starts. It reads two preference sets into Config
 * and UserAgree, starts the dependency container with the app modules and the sky model
 * properties, then initializes filter data, the filter and media managers and the ad SDK. The
 * companion exposes this state statically, and each accessor goes through instance, so none works
 * before onCreate has set it. Members held by lazy (main handler, filter model, GPS source) are
 * built on first read and kept.
 */
package com.dorvira.picnic

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import ads.applovin.AppLovinInitializer
import app.common.GpsInfo
import app.modules.cameraModule
import app.modules.coreModule
import app.modules.frontModule
import app.modules.galleryModule
import app.modules.galleryScopeModule
import app.modules.photoModule
import app.modules.repositoryModule
import app.remoteconfig.RemoteConfigHelper
import app.ui.FilterModel
import com.dorvira.camera_common.media.service.MediaFilterConfig
import com.dorvira.camera_common.media.service.MediaManager
import com.dorvira.picnic.camera.filter.FilterManager
import com.dorvira.picnic.model.FilterInfo
import com.dorvira.picnic.model.Config
import com.dorvira.picnic.model.UserAgree
import com.dorvira.picnic.ui.home.camera.CameraState

/**
 * The manifest's application. Loads the settings ("SettingInfo") and the user's agreements
 * ("AgreeInfo") once, and hands the app context, resources and the main handler to the code that
 * has no context of its own.
 */
class App : Application() {

    private val state by lazy { CameraState() }

    override fun onCreate() {
        super.onCreate()
        // Set first, so static accessors reached from the steps below already find the
        // application.
        instance = this
        // Absent keys take the defaults given: a fresh install gets watermark on, and position and
        // silent shutter off.
        config = Config.preferences.let {
            Config(it.getBoolean("position", false), it.getBoolean("watermark_15", true),
                it.getBoolean("silentTakePicture", false))
        }
        // Every agreement defaults to false, so a fresh install counts as having agreed to and
        // seen nothing.
        userAgree = UserAgree.preferences.let {
            UserAgree(it.getBoolean("auth", false), it.getBoolean("gps", false),
                it.getBoolean("home_coach_mark_13", false), it.getBoolean("photo_coach_mark_13", false),
                it.getBoolean("permission_description", false))
        }
        // The info lives as long as the process, which may outlive one App (as under a test host).
        container.startKoin(this, listOf(coreModule, repositoryModule, cameraModule, frontModule, galleryModule,
            galleryScopeModule, photoModule),
            // The sky model asset, and the probability from which an image counts as sky.
            mapOf("sky_model_path" to "sky_model.tflite", "sky_positive_threshold" to 0.8f))
        // FilterInfo.instance is shared, so init runs only if it has not already run.
        if (!FilterInfo.instance.initialized) FilterInfo.instance.init(this)
        FilterManager.initialize(this, 1f)
        MediaManager.initialize(this, MediaFilterConfig.builder())
        AppLovinInitializer.start(this)
    }

    companion object {
        /**
         * Reading it before onCreate throws, since it is lateinit.
         */
        lateinit var instance: App
            private set

        /** The settings of the Settings screen. */
        @JvmStatic
        lateinit var config: Config

        /** The remote settings. */
        @JvmStatic
        fun config() = RemoteConfigHelper

        private lateinit var userAgree: UserAgree

        /**
         * Runnables posted here run on the main thread, whichever thread posts them.
         */
        @JvmStatic
        val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

        /** The camera screen's settings and listeners, made on first use. */
        @JvmStatic
        val cameraState: CameraState get() = instance.state

        @JvmStatic
        val filterModel by lazy { FilterModel() }

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        fun getString(resId: Int): String = instance.getString(resId)

        @JvmStatic
        fun getInteger(resId: Int): Int = instance.resources.getInteger(resId)

        /** The manifest's version name, with the version code as a last part when [withCode]. */
        @JvmStatic
        fun getVersionName(withCode: Boolean): String = instance.packageManager.getPackageInfo(instance.packageName, 0)
            .let { if (withCode) "${it.versionName}.${it.versionCode}" else it.versionName.orEmpty() }

        /** Blocks the calling thread for [millis] ms. */
        @JvmStatic
        fun delay(millis: Int) = SystemClock.sleep(millis.toLong())

        /**
         * Built on the first getGpsInfo call; later calls refresh the same object.
         */
        private val gps: GpsInfo by lazy { GpsInfo(instance) }

        /** The one location source for the EXIF GPS tags; asks for a fresh fix on each call. */
        @JvmStatic
        fun getGpsInfo(): GpsInfo = gps.also { it.refreshLocation() }

        /** What the user has agreed to or been shown (permissions, GPS, coach marks, permission description). */
        @JvmStatic
        fun getUserAgreeManager(): UserAgree = userAgree
    }
}
