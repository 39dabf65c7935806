// Stand-in for the AppLovin MAX SDK's AppLovinSdkConfiguration: what initialize hands its listener
// (the app only passes it on).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
