// Stand-in for the AppLovin MAX SDK's AppLovinSdkSettings: holds the values the app sets.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;
    private boolean creativeDebuggerEnabled;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        creativeDebuggerEnabled = enabled;
    }
}
