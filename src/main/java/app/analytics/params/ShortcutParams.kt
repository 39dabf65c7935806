package app.analytics.params

import params.EventParams

/** The *Shortcut catalogues' params: the same EventParams as the other catalogues'. */
typealias EmptyParam = EventParams

object FacingFront : EventParams("facing" to "front")
object FacingBack : EventParams("facing" to "back")

object ScreenModeOn : EventParams("screen_mode" to "on")
object ScreenModeOff : EventParams("screen_mode" to "off")

object RatioFull : EventParams("ratio" to "full")
object Ratio34 : EventParams("ratio" to "3:4")
object Ratio11 : EventParams("ratio" to "1:1")

object FlashOn : EventParams("flash" to "on")
object FlashOff : EventParams("flash" to "off")

object GridOn : EventParams("grid" to "on")
object GridOff : EventParams("grid" to "off")

object Zoom0 : EventParams("timer" to "0")
object Zoom3 : EventParams("timer" to "3")
object Zoom7 : EventParams("timer" to "7")
object Zoom10 : EventParams("timer" to "10")

object PositionInfoOn : EventParams("position_info" to "on")
object PositionInfoOff : EventParams("position_info" to "off")

object SilentOn : EventParams("silent" to "on")
object SilentOff : EventParams("silent" to "off")

object WatermarkOn : EventParams("watermark" to "on")
object WatermarkOff : EventParams("watermark" to "off")

object ReviewAgreeOn : EventParams("review_agree" to "on")
object ReviewAgreeOff : EventParams("review_agree" to "off")
