// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (its push servers can't be had here):
// getInstance needs the default FirebaseApp, as the real one does; setAutoInitEnabled is kept.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private static FirebaseApp instanceApp;

    private volatile boolean autoInitEnabled;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseMessaging();
            instanceApp = app;
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
        Log.i("FirebaseMessaging", "auto init enabled: " + enable);
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
