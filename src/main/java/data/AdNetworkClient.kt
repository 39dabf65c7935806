/*
 * loadRewardedAd starts a load and returns at once; it neither shows the ad nor reports the result
 * to its caller.
 */
package data

import android.content.Context
import com.applovin.mediation.ads.MaxRewardedAd
import com.dorvira.picnic.R

/**
 * Asks the ad network for the reward dialog's video. The SDK keeps one rewarded ad per unit, so
 * the result reaches the listener of the dialog's RewardedAdController on the same unit.
 */
class AdNetworkClient(private val context: Context) {
    fun loadRewardedAd() {
        MaxRewardedAd.getInstance(context.getString(R.string.rewarded_id), context).loadAd()
    }
}
