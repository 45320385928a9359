// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): an error
// with a code and a message, as the SDK reports a failed load or show.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
