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
import java.util.function.Consumer;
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

    /** Answers a load on the main looper: failed with the error for the id, or filled with the response. */
    public static void load(String adUnitId, AdRequest adRequest, Consumer<LoadAdError> failed,
                            Consumer<ResponseInfo> filled) {
        final long start = SystemClock.uptimeMillis();
        post(() -> {
            LoadAdError error = check(adUnitId);
            if (error != null) {
                failed.accept(error);
            } else {
                filled.accept(respond(adRequest, start));
            }
        });
    }

    /** What a loaded full-screen ad (interstitial, rewarded) keeps: its response and its listeners. */
    public abstract static class FullScreenAd {
        private final ResponseInfo responseInfo;
        private FullScreenContentCallback fullScreenContentCallback;
        private OnPaidEventListener onPaidEventListener;
        private boolean shown;

        protected FullScreenAd(ResponseInfo responseInfo) {
            this.responseInfo = responseInfo;
        }

        public ResponseInfo getResponseInfo() {
            return responseInfo;
        }

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.fullScreenContentCallback = callback;
        }

        public void setOnPaidEventListener(OnPaidEventListener listener) {
            this.onPaidEventListener = listener;
        }

        /**
         * Plays the ad on the main looper: shown, impression, a paid event of zero value, the reward
         * (when given), dismissed. An ad already shown once fails to show instead.
         */
        protected void play(Runnable reward) {
            boolean alreadyShown = shown;
            shown = true;
            FullScreenContentCallback callback = fullScreenContentCallback;
            OnPaidEventListener paidListener = onPaidEventListener;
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
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
