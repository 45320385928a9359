// Stand-in for the Facebook SDK's AppEventsLogger (Facebook's events service can't be had here):
// needs FacebookSdk initialised, as the real one does. Every event, the app activation and each
// purchase are kept in LOGGED_EVENTS with a copy of their params, in order, and logged. A value to
// sum is kept under "_valueToSum"; a purchase is kept as "fb_mobile_purchase" with its amount under
// "_valueToSum" and its currency code under "fb_currency".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";
    public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";
    public static final String VALUE_TO_SUM = "_valueToSum";
    public static final String PARAM_CURRENCY = "fb_currency";

    /** Every event logged, in order, each as {name, params (a copy, never null)}. */
    public static final List<Map.Entry<String, Bundle>> LOGGED_EVENTS =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Bundle>>());

    private AppEventsLogger() {
    }

    private static void checkInitialized() {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
    }

    public static void activateApp(Application application) {
        checkInitialized();
        record(EVENT_NAME_ACTIVATED_APP, new Bundle());
    }

    public static AppEventsLogger newLogger(Context context) {
        checkInitialized();
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, parameters == null ? new Bundle() : new Bundle(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Bundle b = parameters == null ? new Bundle() : new Bundle(parameters);
        b.putDouble(VALUE_TO_SUM, valueToSum);
        record(eventName, b);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        if (purchaseAmount == null || currency == null) {
            Log.w(TAG, "purchase without amount or currency dropped");
            return;
        }
        Bundle b = parameters == null ? new Bundle() : new Bundle(parameters);
        b.putDouble(VALUE_TO_SUM, purchaseAmount.doubleValue());
        b.putString(PARAM_CURRENCY, currency.getCurrencyCode());
        record(EVENT_NAME_PURCHASED, b);
    }

    private static void record(String eventName, Bundle params) {
        LOGGED_EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventName, params));
        Log.i(TAG, "logEvent " + eventName + " " + params);
    }
}
