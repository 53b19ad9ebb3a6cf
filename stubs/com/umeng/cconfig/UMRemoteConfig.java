/* Stand-in for the Umeng remote config SDK (com.umeng.cconfig), which can't be had here: the config
 * is fetched from a local JSON file (key -> value) named by the system property CONFIG_FILE_PROPERTY
 * instead of from the vendor's server. */
package com.umeng.cconfig;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMRemoteConfig {

    /** System property naming the JSON file to fetch; missing property or file means an empty config. */
    public static final String CONFIG_FILE_PROPERTY = "umeng.config";

    private static final UMRemoteConfig instance = new UMRemoteConfig();

    public static UMRemoteConfig getInstance() {
        return instance;
    }

    private OnConfigStatusChangedListener listener;
    private Map<String, String> fetched = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    private UMRemoteConfig() {
    }

    /**
     * The settings are ignored in this stub, unlike Umeng, which applies them.
     */
    public void setConfigSettings(RemoteConfigSettings settings) {
    }

    /** Sets the listener and fetches the config; onFetchComplete follows on the main looper. */
    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        synchronized (this) {
            this.listener = listener;
            fetched = readConfigFile();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnConfigStatusChangedListener l = getListener();
                if (l != null) {
                    l.onFetchComplete();
                }
            }
        });
    }

    /** Replaces the active values with the fetched ones. */
    public void activeFetchConfig() {
        synchronized (this) {
            active = new HashMap<>(fetched);
        }
        OnConfigStatusChangedListener l = getListener();
        if (l != null) {
            l.onActiveComplete();
        }
    }

    /** The active value of the key, or null. */
    public synchronized String getConfigValue(String key) {
        return active.get(key);
    }

    private synchronized OnConfigStatusChangedListener getListener() {
        return listener;
    }

    private static Map<String, String> readConfigFile() {
        Map<String, String> values = new HashMap<>();
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return values;
        }
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Objects and arrays are kept as their JSON text.
                values.put(key, json.optString(key));
            }
        } catch (Exception e) {
            Log.e("umeng", "config file " + path + " unreadable", e);
        }
        return values;
    }
}
