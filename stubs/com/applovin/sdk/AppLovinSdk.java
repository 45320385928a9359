// Stand-in for the AppLovin SDK (an ad service that can't be had here): one SDK object per
// process. initialize keeps the configuration it was given and reports it to the listener on the
// main thread, as the SDK finishes asynchronously; the event service keeps each tracked event.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final AppLovinEventService eventService = new AppLovinEventService();

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initialize(AppLovinSdkInitializationConfiguration initConfig, final SdkInitializationListener listener) {
        final AppLovinSdkConfiguration config = new AppLovinSdkConfiguration(initConfig);
        Log.i("AppLovinSdk", "initialize with mediation provider " + initConfig.mediationProvider);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSdkInitialized(config);
                }
            }
        });
    }

    public AppLovinEventService getEventService() {
        return eventService;
    }
}
