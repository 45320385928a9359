// Stand-in for the myTarget ads SDK (an ad service that can't be had here): a full-screen
// ad for one slot. load answers on the main looper: onLoad for a positive slot id, otherwise onNoAd.
// show on a loaded ad answers onDisplay, then onDismiss; on an ad not loaded, onFailedToShow.
// Each request is logged under the tag "myTarget" (see FullScreenAd).
package com.my.target.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAd, InterstitialAd.InterstitialAdListener> {

    public interface InterstitialAdListener extends FullScreenAd.Listener<InterstitialAd> {
        void onVideoCompleted(InterstitialAd ad);
    }

    public InterstitialAd(int slotId, Context context) {
        super("interstitial", slotId);
    }
}
