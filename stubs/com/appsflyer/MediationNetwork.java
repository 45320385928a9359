// Stand-in for the AppsFlyer SDK's MediationNetwork (AppsFlyer's attribution service can't be had
// here): the ad mediation platforms an ad revenue record can name.
package com.appsflyer;

public enum MediationNetwork {
    GOOGLE_ADMOB("googleadmob");

    private final String value;

    MediationNetwork(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
