/*
 * Checks that the statistic calls of StatisticHelper reach the Firebase and Facebook loggers and
 * Unity, and that ALManager's JSON events reach AppLovin. The Firebase, Facebook and AppLovin
 * classes keep static lists of what they were given. UnityPlayer keeps a log of OnSendDataInvoke
 * messages, each carrying a methodName and an argjson or fields of its own. All four records are
 * cleared before each test, after the activity starts. The revenue report switches are static too,
 * so @After turns both back to 1 for the next test.
 */
package com.torsavio.avgchapters.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.applovin.sdk.AppLovinEventService;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {

    @Before
    public void startGame() {
        // The activity starts before the records are cleared, so events from start-up don't count.
        Robolectric.buildActivity(AppActivity.class).setup();
        FirebaseAnalytics.LOGGED_EVENTS.clear();
        AppEventsLogger.LOGGED_EVENTS.clear();
        AppLovinEventService.TRACKED_EVENTS.clear();
        UnityPlayer.clearSentMessages();
    }

    @After
    public void switchesBack() {
        // Tests that turn a switch off would otherwise leave payFinish reporting off for every
        // later test.
        StatisticHelper.setFirebaseRevenueReportOn(1);
        StatisticHelper.setFacebookRevenueReportOn(1);
    }

    /**
     * Fails unless exactly one event has this name, so a duplicate report fails as surely as a
     * missing one.
     */
    private static Bundle only(List<Map.Entry<String, Bundle>> events, String name) {
        Bundle found = null;
        int count = 0;
        for (Map.Entry<String, Bundle> e : events) {
            if (name.equals(e.getKey())) {
                found = e.getValue();
                count++;
            }
        }
        assertEquals("events named " + name, 1, count);
        return found;
    }

    private static List<Map.Entry<String, Bundle>> firebase() {
        // Copies the static list so the caller gets a fixed snapshot.
        return new ArrayList<>(FirebaseAnalytics.LOGGED_EVENTS);
    }

    private static List<Map.Entry<String, Bundle>> facebook() {
        return new ArrayList<>(AppEventsLogger.LOGGED_EVENTS);
    }

    /** The OnSendDataInvoke messages sent to Unity, as JSON. */
    private static List<JSONObject> unity() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages()) {
            if ("CommonManager".equals(m[0]) && "OnSendDataInvoke".equals(m[1])) {
                sent.add(new JSONObject(m[2]));
            }
        }
        return sent;
    }

    @Test
    public void statisticsReachFirebaseFacebookAndUnity() throws Exception {
        // Three calls give three Unity messages, in this same order.
        StatisticHelper.choiceStat("12", "3", "45", "2");
        StatisticHelper.fbEventStat("read_chapter", 2);
        StatisticHelper.payFinish("gem_100", 499, "order-1", "txn-1", "1700000000", "u1", "", "content-9");

        Bundle choice = only(firebase(), "choice_stat");
        assertEquals("12", choice.getString("storyid"));
        assertEquals("3", choice.getString("chapid"));
        assertEquals("45", choice.getString("chatid"));
        assertEquals("2", choice.getString("choiceid"));
        assertEquals(2, only(facebook(), "read_chapter").getInt("consume_num"));
        Bundle paid = only(firebase(), "payment_finish");
        // The price is passed in cents: 499 becomes 4.99.
        assertEquals(4.99, paid.getDouble("price"), 1e-9);
        // Firebase's orderid holds the fourth payFinish argument ("txn-1") and transactionid the
        // third ("order-1"). Unity's orderId also gets "txn-1".
        assertEquals("txn-1", paid.getString("orderid"));
        assertEquals("order-1", paid.getString("transactionid"));
        Bundle purchase = only(facebook(), AppEventsLogger.EVENT_NAME_PURCHASED);
        assertEquals(4.99, purchase.getDouble(AppEventsLogger.VALUE_TO_SUM), 1e-9);
        assertEquals("content-9", purchase.getString("fb_content_id"));

        List<JSONObject> sent = unity();
        assertEquals(3, sent.size());
        assertEquals("choiceStat", sent.get(0).getString("methodName"));
        JSONObject choiceArgs = new JSONObject(sent.get(0).getString("argjson"));
        assertEquals("12", choiceArgs.getString("storyid"));
        // The Unity argument key is choiceId, while Firebase uses choiceid.
        assertEquals("2", choiceArgs.getString("choiceId"));
        assertEquals("2", new JSONObject(sent.get(1).getString("argjson")).getString("num"));
        JSONObject pay = sent.get(2);
        assertEquals("payFinish", pay.getString("methodName"));
        assertEquals("4.99", pay.getString("priceDollar"));
        assertEquals("gem_100", pay.getString("payCode"));
        assertEquals("txn-1", pay.getString("orderId"));

        // JSON nulls are dropped at every depth: "x":null disappears, the null in tags is removed,
        // and "c":null leaves {"b":1}. Numbers arrive as Integer, so they compare equal to the
        // expected map.
        ALManager.trackEventFromJson("level_up", "{\"lvl\":3,\"x\":null,\"tags\":[\"a\",null,{\"b\":1,\"c\":null}]}");
        Map<String, Object> params = AppLovinEventService.TRACKED_EVENTS.get(0).getValue();
        Map<String, Object> inner = new HashMap<>();
        inner.put("b", 1);
        Map<String, Object> expected = new HashMap<>();
        expected.put("lvl", 3);
        expected.put("tags", Arrays.asList("a", inner));
        assertEquals(expected, params);
    }

    @Test
    public void centsBecomeDollars() throws Exception {
        // 50 cents becomes 0.5 for Facebook and ".50" for Unity, with no leading zero.
        StatisticHelper.payStart("gem_50", 50, "order-2", "1700000001");
        // "1999" is read as cents and gives 19.99 USD. "19.99" is not a whole number of cents, so
        // it reaches neither Firebase nor Unity, which is why Unity has only 2 messages.
        StatisticHelper.statSpecialEventWithValue("spend", "value", "1999");
        StatisticHelper.statSpecialEventWithValue("spend_bad", "value", "19.99");

        Bundle checkout = only(facebook(), "fb_mobile_initiated_checkout");
        assertEquals(0.5, checkout.getDouble(AppEventsLogger.VALUE_TO_SUM), 1e-9);
        Bundle spend = only(firebase(), "spend");
        assertEquals(19.99, spend.getDouble("value"), 1e-9);
        assertEquals("USD", spend.getString("currency"));
        assertEquals("a bad cent value reports nothing", 1, firebase().size());

        List<JSONObject> sent = unity();
        assertEquals(2, sent.size());
        assertEquals(".50", sent.get(0).getString("priceDollar"));
        assertEquals("statSpecialEventWithValue", sent.get(1).getString("methodName"));
    }

    @Test
    public void revenueSwitchesGatePayFinish() throws Exception {
        // With Firebase off, payFinish still logs to Facebook and still messages Unity.
        StatisticHelper.setFirebaseRevenueReportOn(0);
        StatisticHelper.payFinish("gem_100", 499, "order-1", "txn-1", "1700000000", "u1", "", "content-9");
        assertTrue(firebase().isEmpty());
        only(facebook(), AppEventsLogger.EVENT_NAME_PURCHASED);
        assertEquals(1, unity().size());

        // With Facebook at 2 and Firebase off, payFinish logs nowhere and sends Unity nothing.
        // Both counts stay at 1.
        StatisticHelper.setFacebookRevenueReportOn(2);
        StatisticHelper.payFinish("gem_100", 499, "order-3", "txn-3", "1700000002", "u1", "", "content-9");
        assertEquals(1, facebook().size());
        assertEquals("nothing logged, nothing sent", 1, unity().size());

        // Firebase is back on while Facebook is still at 2. Only Firebase logs, and 100 cents
        // gives Unity "1.00".
        StatisticHelper.setFirebaseRevenueReportOn(1);
        StatisticHelper.payFinish("gem_100", 100, "order-4", "txn-4", "1700000003", "u1", "", "");
        only(firebase(), "payment_finish");
        assertEquals(1, facebook().size());
        assertEquals("1.00", unity().get(1).getString("priceDollar"));
    }

    @Test
    public void emptyValuesAreDroppedAndEmptyNamesReportNothing() throws Exception {
        // An empty event name, an empty first argument, or empty values each make the call report
        // nothing anywhere.
        StatisticHelper.statSpecialEvent("", "shop");
        StatisticHelper.fbPurchaseEvent("", "gem_100", "4.99");
        StatisticHelper.fbMobileAdEvent("ad_shown", "", "");
        assertTrue(firebase().isEmpty());
        assertTrue(facebook().isEmpty());
        assertTrue(unity().isEmpty());

        // Firebase keeps the empty chapid as "", while Unity's argjson omits both the empty and
        // the null values.
        StatisticHelper.bannerStat("12", "", null, "7");
        assertEquals("", only(firebase(), "banner_click_stat").getString("chapid"));
        JSONObject args = new JSONObject(unity().get(0).getString("argjson"));
        assertEquals("12", args.getString("storyid"));
        assertEquals("7", args.getString("click_storyid"));
        assertFalse(args.has("chapid"));
        assertFalse(args.has("chatid"));
    }

    @Test
    public void plainOrBadJsonEvents() {
        // "{}" and "" are both tracked with null parameters. Unparsable JSON and an empty event
        // name are not tracked at all.
        ALManager.trackEventFromJson("open", "{}");
        ALManager.trackEventFromJson("close", "");
        ALManager.trackEventFromJson("broken", "{lvl:");
        ALManager.trackEventFromJson("", "{\"a\":1}");

        assertEquals(2, AppLovinEventService.TRACKED_EVENTS.size());
        assertEquals("open", AppLovinEventService.TRACKED_EVENTS.get(0).getKey());
        assertNull(AppLovinEventService.TRACKED_EVENTS.get(0).getValue());
        assertEquals("close", AppLovinEventService.TRACKED_EVENTS.get(1).getKey());
        assertNull(AppLovinEventService.TRACKED_EVENTS.get(1).getValue());
    }
}
