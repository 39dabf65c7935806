/*
 * Keeps one MaxInterstitialController per unit id, returned as an AdSlot through a single lazily
 * created registry that holds the Context from its first request.
 */
package ads.applovin

import android.content.Context
import app.ads.mediation.AdSlot
import app.ads.mediation.AdUnitProvider
import java.util.concurrent.ConcurrentHashMap

class AdUnitRegistry private constructor(
    private val context: Context
) : AdUnitProvider {

    private val units = ConcurrentHashMap<String, MaxInterstitialController>()

    override fun getAdUnit(unitId: String): AdSlot {
        // Kotlin's getOrPut on a ConcurrentMap stores with putIfAbsent, so callers racing on the
        // same id all get one stored controller.
        return units.getOrPut(unitId) {
            MaxInterstitialController(context, unitId)
        }
    }

    companion object {
        private var instance: AdUnitRegistry? = null

        fun getInstance(context: Context): AdUnitRegistry {
            return instance ?: synchronized(this) {
                // Later calls ignore their context argument and return the registry built with the
                // first one.
                instance ?: AdUnitRegistry(context).also { instance = it }
            }
        }
    }
}
