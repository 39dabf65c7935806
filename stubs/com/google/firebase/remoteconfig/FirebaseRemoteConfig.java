// Stand-in for Firebase Remote Config (no Firebase project or network here): nothing is fetched,
// so each key answers the default it was given, or 0 / false when it has none.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Applied at once; values may be numbers or numeric strings. */
    public synchronized void setDefaultsAsync(Map<String, ?> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    public synchronized long getLong(String key) {
        Object value = defaults.get(key);
        if (value == null) return 0L;
        if (value instanceof Number) return ((Number) value).longValue();
        // Non-numeric strings throw here; Firebase answers 0 instead.
        return Long.parseLong(value.toString().trim());
    }

    public synchronized boolean getBoolean(String key) {
        Object value = defaults.get(key);
        // Only "true" counts here; Firebase also accepts "1" or "yes".
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }
}
