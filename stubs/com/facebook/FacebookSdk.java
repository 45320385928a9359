// Stand-in for the Facebook SDK core (Facebook's sign-in and events service can't be had here):
// sdkInitialize reads the app id from the manifest meta-data com.facebook.sdk.ApplicationId and
// refuses to start without one, as the real one does.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public final class FacebookSdk {
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static volatile boolean initialized;
    private static volatile String applicationId;
    private static volatile Context applicationContext;

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (initialized) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String appId = null;
        try {
            ApplicationInfo ai = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle md = ai.metaData;
            if (md != null) {
                Object value = md.get(APPLICATION_ID_PROPERTY);
                appId = value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // handled below as a missing id
        }
        if (appId == null || appId.trim().isEmpty()) {
            throw new IllegalStateException("A valid Facebook app id must be set in the AndroidManifest.xml or set by calling FacebookSdk.setApplicationId before initializing the sdk.");
        }
        applicationId = appId.trim();
        applicationContext = app;
        initialized = true;
        Log.i("FacebookSdk", "initialized for app id " + applicationId);
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
