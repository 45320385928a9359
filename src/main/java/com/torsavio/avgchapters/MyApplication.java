/*
 * Application subclass that runs process-wide setup. attachBaseContext runs AsyncRuntimeOptimizer
 * first. onCreate then registers the instance with CommonUtils, initialises AppEnvHelper and calls
 * CommonUtils.checkToInitializeFireapp. It records launch keys for Crashlytics, starts Facebook,
 * AppsFlyer and both referrer collectors, and finally tags crash reports with the device id when
 * one is returned.
 */
package com.torsavio.avgchapters;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.torsavio.avgchapters.statistics.AppsFlyerStat;
import com.torsavio.avgchapters.utils.AppEnvHelper;
import com.torsavio.avgchapters.utils.AsyncRuntimeOptimizer;

public class MyApplication extends Application  {

    @Deprecated
    public static MyApplication getApplication() {
        return (MyApplication) CommonUtils.getApplication();
    }

    private void initFacebook() {
        // sdkInitialize runs only when the SDK is not already initialised, while activateApp is
        // called in either case.
        if (!FacebookSdk.isInitialized()) {
            MarsLog.i("fbsdk is not auto initialized when app launched,we should initialized it by manual.");
            FacebookSdk.sdkInitialize(this);
        }
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AsyncRuntimeOptimizer.init(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // getApplication casts whatever CommonUtils.getApplication returns, so this registration
        // comes first in onCreate.
        CommonUtils.setApplication(this);
        AppEnvHelper.init(this);

        CommonUtils.checkToInitializeFireapp(this);

        MarsUtil.SetCrashlyticsKVString("AppLaunchTS", String.valueOf(System.currentTimeMillis()));
        MarsUtil.SetCrashlyticsKVString("EnvProfile", AppEnvHelper.getEnvSnapshot());
        initFacebook();
        AppsFlyerStat.init();
        GoogleReferrerHelper.getIns().checkToStartReferrer(this);
        MetaReferrerHelper.getIns().start(this);
        // A null or empty id skips setCrashlyticsUUID and only logs, and MarsLog writes that only
        // when its flag is on.
        String gdid = MarsUtil.GetDeviceID("");
        if(gdid != null && !gdid.isEmpty()) {
            MarsUtil.setCrashlyticsUUID(gdid);
            MarsLog.i(MarsLog.tag," gdid is " + gdid);
        } else {
            MarsLog.i(MarsLog.tag,"gdid is null  ");
        }
    }
}
