/*
 * Stand-in for Firebase Remote Config, which no registry here serves. Plain: there is no remote
 * server, so a fetch always succeeds with nothing new and the values are the defaults it is given.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> mDefaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setDefaults(Map<String, Object> defaults) {
        mDefaults.clear();
        mDefaults.putAll(defaults);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Task.forResult(null);
    }

    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        Object value = mDefaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
