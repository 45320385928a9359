// Stand-in for the myTarget ads SDK (an ad service that can't be had here): a full-screen
// rewarded ad for one slot. load answers on the main looper: onLoad for a positive slot id,
// otherwise onNoAd. show on a loaded ad answers onDisplay, then onReward, then onDismiss; on an ad
// not loaded, onFailedToShow. Each request is logged under the tag "myTarget" (see FullScreenAd).
package com.my.target.ads;

import android.content.Context;

public class RewardedAd extends FullScreenAd<RewardedAd, RewardedAd.RewardedAdListener> {

    public interface RewardedAdListener extends FullScreenAd.Listener<RewardedAd> {
        void onReward(Reward reward, RewardedAd ad);
    }

    public RewardedAd(int slotId, Context context) {
        super("rewarded", slotId);
    }

    @Override
    void play() {
        if (showing && listener != null) {
            listener.onReward(new Reward("default"), this);
        }
        handler.post(this::dismiss);
    }
}
