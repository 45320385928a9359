// Stand-in for the Google User Messaging Platform consent SDK (a consent service that can't be had here): a consent form;
// only its dismissed listener is used.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
