// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): an interstitial.
// load answers on the main looper (see StandInAdServer); show plays it once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAdServer;

public class InterstitialAd extends StandInAdServer.FullScreenAd {
    private InterstitialAd(ResponseInfo responseInfo) {
        super(responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        StandInAdServer.load(adUnitId, adRequest, error -> callback.onAdFailedToLoad(error),
                info -> callback.onAdLoaded(new InterstitialAd(info)));
    }

    public void show(Activity activity) {
        play(null);
    }
}
