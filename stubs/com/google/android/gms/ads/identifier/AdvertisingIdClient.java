// Stand-in for Play services' AdvertisingIdClient (Play services, a host program, can't be had here):
// getAdvertisingIdInfo throws GooglePlayServicesNotAvailableException when the package
// com.google.android.gms is not installed and IllegalStateException on the main thread, as the real
// one does; otherwise it answers an id made once per install and kept in SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String PREFS = "com.google.android.gms.ads.identifier.standin";
    private static final String KEY_ID = "adid";
    private static final String KEY_LIMIT = "limit_ad_tracking";
    // ConnectionResult.SERVICE_MISSING
    private static final int SERVICE_MISSING = 1;

    /**
     * Never throws IOException or GooglePlayServicesRepairableException here, unlike Play
     * services, which throws them when the service connection fails or Play services must be
     * updated.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            // Nothing here writes limit_ad_tracking, so the flag stays false unless it is set
            // elsewhere; Play services returns the user's own setting.
            return new Info(id, prefs.getBoolean(KEY_LIMIT, false));
        }
    }

    public static final class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
