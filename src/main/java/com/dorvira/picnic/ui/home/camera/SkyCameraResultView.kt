/*
 * Camera version of the sky result view. It supplies its own layout and uses the save and retake
 * strings for the positive and negative buttons.
 */
package com.dorvira.picnic.ui.home.camera

import android.content.Context
import android.util.AttributeSet
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.common.SkyResultView

class SkyCameraResultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    SkyResultView(context, attrs, defStyleAttr) {

    override val layoutId get() = R.layout.view_sky_camera_result

    override val positiveTextId get() = R.string.capture_save

    override val negativeTextId get() = R.string.capture_retake

}
