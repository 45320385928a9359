/*
 * Loads, shows and reloads one AdMob interstitial ad unit, and passes its lifecycle and revenue
 * events to AdEventMgr. LoadInterstitialAd builds a request on the UI thread with AppLovin and
 * AdMob extras. A successful load stores the ad and its load time; a failed load schedules a retry
 * with a growing delay. ShowIntAd presents the stored ad, or starts a load when none is held, and
 * closing or failing to show clears the ad and loads the next one. The mIsLoading and mIsPlaying
 * flags turn away a new load or show while one is in progress, and IsAvailable reports whether the
 * stored ad is still within its expiry window.
 */
package com.torsavio.avgchapters.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.admob.AppsFlyerAdMobWrapper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class InterstitialAdUnit {
    /**
     * Holds the loaded ad until it is shown; null means nothing is ready, and both a dismissal and
     * a failed show set it back to null.
     */
    private InterstitialAd mInterstitialAd;
    private String mAdId;
    public String mName;
    private boolean mIsLoading = false;
    private boolean mIsPlaying = false;
    /**
     * Count of consecutive failed loads, used as the backoff exponent; a successful load resets it
     * to 0.
     */
    private int mRetryTime = 0;
    /**
     * Wall-clock time in epoch milliseconds when the current ad loaded; it stays 0 until the first
     * success, which IsAvailable treats as not available.
     */
    private long mLoadTime = 0;

    public InterstitialAdUnit(String adUnitId,String name) {
        mAdId = adUnitId;
        mName = name;
    }

    /**
     * Precondition: context must be an Activity, because it is cast so the request can run on the
     * UI thread. Returns at once when AdsManager reports a ban or a load is already pending.
     */
    public void LoadInterstitialAd(final Context context)
    {
        if(AdsManager.mWasBanned)
        {
            return;
        }
        if(mIsLoading)
        {
            AdsManager.Warn(String.format("%s InterAd %s is loading, no need to repeat to load it.",mName,mAdId));
            return;
        }
        Activity activity = (Activity)context;
        // Set before the load is posted, so a second call from another thread is turned away too.
        mIsLoading = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdsManager.Log(String.format("%s interad is going to load.",mName));
                Bundle applovinExtras = new AppLovinExtras.Builder().setMuteAudio(true).build();
                Bundle admobExtras = new Bundle();
                // An "npa" value of "1" asks AdMob for non-personalized ads and "0" allows
                // personalized ones, following the state AdsManager reports.
                if(AdsManager.IsNonPersonalized())
                {
                    admobExtras.putString("npa", "1");
                }
                else
                {
                    admobExtras.putString("npa", "0");
                }
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(ApplovinAdapter.class,applovinExtras)
                        .addNetworkExtrasBundle(AdMobAdapter.class, admobExtras)
                        .build();
                // The load finishes asynchronously, and its result arrives in one of the two
                // callbacks below.
                InterstitialAd.load(context,mAdId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        AdsManager.Log(String.format("%s interad was loaded.",mName));
                        mLoadTime = new Date().getTime();
                        mInterstitialAd = interstitialAd;
                        mIsLoading = false;
                        mRetryTime = 0;
                        AdEventMgr.SentLoadMsg(AdType.Interstitial, mAdId);
                        // The paid-event listener is attached to each loaded ad. Each ad's revenue
                        // goes to the AppsFlyer wrapper when one exists, and always to AdEventMgr.
                        interstitialAd.setOnPaidEventListener(adValue->{
                            AppsFlyerAdMobWrapper wrapper = AppsFlyerAdRevenue.adMobWrapper();
                            if(wrapper != null)
                            {
                                wrapper.recordImpression(interstitialAd,adValue);
                            }
                            String adapter = "";
                            String responseId = "";
                            // This reads the ad that earned the revenue, not the field, which
                            // may be cleared or hold a newer ad by then.
                            if(interstitialAd != null)
                            {
                                ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                                if(responseInfo != null) {
                                    adapter = responseInfo.getMediationAdapterClassName();
                                    responseId = responseInfo.getResponseId();
                                }
                            }
                            AdEventMgr.SentImpressionData(AdType.Interstitial, adValue, mAdId, adapter,responseId);
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AdsManager.Log(String.format("%s interad failed to load.",mName));
                        // Clearing the ad and the loading flag first lets the retried
                        // LoadInterstitialAd get past its mIsLoading check.
                        mInterstitialAd = null;
                        mIsLoading = false;
                        AdEventMgr.SentFailedLoadMsg(AdType.Interstitial, loadAdError, mAdId);
                        if(mRetryTime >= 0) {
                            mRetryTime++;
                            // Exponential backoff, capped at 2^6 seconds.
                            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mRetryTime)));
                            // Example: the first failure waits 2 s, the third 8 s, and the sixth
                            // and every later one 64 s, until a success resets the counter.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AdsManager.Warn("begin retry to load interstitial ad :" + AdsManager.GetSubAdUnit(mAdId, 11));
                                    // The retry loads through AdsManager.Activity rather than the
                                    // context the failed load was given.
                                    LoadInterstitialAd(AdsManager.Activity);
                                }
                            }, delayMillis);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the held ad on the UI thread, or only starts a load when none is held, so a caller
     * that wants the ad shown must call again after it loads. A null activity does nothing.
     */
    public void ShowIntAd(Activity activity)
    {
        if(activity==null)
        {
            return;
        }
        if(mInterstitialAd != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread, so when two show calls are queued, the second is
                    // turned away while the first ad is on screen.
                    if(mIsPlaying)
                    {
                        AdsManager.Warn(String.format("%s InterAd is Playing now,Shouldn't invoke show again.",mName,mAdId));
                        return;
                    }
                    mIsPlaying = true;
                    // The callback is installed before show() so that this presentation's events
                    // reach it.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            AdEventMgr.SentClickMsg(AdType.Interstitial, mAdId);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            AdsManager.Log(String.format("%s IntAd is closing: %s",mName,mAdId));
                            // Resetting the flag before the reload lets a later show call be
                            // accepted once the next ad arrives.
                            mIsPlaying = false;
                            mInterstitialAd = null;
                            LoadInterstitialAd(AdsManager.Activity);
                            AdEventMgr.SentClosedMsg(AdType.Interstitial, mAdId);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            mIsPlaying = false;
                            // Same cleanup as a dismissal, but the failure event is sent before
                            // the next load starts.
                            mInterstitialAd = null;
                            AdEventMgr.SentFailedShownMsg(AdType.Interstitial, adError, mAdId);
                            LoadInterstitialAd(AdsManager.Activity);
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            String adapter = "";
                            String responseId = "";
                            // The test impression event is sent only when the field still holds an
                            // ad with response info. Otherwise only the log line below runs, with
                            // an empty adapter name.
                            if(mInterstitialAd != null) {
                                ResponseInfo responseInfo = mInterstitialAd.getResponseInfo();
                                if(responseInfo != null) {
                                    adapter = responseInfo.getMediationAdapterClassName();
                                    responseId = responseInfo.getResponseId();
                                    AdEventMgr.SentImpressionDataTest(AdType.Interstitial,mAdId,adapter,responseId);
                                }
                            }
                            AdsManager.Log(String.format("%s IntAd impression occur with adapter: %s",mName,adapter));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            AdEventMgr.SentShownMsg(AdType.Interstitial, mAdId);
                        }
                    });
                    AdsManager.Log(String.format("invoke to show InterAd name: %s,adunitID: %s",mName, AdsManager.GetSubAdUnit(mAdId, 11)));
                    mInterstitialAd.show(activity);
                }
            });
        }
        else
        {
            LoadInterstitialAd(activity);
        }
    }

    /**
     * True only for a held ad with a recorded load time that AdsManager.isAdNotExpired accepts.
     * ShowIntAd does not consult this check, so it can still show an ad that reports false here.
     */
    public boolean IsAvailable()
    {
        return mInterstitialAd != null && mLoadTime > 0 && AdsManager.isAdNotExpired(mLoadTime);
    }

    public boolean IsSameAdUnitId(String adUnitId)
    {
        // Exact, case-sensitive string comparison; a null argument gives false.
        return this.mAdId.equals(adUnitId);
    }
}
