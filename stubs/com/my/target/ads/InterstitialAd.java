// Stand-in for the myTarget ads SDK (an ad service that can't be had here): a full-screen
// ad for one slot. load answers on the main looper: onLoad for a positive slot id, otherwise onNoAd.
// show on a loaded ad answers onDisplay, then onDismiss; on an ad not loaded, onFailedToShow.
// Each request is logged under the tag "myTarget".
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.my.target.common.models.IAdLoadingError;

public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(IAdLoadingError error, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onFailedToShow(InterstitialAd ad);
    }

    private final int slotId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded = false;
    private boolean showing = false;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i("myTarget", "interstitial load slot " + slotId);
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (slotId > 0) {
                loaded = true;
                listener.onLoad(this);
            } else {
                listener.onNoAd(new NoAdError(slotId), this);
            }
        });
    }

    public void show() {
        Log.i("myTarget", "interstitial show slot " + slotId);
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (!loaded || showing) {
                listener.onFailedToShow(this);
                return;
            }
            loaded = false;
            showing = true;
            listener.onDisplay(this);
            handler.post(this::dismiss);
        });
    }

    /** Closes the ad if it is on screen, answering onDismiss. */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (listener != null) {
            listener.onDismiss(this);
        }
    }
}
