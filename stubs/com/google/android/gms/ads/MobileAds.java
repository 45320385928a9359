// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): starts the SDK
// once per process and remembers the application context it was started with.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static Context initializedContext;

    public static void initialize(Context context) {
        if (initializedContext == null) {
            initializedContext = context.getApplicationContext();
            android.util.Log.i("Ads", "Mobile Ads initialized for " + initializedContext.getPackageName());
        }
    }
}
