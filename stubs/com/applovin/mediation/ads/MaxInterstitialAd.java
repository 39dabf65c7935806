// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd: a load fills at once (see StandInAdServer),
// a show reports displayed then hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private volatile MaxAd loaded;

    public MaxInterstitialAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MaxError error = StandInAdServer.loadError();
        StandInAdServer.answerLoad(() -> {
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
     * The activity is ignored and nothing is drawn, unlike the MAX SDK, which shows the ad full
     * screen.
     */
    public void showAd(Activity activity) {
        final MaxAd ad = loaded;
        loaded = null;
        StandInAdServer.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(StandInAdServer.fill(adUnitId), StandInAdServer.notReady());
                return;
            }
            listener.onAdDisplayed(ad);
            listener.onAdHidden(ad);
        });
    }
}
