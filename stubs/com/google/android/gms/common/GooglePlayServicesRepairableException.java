// Stand-in for Play services' GooglePlayServicesRepairableException (Play services, a host program,
// can't be had here): the error the user could mend by updating or enabling Play services. The
// stand-in never has a reason to throw it; it exists for the callers' catch clauses.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg) {
        super(msg);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
