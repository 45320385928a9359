/*
 * Buffers notification payloads from launch intents until the Unity side asks for them, then sends
 * later payloads straight through UnitySendMessage. An intent is turned into a JSON string of all
 * its extras only when it carries a push_id extra. Until getLaunchPushData is first called, every
 * payload is added to a static array. That call sets isLaunchedFromLua for good, and from then on
 * launchOnRunning sends each payload to the CommonManager object. All of this state is static and
 * shared across the process.
 */
package com.torsavio.avgchapters.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushStatistic {
    private static final String TAG = "PushStatistic";
    private static boolean isLaunchedFromLua = false;
    private static String launchPushData = null;
    private static JSONArray launchPushDataArray = new JSONArray();

    // 从Intent中获取推送上报需要的数据
    private static String convertNotifyData(Intent data) {
        // For example, extras {push_id=7, title=Hi} give {"push_id":7,"title":"Hi"}; an intent
        // without push_id returns null and is ignored by the caller.
        Bundle extras = data.getExtras();
        if (extras != null && extras.containsKey("push_id")) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (String key : extras.keySet()) {
                    jsonObject.put(key, extras.get(key));
                }
                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getLaunchPushData() {
        isLaunchedFromLua = true;
        // launchPushData only signals that something was buffered; the return value is the whole
        // array. The array is never cleared, so repeated calls return the same payloads.
        if (launchPushData == null) return null;
        Log.i(TAG, "getLaunchPushData: " + launchPushDataArray.toString());
        return launchPushDataArray.toString();
    }

    public static void launchOnRunning(UnityPlayer game, Intent data) {
        String notifyData = convertNotifyData(data);
        if (notifyData != null && !TextUtils.isEmpty(notifyData)) {
            Log.i(TAG, "launchOnRunning: " + notifyData + ", " + isLaunchedFromLua);
            if (isLaunchedFromLua) {
                UnityPlayer.UnitySendMessage("CommonManager", "OnReceiveNotifyLaunch", notifyData);
            } else {
                // Only the first payload is kept in this field, while every payload, the first
                // included, is added to the array.
                if (launchPushData == null) {
                    launchPushData = notifyData;
                }
                launchPushDataArray.put(notifyData);
            }
        }
    }
}
