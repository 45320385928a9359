/*
 * Checks the bridge between the Play Billing client and Unity, run under Robolectric with the main
 * looper idled by hand. The first path turns JSON arrays of product ids into OnProductDetails
 * messages for Unity's CommonManager. Malformed id lists and an unconnected query send nothing.
 * The second path turns each store purchase delivery into one PayEvent JSON message for Unity, and
 * hands the PayEvent object to the CMSEventManager listeners registered for that event name. Every
 * test reads the static UnityPlayer message log, which setUp empties first.
 */
package com.torsavio.avgchapters.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StorePurchaseDelivery;
import com.torsavio.avgchapters.event.CMSEventListener;
import com.torsavio.avgchapters.event.CMSEventManager;
import com.torsavio.avgchapters.event.eventmodel.PayEvent;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreJobTest {

    @Before
    public void setUp() {
        // The activity is built and the looper idled before PayHelper.init, and the message log is
        // cleared last, so nothing sent during start-up counts toward the tests' message totals.
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLooper.idleMainLooper();
        PayHelper.init();
        UnityPlayer.clearSentMessages();
    }

    /** Messages sent to CommonManager.method so far. */
    private static List<String> toCommonManager(String method) {
        // Each logged message is a triple of target object, method and payload. The payloads for
        // one CommonManager method come back in the order they were sent.
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages()) {
            if ("CommonManager".equals(m[0]) && method.equals(m[1])) {
                out.add(m[2]);
            }
        }
        return out;
    }

    private static Purchase purchase(String orderId, String productId) throws Exception {
        // The token and signature are derived from the order id, so "GPA.1" gives "token-GPA.1"
        // and "sig-GPA.1", which the purchase assertions expect back unchanged.
        JSONObject json = new JSONObject().put("orderId", orderId).put("productId", productId)
                .put("purchaseToken", "token-" + orderId).put("purchaseTime", 1700000000000L).put("purchaseState", 1);
        return new Purchase(json.toString(), "sig-" + orderId);
    }

    @Test
    public void unityGetsProductDetailsAndPurchaseUpdates() throws Exception {
        // Two known one-time ids, one unknown id and one subscription id. The test expects two
        // messages: the first holds only the 2 one-time products found, and the second holds those
        // 2 plus the subscription, 3 entries in all.
        PayHelper.querySkuDetails("[\"avg_gems_60\",\"avg_tickets_10\",\"no_such_gems\"]", "[\"avg_vip_pass\"]");
        // Query results arrive through the main looper, so nothing is in the log until it is
        // idled.
        ShadowLooper.idleMainLooper();

        List<String> details = toCommonManager("OnProductDetails");
        assertEquals(2, details.size());
        JSONArray oneTime = new JSONArray(details.get(0));
        assertEquals(2, oneTime.length());
        assertEquals("avg_gems_60", oneTime.getJSONObject(0).getString("productId"));
        JSONObject price = oneTime.getJSONObject(1).getJSONObject("oneTimeOfferDetails");
        assertEquals("$1.99", price.getString("formattedPrice"));
        // 1990000 micros is 1.99 in the currency's main unit, which matches the formatted "$1.99".
        assertEquals(1990000, price.getLong("priceAmountMicros"));
        assertEquals("USD", price.getString("priceCurrencyCode"));

        JSONArray both = new JSONArray(details.get(1));
        assertEquals(3, both.length());
        JSONObject subs = both.getJSONObject(2);
        assertEquals("subs", subs.getString("productType"));
        JSONObject trial = subs.getJSONArray("subsOfferDetails").getJSONObject(0);
        assertEquals("weekly", trial.getString("basePlanId"));
        assertEquals("trial-3d", trial.getString("offerId"));
        JSONArray phases = trial.getJSONArray("pricePhases");
        assertEquals(2, phases.length());
        assertEquals("P3D", phases.getJSONObject(0).getString("billingPeriod"));
        // A first phase priced at zero micros over P3D is the free trial before the weekly $4.99
        // phase.
        assertEquals(0, phases.getJSONObject(0).getLong("priceAmountMicros"));
        assertEquals("$4.99", phases.getJSONObject(1).getString("formattedPrice"));
        assertEquals(1, phases.getJSONObject(1).getInt("recurrenceMode"));
        // The stored details JSON is the second, combined message, not the one-time-only one.
        assertEquals(details.get(1), PayHelper.getSkuDetailsJson());

        // the store answers a purchase: Unity gets it as PayEvent JSON
        StorePurchaseDelivery.deliver(PayHelper.mBillingClient, BillingClient.BillingResponseCode.OK, "",
                Collections.singletonList(purchase("GPA.1", "avg_gems_60")));
        // A cancelled purchase comes with a null list. It still has to produce a message, carrying
        // the response code and debug text.
        StorePurchaseDelivery.deliver(PayHelper.mBillingClient, BillingClient.BillingResponseCode.USER_CANCELED,
                "user cancelled", null);
        List<String> updates = toCommonManager(PayHelper.PAY_EVENT);
        // Each delivery gives exactly one message, in delivery order.
        assertEquals(2, updates.size());
        JSONObject paid = new JSONObject(updates.get(0));
        assertEquals(0, paid.getInt("error_code"));
        JSONObject data = new JSONObject(paid.getString("data"));
        assertEquals("GPA.1", data.getString("orderId"));
        assertEquals("avg_gems_60", data.getJSONArray("productIds").getString(0));
        assertEquals("token-GPA.1", data.getString("purchaseToken"));
        assertEquals(1700000000000L, data.getLong("purchaseTime"));
        assertEquals(1, data.getInt("purchaseState"));
        assertEquals("sig-GPA.1", data.getString("signature"));
        JSONObject cancelled = new JSONObject(updates.get(1));
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, cancelled.getInt("error_code"));
        assertEquals("user cancelled", cancelled.getString("error_info"));
        // With no purchase, data is an empty string rather than absent.
        assertEquals("", cancelled.getString("data"));
    }

    @Test
    public void malformedIdListsQueryNothing() throws Exception {
        // A comma-separated list without brackets is not a JSON array. Nothing is sent, and the
        // stored JSON stays "[]".
        PayHelper.querySkuDetails("avg_gems_60,avg_tickets_10", "[\"avg_vip_pass\"]");
        ShadowLooper.idleMainLooper();
        assertEquals(0, toCommonManager("OnProductDetails").size());
        assertEquals("[]", PayHelper.getSkuDetailsJson());

        // a bad subscription list still lets the one-time products through, alone
        PayHelper.querySkuDetails("[\"avg_gems_330\"]", "{avg_vip_pass");
        ShadowLooper.idleMainLooper();
        List<String> details = toCommonManager("OnProductDetails");
        assertEquals(1, details.size());
        assertEquals(1, new JSONArray(details.get(0)).length());
        assertEquals(details.get(0), PayHelper.getSkuDetailsJson());
    }

    @Test
    public void queryBeforeTheConnectionSendsNothing() {
        // A fresh QuerySkuDetails, not the one PayHelper holds, is queried directly. Its stored
        // JSON stays "[]".
        QuerySkuDetails query = new QuerySkuDetails();
        query.doQuerySkuDetailsAsync(PayHelper.mBillingClient, "[\"avg_gems_60\"]", "[\"avg_vip_pass\"]", true);
        ShadowLooper.idleMainLooper();
        assertEquals(0, toCommonManager("OnProductDetails").size());
        assertEquals("[]", query.getSkuDetailsJson(true));
    }

    @Test
    public void eachPurchaseIsOneEventForUnityAndMatchingListeners() throws Exception {
        // Collects whatever the listeners receive. A call to the wrong listener adds a string,
        // which would make the size 3 instead of 2.
        final List<Object> heard = new ArrayList<>();
        CMSEventListener payListener = new CMSEventListener() {
            public String getEventName() { return PayHelper.PAY_EVENT; }
            public void onEventBack(String eventName, Object data) { heard.add(data); }
        };
        CMSEventListener otherListener = new CMSEventListener() {
            public String getEventName() { return "OnSomethingElse"; }
            public void onEventBack(String eventName, Object data) { heard.add("wrong listener"); }
        };
        CMSEventManager.getInstance().addListener(payListener);
        CMSEventManager.getInstance().addListener(otherListener);
        // CMSEventManager is a singleton, so the finally block removes both listeners even if
        // delivery throws. Otherwise they would still hear events in later tests.
        try {
            StorePurchaseDelivery.deliver(PayHelper.mBillingClient, BillingClient.BillingResponseCode.OK, "",
                    Arrays.asList(purchase("GPA.2", "avg_gems_60"), purchase("GPA.3", "avg_tickets_10")));
        } finally {
            CMSEventManager.getInstance().removeListener(payListener);
            CMSEventManager.getInstance().removeListener(otherListener);
        }
        List<String> updates = toCommonManager(PayHelper.PAY_EVENT);
        assertEquals(2, updates.size());
        // The second message is for the second purchase, so order is kept across a multi-purchase
        // delivery.
        assertEquals("GPA.3", new JSONObject(new JSONObject(updates.get(1)).getString("data")).getString("orderId"));
        assertEquals(2, heard.size());
        // The listener gets the PayEvent object itself, while Unity gets JSON built from it.
        assertTrue(heard.get(0) instanceof PayEvent);
        assertEquals("GPA.2", ((PayEvent) heard.get(0)).getPurchase_info().getOrderId());
    }
}
