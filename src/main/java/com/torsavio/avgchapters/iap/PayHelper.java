/*
 * Google Play store entry points for Unity. init creates the BillingClient for the current
 * activity; its purchase listener posts a PayEvent per purchase (or one without a purchase on an
 * error) through CMSEventManager under PAY_EVENT. querySkuDetails connects and runs
 * QuerySkuDetails with Unity's two JSON id lists; getSkuDetailsJson returns what it found.
 */
package com.torsavio.avgchapters.iap;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.torsavio.avgchapters.event.CMSEventManager;
import com.torsavio.avgchapters.event.eventmodel.PayEvent;
import com.torsavio.avgchapters.tools.CMSLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PayHelper {

    private final static String LOG_TAG = "cms_pay PayHelper";
    /** Name of the PayEvent, and so the CommonManager method Unity receives it on. */
    public final static String PAY_EVENT = "OnPurchasesUpdated";

    static BillingClient mBillingClient = null;
    private static QuerySkuDetails mQuerySkuDetails = new QuerySkuDetails();

    private static final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
            int code = billingResult.getResponseCode();
            String message = billingResult.getDebugMessage();
            if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    CMSEventManager.getInstance().postEvent(PAY_EVENT, new PayEvent(code, message, purchase));
                }
            } else {
                CMSLog.w(LOG_TAG, "purchase update failed, code=" + code + ", message=" + message);
                CMSEventManager.getInstance().postEvent(PAY_EVENT, new PayEvent(code, message, null));
            }
        }
    };

    /** Unity: creates the billing client for the current activity. */
    public static void init() {
        Activity activity = UnityPlayer.currentActivity;
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /**
     * Unity: connects if needed, then queries the one-time ids and, after them, the subscription
     * ids (both JSON arrays of product id strings).
     */
    public static void querySkuDetails(final String inAppSkuJson, final String subsSkuJson) {
        final BillingClient client = mBillingClient;
        if (client == null) {
            CMSLog.w(LOG_TAG, "querySkuDetails before init");
            return;
        }
        if (client.isReady()) {
            doQuery(client, inAppSkuJson, subsSkuJson);
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    doQuery(client, inAppSkuJson, subsSkuJson);
                } else {
                    CMSLog.w(LOG_TAG, "billing setup failed, code=" + billingResult.getResponseCode()
                            + ", message=" + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                CMSLog.w(LOG_TAG, "billing service disconnected");
            }
        });
    }

    private static void doQuery(BillingClient client, String inAppSkuJson, String subsSkuJson) {
        boolean subscriptionsSupported = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                .getResponseCode() == BillingClient.BillingResponseCode.OK;
        // a fresh result list per query, so a repeated query does not list products twice
        mQuerySkuDetails = new QuerySkuDetails();
        mQuerySkuDetails.doQuerySkuDetailsAsync(client, inAppSkuJson, subsSkuJson, subscriptionsSupported);
    }

    /** Unity: the product details found so far, as the JSON sent to OnProductDetails. */
    public static String getSkuDetailsJson() {
        return mQuerySkuDetails.getSkuDetailsJson(true);
    }

    /** The purchase as a JSON object string; "" for no purchase. */
    public static String parsePayInfo2JsonStr(Purchase purchase) {
        if (purchase == null) {
            return "";
        }
        try {
            JSONObject object = new JSONObject();
            object.put("orderId", purchase.getOrderId());
            object.put("productIds", new JSONArray(purchase.getProducts()));
            object.put("purchaseToken", purchase.getPurchaseToken());
            object.put("purchaseTime", purchase.getPurchaseTime());
            object.put("purchaseState", purchase.getPurchaseState());
            object.put("signature", purchase.getSignature());
            return object.toString();
        } catch (JSONException e) {
            CMSLog.w(LOG_TAG, "parsePayInfo2JsonStr throw exception: " + e.getMessage());
            return "";
        }
    }
}
