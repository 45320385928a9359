/*
 * Entry points Unity calls for Google Mobile Ads, and the shared state the ad units read. InitAds
 * keeps the activity, gathers consent and starts the SDK. InitRewardAd and InitInterstitialAd take
 * the fallback tiers as a JSON array of ad unit ids, MaxTimes and how many units to keep loaded;
 * the units are refilled through LoadToCacheMoreRewardAd and LoadToCacheMoreInterAdByNewAd. The
 * banner is added at the bottom of the activity's content. Every result reaches Unity through
 * AdEventMgr.
 */
package com.torsavio.avgchapters.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;

import org.json.JSONArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {
    private static final String TAG = "AdsManager";
    /** An ad loaded this long ago or longer is no longer shown. */
    private static final long AD_EXPIRY_MILLIS = 3600 * 1000L;

    public static boolean IsTest = false;
    /** While true no ad unit sends a request. */
    public static boolean mWasBanned = false;
    /** Set once the consent step has finished, whether or not a form was seen. */
    public static boolean wasUMPFormDismissed = false;
    public static Activity Activity = null;

    static GoogleMobileAdsConsentManager mConsentManager = null;

    static final List<MultitierRewardAdUnit> mRewardUnits = new CopyOnWriteArrayList<>();
    static String[] mRewardTiers = null;
    static int mRewardMaxTimes = -1;
    static int mRewardCacheCount = 0;

    static final List<MultitierInterstitialAdUnit> mInterUnits = new CopyOnWriteArrayList<>();
    static String[] mInterTiers = null;
    static int mInterMaxTimes = -1;
    static int mInterCacheCount = 0;
    private static int mInterUnitCount = 0;

    static BannerAdUnit mBanner = null;

    public static void Log(String msg) {
        Log.d(TAG, msg);
    }

    public static void Warn(String msg) {
        Log.w(TAG, msg);
    }

    /** The id without its first n characters, e.g. n = 11 drops "ca-app-pub-". */
    public static String GetSubAdUnit(String adUnitId, int n) {
        if (adUnitId == null || adUnitId.length() < n) {
            return adUnitId;
        }
        return adUnitId.substring(n);
    }

    /** GDPR applies and the TCF strings do not allow personalized ads. */
    public static boolean IsNonPersonalized() {
        if (mConsentManager == null) {
            return false;
        }
        return mConsentManager.GetIntOfIAB("IABTCF_gdprApplies") == 1 && !mConsentManager.canShowPersonalizedAds();
    }

    /** True while the ad was loaded less than an hour ago. */
    public static boolean isAdNotExpired(long loadTime) {
        return System.currentTimeMillis() - loadTime < AD_EXPIRY_MILLIS;
    }

    // region consent
    /**
     * Keeps the activity, gathers consent, reports it to Unity and starts the SDK when ads may be
     * requested. isTest selects test mode and the debug consent geography.
     */
    public static void InitAds(final Activity activity, final boolean isTest) {
        Activity = activity;
        IsTest = isTest;
        mConsentManager = GoogleMobileAdsConsentManager.getInstance(activity);
        activity.runOnUiThread(() -> mConsentManager.gatherConsent(activity, isTest, error -> {
            boolean canRequestAds = mConsentManager.canRequestAds();
            AdEventMgr.SentRequestUmpInfo(error, canRequestAds, mConsentManager.isPrivacyOptionsRequired());
            if (canRequestAds) {
                MobileAds.initialize(activity);
            }
        }));
    }

    public static void ShowPrivacyOptionsForm() {
        if (Activity == null || mConsentManager == null) {
            Warn("ShowPrivacyOptionsForm before InitAds.");
            return;
        }
        Activity.runOnUiThread(() -> mConsentManager.showPrivacyOptionsForm(Activity, AdEventMgr::SentPrivacyFormError));
    }
    // endregion

    private static String[] ParseTiers(String adUnitIdsJson) {
        try {
            JSONArray array = new JSONArray(adUnitIdsJson);
            String[] tiers = new String[array.length()];
            for (int i = 0; i < tiers.length; i++) {
                tiers[i] = array.getString(i);
            }
            return tiers;
        } catch (Exception e) {
            Warn("bad ad unit tiers: " + adUnitIdsJson);
            return null;
        }
    }

    // region reward
    /** Replaces the reward units with cacheCount units over the given tiers and loads them. */
    public static synchronized void InitRewardAd(String adUnitIdsJson, int maxTimes, int cacheCount) {
        String[] tiers = ParseTiers(adUnitIdsJson);
        if (tiers == null) return;
        for (MultitierRewardAdUnit unit : mRewardUnits) {
            unit.CheckToCancelRetry();
        }
        mRewardUnits.clear();
        mRewardTiers = tiers;
        mRewardMaxTimes = maxTimes;
        mRewardCacheCount = cacheCount;
        LoadToCacheMoreRewardAd();
    }

    public static synchronized void LoadToCacheMoreRewardAd() {
        if (mRewardTiers == null || Activity == null) return;
        while (mRewardUnits.size() < mRewardCacheCount) {
            MultitierRewardAdUnit unit = new MultitierRewardAdUnit(mRewardTiers, mRewardMaxTimes);
            mRewardUnits.add(unit);
            unit.LoadRewardAd(Activity);
        }
    }

    public static void RemoveMultiTierReward(MultitierRewardAdUnit unit) {
        mRewardUnits.remove(unit);
    }

    public static boolean IsRewardAdAvailable() {
        for (MultitierRewardAdUnit unit : mRewardUnits) {
            if (unit.IsAvailable()) return true;
        }
        return false;
    }

    /** The first available unit shows; with none available the idle units load again. */
    public static void ShowRewardAd() {
        if (Activity == null) return;
        for (MultitierRewardAdUnit unit : mRewardUnits) {
            if (unit.IsAvailable()) {
                unit.ShowRewardAd(Activity);
                return;
            }
        }
        Warn("no reward ad available, load again.");
        Activity.runOnUiThread(() -> {
            for (MultitierRewardAdUnit unit : mRewardUnits) {
                if (!unit.mIsLoading) {
                    unit.CheckToCancelRetry();
                    unit.LoadRewardAd(Activity);
                }
            }
            LoadToCacheMoreRewardAd();
        });
    }
    // endregion

    // region interstitial
    /** Replaces the interstitial units with cacheCount units over the given tiers and loads them. */
    public static synchronized void InitInterstitialAd(String adUnitIdsJson, int maxTimes, int cacheCount) {
        String[] tiers = ParseTiers(adUnitIdsJson);
        if (tiers == null) return;
        for (MultitierInterstitialAdUnit unit : mInterUnits) {
            unit.CheckToCancelRetry();
        }
        mInterUnits.clear();
        mInterTiers = tiers;
        mInterMaxTimes = maxTimes;
        mInterCacheCount = cacheCount;
        LoadToCacheMoreInterAdByNewAd();
    }

    public static synchronized void LoadToCacheMoreInterAdByNewAd() {
        if (mInterTiers == null || Activity == null) return;
        while (mInterUnits.size() < mInterCacheCount) {
            MultitierInterstitialAdUnit unit = new MultitierInterstitialAdUnit(mInterTiers, "Inter" + (++mInterUnitCount), mInterMaxTimes);
            mInterUnits.add(unit);
            unit.LoadInterstitialAd(Activity);
        }
    }

    public static void RemoveMultiTierInterstitial(MultitierInterstitialAdUnit unit) {
        mInterUnits.remove(unit);
    }

    public static boolean IsInterstitialAdAvailable() {
        for (MultitierInterstitialAdUnit unit : mInterUnits) {
            if (unit.IsAvailable()) return true;
        }
        return false;
    }

    /** The first available unit shows; with none available the idle units load again. */
    public static void ShowInterstitialAd() {
        if (Activity == null) return;
        for (MultitierInterstitialAdUnit unit : mInterUnits) {
            if (unit.IsAvailable()) {
                unit.ShowIntAd(Activity);
                return;
            }
        }
        Warn("no interstitial ad available, load again.");
        Activity.runOnUiThread(() -> {
            for (MultitierInterstitialAdUnit unit : mInterUnits) {
                if (!unit.mIsLoading) {
                    unit.CheckToCancelRetry();
                    unit.LoadInterstitialAd(Activity);
                }
            }
            LoadToCacheMoreInterAdByNewAd();
        });
    }
    // endregion

    // region banner
    /** Creates the banner (bannerType as BannerAdUnit takes it), hidden, at the bottom of the content. */
    public static void CreateBanner(final int bannerType) {
        if (Activity == null) return;
        Activity.runOnUiThread(() -> {
            if (mBanner != null) return;
            mBanner = new BannerAdUnit(Activity, bannerType);
            if (mBanner.mAdView == null) return;
            mBanner.SetAdBannerVisible(View.GONE);
            ViewGroup content = Activity.findViewById(android.R.id.content);
            content.addView(mBanner.mAdView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        });
    }

    public static void ShowBanner() {
        SetBannerVisible(View.VISIBLE);
    }

    public static void HideBanner() {
        SetBannerVisible(View.GONE);
    }

    private static void SetBannerVisible(final int visible) {
        if (Activity == null) return;
        Activity.runOnUiThread(() -> {
            if (mBanner != null) {
                mBanner.SetAdBannerVisible(visible);
            } else {
                Warn("no banner to set visible: " + visible);
            }
        });
    }

    public static void OnPause() {
        if (mBanner != null) mBanner.OnPause();
    }

    public static void OnResume() {
        if (mBanner != null) mBanner.OnResume();
    }

    public static void OnDestroy() {
        if (mBanner != null) {
            mBanner.OnDestroy();
            mBanner = null;
        }
    }
    // endregion
}
