/*
 * Wraps the User Messaging Platform consent state for ads in one shared instance and answers which
 * kinds of ads the stored consent allows. gatherConsent requests a consent info update. On success
 * it loads and shows the consent form if one is required, then notifies the listener. On failure
 * it passes the request error straight to the listener. The canShow checks do not call the SDK:
 * they read the IABTCF strings from default SharedPreferences and test purpose and vendor
 * positions with hasAttribute, combined through hasConsentFor and
 * hasConsentOrLegitimateInterestFor.
 */
package com.torsavio.avgchapters.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.torsavio.avgchapters.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages consent for initializing the Google Mobile Ads SDK.
 */
public class GoogleMobileAdsConsentManager {

  /**
   * Obtained once in the constructor. canRequestAds, getConsentStatus and isPrivacyOptionsRequired
   * check it for null before use, while gatherConsent and reset use it directly.
   */
  private final ConsentInformation consentInformation;
  private final String TAG = "UMP";
  /**
   * Assigned in getInstance right after construction rather than in the constructor, so it is set
   * only on instances obtained through getInstance.
   */
  private SharedPreferences mSharePref;

  private static GoogleMobileAdsConsentManager instance;

  @NonNull
  public static GoogleMobileAdsConsentManager getInstance(@NonNull Context context) {
    // The context passed on the first call decides both the consent information and the
    // preferences; contexts given on later calls are ignored.
    if (instance == null) {
      instance = new GoogleMobileAdsConsentManager(context);
      instance.mSharePref = PreferenceManager.getDefaultSharedPreferences(context);
    }
    return instance;
  }

  /**
   * Private constructor.
   */
  private GoogleMobileAdsConsentManager(@NonNull Context context) {
    this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
  }

  /**
   * Positions are 1-based, so index must be at least 1. For example, with s = "0101", index 2
   * reads charAt(1) = '1' and gives true, while index 5 fails the length check (4 < 5) and gives
   * false. A null or too-short string counts as not set.
   */
  private boolean hasAttribute(String s, int index) {
    if (s == null) {
      return false;
    }
    return s.length() >= index && s.charAt(index - 1) == '1';
  }

  /**
   * Every listed purpose must be '1' in the consent string, and vendor consent must also hold.
   * Legitimate interest plays no part here. An empty purpose list returns hasVendorConsent
   * unchanged.
   */
  private boolean hasConsentFor(List<Integer> purposes, String s, boolean hasVendorConsent) {
    for (int purpose : purposes) {
      if (!hasAttribute(s, purpose)) {
        return false;
      }
    }
    return hasVendorConsent;
  }

  // It checks if the user has given legitimate interest for all the
  // requested purposes and legit interest for vendor
  // or consent for all the requested purposes and consent for vendor
  private boolean hasConsentOrLegitimateInterestFor(
      List<Integer> purposes,
      String purposeConsent,
      String purposeLI,
      boolean hasVendorConsent,
      boolean hasVendorLI) {
    // Each purpose is judged separately, so the paths may differ per purpose. For example, purpose
    // 2 may pass by consent and purpose 7 by legitimate interest. An empty purpose list returns
    // true.
    for (int purpose : purposes) {
      boolean purposeLIAuthorized = hasAttribute(purposeLI, purpose) && hasVendorLI;
      boolean purposeConsentAuthorized = hasAttribute(purposeConsent, purpose) && hasVendorConsent;
      if (!purposeLIAuthorized && !purposeConsentAuthorized) {
        return false;
      }
    }
    return true;
  }

  public int GetIntOfIAB(String key){
    // Returns -100 when the key is absent, so callers can tell a missing value from a stored 0.
    return mSharePref.getInt(key, -100);
  }

  public String GetStrOfIAB(String key){

    // Returns an empty string for a missing key.
    return mSharePref.getString(key, "");
  }

  /**
   * Helper variable to determine if the app can request ads.
   */
  public boolean canRequestAds() {
    if (consentInformation != null) {
      return consentInformation.canRequestAds();
    }

    return false;
  }

  public boolean canShowLimitAds() {
    // Missing keys fall back to empty strings, for which hasAttribute is false at every position.
    // With nothing stored, this method therefore returns false.
    String purposeConsents = mSharePref.getString("IABTCF_PurposeConsents", "");
    String vendorConsents =
            mSharePref.getString("IABTCF_VendorConsents", "");
    String vendorLI =
            mSharePref.getString("IABTCF_VendorLegitimateInterests", "");
    String purposeLI =
            mSharePref.getString("IABTCF_PurposeLegitimateInterests", "");

    // Both vendor flags test position 755 of their vendor strings. All three canShow checks use
    // this same position.
    boolean hasGoogleVendorConsent = hasAttribute(vendorConsents, 755);
    boolean hasGoogleVendorLI = hasAttribute(vendorLI, 755);

    // Minimum required for limited ads
    List<Integer> limitAdsPurposes = new ArrayList<>();
    limitAdsPurposes.add(2); // Select basic ads
    limitAdsPurposes.add(7); // Measure ad performance
    limitAdsPurposes.add(9); // Understand audiences through statistics or combinations of data from different sources
    limitAdsPurposes.add(10); // Develop and improve services

    // For example, if positions 2, 7, 9 and 10 are '1' in purposeConsents and vendor consent
    // holds, the result is true even when purposeLI is empty.
    return hasConsentOrLegitimateInterestFor(limitAdsPurposes,
            purposeConsents,
            purposeLI,
            hasGoogleVendorConsent,
            hasGoogleVendorLI);
  }

  public boolean canShowNonPersonalAds() {
    String purposeConsents = mSharePref.getString("IABTCF_PurposeConsents", "");
    String vendorConsents =
            mSharePref.getString("IABTCF_VendorConsents", "");
    String vendorLI =
            mSharePref.getString("IABTCF_VendorLegitimateInterests", "");
    String purposeLI =
            mSharePref.getString("IABTCF_PurposeLegitimateInterests", "");

    boolean hasGoogleVendorConsent = hasAttribute(vendorConsents, 755);
    boolean hasGoogleVendorLI = hasAttribute(vendorLI, 755);

    // Minimum required for non-personalized ads
    List<Integer> nonPersonalized_ads_p1 = new ArrayList<>();
    nonPersonalized_ads_p1.add(1); // Store and/or access information on a device

    List<Integer> nonPersonalized_ads_p2 = new ArrayList<>();
    nonPersonalized_ads_p2.add(2); // Select basic ads
    nonPersonalized_ads_p2.add(7); // Measure ad performance
    nonPersonalized_ads_p2.add(9); // Understand audiences through statistics or combinations of data from different sources
    nonPersonalized_ads_p2.add(10); // Develop and improve services

    // Purpose 1 goes through hasConsentFor, so only consent counts for it and legitimate interest
    // does not; the other four purposes may pass either way.
    boolean ret = hasConsentFor(nonPersonalized_ads_p1,
            purposeConsents,
            hasGoogleVendorConsent);
    // The && short-circuits, so the second check runs only when purpose 1 has passed.
    return ret && hasConsentOrLegitimateInterestFor(nonPersonalized_ads_p2,
            purposeConsents,
            purposeLI,
            hasGoogleVendorConsent,
            hasGoogleVendorLI);
  }

  public boolean canShowPersonalizedAds() {
    String purposeConsents = mSharePref.getString("IABTCF_PurposeConsents", "");
    String vendorConsents =
            mSharePref.getString("IABTCF_VendorConsents", "");
    String vendorLI =
            mSharePref.getString("IABTCF_VendorLegitimateInterests", "");
    String purposeLI =
            mSharePref.getString("IABTCF_PurposeLegitimateInterests", "");

    boolean hasGoogleVendorConsent = hasAttribute(vendorConsents, 755);
    boolean hasGoogleVendorLI = hasAttribute(vendorLI, 755);

    // Minimum required for personalized ads
    List<Integer> personalized_ads_p1 = new ArrayList<>();
    personalized_ads_p1.add(1); // Store and/or access information on a device
    personalized_ads_p1.add(3); // Create a personalized ads profile
    personalized_ads_p1.add(4); // Select personalized ads

    List<Integer> personalized_ads_p2 = new ArrayList<>();
    personalized_ads_p2.add(2); // Select basic ads
    personalized_ads_p2.add(7); // Measure ad performance
    personalized_ads_p2.add(9); // Understand audiences through statistics or combinations of data from different sources
    personalized_ads_p2.add(10); // Develop and improve services

    // Purposes 1, 3 and 4 need purpose consent plus vendor consent. The second list matches the
    // non-personalized one, so a true result here implies canShowNonPersonalAds is also true.
    boolean ret = hasConsentFor(personalized_ads_p1,
            purposeConsents,
            hasGoogleVendorConsent);
    return ret && hasConsentOrLegitimateInterestFor(personalized_ads_p2,
            purposeConsents,
            purposeLI,
            hasGoogleVendorConsent,
            hasGoogleVendorLI);
  }

  // region gatherConsent
  public interface OnConsentGatheringCompleteListener {

    /**
     * Receives the FormError from whichever step of gatherConsent ends the flow, either the form
     * step or the info request.
     */
    void consentGatheringComplete(FormError error);
  }

  public void gatherConsent(@NonNull Activity activity, boolean isDebug,
                            @NonNull OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
    ConsentRequestParameters params;
    // In debug mode the device's ANDROID_ID is MD5-hashed and upper-cased to register it as a test
    // device. Geography is also forced to the EEA, so consent rules apply during testing.
    if (isDebug) {
      String md5 = CommonUtils.md5Hash(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
      ConsentDebugSettings debugSettings =
              new ConsentDebugSettings.Builder(activity)
                      .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                      .addTestDeviceHashedId(md5.toUpperCase())
                      .build();
      params =
              new ConsentRequestParameters.Builder()
                      .setConsentDebugSettings(debugSettings)
                      .setTagForUnderAgeOfConsent(false)
                      .build();
    } else {
      params =
              new ConsentRequestParameters.Builder()
                      .setTagForUnderAgeOfConsent(false)
                      .build();
    }

    // Results arrive only through the two callbacks below; the listener is never called directly
    // from this method body.
    consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            () ->
            {
              Log.d(TAG, "requestConsentInfoUpdate success.");

              UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                      activity,
                      loadAndShowError -> {
                        // Consent has been gathered.
                        Log.d(
                                TAG,
                                "loadAndShowConsentFormIfRequired: " + "canRequestAds: " + consentInformation.canRequestAds() + "; consentStatus: " + consentInformation.getConsentStatus());
                        // The flag is set before the listener runs, so the listener can already
                        // read it. The failure path below never sets it.
                        AdsManager.wasUMPFormDismissed = true;
                        onConsentGatheringCompleteListener.consentGatheringComplete(loadAndShowError);
                      });
            },
            requestConsentError -> {
              // Consent gathering failed.
              Log.d(
                      TAG,
                      "requestConsentInfoUpdate fail. " + consentInformation.canRequestAds() + "; consentStatus: " + consentInformation.getConsentStatus());
              // This path skips loading the form and passes on the request error.
              onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError);
            });
  }
  // endregion

  //region  getConsentStatus
  public int getConsentStatus() {
    if (consentInformation != null) {
      return consentInformation.getConsentStatus();
    }
    // UNKNOWN matches the "Unknown" entry in getStatusStr.
    return ConsentInformation.ConsentStatus.UNKNOWN;
  }

  public String getStatusStr(int st) {
    // Any value outside the four constants keeps the upper-case "UNKNOWN", which differs from the
    // "Unknown" returned for the UNKNOWN constant. For example, -1 maps to "UNKNOWN".
    String ret = "UNKNOWN";
    switch (st) {
      case ConsentInformation.ConsentStatus.UNKNOWN:
        ret = "Unknown";
        break;
      case ConsentInformation.ConsentStatus.NOT_REQUIRED:
        ret = "Not_Required";
        break;
      case ConsentInformation.ConsentStatus.REQUIRED:
        ret = "Required";
        break;
      case ConsentInformation.ConsentStatus.OBTAINED:
        ret = "Obtained";
        break;
    }
    return ret;
  }
  //endregion

  /**
   * Helper variable to determine if the privacy options form is required.
   */
  public boolean isPrivacyOptionsRequired() {
    if (consentInformation != null) {
      // Only the REQUIRED status gives true; any other requirement status gives false.
      return consentInformation.getPrivacyOptionsRequirementStatus()
              == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
    return false;
  }

  /**
   * Resets the stored consent information.
   */
  public void reset() {
    consentInformation.reset();
  }

  /**
   * Helper method to call the UMP SDK methods to show the privacy options form.
   */
  public void showPrivacyOptionsForm(
          @NonNull Activity activity,
          @NonNull ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
    // Passes the listener straight to the SDK. Unlike gatherConsent, it sets no flag when the form
    // is dismissed.
    UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
  }
}
