/*
 * Shows a screen that lists three fixed groups of names and has a close button that ends the
 * screen. Each group is joined into one newline-separated block and written to its own text view.
 * Views are fetched through a per-instance cache, so each id is searched in the layout only once.
 * onCreate reuses one StringBuilder for all three blocks, clearing it between them, and wires the
 * close click after the text is set.
 */
package com.dorvira.picnic.ui.thanks

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseActivity
import com.dorvira.picnic.R
import ids.ViewIds

class ThanksActivity: BaseActivity() {
    /**
     * Holds views found by findCachedView, keyed by view id; a lookup that returns null is not
     * stored, so that id is searched again on the next call.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    private val contributors = listOf(
        "Alex Stone",
        "Blair Ford",
        "Casey Moore",
        "Dana Reed",
        "Eli Grant",
        "Finn Hale",
        "Gray Lowe",
        "Harper Nash",
        "Ivy Shaw",
        "Jordan Vale",
        "Kai Wren ",
        "Logan Frost",
        "Morgan Pike",
        "Noel Hart",
        "Owen Bell",
        "Parker Dunn",
        "Quinn Marsh",
        "Riley Cole",
        "Sky Ward"
    )

    private val translators = listOf(
        "Tess Rowe",
        "ROBIN TAY MOSS",
        "Uma Lark Snow",
        "Vic"
    )

    /**
     * Some entries repeat, and every entry is shown exactly as listed, duplicates included.
     */
    private val supporters = listOf(
        "ROBIN TAY MOSS",
        "Uma Lark Snow",
        "Maplewood Academy",
        "Wes Fenn",
        "Zoe Hill",
        "ravenfox",
        "Ada Quill",
        "Bea Crane",
        "Uma Lark Snow",
        "Cal Briar"
    )
    override val layoutResId: Int
        get() = R.layout.activity_thanks

    // Looks up a view by id and keeps it for later lookups.
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val stringBuilder = StringBuilder()

        for(contributor in contributors){
            // Every name gets its own "\n", so each block ends with a trailing newline, for
            // example two names A and B give "A\nB\n".
            stringBuilder.append(contributor + "\n")
        }

        (findCachedView(ViewIds.contributorsText) as TextView).text = stringBuilder.toString()
        // The builder is reused, so it must be emptied here; otherwise the translators block would
        // also repeat every contributor line.
        stringBuilder.delete(0, stringBuilder.length)

        for(translator in translators){
            stringBuilder.append(translator + "\n")
        }

        (findCachedView(ViewIds.translatorsText) as TextView).text = stringBuilder.toString()
        stringBuilder.delete(0, stringBuilder.length)

        for(supporter in supporters){
            stringBuilder.append(supporter + "\n")
        }
        (findCachedView(ViewIds.supportersText) as TextView).text = stringBuilder.toString()
        (findCachedView(ViewIds.closeButton) as ImageView).setOnClickListener{ closeOnClick() }
    }

    private fun closeOnClick(){
        finish()
    }
}
