// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): what the
// mediation adapter that filled a request reported: its class, the latency and the extras it got.
package com.google.android.gms.ads;

import android.os.Bundle;

import org.json.JSONObject;

public class AdapterResponseInfo {
    private final String adapterClassName;
    private final long latencyMillis;
    private final Bundle credentials;

    public AdapterResponseInfo(String adapterClassName, long latencyMillis, Bundle credentials) {
        this.adapterClassName = adapterClassName;
        this.latencyMillis = latencyMillis;
        this.credentials = credentials;
    }

    @Override
    public String toString() {
        try {
            JSONObject creds = new JSONObject();
            if (credentials != null) {
                for (String key : credentials.keySet()) {
                    creds.put(key, String.valueOf(credentials.get(key)));
                }
            }
            JSONObject object = new JSONObject();
            object.put("Adapter", adapterClassName);
            object.put("Latency", latencyMillis);
            object.put("Credentials", creds);
            return object.toString();
        } catch (Exception e) {
            return adapterClassName;
        }
    }
}
