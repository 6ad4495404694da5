// Replacement for Firebase Remote Config (not served here). fetch() reads a java.util.Properties
// source from the URL that the system property firebase.remoteconfig.source names (a file: URL or
// one on this machine); a key "ns:key" there belongs to namespace ns. Values are kept as strings.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

public class FirebaseRemoteConfig {
    public static final String SOURCE_PROPERTY = "firebase.remoteconfig.source";
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<String, String>();
    private Map<String, String> active = new HashMap<String, String>();
    private Map<String, String> fetched;

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Reads the source; the task fails when the setting is unset or the source can't be read. */
    public synchronized Task<Void> fetch() {
        // Reads the source on every call, whereas Firebase's fetch() reuses a fetch younger than
        // its default twelve-hour cache expiration.
        try (InputStream in = new URL(System.getProperty(SOURCE_PROPERTY)).openStream()) {
            Properties source = new Properties();
            source.load(in);
            Map<String, String> values = new HashMap<String, String>();
            for (String key : source.stringPropertyNames()) {
                values.put(key, source.getProperty(key));
            }
            fetched = values;
            return new Task<Void>(true);
        } catch (Exception e) {
            return new Task<Void>(false);
        }
    }

    /** Makes the fetched values the active ones; false when there were none. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public void setDefaults(Map<String, Object> values) {
        setDefaults(values, null);
    }

    public synchronized void setDefaults(Map<String, Object> values, String namespace) {
        for (Map.Entry<String, Object> value : values.entrySet()) {
            defaults.put(name(value.getKey(), namespace), String.valueOf(value.getValue()));
        }
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String namespace) {
        return get(key, namespace, Function.identity(), "");
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, null);
    }

    public boolean getBoolean(String key, String namespace) {
        return get(key, namespace, FirebaseRemoteConfig::parseBoolean, false);
    }

    public long getLong(String key) {
        return getLong(key, null);
    }

    public long getLong(String key, String namespace) {
        return get(key, namespace, Long::valueOf, 0L);
    }

    public double getDouble(String key) {
        return getDouble(key, null);
    }

    public double getDouble(String key, String namespace) {
        return get(key, namespace, Double::valueOf, 0.0);
    }

    private static String name(String key, String namespace) {
        return namespace == null ? key : namespace + ":" + key;
    }

    private static Boolean parseBoolean(String value) {
        if (value.matches("(?i)1|true|t|yes|y|on")) {
            return true;
        }
        return value.matches("(?i)0|false|f|no|n|off") ? false : null;
    }

    /** The active value, else the default, else empty; a value that doesn't parse counts as missing. */
    private synchronized <T> T get(String key, String namespace, Function<String, T> parse, T empty) {
        for (Map<String, String> values : Arrays.asList(active, defaults)) {
            String value = values.get(name(key, namespace));
            try {
                T parsed = value == null ? null : parse.apply(value);
                if (parsed != null) {
                    return parsed;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return empty;
    }
}
