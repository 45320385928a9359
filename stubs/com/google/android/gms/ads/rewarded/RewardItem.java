// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): the reward a
// rewarded ad grants: its type and amount.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
