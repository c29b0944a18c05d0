/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): Google's
 * service, which no run here may reach. Values come from the defaults XML resource given to
 * setDefaultsAsync (<defaultsMap><entry><key>..</key><value>..</value></entry>...</defaultsMap>);
 * fetchAndActivate completes with false (nothing new was activated). Tasks are play-services-tasks'.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new ConcurrentHashMap<>();
    private FirebaseRemoteConfigSettings configSettings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Only stored: nothing is ever fetched, so the minimum fetch interval has no effect.
        configSettings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Reads the defaults at once, from the resources of the running application (as Firebase,
     * started with the application, knows it).
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        String key = null;
        String value = null;
        String tag = null;
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        // Keys from an earlier call are kept; the library replaces the whole
                        // default set on each call.
                        values.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /**
     * The value for the key, or "" when there is none.
     */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /**
     * The value for the key as a number, or 0 when there is none or it is not a number.
     */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
