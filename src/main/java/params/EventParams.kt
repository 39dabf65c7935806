/*
 * Analytics parameter sets built from key-value pairs, with one object for each fixed value.
 * toBundle copies the pairs into a new Bundle on every call.
 */
package params

import android.os.Bundle
import androidx.core.os.bundleOf

/**
 * The params of an analytics event, as key-value pairs.
 */
open class EventParams(private vararg val params: Pair<String, Any>) {
    fun toBundle(): Bundle = bundleOf(*params)

    companion object {
        // empty returns a new Bundle, not an EventParams.
        fun empty() = Bundle()
    }
}

object AiOnParams : EventParams("ai" to "on")
object AiOffParams : EventParams("ai" to "off")

object CenterAlign : EventParams("alignment" to "center")
object NonCenterAlign : EventParams("alignment" to "non_center")

/**
 * Sky levels are strings such as "+1" and "-2", so the sign is part of the value.
 */
object SkyLevel0 : EventParams("sky_level" to "0")
object SkyLevelPlus1 : EventParams("sky_level" to "+1")
object SkyLevelPlus2 : EventParams("sky_level" to "+2")
object SkyLevelMinus1 : EventParams("sky_level" to "-1")
object SkyLevelMinus2 : EventParams("sky_level" to "-2")

object AndroidParams : EventParams("album" to "android")
object InferenceParams : EventParams("album" to "inference")
object TotalParams : EventParams("album" to "total")
