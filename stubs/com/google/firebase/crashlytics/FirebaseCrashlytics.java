// Stand-in for Firebase Crashlytics (its crash-report servers can't be had here): one instance per
// default FirebaseApp; getInstance throws IllegalStateException without one, as the real one does.
// Custom keys, the user id, log lines and recorded exceptions are kept (readable by tests) and logged.
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final Map<FirebaseApp, FirebaseCrashlytics> INSTANCES = new WeakHashMap<>();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> recordedExceptions = new ArrayList<>();
    private String userId = "";
    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        synchronized (INSTANCES) {
            FirebaseCrashlytics c = INSTANCES.get(app);
            if (c == null) {
                c = new FirebaseCrashlytics();
                INSTANCES.put(app, c);
            }
            return c;
        }
    }

    /**
     * Only kept in memory here, and log and recordException ignore it; Crashlytics keeps this
     * setting across app launches.
     */
    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled: " + enabled);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.i(TAG, "custom key " + key + " = " + value);
    }

    /**
     * Only String and int values are taken here; Crashlytics also has boolean, long, float and
     * double overloads.
     */
    public void setCustomKey(String key, int value) {
        setCustomKey(key, Integer.toString(value));
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
        Log.i(TAG, "user id = " + identifier);
    }

    public synchronized void log(String message) {
        logs.add(message);
        Log.i(TAG, "log: " + message);
    }

    public synchronized void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
        Log.w(TAG, "recorded non-fatal exception", throwable);
    }

    public synchronized Map<String, String> getCustomKeys() { return new LinkedHashMap<>(customKeys); }
    public synchronized String getUserId() { return userId; }
    public synchronized List<String> getLogs() { return new ArrayList<>(logs); }
    public synchronized List<Throwable> getRecordedExceptions() { return new ArrayList<>(recordedExceptions); }
    public synchronized boolean isCrashlyticsCollectionEnabled() { return collectionEnabled; }
}
