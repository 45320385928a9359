// Stand-in for Google Analytics for Firebase (its servers can't be had here): logEvent keeps each
// event with a copy of its params in LOGGED_EVENTS, in order, and logs it; getAppInstanceId gives a
// completed Task with an id made once per install and kept in SharedPreferences.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final String PREFS = "com.google.firebase.analytics.standin";
    private static final String KEY_APP_INSTANCE_ID = "app_instance_id";

    /** Every event logged, in order, each as {name, params (a copy, null when none were given)}. */
    public static final List<Map.Entry<String, Bundle>> LOGGED_EVENTS =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Bundle>>());

    private static FirebaseAnalytics instance;

    private final Context context;
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new FirebaseAnalytics(app != null ? app : context);
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "analytics collection enabled: " + enabled);
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            Log.i(TAG, "collection disabled, event dropped: " + name);
            return;
        }
        Bundle copy = params == null ? null : new Bundle(params);
        LOGGED_EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(name, copy));
        Log.i(TAG, "logEvent " + name + " " + copy);
    }

    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (FirebaseAnalytics.class) {
            String id = prefs.getString(KEY_APP_INSTANCE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_APP_INSTANCE_ID, id).commit();
            }
            return Task.forResult(id);
        }
    }
}
