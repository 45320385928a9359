/*
 * Loads and shows one AdMob interstitial by walking an ordered list of ad unit IDs as fallback
 * tiers. Each load takes the unit at mAdIndex and advances the index. A failure moves straight on
 * to the next tier, and once every tier has failed the index resets and a retry is posted on a
 * main-looper handler with exponential backoff. A successful load resets the index and retry count
 * and stamps mLoadTime, which IsAvailable checks. ShowIntAd shows the loaded ad once and then
 * clears it. When MaxTimes is 1 the unit is never reloaded: it removes itself through AdsManager
 * and asks AdsManager to cache another ad.
 */
package com.torsavio.avgchapters.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MultitierInterstitialAdUnit {
    /**
     * Ordered tiers; index 0 is always requested first after a reset.
     */
    private String[] AdUnitGroup = null;
    InterstitialAd mInterstitialAd = null;
    String mAdId = "";
    /**
     * Set on the UI thread when a request starts and cleared in both load callbacks;
     * LoadInterstitialAd returns early while it is true.
     */
    boolean mIsLoading = false;
    boolean mIsPlaying = false;
    /**
     * Counts full passes through all tiers that failed. It sets the backoff delay and is zeroed on
     * a successful load or by CheckToCancelRetry.
     */
    int mRetryTime = 0;
    /**
     * Wall-clock millis of the last successful load; 0 means nothing has loaded yet.
     */
    long mLoadTime = 0L;
    public String mName = "";
    /**
     * Next tier to request; after a request starts, it points one past the unit held in mAdId.
     */
    int mAdIndex = 0;
    int mTotalCount = 0;
    Handler mHandler = null;
    Runnable mRetryRunnable = null;
    /**
     * The value 1 marks a single-use unit that is removed instead of reloaded; the shown code
     * treats every other value as reloadable.
     */
    int MaxTimes = -1;
    String mLoadedResponseInfo = "";
    private final String mAdUnitInfo;
    /**
     * The tier count comes from the array length. With an empty array GetCurAdUnit returns null,
     * so a load stops before any request is made.
     */
    public MultitierInterstitialAdUnit(String[] AdUnitIdGroup, String Name, int maxTimes) {
        AdUnitGroup = AdUnitIdGroup;
        mTotalCount = AdUnitIdGroup.length;
        mName = Name;
        MaxTimes = maxTimes;
        mHandler = new Handler(Looper.getMainLooper());
        mRetryRunnable = new Runnable() {
            @Override
            public void run() {
                // Recomputed here only for the log line, using the same formula as the scheduler;
                // mRetryTime 3 gives 8s.
                long delaySec = (long) Math.pow(2, Math.min(6, mRetryTime));
                AdsManager.Warn("----------\tretry to load interstitial ad, retry times: " + mRetryTime + "; since last retry happened: " + delaySec + "s \t----------");

                // Retries go through AdsManager.Activity, not through the context of the first
                // load.
                LoadInterstitialAd(AdsManager.Activity);
            }
        };
        
        mAdUnitInfo = Arrays.asList(AdUnitIdGroup).toString();
    }

    /**
     * Removes a pending backoff retry and restarts from tier 0 with a zero retry count. A request
     * that is already in flight is not affected.
     */
    public void CheckToCancelRetry() {
        AdsManager.Log("----------\tcheck to cancel next retry to request ad , this ad info is: " + mAdUnitInfo);
        if (mHandler != null) {
            mHandler.removeCallbacks(mRetryRunnable);
            mRetryTime = 0;
            mAdIndex = 0;
        }
    }

    /**
     * Shared by both show paths: a single-use unit is killed, any other unit reloads itself.
     */
    public void CheckToKillOrLoadMoreAd(Context context) {
        if (MaxTimes == 1) {
            KillAndLoadMore();
            return;
        }
        LoadInterstitialAd(context);
    }

    public String GetCurAdUnit() {
        // Returns null once every tier has been requested.
        if (mAdIndex < mTotalCount) {
            return AdUnitGroup[mAdIndex];
        }
        return null;
    }

    public void IncreaseIndex() {
        ++mAdIndex;
    }

    public boolean IsAvailable() {
        if (mInterstitialAd == null)
            return false;

        // Needs both a loaded ad and a recorded load time; AdsManager.isAdNotExpired decides
        // whether that time is still fresh.
        if (mLoadTime > 0 && AdsManager.isAdNotExpired(mLoadTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True right after the last tier's request starts, because the index is advanced first. With 3
     * tiers, requesting index 2 leaves mAdIndex at 3.
     */
    public boolean IsLastTier() {
        return mAdIndex >= mTotalCount;
    }

    public boolean IsSameAdUnitId(String AdUnitId) {
        return mAdId.equals(AdUnitId);
    }

    public boolean IsSupportToReload() {
        return MaxTimes != 1;
    }

    public void KillAndLoadMore() {
        // Does nothing for reloadable units.
        if (MaxTimes == 1) {
            AdsManager.Log("----------\tinterstitial ad request times reach max , kill it:     " + AdsManager.GetSubAdUnit(mAdId, 11));
            // The unit deregisters itself before asking AdsManager to cache a replacement.
            AdsManager.RemoveMultiTierInterstitial(this);
            mInterstitialAd = null;
            AdsManager.LoadToCacheMoreInterAdByNewAd();
        }
    }

    public void LoadInterstitialAd(Context context) {
        // No request is made while AdsManager reports a ban.
        if (AdsManager.mWasBanned) return;

        if (mIsLoading) {
            AdsManager.Warn(mName + " InterAd " + mAdId + " is loading, no need to repeat to load it.");
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsLoading = true;
                
                // AppLovin mediation audio is muted, and the AdMob npa extra is "1" for
                // non-personalized requests and "0" otherwise.
                Bundle bundle = new AppLovinExtras.Builder().setMuteAudio(true).build();
                Bundle bundleAdMobAdapter = new Bundle();
                if (AdsManager.IsNonPersonalized()) {
                    bundleAdMobAdapter.putString("npa", "1");
                } else {
                    bundleAdMobAdapter.putString("npa", "0");
                }
                
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(ApplovinAdapter.class, bundle)
                        .addNetworkExtrasBundle(AdMobAdapter.class, bundleAdMobAdapter).build();
                // The tier is chosen and the index advanced before the request, so a failure
                // callback continues from the following tier.
                mAdId = GetCurAdUnit();
                if (mAdId == null) {
                    AdsManager.Warn("fail to get ad unit ,curIndex: " + mAdIndex + "; totalCount: " + mTotalCount);
                    return;
                }
                IncreaseIndex();

                AdsManager.Warn("<<    load interstitial ad :" + AdsManager.GetSubAdUnit(mAdId, 11) + "; curIndex: " + mAdIndex + "; totalCount: " + mTotalCount);
                // mAdIndex is already incremented, so the reported index is the 1-based tier
                // position.
                AdEventMgr.SentBeginLoadMsg(AdType.Interstitial, mAdId, mRetryTime, mAdIndex);
                InterstitialAd.load(context, mAdId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        AdsManager.Log(mName + " interad failed to load.");
                        mInterstitialAd = null;
                        mIsLoading = false;
                        AdEventMgr.SentFailedLoadMsg(AdType.Interstitial, loadAdError, mAdId, mAdIndex, mRetryTime);
                        AdsManager.Warn(">>    fail to load interstitial ad :" + AdsManager.GetSubAdUnit(mAdId, 11) + "; curIndex: " + mAdIndex + "; totalCount: " + mTotalCount);

                        // A single-use unit gets no tier fallback or retry after a failure.
                        if (MaxTimes == 1) {
                            KillAndLoadMore();
                            return;
                        }
                        if (IsLastTier()) {
                            if (mRetryTime >= 0) {
                                ++mRetryTime;
                                // The next backoff pass starts again from tier 0.
                                ResetIndex();
                                // Exponential backoff, capped at 2^6 seconds
                                long delaySec = (long) Math.pow(2, Math.min(6, mRetryTime));
                                // The delay doubles per failed pass up to a 64s cap: mRetryTime 1
                                // gives 2s, 2 gives 4s, and 6 or more gives 64s.
                                long delayMillis = TimeUnit.SECONDS.toMillis(delaySec);
                                if (mHandler != null) {
                                    mHandler.postDelayed(mRetryRunnable, delayMillis);
                                }
                            }
                            return;
                        }
                        // A tier that is not the last one falls through to the next tier
                        // immediately, with no delay.
                        LoadInterstitialAd(AdsManager.Activity);
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        if (interstitialAd != null && interstitialAd.getResponseInfo() != null && interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo() != null) {
                            mLoadedResponseInfo = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().toString();
                        }
                        AdsManager.Log(mName + " interad was loaded.");
                        // Timestamp checked by IsAvailable for expiry.
                        mLoadTime = (new Date()).getTime();
                        mInterstitialAd = interstitialAd;
                        mIsLoading = false;
                        mRetryTime = 0;
                        // The next reload starts from the highest-priority tier again.
                        ResetIndex();
                        AdEventMgr.SentLoadCompleteMsg(AdType.Interstitial, mAdId, 0.0, "", "");
                        // The listener reads the ad that earned the revenue, not mInterstitialAd,
                        // which may be cleared or hold a newer ad when the event fires.
                        interstitialAd.setOnPaidEventListener(adValue -> {
                            ResponseInfo responseInfo;
                            String pAdapterClassName = "";
                            String pResponseID = "";
                            if (interstitialAd != null && (responseInfo = interstitialAd.getResponseInfo()) != null) {
                                pAdapterClassName = responseInfo.getMediationAdapterClassName();
                                pResponseID = responseInfo.getResponseId();
                            }
                            AdEventMgr.SentImpressionData(AdType.Interstitial, adValue, mAdId, pAdapterClassName, pResponseID);
                            // Revenue arrives in micros and is reported in whole units: 1500
                            // micros becomes 0.0015.
                            AdEventMgr.ReportAdRevenue(AdType.Interstitial.toString(), mAdId, pAdapterClassName, adValue.getValueMicros() / 1000000.0d);
                        });
                    }
                });
            }
        });
    }

    public void ResetIndex() {
        mAdIndex = 0;
    }

    /**
     * A null activity is ignored silently. A missing ad goes straight to the kill-or-reload path
     * at the bottom.
     */
    public void ShowIntAd(Activity activity) {
        if (activity == null) {
            return;
        }
        if (mInterstitialAd != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Prevents a second show while one is on screen. It is checked inside the
                    // posted runnable because the UI thread runs it later.
                    if (mIsPlaying) {
                        AdsManager.Warn(mName + " " + mAdId + " InterAd is Playing now,Shouldn't invoke show again.");
                        return;
                    }
                    // Checked again because the ad may have been cleared before this runnable ran.
                    if (mInterstitialAd == null) {
                        AdsManager.Warn("InterAd is null");
                        return;
                    }
                    mIsPlaying = true;
                    
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AdsManager.Log("InterAd dismissed name: " + mName + ",adunitID: " + AdsManager.GetSubAdUnit(mAdId, 11));
                            mIsPlaying = false;
                            // An interstitial is shown only once, so the reference is dropped.
                            // IsAvailable is false until the next load.
                            mInterstitialAd = null;

                            AdEventMgr.SentClosedMsg(AdType.Interstitial, mAdId);
                            // As after a failed show: a single-use unit is removed and AdsManager
                            // caches a new one, any other unit reloads itself.
                            CheckToKillOrLoadMoreAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            AdsManager.Warn("InterAd failed to show name: " + mName + ",adunitID: " + AdsManager.GetSubAdUnit(mAdId, 11));
                            mIsPlaying = false;
                            mInterstitialAd = null;

                            AdEventMgr.SentFailedShownMsg(AdType.Interstitial, adError, mAdId, mLoadedResponseInfo);
                            // A show failure takes the same kill-or-reload path as a missing ad.
                            CheckToKillOrLoadMoreAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            AdsManager.Log("InterAd showed name: " + mName + ",adunitID: " + AdsManager.GetSubAdUnit(mAdId, 11));
                            AdEventMgr.SentShownMsg(AdType.Interstitial, mAdId);
                        }
                    });
                    AdsManager.Log("invoke to show InterAd name: " + mName + ",adunitID: " + AdsManager.GetSubAdUnit(mAdId, 11));
                    mInterstitialAd.show(activity);
                }
            });
        } else {
            AdsManager.Log("be careful to check this code when show InterAd name: " + mName + ",adunitID: " + AdsManager.GetSubAdUnit(mAdId, 11));
            // Reached when show is called with no loaded ad, so the unit kills itself or reloads.
            CheckToKillOrLoadMoreAd(activity);
        }
    }
}
