/*
 * Shows a help screen whose description text depends on the device's API level. One click handler
 * opens the help link through LinkOpener and another closes the screen. A back press also ends in
 * the close handler.
 */
package com.dorvira.picnic.ui.help

import android.os.Build
import android.os.Bundle
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.dorvira.picnic.R
import base.BaseActivity

class HelpActivity : BaseActivity() {

    @BindView(R.id.desc)
    lateinit var desc: TextView

    // A plain field: a getter named getTitle() would clash with Activity.getTitle().
    @BindView(R.id.title)
    @JvmField
    var title: TextView? = null

    override val layoutResId: Int
        get() = R.layout.activity_help

    override fun onBackPressed() {
        super.onBackPressed()
        onMoveBackClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateDescription()
    }

    /**
     * Below API 23 (M) the description is replaced with the variant string without special
     * content; on API 23 and above the text from the layout stays.
     */
    private fun updateDescription() {
        val sdkVersion = Build.VERSION.SDK_INT

        when {
            sdkVersion < Build.VERSION_CODES.M -> desc.text = getString(R.string.help_translate_content_no_special)
        }
    }

    @OnClick
    fun onDescriptionAndResourceClick() {
        // Links.Help.HOST is handed to LinkOpener along with this activity as the context.
        LinkOpener.open(this, Links.Help.HOST)
    }

    @OnClick
    fun onMoveBackClick() {
        finish()
    }

}
