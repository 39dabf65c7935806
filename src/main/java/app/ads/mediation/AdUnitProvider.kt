package app.ads.mediation

/**
 * Hands out the ad slot of a unit id.
 */
interface AdUnitProvider {
    fun getAdUnit(unitId: String): AdSlot

    fun getSlot(unitId: String): AdSlot = getAdUnit(unitId)
}
