/*
 * Carries a purchase outcome: an error code, a reason text and the Billing Purchase. toString
 * turns it into a JSON string, with PayHelper's JSON rendering of the purchase under "data".
 */
package com.torsavio.avgchapters.event.eventmodel;

import com.android.billingclient.api.Purchase;
import com.torsavio.avgchapters.iap.PayHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PayEvent extends CMSEvent {

    private int error_code;
    private String error_reason;
    private Purchase purchase_info;

    public PayEvent(int error_code, String error_reason, Purchase purchase_info) {
        this.error_code = error_code;
        this.error_reason = error_reason;
        this.purchase_info = purchase_info;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_reason() {
        return error_reason;
    }

    public Purchase getPurchase_info() {
        return purchase_info;
    }

    @Override
    public String toString(){
        // If building the JSON throws JSONException, this empty string is what callers receive.
        String jsonStr = "";
        try {
            String payInfo = PayHelper.parsePayInfo2JsonStr(purchase_info);

            JSONObject rootJsonObject = new JSONObject();
            // payInfo is put as a String, so "data" holds quoted JSON text that the reader must
            // parse a second time, not a nested object.
            rootJsonObject.put("data", payInfo);
            rootJsonObject.put("error_code", error_code);
            rootJsonObject.put("error_info", error_reason);
            jsonStr = rootJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonStr;
    }
}
