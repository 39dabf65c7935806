// Stand-in for the AppLovin MAX SDK's MaxRewardedAd: one per ad unit; a load fills at once (see
// StandInAdServer), a show reports displayed, the reward, then hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    /** What one watched ad grants. */
    static final int REWARD_AMOUNT = 1;

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private volatile MaxAd loaded;
    private volatile boolean destroyed;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MaxError error = StandInAdServer.loadError();
        StandInAdServer.answerLoad(() -> {
            if (destroyed) return;
            if (error != null) {
                loaded = null;
                listener.onAdLoadFailed(adUnitId, error);
            } else {
                loaded = StandInAdServer.fill(adUnitId);
                listener.onAdLoaded(loaded);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    /**
     * The activity is ignored and nothing is played, unlike the MAX SDK, which shows the ad full
     * screen before granting a reward.
     */
    public void showAd(Activity activity) {
        final MaxAd ad = loaded;
        loaded = null;
        StandInAdServer.post(() -> {
            if (destroyed) return;
            if (ad == null) {
                listener.onAdDisplayFailed(StandInAdServer.fill(adUnitId), StandInAdServer.notReady());
                return;
            }
            listener.onAdDisplayed(ad);
            listener.onUserRewarded(ad, new MaxReward(REWARD_AMOUNT));
            listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = null;
        synchronized (MaxRewardedAd.class) {
            instances.remove(adUnitId, this);
        }
    }
}
