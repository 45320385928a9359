package com.android.billingclient.api;

import java.util.List;

/** Test code only: hands a purchase update to the listener a billing client holds, as the store would. */
public final class StorePurchaseDelivery {
    private StorePurchaseDelivery() {
    }

    public static void deliver(BillingClient client, int responseCode, String debugMessage, List<Purchase> purchases) {
        client.listener.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build(), purchases);
    }
}
