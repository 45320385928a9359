// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): a rewarded ad.
// load answers on the main looper (see StandInAdServer); show plays it once and grants one unit
// of the reward type "reward".
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAdServer;

public class RewardedAd extends StandInAdServer.FullScreenAd {
    private RewardedAd(ResponseInfo responseInfo) {
        super(responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        StandInAdServer.load(adUnitId, adRequest, error -> callback.onAdFailedToLoad(error),
                info -> callback.onAdLoaded(new RewardedAd(info)));
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        RewardItem reward = new RewardItem() {
            @Override
            public String getType() {
                return "reward";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        };
        play(rewardListener == null ? null : () -> rewardListener.onUserEarnedReward(reward));
    }
}
