/*
 * Keeps the application that MyApplication registers and describes the device and app environment
 * in one short line for the EnvProfile crash key: model, manufacturer, Android version and API
 * level, the app's version name and the device's total memory. A value that cannot be read is
 * written as "unknown", and before init only the device fields are known.
 */
package com.torsavio.avgchapters.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public final class AppEnvHelper {

    private static volatile Application sApp;

    private AppEnvHelper() {}

    public static void init(Application app) {
        sApp = app;
    }

    public static String getEnvSnapshot() {
        String versionName = "unknown";
        String totalMem = "unknown";
        Application app = sApp;
        if (app != null) {
            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                if (info.versionName != null) versionName = info.versionName;
            } catch (Exception e) {
                // keeps "unknown"
            }
            try {
                ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                if (mi.totalMem > 0) totalMem = mi.totalMem / 1024 / 1024 + "MB";
            } catch (Exception e) {
                // keeps "unknown"
            }
        }
        return "model=" + Build.MODEL
                + ";manufacturer=" + Build.MANUFACTURER
                + ";os=" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")"
                + ";version=" + versionName
                + ";mem=" + totalMem;
    }
}
