// Stand-in for the myTarget ads SDK (an ad service that can't be had here): a full-screen
// rewarded ad for one slot. load answers on the main looper: onLoad for a positive slot id,
// otherwise onNoAd. show on a loaded ad answers onDisplay, then onReward, then onDismiss; on an ad
// not loaded, onFailedToShow. Each request is logged under the tag "myTarget".
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.my.target.common.models.IAdLoadingError;

public class RewardedAd {

    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(IAdLoadingError error, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onFailedToShow(RewardedAd ad);
    }

    private final int slotId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedAdListener listener;
    private boolean loaded = false;
    private boolean showing = false;

    public RewardedAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i("myTarget", "rewarded load slot " + slotId);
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
        Log.i("myTarget", "rewarded show slot " + slotId);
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
            handler.post(() -> {
                if (showing && listener != null) {
                    listener.onReward(new Reward("default"), this);
                }
                handler.post(this::dismiss);
            });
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
