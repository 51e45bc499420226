/*
 * Wraps Firebase Analytics and Remote Config in one lazily created shared object. getInstance
 * builds it from the application context. The constructor applies fetch settings and a "base_url"
 * default, then starts an asynchronous fetch-and-activate whose completion goes to a
 * RemoteConfigFetchListener. trackEvent turns string parameters into a Bundle and logs them as one
 * event.
 */
package app.backend;

import app.remoteconfig.RemoteConfigFetchListener;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics manager that handles Firebase Analytics and Remote Config
 */
public final class AnalyticsManager {
    /**
     * Assigned by getInstance on first use; stays null until then.
     */
    public static AnalyticsManager instance;
    public final FirebaseAnalytics analytics;
    public final FirebaseRemoteConfig remoteConfig;

    public AnalyticsManager(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Configure remote config
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(600) // Fetch at most every 10 minutes
                .build();
        // Settings and defaults are applied asynchronously, and the fetch below starts without
        // waiting for either task.
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Set default values
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("base_url", "https://app.service.example");
        remoteConfig.setDefaultsAsync(defaults);

        // Fetch remote config values
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new RemoteConfigFetchListener(12));
    }

    /**
     * Synchronized so concurrent first calls through this method don't build two instances; the
     * application context is passed so no activity is held by the singleton.
     */
    public static synchronized AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Parameters must not be null, since entrySet is called on them; every value is stored as a
     * string.
     */
    public void trackEvent(String eventName, HashMap<String, String> parameters) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        analytics.logEvent(eventName, bundle);
    }
}
