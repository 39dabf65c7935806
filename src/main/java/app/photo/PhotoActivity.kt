/*
 * Hosts the photo screens' four fragment slots and opens the scopes their fragments resolve from.
 * Subclasses store fragments with the setters, and initFragments then replaces each set slot in a
 * single transaction committed at once; slots left unset keep whatever they already hold. The
 * activity also keeps a copy of the last configuration, toggles the system bars and routes close
 * to back.
 */
package app.photo

import android.content.res.Configuration
import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.base.BaseActivity
import app.base.BaseFragment
import app.binding.PhotoActivityBinding
import app.fragment.BaseFilterFragment
import com.dorvira.picnic.R
import lifecycle.bindScope
import lifecycle.getOrCreateScope

/**
 * Base of the photo screens: four fragment slots (top bar, pager, filter strip, bottom bar) that a
 * subclass fills once its extras or content are ready and then commits with initFragments.
 */
open class PhotoActivity : BaseActivity() {

    /**
     * Only ready after onCreate; reading this lateinit property earlier throws.
     */
    protected lateinit var binding: PhotoActivityBinding

    /** The configuration before the latest change; onConfigurationChanged compares against it. */
    protected lateinit var configuration: Configuration

    /**
     * The slots stay null until a setter runs, and initFragments skips the null ones.
     */
    private var top: BaseFragment? = null
    private var bottom: PhotoBaseBottomFragment<*>? = null
    private var pager: PhotoPagerFragment<*>? = null
    private var center: BaseFilterFragment? = null

    val topFragment: BaseFragment? get() = top
    val bottomFragment: PhotoBaseBottomFragment<*>? get() = bottom
    val pagerFragment: PhotoPagerFragment<*>? get() = pager
    val centerFragment: BaseFilterFragment? get() = center

    /**
     * The setters only store the fragment; nothing is shown until initFragments runs.
     */
    fun setTopFragment(fragment: BaseFragment) {
        top = fragment
    }

    fun setBottomFragment(fragment: PhotoBaseBottomFragment<*>) {
        bottom = fragment
    }

    fun setPagerFragment(fragment: PhotoPagerFragment<*>) {
        pager = fragment
    }

    fun setCenterFragment(fragment: BaseFilterFragment) {
        center = fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fragments restored by super.onCreate resolve their factories from these scopes. The
        // gallery may already hold "gallery_and_photo"; it stays open for it.
        getOrCreateScope("gallery_and_photo")
        // Only the photo scope is passed to bindScope; the shared scope is only fetched or
        // created.
        bindScope(getOrCreateScope("photo"))
        super.onCreate(savedInstanceState)
        // Stores a copy, so later changes to resources.configuration do not alter it.
        configuration = Configuration(resources.configuration)
        binding = PhotoActivityBinding.inflate(layoutInflater)
        setupEdgeToEdge(binding.root)
    }

    /** Commits the slots that are set; restored fragments already in their slot stay. */
    open fun initFragments() {
        val transaction = supportFragmentManager.beginTransaction()
        top?.let { transaction.replace(R.id.top_fragment, it) }
        pager?.let { transaction.replace(R.id.pager_fragment, it) }
        center?.let { transaction.replace(R.id.center_fragment, it) }
        bottom?.let { transaction.replace(R.id.bottom_fragment, it) }
        // commitNow runs the transaction before it returns, so the fragments exist when this call
        // ends. It throws if called after the state has been saved.
        transaction.commitNow()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Subclasses compare in their override after this call, so the previous value is kept
        // until the next change.
        binding.root.post { configuration = Configuration(newConfig) }
    }

    /** Shows or hides the system bars, as the pager asks while a photo is viewed. */
    fun setBarVisible(visible: Boolean) {
        // When no controller is returned, run does nothing.
        WindowCompat.getInsetsController(window, binding.root)?.run {
            if (visible) show(WindowInsetsCompat.Type.systemBars()) else hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    /** The top bar's close button leaves as the back key does. */
    open fun onCloseClicked() {
        onBackPressed()
    }
}
