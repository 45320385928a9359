// Stand-in for the Google User Messaging Platform consent SDK (a consent service that can't be had here): an error of
// the consent step or of a consent form, with a code (1 internal, 2 internet, 3 invalid operation).
package com.google.android.ump;

public class FormError {
    public static final int INTERNET_ERROR = 2;
    public static final int INVALID_OPERATION = 3;

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
