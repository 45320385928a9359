// Stand-in for the AppsFlyer SDK's AppsFlyerLib (AppsFlyer's attribution service can't be had here):
// init keeps the dev key, start needs init first, as the real one does. Each ad revenue record is
// kept with its extra params in LOGGED_AD_REVENUE, in order, and logged.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Every ad revenue record logged, in order, each with a copy of its extra params. */
    public static final List<Map.Entry<AFAdRevenueData, Map<String, Object>>> LOGGED_AD_REVENUE =
            Collections.synchronizedList(new ArrayList<Map.Entry<AFAdRevenueData, Map<String, Object>>>());

    private volatile String devKey;
    private volatile boolean started;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionDataListener, Context context) {
        if (key == null || key.isEmpty()) {
            Log.w(TAG, "init: dev key is empty");
            return this;
        }
        devKey = key;
        Log.i(TAG, "init with dev key " + key);
        return this;
    }

    public void start(Context context) {
        if (devKey == null) {
            Log.e(TAG, "start: call init with a dev key first");
            return;
        }
        started = true;
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public boolean isStarted() {
        return started;
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        Map<String, Object> params = additionalParameters == null
                ? new HashMap<String, Object>() : new HashMap<>(additionalParameters);
        LOGGED_AD_REVENUE.add(new AbstractMap.SimpleImmutableEntry<>(adRevenueData, params));
        Log.i(TAG, "logAdRevenue " + adRevenueData + " " + params);
    }
}
