/*
 * Routes user drags on a SeekBar to a SliderCallback, choosing sky or tint by the bar's tag.
 * Programmatic progress changes, touch start and touch stop are ignored.
 */
package app.ui.slider

import android.widget.SeekBar
import com.dorvira.picnic.ui.filter.view.slider.FilterSliderMenuView

class FilterSliderListener constructor(private val callback: SliderCallback?) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // The bar's tag must be a FilterSliderMenuView.SliderType; a null bar or another tag makes
            // this cast throw.
            val type = bar?.tag as FilterSliderMenuView.SliderType
            // The progress is passed on unscaled; with a null callback, the safe calls drop it.
            when (type) {
                FilterSliderMenuView.SliderType.SKY -> callback?.onSkyChanged(progress)
                FilterSliderMenuView.SliderType.TINT -> callback?.onTintChanged(progress)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    interface SliderCallback {
        fun onSkyChanged(value: Int)
        fun onTintChanged(value: Int)
    }
}
