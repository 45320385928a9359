/*
 * Converts JSON strings into nested Java maps and lists and passes them as event parameters to the
 * AppLovin SDK event service, with a separate entry point that initializes the SDK.
 * trackEventFromJson does not start initialization itself; it gets the application context from
 * Unity's current activity and needs an existing event service. The two conversion helpers call
 * each other recursively and drop Java null and JSON null values at every depth, so null-valued
 * keys never reach the tracked parameters.
 */
package com.torsavio.avgchapters.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ALManager {
    private static final String TAG = "ALManager";

    /**
     * JSON 转换为 List、Map，跳过空值
     */
    private static List<Object> jsonToList(JSONArray array) throws Exception {
        // Indices are walked in order, so array order is kept but skipped nulls shorten the list:
        // [1, null, {"a":2}] becomes [1, {a=2}].
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            // Both checks are needed because opt returns the JSONObject.NULL sentinel for explicit
            // JSON nulls, not Java null.
            if (value == null || value == JSONObject.NULL) continue;
            if (value instanceof JSONObject) {
                list.add(jsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                list.add(jsonToList((JSONArray) value));
            } else {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * HashMap does not keep the JSON key order; for example {"lvl":3,"x":null,"tags":["a"]}
     * becomes {lvl=3, tags=[a]}.
     */
    private static Map<String, Object> jsonToMap(JSONObject object) throws Exception {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value == null || value == JSONObject.NULL) continue;
            if (value instanceof JSONObject) {
                map.put(key, jsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.put(key, jsonToList((JSONArray) value));
            } else {
                map.put(key, value);
            }
        }
        return map;
    }

    public static void setupSDK(Context context) {
        // A null context returns quietly and leaves the SDK uninitialized.
        if (context == null) return;

        AppLovinSdkInitializationConfiguration initConfig =
                AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY")
                        .setMediationProvider("unknown").build();
        // Initialization completes asynchronously, and the listener only logs, so callers get no
        // completion signal.
        AppLovinSdk.getInstance(context).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                Log.d(TAG, "AppLovin SDK init manual.");
            }
        });
    }

    public static void trackEventFromJson(String name, String data) {
        if (TextUtils.isEmpty(name)) return;
        try {
            // currentActivity is a static field that can be null before the Unity activity starts;
            // each null check returns without tracking.
            Context appContext = UnityPlayer.currentActivity;
            if (appContext == null) return;
            appContext = appContext.getApplicationContext();
            if (appContext == null) return;
            AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(appContext);
            if (appLovinSdk == null || appLovinSdk.getEventService() == null) {
                Log.d(TAG, "AppLovin SDK or EventService not initialized yet.");
                return;
            }
            // An empty string or exactly "{}" is sent as a plain event with no parameter map, so
            // the JSON is not parsed.
            if (TextUtils.isEmpty(data) || data.equals("{}")) {
                appLovinSdk.getEventService().trackEvent(name);
            } else {
                // Malformed JSON throws here and is caught below, so the whole event is dropped
                // rather than sent without parameters.
                Map<String, Object> map = jsonToMap(new JSONObject(data));
                appLovinSdk.getEventService().trackEvent(name, map);
            }
        } catch (Exception e) {
        }
    }
}
