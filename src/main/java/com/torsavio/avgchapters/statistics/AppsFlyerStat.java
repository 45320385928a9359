/*
 * Starts AppsFlyer attribution for the process. MyApplication calls init once CommonUtils holds
 * the application; without it nothing is started. The dev key is a placeholder to be replaced by
 * the real key of the AppsFlyer account.
 */
package com.torsavio.avgchapters.statistics;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.torsavio.avgchapters.CommonUtils;
import com.torsavio.avgchapters.MarsLog;

public class AppsFlyerStat {
    private static final String TAG = "AppsFlyerStat";
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    public static void init() {
        Application app = CommonUtils.getApplication();
        if (app == null) {
            MarsLog.i(TAG, "no application, AppsFlyer not started");
            return;
        }
        AppsFlyerLib afLib = AppsFlyerLib.getInstance();
        afLib.init(AF_DEV_KEY, null, app);
        afLib.start(app);
    }
}
