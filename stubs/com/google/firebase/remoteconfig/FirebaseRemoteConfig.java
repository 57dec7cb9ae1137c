/* Replacement for the Firebase Remote Config client (a Google cloud service that can't be had here):
 * its server is the properties file named by the system property remoteconfig.file. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<>();
    private Properties fetched;
    private Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    /**
     * The interval argument is ignored and the file is read at once, unlike Firebase, which
     * fetches over the network and throttles fetches.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("remoteconfig.file", ""))) {
            values.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        boolean changed = fetched != null;
        if (changed) {
            active = fetched;
            fetched = null;
        }
        return Tasks.forResult(changed);
    }

    public String getString(String key) {
        String value = active.getProperty(key);
        if (value == null) {
            Object fallback = defaults.get(key);
            value = fallback == null ? "" : String.valueOf(fallback);
        }
        return value;
    }

    public boolean getBoolean(String key) {
        // Only "true" in any case counts as true here, while Firebase also accepts values such as
        // 1, yes and on.
        return Boolean.parseBoolean(getString(key));
    }
}
