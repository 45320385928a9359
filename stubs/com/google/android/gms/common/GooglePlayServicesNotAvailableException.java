// Stand-in for Play services' GooglePlayServicesNotAvailableException (Play services, a host
// program, can't be had here): thrown when the Play services package is not on the device.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, error " + errorCode);
        this.errorCode = errorCode;
    }
}
