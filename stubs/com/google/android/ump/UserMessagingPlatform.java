// Stand-in for the Google User Messaging Platform consent SDK (a consent service that can't be had here): one consent state
// per process, and forms that cannot load here: a form that is needed ends with an internet error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        boolean required = getConsentInformation(activity).getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
        dismiss(listener, required ? new FormError(FormError.INTERNET_ERROR, "The consent form could not be loaded.") : null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        boolean required = getConsentInformation(activity).getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        dismiss(listener, required
                ? new FormError(FormError.INTERNET_ERROR, "The privacy options form could not be loaded.")
                : new FormError(FormError.INVALID_OPERATION, "Privacy options form is not required."));
    }

    private static void dismiss(ConsentForm.OnConsentFormDismissedListener listener, FormError error) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(error));
    }
}
