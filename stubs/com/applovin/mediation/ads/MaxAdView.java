// Stand-in for the AppLovin MAX SDK's MaxAdView: a plain empty banner View whose load fills at once
// (see StandInAdServer); it has no server, so extra parameters and auto refresh change nothing.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private volatile boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, null, context);
    }

    /**
     * The format is ignored here, unlike the MAX SDK, where it picks the kind and size of ad
     * loaded.
     */
    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
        final MaxError error = StandInAdServer.loadError();
        StandInAdServer.answerLoad(() -> {
            if (destroyed) return;
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
            } else {
                listener.onAdLoaded(StandInAdServer.fill(adUnitId));
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
