/*
 * Collects install-referrer data from the Facebook, Instagram and Facebook Lite content providers
 * on a background thread and keeps the result as a JSON string. start launches the work once per
 * process. The thread reads the Facebook application id from the manifest metadata, queries each
 * provider with it through queryProvider, and publishes one JSON object holding a status and the
 * per-provider results. Until that thread finishes, getReferrerStr returns an empty string, so
 * callers must cope with reading it before completion.
 */
package com.torsavio.avgchapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetaReferrerHelper {
    private static final String TAG = "MetaReferrerHelper";
    private static final MetaReferrerHelper INSTANCE = new MetaReferrerHelper();

    public static MetaReferrerHelper getIns() {
        return INSTANCE;
    }

    /**
     * Written once by the worker thread and read from other threads; volatile makes the finished
     * string visible without locking.
     */
    private volatile String referrerJson = "";

    /**
     * Checked and set inside the synchronized start method, so any later call, even with a
     * different context, does nothing.
     */
    private boolean started = false;

    public String getReferrerStr() {
        return referrerJson;
    }

    public synchronized void start(Context context) {
        if (started || context == null) return;
        started = true;
        // The thread captures only the application context, not the caller's context, for the
        // duration of the queries.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject root = new JSONObject();
                try {
                    String appId = null;
                    android.os.Bundle md = appContext.getPackageManager()
                            .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA)
                            .metaData;
                    if (md != null) appId = md.getString("com.facebook.sdk.ApplicationId");
                    if (appId == null || appId.trim().isEmpty()) {
                        throw new IllegalStateException("Missing Facebook ApplicationId in manifest");
                    }
                    appId = appId.trim();

                    // A manifest value such as "fb123" becomes "123", and that value is appended
                    // as the path of each provider URI.
                    if (appId.startsWith("fb")) appId = appId.substring(2);

                    JSONArray results = new JSONArray();
                    results.put(queryProvider(appContext, "facebook", "com.facebook.katana.provider.InstallReferrerProvider", appId));
                    results.put(queryProvider(appContext, "instagram", "com.instagram.contentprovider.InstallReferrerProvider", appId));
                    results.put(queryProvider(appContext, "facebook_lite", "com.facebook.lite.provider.InstallReferrerProvider", appId));

                    root.put("status", "complete");
                    root.put("results", results);
                } catch (Exception e) {
                    Log.w(TAG, "Meta referrer collection failed", e);
                    try {
                        root.put("status", "error");
                        root.put("error", e.toString());
                    } catch (Exception ignore) {
                    }
                }
                referrerJson = root.toString();
            }
        }, "MetaReferrer").start();
    }

    /**
     * Always returns an object naming the provider. Its status is unavailable when the authority
     * does not resolve or the query returns null, and empty when there is no row or the referrer
     * is blank. It is ok otherwise, and error with the exception text when resolving or reading
     * throws.
     */
    private JSONObject queryProvider(Context context, String providerName, String authority, String appId) throws Exception {
        JSONObject o = new JSONObject();
        o.put("provider", providerName);
        String[] cols = new String[]{"install_referrer", "is_ct", "actual_timestamp"};

        Uri providerUri = new Uri.Builder()
                .scheme("content")
                .authority(authority)
                .appendPath(appId)
                .build();

        try {
            PackageManager pm = context.getPackageManager();
            boolean providerExists = pm.resolveContentProvider(authority, 0) != null;
            if (!providerExists) {
                o.put("status", "unavailable");
            } else {
                try (Cursor cur = context.getContentResolver().query(providerUri, cols, null, null, null)) {
                    if (cur == null) {
                        o.put("status", "unavailable");
                    } else if (!cur.moveToFirst()) {
                        o.put("status", "empty");
                    } else {
                        // Only the first row is read; a missing column throws and is recorded as
                        // an error by the catch below.
                        String referrer = cur.getString(cur.getColumnIndexOrThrow("install_referrer"));
                        boolean ok = referrer != null && !referrer.isEmpty();
                        o.put("status", ok ? "ok" : "empty");
                        o.put("install_referrer", referrer == null ? "" : referrer);
                        o.put("is_ct", cur.getInt(cur.getColumnIndexOrThrow("is_ct")));
                        o.put("actual_timestamp", cur.getLong(cur.getColumnIndexOrThrow("actual_timestamp")));
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to query " + providerName, e);
            o.put("status", "error");
            o.put("error", e.toString());
        }

        Log.d(TAG, providerName + ": " + o.optString("status"));
        return o;
    }
}
