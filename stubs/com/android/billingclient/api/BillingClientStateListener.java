// Stand-in for the Google Play Billing library (a billing service that can't be had here): told when the
// connection to the store is made or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
