/*
 * myTarget ads for Unity. init creates the banner, interstitial and rewarded helpers for the
 * current activity; Unity then loads, shows and polls them through the static methods below.
 * The helpers report every ad event through sendMsg2Unity, which sends it to Unity's AdGameObject
 * with the event name as the method and a JSON object using AdEventMgr's key names.
 */
package com.torsavio.avgchapters.ads.myTarget;

import android.app.Activity;

import com.my.target.common.models.IAdLoadingError;
import com.torsavio.avgchapters.MarsLog;
import com.torsavio.avgchapters.ads.myTarget.helper.BannerAdHelper;
import com.torsavio.avgchapters.ads.myTarget.helper.InterstitialHelper;
import com.torsavio.avgchapters.ads.myTarget.helper.RewardedHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class MyTargetMgr {
    private static final String TAG = "MyTargetMgr";

    /** When true the helpers request myTarget's test slot ids. */
    public static boolean IsTest = false;

    public enum AdType {
        Banner,
        Interstitial,
        Reward
    }

    static BannerAdHelper mBannerHelper;
    static InterstitialHelper mInterstitialHelper;
    static RewardedHelper mRewardedHelper;

    public static void Log(String msg) {
        MarsLog.i(TAG, msg);
    }

    /** Unity: creates the three helpers for the current activity. */
    public static void init(boolean isTest) {
        IsTest = isTest;
        Activity activity = UnityPlayer.currentActivity;
        mBannerHelper = new BannerAdHelper(activity);
        mInterstitialHelper = new InterstitialHelper(activity);
        mRewardedHelper = new RewardedHelper(activity);
        Log("myTarget helpers created, test mode: " + isTest);
    }

    public static void loadInterstitialAd() {
        if (mInterstitialHelper != null) {
            mInterstitialHelper.load();
        }
    }

    public static void showInterstitialAd() {
        if (mInterstitialHelper != null) {
            mInterstitialHelper.showAd();
        }
    }

    public static boolean isInterstitialAdReady() {
        return mInterstitialHelper != null && mInterstitialHelper.isReady();
    }

    public static void loadRewardedAd() {
        if (mRewardedHelper != null) {
            mRewardedHelper.load();
        }
    }

    public static void showRewardedAd() {
        if (mRewardedHelper != null) {
            mRewardedHelper.showAd();
        }
    }

    public static boolean isRewardedAdReady() {
        return mRewardedHelper != null && mRewardedHelper.isReady();
    }

    /** Unity: the first call with isShow loads the banner, the next shows it; false hides it. */
    public static void showAdBanner(boolean isShow, int x, int y) {
        if (mBannerHelper != null) {
            mBannerHelper.showAdBanner(isShow, x, y);
        }
    }

    public static void sendMsg2Unity(int slotId, AdType type, String event, IAdLoadingError error) {
        sendMsg2Unity(slotId, type, event, error, null, null);
    }

    public static void sendMsg2Unity(int slotId, AdType type, String event, IAdLoadingError error, int retryTimes, int adIndex) {
        sendMsg2Unity(slotId, type, event, error, Integer.valueOf(retryTimes), Integer.valueOf(adIndex));
    }

    private static void sendMsg2Unity(int slotId, AdType type, String event, IAdLoadingError error, Integer retryTimes, Integer adIndex) {
        String msg = "";
        try {
            JSONObject object = new JSONObject();
            object.put("placementName", String.valueOf(slotId));
            object.put("adtype", type.name());
            if (error != null) {
                object.put("errorinfo", "Code:" + error.getCode() + "  Message:" + error.getMessage());
            }
            if (retryTimes != null) {
                object.put("retryTimes", retryTimes.intValue());
                object.put("adIndex", adIndex.intValue());
            }
            msg = object.toString();
            UnityPlayer.UnitySendMessage("AdGameObject", event, msg);
        } catch (Exception e) {
            Log("send " + event + " to unity failed: " + e.getMessage());
        }
        Log(String.format("%s %s ad: %s", event, type.name(), msg));
    }
}
