// Stand-in for the Google Play Billing library (a billing service that can't be had here): told of
// purchase updates. Only tests deliver any here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
