package com.dorvira.picnic.ui.photo.share

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import com.dorvira.camera_common.media.service.MediaManager
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import app.view.ConfigChangeType
import app.view.classifyConfigChange
import app.fragment.BaseFilterFragment
import app.camera.settings.FilterListState
import app.gallery.ImageContent
import java.io.File
import app.media.toEntity
import app.navigation.intents.PermissionRequester
import app.photo.PhotoActivity
import app.photo.PhotoBaseBottomFragment
import app.photo.PhotoBaseTopFragment
import app.photo.PhotoPagerFragment
import sharebottom.ShareBottomFragment
import sharetop.ShareTopFragment
import app.util.ImageFileUtils

class PhotoShareActivity : PhotoActivity() {

    /**
     * Stays null until loadSharedImage runs with storage permission; cleanUpSharedImage does
     * nothing while it is null.
     */
    private var sharedContent: ImageContent? = null
    private lateinit var sharedImagePath: String
    private var sharedFileSaved: Boolean = false

    /**
     * Deletes the cached copy by file name only, so any cache file with the same name is removed.
     */
    private fun cleanUpSharedImage() {
        sharedContent?.also { imageContent ->
            ImageFileUtils.deleteCacheFile(this, File(imageContent.path).getName())
        }
    }

    override fun initFragments() {
        val fm = supportFragmentManager

        setTopFragment(
            fm.findFragmentById(R.id.top_fragment) as? PhotoBaseTopFragment<*>
                ?: ShareTopFragment.newInstance()
        )

        setBottomFragment(
            (fm.findFragmentById(R.id.bottom_fragment) as? PhotoBaseBottomFragment<*>)
                ?: ShareBottomFragment.newInstance(sharedFileSaved)
        )

        // Each slot reuses a fragment restored by the FragmentManager and builds a new one only if
        // none exists. The pager needs sharedContent to be non-null, so this must run after
        // loading.
        setPagerFragment(
            (fm.findFragmentById(R.id.pager_fragment) as? PhotoPagerFragment<*>)
                ?: SharePagerFragment.newInstance(sharedContent!!)
        )

        setCenterFragment(
            fm.findFragmentById(R.id.center_fragment) as? BaseFilterFragment
                ?: BaseFilterFragment.newInstance()
        )

        // Called last so the base class sees all four fragments set.
        super.initFragments()
    }

    /**
     * If the locale changed, finishes and removes the task.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (classifyConfigChange(configuration, newConfig)) {
            ConfigChangeType.NONE -> Unit
            ConfigChangeType.LOCALE -> finishAndRemoveTask()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The filter callback is reset on every create, but the mode is forced to OPEN only on a
        // fresh start, so a restored activity keeps its mode.
        App.filterModel.callback?.onReset()
        if (savedInstanceState == null) {
            App.filterModel.mode = FilterListState.OPEN
        }
        // Runs on recreation too, so the shared image is reloaded from the intent each time.
        loadSharedImage(savedInstanceState)
    }

    override fun onDestroy() {
        cleanUpSharedImage()
        super.onDestroy()
    }

    // Relaunch with the new intent instead of reusing this instance
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        finish()
        startActivity(intent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Relaunch, as in onNewIntent, instead of stacking a second share screen on this one.
        finish()
        startActivity(intent)
    }

    protected fun loadSharedImage(bundle: Bundle?) {
        // Without storage permission nothing is loaded and no fragments are set up; the screen
        // closes instead.
        if (PermissionRequester.StoragePermission().hasPermissions(this)) {
            val imageUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            // A null path becomes an empty string so the file-name lookups below still run.
            sharedImagePath = ImageFileUtils.getPathFromUri(this, imageUri) ?: ""
            // Tells the bottom fragment whether the cache already holds a file with this name.
            sharedFileSaved = ImageFileUtils.hasCacheFile(this, File(sharedImagePath).name)
            val content = MediaManager.getInstance().getContent(sharedImagePath)
            sharedContent = content.toEntity(ImageContent.ImageSource.ANDROID)
            initFragments()
        } else {
            finishWithAnimation()
        }
    }
}
