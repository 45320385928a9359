// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): the ad server
// side of a request. An ad unit id of AdMob's form ca-app-pub-<digits>/<digits> is filled by the
// AdMob adapter; any other id fails with code 1 (invalid request). Answers come on the main looper.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.UUID;
import java.util.regex.Pattern;

public final class StandInAdServer {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInAdServer() {
    }

    /** Null when the id can be filled, otherwise the load error for it. */
    public static LoadAdError check(String adUnitId) {
        if (adUnitId == null || !AD_UNIT_ID.matcher(adUnitId).matches()) {
            return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId, null);
        }
        return null;
    }

    /** The response to a filled request that started at requestStartMillis (uptime). */
    public static ResponseInfo respond(AdRequest request, long requestStartMillis) {
        String adapter = AdMobAdapter.class.getName();
        Bundle credentials = request == null ? null : request.getNetworkExtrasBundle(AdMobAdapter.class);
        AdapterResponseInfo loaded = new AdapterResponseInfo(adapter,
                SystemClock.uptimeMillis() - requestStartMillis, credentials);
        return new ResponseInfo(UUID.randomUUID().toString(), adapter, loaded, new Bundle());
    }

    /**
     * Plays a full-screen ad: shown, impression, a paid event of zero value, the reward (when
     * given), dismissed. An ad already shown once fails to show instead.
     */
    public static void show(boolean alreadyShown, FullScreenContentCallback callback,
                            OnPaidEventListener paidListener, Runnable reward) {
        post(() -> {
            if (alreadyShown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError(ERROR_CODE_INVALID_REQUEST, "The ad has already been shown."));
                }
                return;
            }
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (paidListener != null) {
                paidListener.onPaidEvent(new AdValue("USD", 0));
            }
            if (reward != null) {
                reward.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
