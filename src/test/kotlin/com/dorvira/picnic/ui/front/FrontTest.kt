/*
 * Covers the launch routing from splash through front to the permission description, and front's
 * background video and buttons. registerVideo clears the ad units and registers the raw video with
 * ShadowMediaPlayer before every test, so any player that opens it can prepare. The tests follow
 * the first-start chain, check a launcher start over an existing task, follow TextureVideoView's
 * player through surface, pause, resume and replacement, and read the start intent of each entry
 * button.
 */
package com.dorvira.picnic.ui.front

import ads.applovin.freshAdUnits
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.gallery.GalleryActivity
import com.dorvira.picnic.ui.home.HomeActivity
import com.dorvira.picnic.ui.setting.SettingActivity
import com.dorvira.picnic.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class FrontTest {
    @Before
    fun registerVideo() {
        // No interstitial loaded by an earlier test's app stands in the gallery button's way, as in a new process.
        freshAdUnits()
        val context = RuntimeEnvironment.getApplication()
        val video = Uri.parse("android.resource://${context.packageName}/${R.raw.plants}")
        // MediaInfo(4000, 0) gives the clip a 4000 ms duration and no preparation delay; it must
        // be registered before any player opens this source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, video), ShadowMediaPlayer.MediaInfo(4000, 0))
    }

    @Test
    fun firstStartGoesThroughFrontToThePermissionDescriptionUntilAgreed() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // On a first start, with no agreement saved, splash goes straight to front.
        val toFront = shadowOf(splash).nextStartedActivity
        assertEquals(FrontActivity::class.java.name, toFront.component!!.className)
        val front = Robolectric.buildActivity(FrontActivity::class.java, toFront).setup().get()
        // Front in turn opens the permission description while that agreement flag is unset.
        val toDescription = shadowOf(front).nextStartedActivity
        assertEquals(PermissionDescriptionActivity::class.java.name, toDescription.component!!.className)

        // Back and agree on that screen: PermissionDescriptionTest.
        App.getUserAgreeManager().saveAgreeInfo(com.dorvira.picnic.model.UserAgree.Type.PermissionDescription, true)
        // With the flag saved, a new front starts nothing.
        val again = Robolectric.buildActivity(FrontActivity::class.java).setup().get()
        assertEquals(null, shadowOf(again).nextStartedActivity)
    }

    @Test
    fun aLauncherStartOverTheRunningTaskOnlyFinishes() {
        val launch = Intent(RuntimeEnvironment.getApplication(), FrontActivity::class.java)
            .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(FrontActivity::class.java, launch)
        // setIsTaskRoot(false) has to be set before create(), where the launcher check runs; a
        // launcher start that is not the task root only finishes.
        shadowOf(controller.get()).setIsTaskRoot(false)
        val front = controller.create().get()
        assertTrue(front.isFinishing)
        assertEquals(null, shadowOf(front).nextStartedActivity)
    }

    @Test
    fun theBackgroundVideoShowsOnASurfaceThatCameFirstAndReleasesAReplacedPlayer() {
        val context = RuntimeEnvironment.getApplication()
        val video = Uri.parse("android.resource://${context.packageName}/${R.raw.plants}")
        val view = TextureVideoView(context, Robolectric.buildAttributeSet().build())
        // The surface is ready before playUri, so the player must attach to the surface that
        // already exists.
        view.onSurfaceTextureAvailable(SurfaceTexture(false), 10, 10)
        view.playUri(video)
        ShadowLooper.idleMainLooper()
        // Keeps the first MediaPlayer so its state can be checked after it is replaced.
        val first = ReflectionHelpers.getField<MediaPlayer>(view, "player")
        // Back from another screen, the video plays on.
        view.pausePlayback()
        view.resumePlayback()
        assertTrue(first.isPlaying)
        // A second playUri replaces the player, and the old one must be released, which
        // ShadowMediaPlayer reports as END.
        view.playUri(video)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
    }

    @Test
    fun frontButtonsOpenCameraGalleryAndSettings() {
        val front = Robolectric.buildActivity(FrontActivity::class.java).setup().get()
        // Pops the permission description start so each opens() call reads only its own click's
        // intent.
        shadowOf(front).nextStartedActivity
        fun opens(id: Int): String {
            front.findViewById<android.view.View>(id)!!.performClick()
            ShadowLooper.idleMainLooper()
            // Idling first lets any posted click work run; nextStartedActivity then takes the
            // latest start.
            return shadowOf(front).nextStartedActivity.component!!.className
        }
        assertEquals(HomeActivity::class.java.name, opens(R.id.front_entrance))
        assertEquals(SettingActivity::class.java.name, opens(R.id.logo_image))
        assertEquals(GalleryActivity::class.java.name, opens(R.id.front_entrance_second))
    }
}
