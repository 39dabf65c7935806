// Stand-in for the AppLovin MAX SDK's MaxAdFormat: the banner format the app asks a MaxAdView for.
package com.applovin.mediation;

public class MaxAdFormat {
    /**
     * Only MREC is defined here, unlike the MAX SDK, which also has banner and other formats.
     */
    public static final MaxAdFormat MREC = new MaxAdFormat();

    private MaxAdFormat() {
    }
}
