// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): told when an ad
// earns money, with its value.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
