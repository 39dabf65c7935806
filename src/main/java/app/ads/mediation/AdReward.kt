/*
 * Immutable reward record: adapter name, source network and integer amount granted.
 */
package app.ads.mediation

data class AdReward(val adapter: String, val network: AdNetwork, val amount: Int)
