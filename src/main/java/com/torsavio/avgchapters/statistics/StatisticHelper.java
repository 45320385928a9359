/*
 * Forwards app analytics events to Firebase Analytics and the Facebook App Events logger, then
 * mirrors each reported event to the Unity side as a JSON message. init must run first: it stores
 * the shared Context, obtains the Firebase instance, and creates the Facebook logger only when the
 * Facebook SDK is already initialized. Each stat method builds an SDK bundle and logs it. It then
 * packs its arguments into a JSON object through addStringValue and hands that to trackSendData.
 * trackSendData wraps the data in an envelope and posts it on the UI thread to the Unity object
 * "CommonManager", so every forward needs the stored Context to be an Activity. Payment methods
 * convert integer cents to US-dollar values before reporting.
 */
package com.torsavio.avgchapters.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torsavio.avgchapters.CommonUtils;
import com.torsavio.avgchapters.MarsLog;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONObject;

/**
 * All state is static, so the class acts as one process-wide helper shared by every caller.
 */
public class StatisticHelper {
    final static String LOG_TAG = "StatisticHelper";

    /**
     * Compile-time switches that gate each SDK branch. When a gate is off, its method does not log
     * to that SDK. If that SDK is the method's only channel, nothing is forwarded to Unity either.
     */
    final static Boolean USE_FIREBASE = true;
    final static Boolean USE_FACEBOOK = true;
    final static Boolean USE_ADJUST = false;

    /**
     * Revenue-reporting switches, where 1 means on. payFinish reports to Facebook or Firebase only
     * when the matching value equals exactly 1, so any other number, such as 2, turns reporting
     * off. The setters below change them at run time.
     */
    static int revenue_report_on_facebook = 1;
    static int revenue_report_on_firebase = 1;
    static int revenue_report_on_adjust = 0;

    /**
     * Set by init and read by trackSendData, the exception forwarders and getChannelRefInfo. It is
     * cast to Activity before posting to the UI thread, so it must be an Activity. While it is
     * null, no message reaches Unity.
     */
    private static Context _context = null;

    /**
     * Both SDK handles are assigned only in init. Firebase paths use mFirebaseAnalytics directly
     * and so require init to have run. Facebook paths skip their work whenever logger is null,
     * which includes the case where the Facebook SDK was not ready at init.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static AppEventsLogger logger;

    /**
     * Can be called again. Each call replaces the stored Context and rebuilds both handles. A
     * later call made while the Facebook SDK is not initialized resets logger to null and turns
     * off every Facebook branch.
     */
    public static void init(Context context) {
        MarsLog.i(LOG_TAG, "init start!!");
        _context = context;

        if (USE_FIREBASE) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(_context);
        }

        if (USE_FACEBOOK) {

            // The logger is created only once FacebookSdk reports itself initialized. A creation
            // failure is logged and leaves logger holding whatever it held before.
            if (FacebookSdk.isInitialized()) {
                try {
                    logger = AppEventsLogger.newLogger(_context);
                } catch (Exception e) {
                    MarsLog.i(LOG_TAG, "facebook initial error:" + e.toString());
                }
            } else {
                MarsLog.i(LOG_TAG, "facebook initial is not complete!!!");
                logger = null;
            }
        }

    }

    @Deprecated
    public static void onAppOpen() {
    }

    @Deprecated
    public static void onCompletedRegistration(String registrationMethod) {
    }


    @Deprecated
    public static void statEvent(String eventName) {
        MarsLog.i(LOG_TAG, "statEvent===》" + eventName);
    }

    /**
     * Logs a Firebase event whose single parameter "type_info" carries typeInfo, then forwards
     * eventName and typeInfo to Unity. An empty eventName or typeInfo skips both the SDK call and
     * the forward.
     */
    public static void statSpecialEvent(String eventName, String typeInfo) {
        MarsLog.i(LOG_TAG, "statSpecialEvent===》" + eventName + "==" + typeInfo);
        if (USE_FIREBASE) {
            if (!"".equals(eventName) && !"".equals(typeInfo)) {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("type_info", typeInfo);
                mFirebaseAnalytics.logEvent(eventName, eventBundle);

                // If building the JSON fails, the forward still goes out, carrying an empty
                // argjson.
                String json = "";
                try {
                    JSONObject object = new JSONObject();
                    StatisticHelper.addStringValue(object, "eventName", eventName);
                    StatisticHelper.addStringValue(object, "typeValue", typeInfo);
                    json = object.toString();
                } catch (Exception e) {

                }
                // Non-payment events pass "0" as the price and an empty pay code and order id.
                trackSendData("statSpecialEvent", json, "0", "", "");
            }
        }
    }

    /**
     * A typeName of "value" is treated specially: typeValue must then be an integer number of
     * cents, reported as a double "value" in USD. Any other typeName is stored as a plain string
     * parameter. Empty arguments skip everything.
     */
    public static void statSpecialEventWithValue(String eventName, String typeName, String typeValue) {
        MarsLog.i(LOG_TAG, "statSpecialEventWithValue===》" + eventName + "==" + typeName + "===" + typeValue);
        String json = "";
        try {
            if (USE_FIREBASE) {
                if (!"".equals(eventName) && !"".equals(typeName) && !"".equals(typeValue)) {
                    Bundle eventBundle = new Bundle();
                    if ("value".equals(typeName)) {
                        // Locale.US fixes the decimal separator to a dot, so Double.parseDouble
                        // can read the formatted text even on devices whose locale uses a comma.
                        DecimalFormatSymbols myDecimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
                        DecimalFormat dollarFormat = new DecimalFormat("#.00", myDecimalFormatSymbols);
                        // Worked example: typeValue "250" gives 250 / 100f = 2.5, which "#.00"
                        // formats as "2.50" and parses back to 2.5. A non-integer typeValue such
                        // as "2.5" throws NumberFormatException. The outer catch logs it, so
                        // nothing is logged to Firebase or forwarded.
                        Double valueDecimal = Double.parseDouble(dollarFormat.format(Integer.parseInt(typeValue) / 100f));
                        eventBundle.putDouble("value", valueDecimal.doubleValue());
                        eventBundle.putString("currency", "USD");
                    } else {
                        eventBundle.putString(typeName, typeValue);
                    }

                    mFirebaseAnalytics.logEvent(eventName, eventBundle);
                    json = "";
                    try {
                        JSONObject object = new JSONObject();
                        StatisticHelper.addStringValue(object, "eventName", eventName);
                        StatisticHelper.addStringValue(object, "typeName", typeName);
                        StatisticHelper.addStringValue(object, "typeValue", typeValue);
                        json = object.toString();
                    } catch (Exception e) {

                    }
                    trackSendData("statSpecialEventWithValue", json, "0", "", "");
                }
            }
        } catch (Exception e) {
            MarsLog.i(LOG_TAG, "statSpecialEventWithValue:" + e.toString());
        }
    }

    /**
     * Sends eventName to the Facebook logger with an empty parameter bundle and forwards it to
     * Unity. Does nothing while logger is null.
     */
    public static void fbEventStat(String eventName) {
        String logName = "FB通用事件统计1";
        try {
            if (USE_FACEBOOK == true && (null != logger)) {
                Bundle bundle = new Bundle();
                logger.logEvent(eventName, bundle);
                MarsLog.i(LOG_TAG, logName + "===》" + eventName);

                String json = "";
                try {
                    JSONObject object = new JSONObject();
                    StatisticHelper.addStringValue(object, "eventName", eventName);

                    json = object.toString();
                } catch (Exception e) {

                }
                trackSendData("fbEventStat", json, "0", "", "");
            }
        } catch (Exception e) {
            MarsLog.i(LOG_TAG, "fbEventStat error===》" + e.toString());
        }
    }

    /**
     * Like the single-argument overload, but adds num as the integer parameter "consume_num".
     * Unity receives num as a decimal string, so 5 becomes "5".
     */
    public static void fbEventStat(String eventName, int num) {
        String logName = "FB通用事件统计2";
        try {
            if (USE_FACEBOOK == true && (null != logger)) {
                Bundle bundle = new Bundle();
                bundle.putInt("consume_num", num);

                logger.logEvent(eventName, bundle);
                MarsLog.i(LOG_TAG, logName + "===》" + eventName + "==" + num);

                String json = "";
                try {
                    JSONObject object = new JSONObject();
                    StatisticHelper.addStringValue(object, "eventName", eventName);
                    // Locale.US keeps the digits ASCII whatever the device locale.
                    StatisticHelper.addStringValue(object, "num", String.format(Locale.US, "%d", num));

                    json = object.toString();
                } catch (Exception e) {

                }
                trackSendData("fbEventStat", json, "0", "", "");
            }

        } catch (Exception e) {
            MarsLog.i(LOG_TAG, "fbEventStat error===》" + e.toString());
        }
    }

    public static void adjsutEventStat(String eventName) {

    }

    /**
     * Requires eventName, sku and price all non-null and non-empty, plus a live logger; otherwise
     * it only writes a log line. price is passed through as text, never converted.
     */
    public static void fbPurchaseEvent(String eventName, String sku, String price) {
        //  计算 付费上报
        Boolean reportflag = false;
        // 上报
        boolean valid_param_flag = (null != eventName) && !eventName.isEmpty();
        reportflag = valid_param_flag && (null != sku) && !sku.isEmpty();
        reportflag = reportflag && (null != price) && !price.isEmpty();

        if (null != logger && reportflag) {
            Bundle bundle = new Bundle();
            bundle.putString("sku", sku);
            bundle.putString("price", price);
            bundle.putString("currency", "USD");
            logger.logEvent(eventName, bundle);

            String json = "";
            try {
                JSONObject object = new JSONObject();
                StatisticHelper.addStringValue(object, "eventName", eventName);
                StatisticHelper.addStringValue(object, "sku", sku);
                StatisticHelper.addStringValue(object, "price", price);
                StatisticHelper.addStringValue(object, "currency", "USD");

                json = object.toString();
            } catch (Exception e) {

            }
            // This forward carries the price as priceDollar, sku as the pay code, and eventName in
            // the order-id slot.
            trackSendData("fbPurchaseEvent", json, price, sku, eventName);
        } else {
            MarsLog.i(LOG_TAG, "fbPurchaseEvent logger obj or evevnt is null or empty ,please check it.");
        }
    }

    /**
     * Logs an ad event with whichever of content_type and content_id are non-empty: both, only
     * one, or none. When neither is usable, nothing is logged and the method returns before
     * forwarding.
     */
    public static void fbMobileAdEvent(String eventName, String content_type, String content_id) {
        if (null != logger && null != eventName && !eventName.isEmpty()) {

            boolean valid_param_flag = (null != content_type) && !content_type.isEmpty();
            valid_param_flag = valid_param_flag && null != content_id && !content_id.isEmpty();
            if (valid_param_flag) {
                Bundle bundle = new Bundle();
                bundle.putString("fb_content_type", content_type);
                bundle.putString("fb_content_id", content_id);
                logger.logEvent(eventName, bundle);
            } else {
                if (null != content_id && !content_id.isEmpty()) {
                    // 只有 content_id 有效
                    Bundle bundle = new Bundle();
                    bundle.putString("fb_content_id", content_id);
                    logger.logEvent(eventName, bundle);
                } else if (null != content_type && !content_type.isEmpty()) {
                    // 只有 content_type 有效
                    Bundle bundle = new Bundle();
                    bundle.putString("fb_content_type", content_type);
                    logger.logEvent(eventName, bundle);
                } else {
                    // 都无效

                    return;
                }
            }

            // addStringValue drops null or empty values, so the forwarded JSON holds only the
            // content fields that were actually sent to Facebook.
            String json = "";
            try {
                JSONObject object = new JSONObject();
                StatisticHelper.addStringValue(object, "eventName", eventName);
                StatisticHelper.addStringValue(object, "contentType", content_type);
                StatisticHelper.addStringValue(object, "contentId", content_id);

                json = object.toString();
            } catch (Exception e) {

            }
            trackSendData("fbMobileAdEvent", json, "0", "", eventName);
        } else {
            MarsLog.i(LOG_TAG, "fbMobileAdEvent logger obj or evevnt is null or empty ,please check it.");
        }
    }

    /**
     * Logs a Firebase event named by sku with a double "value" and the given currency code.
     * Nothing is forwarded to Unity.
     */
    public static void advertiseRevenueTROASEvent(String sku, double price, final String currency) {

        // firebase支持的 上报
        Bundle bundle_price = new Bundle();
        bundle_price.putDouble("value", price);
        bundle_price.putString("currency", currency);
        mFirebaseAnalytics.logEvent(sku, bundle_price);
    }

    /**
     * Logs a Firebase event named by sku with no parameters. Nothing is forwarded to Unity.
     */
    public static void advertiseRevenueCPAEvent(final String sku) {
        // firebase支持的 上报
        mFirebaseAnalytics.logEvent(sku, null);
    }

    /**
     * Read by payFinish. Pass 1 to report purchases to Firebase, or any other value to stop.
     */
    public static void setFirebaseRevenueReportOn(int revenue_report_on_firebase) {
        StatisticHelper.revenue_report_on_firebase = revenue_report_on_firebase;
    }

    /**
     * Read by payFinish. Pass 1 to report purchases to Facebook, or any other value to stop.
     */
    public static void setFacebookRevenueReportOn(int revenue_report_on_facebook) {
        StatisticHelper.revenue_report_on_facebook = revenue_report_on_facebook;
    }

    public static void setAdjustRevenueReportOn(int revenue_report_on_adjust) {
    }

    /**
     * Logs "game_curreny_consume" to Firebase with all six arguments. It forwards them to Unity
     * only if that logging finished without throwing.
     */
    static public void gameCurrenyConsume(int num, String type, String reason, String storyid, String chapid, String chatid) {
        int reportflag = 0;

        try {
            //  firebase --支持 event  --允许有复杂的事件参数
            if (USE_FIREBASE == true) {
                Bundle bundle = new Bundle();

                bundle.putString("consume_reason", reason);
                bundle.putString("consume_type", type);
                bundle.putInt("consume_num", num);
                bundle.putString("storyid", storyid);
                bundle.putString("chapid", chapid);
                bundle.putString("chatid", chatid);
                mFirebaseAnalytics.logEvent("game_curreny_consume", bundle);
                // Set only after logEvent returns, so a throwing SDK call leaves it at 0 and
                // suppresses the forward below.
                reportflag = 1;
            }

            MarsLog.i(LOG_TAG, "gameCurrenyConsume===>" + type + "==" + num + "==" + reason + "===" + storyid);
        } catch (final Exception e) {
            // Failures are reported to Unity's CommonManager.OnReceiveException with the exception
            // message instead of being rethrown.
            if (_context != null) {
                ((Activity) _context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage("CommonManager", "OnReceiveException", e.getMessage());
                    }
                });
            }
        }

        if (reportflag == 1) {
            String json = "";
            try {
                JSONObject object = new JSONObject();
                // The count travels to Unity as a string, so 30 becomes "30".
                StatisticHelper.addStringValue(object, "count", String.format(Locale.US, "%d", num));
                StatisticHelper.addStringValue(object, "type", type);
                StatisticHelper.addStringValue(object, "reason", reason);
                StatisticHelper.addStringValue(object, "storyid", storyid);
                StatisticHelper.addStringValue(object, "chapid", chapid);
                StatisticHelper.addStringValue(object, "chatid", chatid);

                json = object.toString();
            } catch (Exception e) {

            }
            trackSendData("gameCurrenyConsume", json, "0", "", "");
        }
    }

    /**
     * Reports a checkout start to Facebook only, with amount as the value to sum. It forwards to
     * Unity only when that Facebook call was made; with logger null, the method just writes a log
     * line.
     */
    static public void payStart(String productid, int cent, String orderid, String time) {
        boolean reportflag = false;
        DecimalFormatSymbols myDecimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat dollarFormat = new DecimalFormat("#.00", myDecimalFormatSymbols);
        // Converts cents to dollars with two decimals. For example, 199 gives 1.99, 50 gives 0.5
        // because "#.00" formats it as ".50", and 0 gives 0.0. The formatter also strips float
        // noise from cent / 100f, such as 1.9900000095 back to 1.99.
        double amount = Double.parseDouble(dollarFormat.format(cent / 100f));


        // facebook特有的渠道 支持
        if (USE_FACEBOOK == true && null != logger) {
            Bundle bundle = new Bundle();
            bundle.putString("fb_content_id", productid);
            bundle.putString("fb_content_type", "product");
            bundle.putInt("fb_num_items", 1);

            bundle.putString("fb_currency", "USD");
            logger.logEvent("fb_mobile_initiated_checkout", amount, bundle);

            reportflag = true;
            MarsLog.i(LOG_TAG, "facebook initiated check out===》" + productid + "===" + cent + "===" + orderid + "===" + time + "==" + amount);
        }

        MarsLog.i(LOG_TAG, "payStart===》" + productid + "===" + cent + "===" + orderid + "===" + time + "==" + amount);
        if (reportflag == true) {
            String priceDollar = "0";
            String json = "";
            try {
                JSONObject object = new JSONObject();
                // Re-formatting with "#.00" produces the text sent to Unity. So 199 cents arrives
                // as "1.99", and 50 cents as ".50" with no leading zero.
                priceDollar = dollarFormat.format(amount);

                StatisticHelper.addStringValue(object, "priceDollar", priceDollar);
                StatisticHelper.addStringValue(object, "payCode", productid);
                StatisticHelper.addStringValue(object, "transactionId", orderid);
                StatisticHelper.addStringValue(object, "timeStamp", time);

                json = object.toString();
            } catch (Exception e) {

            }
            trackSendData("payStart", json, priceDollar, "", "");
        }
    }

    /**
     * Reports a completed purchase to Firebase as "payment_finish" and to Facebook through
     * logPurchase, each gated by its USE_ flag and revenue switch. It forwards to Unity when at
     * least one channel was reported. Any exception, including one from an SDK call, goes to
     * Unity's OnReceiveException and skips the forward.
     */
    static public void payFinish(final String productid, int cent, String orderid, String transactionid, String time, String userid, String extra, String contentId) {
        try {
            // 计算 付费上报
            boolean reportflag = false;
            DecimalFormatSymbols myDecimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat dollarFormat = new DecimalFormat("#.00", myDecimalFormatSymbols);
            // Same cents-to-dollars conversion as payStart; for example, 499 becomes 4.99.
            double amount = Double.parseDouble(dollarFormat.format(cent / 100f));

            // firebase支持的 上报
            if (USE_FIREBASE && revenue_report_on_firebase == 1) {
                Bundle eventBundle = new Bundle();
                eventBundle.putDouble("price", amount);
                eventBundle.putString("orderid", transactionid);
                eventBundle.putString("paycode", productid);
                eventBundle.putString("transactionid", orderid);
                eventBundle.putString("currency", "USD");
                mFirebaseAnalytics.logEvent("payment_finish", eventBundle);
                reportflag = true;

                MarsLog.i("firebase purchase===》" + productid + "===" + cent + "===" + orderid + "======" + transactionid + "====" + time);
            }

            if (USE_FACEBOOK == true && (logger != null) && revenue_report_on_facebook == 1) {
                Bundle bundle = new Bundle();
                bundle.putInt("fb_num_items", 1);
                bundle.putString("fb_content_type", "product");
                bundle.putString("fb_content_id", contentId);
                bundle.putString("fb_currency", "USD");
                // BigDecimal.valueOf uses the double's canonical string, so 4.99 becomes exactly
                // 4.99 rather than its binary expansion.
                logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance("USD"), bundle);
                reportflag = true;

                MarsLog.i("facebook purchase===》" + productid + "===" + cent + "===" + orderid + "======" + transactionid + "====" + time);
            }

            MarsLog.i(LOG_TAG, "payFinish===>" + productid + "===" + cent + "===" + orderid + "======" + transactionid + "====" + time);
            // If both switches are off, or Firebase is off and logger is null, nothing reaches
            // Unity even though the payment completed.
            if (reportflag) {
                String json = "";
                String priceDollar = "0";
                try {
                    JSONObject object = new JSONObject();
                    priceDollar = dollarFormat.format(amount);
                    StatisticHelper.addStringValue(object, "priceDollar", priceDollar);
                    StatisticHelper.addStringValue(object, "payCode", productid);
                    StatisticHelper.addStringValue(object, "transactionId", orderid);
                    StatisticHelper.addStringValue(object, "orderId", transactionid);
                    StatisticHelper.addStringValue(object, "timeStamp", time);
                    // fb_content_id is attached only for a non-empty contentId, the same value
                    // sent to Facebook.
                    if (!CommonUtils.isStrNullOrEmpty(contentId)) {
                        StatisticHelper.addStringValue(object, "fb_content_id", contentId);
                    }
                    json = object.toString();
                } catch (Exception e) {

                }
                // productid is forwarded as the pay code, and transactionid fills the order-id
                // slot.
                trackSendData("payFinish", json, priceDollar, productid, transactionid);
            }
        } catch (final Exception e) {
            if (_context != null) {
                ((Activity) _context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage("CommonManager", "OnReceiveException", e.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Reads the "google_ref" preference from the "google_ref" store and returns "unkwon" when it
     * was never written. Needs init to have stored a Context first.
     */
    public static String getChannelRefInfo() {
        SharedPreferences spf = _context.getSharedPreferences("google_ref", Context.MODE_PRIVATE);
        String info = spf.getString("google_ref", "unkwon");

        MarsLog.i(LOG_TAG, "getChannelRefInfo===》" + info);
        return info;
    }

    /**
     * Shared helper for every JSON payload. It skips a null object and null or empty values, so
     * absent fields are simply left out. It also swallows any JSONException, for instance from a
     * null key.
     */
    public static void addStringValue(JSONObject jsonObj, String key, String value) {
        try {
            if (jsonObj == null
                    || value == null
                    || value.isEmpty())
                return;

            jsonObj.put(key, value);
        } catch (Exception e) {

        }
    }

    /**
     * Integer counterpart of addStringValue. An int is never empty, so only a null object is
     * skipped.
     */
    public static void addIntValue(JSONObject jsonObj, String key, int value) {
        try {
            if (jsonObj == null)
                return;
            jsonObj.put(key, value);
        } catch (Exception e) {

        }
    }

    /**
     * Logs "bookcover_click_stat" to Firebase and forwards the same ids to Unity, where the
     * clicked story goes under the key "clickstoryId".
     */
    public static void bookcoverStat(String storyId, String chapterId, String chatId, String clickId) {
        MarsLog.i(LOG_TAG, "bookcoverStat==>" + clickId);
        boolean reportall = false;
        if (USE_FIREBASE) {
            Bundle bundle = new Bundle();
            bundle.putString("storyid", storyId);
            bundle.putString("chapid", chapterId);
            bundle.putString("chatid", chatId);
            // Appending "" turns a null clickId into the text "null" in the Firebase bundle.
            // addStringValue, by contrast, omits a null clickId from the JSON.
            bundle.putString("click_storyid", clickId + "");
            mFirebaseAnalytics.logEvent("bookcover_click_stat", bundle);
            reportall = true;
        }

        if (reportall) {
            String json = "";
            try {
                JSONObject object = new JSONObject();
                StatisticHelper.addStringValue(object, "storyid", storyId);
                StatisticHelper.addStringValue(object, "chapid", chapterId);
                StatisticHelper.addStringValue(object, "chatid", chatId);
                StatisticHelper.addStringValue(object, "clickstoryId", clickId);

                json = object.toString();
            } catch (Exception e) {

            }
            trackSendData("bookcoverStat", json, "0", "", "");
        }
    }

    /**
     * Same shape as bookcoverStat, but with the event "banner_click_stat". Here the JSON key for
     * the clicked story is "click_storyid".
     */
    public static void bannerStat(String storyId, String chapterId, String chatId, String clickId) {
        MarsLog.i(LOG_TAG, "bannerStat==>" + clickId);
        boolean reportall = false;
        if (USE_FIREBASE) {
            Bundle bundle = new Bundle();
            bundle.putString("storyid", storyId);
            bundle.putString("chapid", chapterId);
            bundle.putString("chatid", chatId);
            bundle.putString("click_storyid", clickId + "");
            mFirebaseAnalytics.logEvent("banner_click_stat", bundle);
            reportall = true;
        }

        if (reportall) {
            String json = "";
            try {
                JSONObject object = new JSONObject();
                StatisticHelper.addStringValue(object, "storyid", storyId);
                StatisticHelper.addStringValue(object, "chapid", chapterId);
                StatisticHelper.addStringValue(object, "chatid", chatId);
                StatisticHelper.addStringValue(object, "click_storyid", clickId);

                json = object.toString();
            } catch (Exception e) {

            }
            trackSendData("bannerStat", json, "0", "", "");
        }
    }

    /**
     * Same shape again, with the event "remindme_stat" and the JSON key "storyId2" for clickId.
     * Unlike the two methods above, it writes no log line.
     */
    public static void remindStat(String storyId, String chapterId, String chatId, String clickId) {
        boolean reportall = false;
        if (USE_FIREBASE) {
            Bundle bundle = new Bundle();
            bundle.putString("storyid", storyId);
            bundle.putString("chapid", chapterId);
            bundle.putString("chatid", chatId);
            bundle.putString("click_storyid", clickId + "");
            mFirebaseAnalytics.logEvent("remindme_stat", bundle);
            reportall = true;
        }

        if (reportall) {
            String json = "";
            try {
                JSONObject object = new JSONObject();
                StatisticHelper.addStringValue(object, "storyid", storyId);
                StatisticHelper.addStringValue(object, "chapid", chapterId);
                StatisticHelper.addStringValue(object, "chatid", chatId);
                StatisticHelper.addStringValue(object, "storyId2", clickId);

                json = object.toString();
            } catch (Exception e) {

            }
            trackSendData("remindStat", json, "0", "", "");
        }
    }

    /**
     * Logs "chap_start" with the chapter id to Firebase and forwards it. reportall stays false
     * only if USE_FIREBASE is off.
     */
    public static void chapBegin(String chapId) {
        boolean reportall = false;

        if (USE_FIREBASE) {
            Bundle bundle = new Bundle();
            bundle.putString("chapid", chapId);
            mFirebaseAnalytics.logEvent("chap_start", bundle);
            reportall = true;
        }
        MarsLog.i(LOG_TAG, "chapBegin===》" + chapId);

        if (reportall) {
            String json = "";
            try {
                JSONObject object = new JSONObject();
                StatisticHelper.addStringValue(object, "chapid", chapId);

                json = object.toString();
            } catch (Exception e) {

            }
            trackSendData("chapBegin", json, "0", "", "");
        }
    }

    /**
     * Counterpart of chapBegin that logs and forwards "chap_complete".
     */
    public static void chapComplete(String chapId) {
        boolean reportall = false;

        if (USE_FIREBASE) {
            Bundle bundle = new Bundle();
            bundle.putString("chapid", chapId);
            mFirebaseAnalytics.logEvent("chap_complete", bundle);
            reportall = true;
        }
        MarsLog.i(LOG_TAG, "章节完成统计===》" + chapId);

        if (reportall) {
            String json = "";
            try {
                JSONObject object = new JSONObject();
                StatisticHelper.addStringValue(object, "chapid", chapId);

                json = object.toString();
            } catch (Exception e) {

            }
            trackSendData("chapComplete", json, "0", "", "");
        }
    }

    /**
     * Logs the chosen option as "choice_stat" with story, chapter and chat ids. It forwards them
     * with the choice under the key "choiceId".
     */
    public static void choiceStat(String storyId, String chapterId, String chatId, String choiceId) {
        MarsLog.i(LOG_TAG, "choiceStat==>" + storyId + "_" + chapterId + "_" + chatId + "-" + choiceId);
        boolean reportall = false;
        if (USE_FIREBASE) {
            Bundle bundle = new Bundle();
            bundle.putString("storyid", storyId);
            bundle.putString("chapid", chapterId);
            bundle.putString("chatid", chatId);
            bundle.putString("choiceid", choiceId + "");
            mFirebaseAnalytics.logEvent("choice_stat", bundle);
            reportall = true;
        }

        if (reportall) {
            String json = "";
            try {
                JSONObject object = new JSONObject();
                StatisticHelper.addStringValue(object, "storyid", storyId);
                StatisticHelper.addStringValue(object, "chapid", chapterId);
                StatisticHelper.addStringValue(object, "chatid", chatId);
                StatisticHelper.addStringValue(object, "choiceId", choiceId);

                json = object.toString();
            } catch (Exception e) {

            }
            trackSendData("choiceStat", json, "0", "", "");
        }
    }

    @Deprecated
    public static void customEventStat(String eventName) {

    }

    /**
     * Still active despite the annotation. It logs "chat_stat" to Firebase and, when logger
     * exists, to Facebook with a value of 1.0. It then forwards once if either channel ran.
     */
    @Deprecated
    public static void chatStat(String storyId, String chapterId, String chatId) {
        MarsLog.i(LOG_TAG, "chatStat==>" + storyId + "_" + chapterId + "_" + chatId);
        boolean reportall = false;
        if (USE_FIREBASE) {
            Bundle bundle = new Bundle();
            bundle.putString("storyid", storyId);
            bundle.putString("chapid", chapterId);
            bundle.putString("chatid", chatId);
            // chat_progress joins the three ids with underscores; for example, "12", "3" and "45"
            // give "12_3_45".
            bundle.putString("chat_progress", storyId + "_" + chapterId + "_" + chatId);

            mFirebaseAnalytics.logEvent("chat_stat", bundle);
            reportall = true;
        }
        if (USE_FACEBOOK == true && logger != null) {
            Bundle bundle = new Bundle();
            bundle.putString("storyid", storyId);
            bundle.putString("chapid", chapterId);
            bundle.putString("chatid", chatId);
            bundle.putString("chat_progress", storyId + "_" + chapterId + "_" + chatId);
            logger.logEvent("chat_stat", 1.0, bundle);
            reportall = true;
        }

        if (reportall) {
            String json = "";
            try {
                JSONObject object = new JSONObject();
                StatisticHelper.addStringValue(object, "storyid", storyId);
                StatisticHelper.addStringValue(object, "chapid", chapterId);
                StatisticHelper.addStringValue(object, "chatid", chatId);

                json = object.toString();
            } catch (Exception e) {

            }
            trackSendData("chatStat", json, "0", "", "");
        }
    }

    /**
     * Final step of every forward. It wraps the caller's name, its JSON arguments, and the price,
     * pay code and order id in one envelope, and delivers it to Unity's
     * CommonManager.OnSendDataInvoke. For example:
     * {"methodName":"chapBegin","argjson":"{\"chapid\":\"7\"}","priceDollar":"0","payCode":"","orderId":""}.
     * argjson is nested as an escaped string, not as an object.
     */
    public static void trackSendData(String methodName, String argJson, String priceDollar,
                                     String payCode, String orderId) {
        try {

            JSONObject jsonData = new JSONObject();
            jsonData.put("methodName", methodName);
            jsonData.put("argjson", argJson);
            jsonData.put("priceDollar", priceDollar);
            jsonData.put("payCode", payCode);
            jsonData.put("orderId", orderId);

            final String msg = jsonData.toString();
            if (_context != null) {
                ((Activity) _context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage("CommonManager", "OnSendDataInvoke", msg);
                    }
                });
            }
        } catch (Exception e) {
        }
    }
}
