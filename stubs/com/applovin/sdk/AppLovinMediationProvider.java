// Stand-in for the AppLovin MAX SDK's AppLovinMediationProvider: the provider name the app passes.
package com.applovin.sdk;

public class AppLovinMediationProvider {
    public static final String MAX = "max";
}
