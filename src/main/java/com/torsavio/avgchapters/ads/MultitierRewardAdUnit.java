/*
 * Loads and shows one Google Mobile Ads rewarded ad by walking an ordered list of ad unit ids,
 * falling back to the next id when a load fails. LoadRewardAd takes the id at mAdIndex, advances
 * the index and sends the request on the UI thread. A successful load stores the ad, stamps
 * mLoadTime and resets both the index and the retry count. A failure either tries the next tier at
 * once or, after the last tier, restarts from the first tier after a doubling delay on a
 * main-thread Handler. ShowRewardAd plays the stored ad once, guarded by mIsPlaying, and when the
 * ad closes or fails the unit reloads or hands itself to AdsManager, depending on IsECPM and
 * MaxTimes.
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
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MultitierRewardAdUnit {
    /**
     * Id of the tier most recently taken for a request. It is empty before the first load and
     * becomes null once GetCurAdUnit finds no tier left in the pass.
     */
    String mAdId = "";
    RewardedAd mRewardAd;
    boolean mIsLoading = false;
    private boolean mIsPlaying = false;
    /**
     * Number of full passes over all tiers that failed since the last success or cancel; it is the
     * exponent of the retry backoff.
     */
    int mRetryTime = 0;
    /**
     * Wall-clock millis of the last successful load; 0 means nothing has loaded yet, and
     * IsAvailable treats that as unavailable.
     */
    long mLoadTime = 0;

    /**
     * Index of the next tier to request, not the one being loaded, because it is advanced before
     * the request is sent.
     */
    int mAdIndex = 0;
    int mTotalCount = 0;

    private String[] AdUnitGroup;
    private final String mAdUnitInfo;
    Handler mHandler = null;
    Runnable mRetryRunnable = null;
    /**
     * A value of 1 marks a single-shot unit that is removed instead of being reloaded or retried;
     * any other value allows reload and backoff retry.
     */
    int MaxTimes = -1;
    /**
     * Adapter response info of the last loaded ad, kept so that a later show failure can be
     * reported with it.
     */
    String mLoadedResponseInfo ="";
    /**
     * Selects which follow-up path runs after a show ends, fails, or finds no ad.
     */
    public boolean IsECPM = false;
    /**
     * With IsImmediate true the unit is dropped; otherwise it reloads, starting from the tier at
     * the current index.
     */
    public void CheckToKillOrLoadECPMAd(Context ctx, boolean IsImmediate){

        if(IsImmediate){
            KillAd();
        } else {
            LoadRewardAd(ctx);
        }
    }
    /**
     * Single-shot units are removed and replaced through KillAndLoadMore; all others simply
     * reload.
     */
    public  void CheckToKillOrLoadMoreAd(Context ctx){
        if (MaxTimes == 1) {
            KillAndLoadMore();
        } else {
            LoadRewardAd(ctx);
        }
    }

    public void KillAd(){
        // The log shows the id without its first 11 characters, via GetSubAdUnit with 11.
        AdsManager.Log("----------\treward ad was killed it:     " + AdsManager.GetSubAdUnit(mAdId, 11));

        AdsManager.RemoveMultiTierReward(this);
        mRewardAd = null;
    }

    /**
     * Does nothing unless MaxTimes is 1, so calling it on a reloadable unit is harmless.
     */
    public void KillAndLoadMore(){
        if (MaxTimes == 1) {
            AdsManager.Log("----------\treward ad request times reach max , kill it:     " + AdsManager.GetSubAdUnit(mAdId, 11));

            AdsManager.RemoveMultiTierReward(this);
            mRewardAd = null;
            AdsManager.LoadToCacheMoreRewardAd();
        }
    }

    public boolean IsSameAdUnitId(String unitID){

        // The null check matters because mAdId becomes null after the tier list runs out.
        return null != mAdId && mAdId.equals(unitID);
    }

    /**
     * The array is kept by reference and its length is fixed in mTotalCount here, so the tier
     * count never changes after construction.
     */
    public MultitierRewardAdUnit(String[] AdUnitPriorityGroup, int MaxRequestTimes){
        AdUnitGroup = AdUnitPriorityGroup;
        mTotalCount = AdUnitPriorityGroup.length;
        MaxTimes = MaxRequestTimes;
        // Bound to the main looper so that delayed retries always run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mRetryRunnable = new Runnable() {
            @Override
            public void run() {
                // Recomputed only for the log; mRetryTime was already increased before scheduling,
                // so it matches the delay used, e.g. mRetryTime 3 gives 8s.
                long delaySec = (long) Math.pow(2.0d, Math.min(6, mRetryTime));
                AdsManager.Warn("----------\tretry to load reward ad, retry times: " + mRetryTime + "; since last retry happened: " + delaySec +"s \t----------");
                // Reloads through AdsManager.Activity rather than the context of the failed
                // request, and LoadRewardAd needs it to be an Activity.
                LoadRewardAd(AdsManager.Activity);
            }
        };
        // Readable form of the tier list for logs, e.g. "[idA, idB]".
        mAdUnitInfo = Arrays.asList(AdUnitPriorityGroup).toString();
    }

    public boolean IsSupportToReload(){
        if (MaxTimes == 1) {
            return false;
        }
        return true;
    }

    public void CheckToCancelRetry(){
        AdsManager.Log("----------\tcheck to cancel next retry to request ad , this ad info is: " + mAdUnitInfo);
        // After removing the pending retry, the counters are reset so the next load starts again
        // at the first tier with no backoff.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRetryRunnable);
            mRetryTime = 0;
            mAdIndex = 0;
        }
    }

    public String GetCurAdUnit() {
        // Returns null once the pass is exhausted, e.g. with 3 tiers an index of 3 yields null.
        if (mAdIndex < mTotalCount) {
            return AdUnitGroup[mAdIndex];
        }
        return null;
    }

    public void IncreaseIndex() {
        mAdIndex++;
    }

    public boolean IsLastTier() {
        // True once every tier has been requested in this pass, since the index moves past each
        // tier before its request.
        return mAdIndex >= mTotalCount;
    }

    public void ResetIndex() {
        mAdIndex = 0;
    }


    public boolean IsAvailable()
    {
        // Both a stored ad and a positive load time are required; staleness is then judged by
        // AdsManager.isAdNotExpired.
        if (mRewardAd == null || mLoadTime <= 0)
        {
            return false;
        }

        return AdsManager.isAdNotExpired(mLoadTime);
    }

    public void LoadRewardAd(final Context ctx) {
        // No request is made while AdsManager reports a ban.
        if (AdsManager.mWasBanned) return;
        // This check runs on the caller's thread, while the flag is only set inside the posted
        // runnable.
        if (mIsLoading) {
            AdsManager.Warn("RewardAd:" + mAdId + " is loading ad ,no need to repeat load it.");
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                mIsLoading = true;

                // AppLovin ads are muted; the AdMob "npa" extra is "1" for non-personalized ads
                // and "0" otherwise.
                Bundle applovinExtras = new AppLovinExtras.Builder().setMuteAudio( true ).build();
                Bundle admobExtras = new Bundle();

                if(AdsManager.IsNonPersonalized()){
                    admobExtras.putString("npa", "1");
                } else{
                    admobExtras.putString("npa", "0");
                }
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(ApplovinAdapter.class, applovinExtras)
                        .addNetworkExtrasBundle(AdMobAdapter.class, admobExtras)
                        .build();

                mAdId = GetCurAdUnit();
                // No tier is left in this pass, so nothing is requested.
                if (mAdId == null) {
                    AdsManager.Warn("fail to get ad unit ,curIndex: " +mAdIndex+ "; totalCount: "+ mTotalCount);
                    return;
                }

                // Advanced before the request, so with tiers [A, B, C] loading A leaves the index
                // at 1, and the failure callback then knows B is next.
                IncreaseIndex();

                AdsManager.Warn("<<    load reward ad :" + AdsManager.GetSubAdUnit(mAdId, 11) + "; curIndex: " +mAdIndex+ "; totalCount: "+ mTotalCount);

                AdEventMgr.SentBeginLoadMsg(AdType.Reward, mAdId, mRetryTime, mAdIndex);
                RewardedAd.load(ctx, mAdId, adRequest,
                        new RewardedAdLoadCallback() {
                            // Reads the ad that earned the revenue, not mRewardAd, which may be
                            // cleared or hold a newer ad by then.
                            private void reportPaidEvent(RewardedAd paidAd, AdValue adValue) {
                                String adNetworkClassName = "";
                                String responseId = "";
                                if (paidAd != null) {
                                    ResponseInfo responseInfo = paidAd.getResponseInfo();
                                    if (responseInfo != null) {
                                        adNetworkClassName = responseInfo.getMediationAdapterClassName();
                                        responseId = responseInfo.getResponseId();
                                    }
                                }

                                AdType adType = AdType.Reward;
                                AdEventMgr.SentImpressionData(adType, adValue, mAdId, adNetworkClassName, responseId);
                                // Micros are converted to currency units, e.g. 1,500,000 micros
                                // reports 1.5.
                                AdEventMgr.ReportAdRevenue(adType.toString(), mAdId, adNetworkClassName, adValue.getValueMicros() / 1000000.0);
                            }

                            @Override
                            public void onAdLoaded(@NonNull RewardedAd ad) {
                                if(ad != null && ad.getResponseInfo() != null && ad.getResponseInfo().getLoadedAdapterResponseInfo() != null){
                                    mLoadedResponseInfo = ad.getResponseInfo().getLoadedAdapterResponseInfo().toString();
                                }
                                double value = 0.0d;
                                String currencyCode = "";
                                String precision = "";
                                // Reads the estimated value from the response extras; missing
                                // extras leave value 0 and empty strings, and any Exception or
                                // Error falls back to "USD" with empty precision.
                                try {
                                    ResponseInfo info = null;
                                    if(ad != null) {
                                        info = ad.getResponseInfo();
                                    }
                                    if (info != null) {
                                        Bundle extras = info.getResponseExtras();
                                        if (extras != null) {
                                            value = extras.getDouble("ad_value");
                                            currencyCode = extras.getString("ad_value_currency");
                                            precision = extras.getString("ad_value_precision");
                                        } else {
                                            currencyCode = "";
                                            precision = "";
                                        }
                                    }
                                } catch (Exception | Error e) {
                                    currencyCode = "USD";
                                    precision = "";
                                }

                                // The timestamp is set before the ad is stored, so IsAvailable
                                // never sees an ad with load time 0 after this callback.
                                mLoadTime = (new Date()).getTime();
                                AdEventMgr.SentLoadCompleteMsg(AdType.Reward, mAdId, value, currencyCode, precision);
                                mRewardAd = ad;
                                mIsLoading = false;

                                // A success ends the pass, so the next load starts again at tier 0
                                // with no backoff.
                                mRetryTime = 0;
                                ResetIndex();
                                // Attached at load time, so revenue is reported whenever the SDK
                                // fires a paid event for this ad.
                                mRewardAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(@NonNull AdValue adValue) {
                                        reportPaidEvent(ad, adValue);
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                mRewardAd = null;
                                mIsLoading = false;
                                AdEventMgr.SentFailedLoadMsg(AdType.Reward, loadAdError, mAdId, mAdIndex, mRetryTime);

                                AdsManager.Warn(">>    fail to load reward ad :" + AdsManager.GetSubAdUnit(mAdId, 11) + "; curIndex: " +mAdIndex+ "; totalCount: "+ mTotalCount);
                                // Single-shot units never walk further tiers; they are removed at
                                // the first failure.
                                if (MaxTimes == 1) {
                                    KillAndLoadMore();
                                } else {
                                    // After the last tier the retry count rises, the index goes
                                    // back to 0 and a retry is scheduled. Delays run 2, 4, 8 up to
                                    // 64 seconds: mRetryTime 1 waits 2s, 6 or more waits 64s.
                                    if (IsLastTier()) {
                                        if (mRetryTime >= 0) {
                                            mRetryTime++;
                                            ResetIndex();
                                            // exponential backoff, capped at 2^6 seconds
                                            long delaySec = (long) Math.pow(2.0d, Math.min(6, mRetryTime));
                                            long delayMillis = TimeUnit.SECONDS.toMillis(delaySec);
                                            if (mHandler != null){
                                                mHandler.postDelayed(mRetryRunnable, delayMillis);
                                            }
                                        }
                                    } else {
                                        // Otherwise the next tier is tried at once; mIsLoading was
                                        // already cleared above, so this call is not rejected as a
                                        // repeat.
                                        LoadRewardAd(AdsManager.Activity);
                                    }
                                }
                            }
                        });
            }
        });
    }

    public void ShowRewardAd(final Activity activity) {
        AdsManager.Log("show reward ad is calling.");
        if (activity == null) {
            return;
        }
        // Checked on the caller's thread, then checked again inside the runnable because the ad
        // may be cleared before the runnable runs.
        if (mRewardAd != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Blocks a second show while an ad is already on screen.
                    if (mIsPlaying) {
                        AdsManager.Warn("RewardAd is Playing now,Shouldn't invoke show again.");
                        return;
                    }
                    if (mRewardAd == null) {
                        AdsManager.Warn("RewardAd is null.");
                        return;
                    }

                    mIsPlaying = true;

                    mRewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            AdEventMgr.SentClickMsg(AdType.Reward, mAdId);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            mIsPlaying = false;
                            // A rewarded ad is shown only once, so the reference is dropped before
                            // the follow-up either removes the unit or starts a fresh load.
                            mRewardAd = null;
                            AdEventMgr.SentClosedMsg(AdType.Reward, mAdId);

                            if(IsECPM){
                                CheckToKillOrLoadECPMAd(activity, true);
                            } else{
                                CheckToKillOrLoadMoreAd(activity);
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            mIsPlaying = false;
                            mRewardAd = null;
                            AdEventMgr.SentFailedShownMsg(AdType.Reward, adError, mAdId,mLoadedResponseInfo );

                            if(IsECPM){
                                // After a failed show, eCPM units reload instead of being removed.
                                CheckToKillOrLoadECPMAd(activity, false);
                            } else{
                                CheckToKillOrLoadMoreAd(activity);
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            // Code to be executed when an impression is recorded.
                            String adNetworkClassName = "";
                            // Impression data is sent only when the ad and its response info are
                            // still present.
                            if (mRewardAd != null) {
                                ResponseInfo responseInfo = mRewardAd.getResponseInfo();

                                if (responseInfo != null) {
                                    adNetworkClassName = responseInfo.getMediationAdapterClassName();
                                    AdEventMgr.SentImpressionDataTest(AdType.Reward, mAdId, adNetworkClassName, responseInfo.getResponseId());
                                }
                            }
                            AdsManager.Log("RewardAd impression occur with adapter: " + adNetworkClassName);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            AdEventMgr.SentShownMsg(AdType.Reward, mAdId);
                        }
                    });

                    AdsManager.Log("invoke to show RewardAd " + AdsManager.GetSubAdUnit(mAdId, 11));
                    // The reward is only forwarded to AdEventMgr with the current ad id; granting
                    // it is left to that receiver.
                    mRewardAd.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            AdEventMgr.SentUserEarnedRewardMsg(rewardItem, mAdId);
                        }
                    });
                }
            });
        } else{
            // With no ad ready, the same follow-up as a failed show runs, so the unit reloads or
            // is removed.
            AdsManager.Log("be careful to check this code when show Reward Ad adunitID: " + AdsManager.GetSubAdUnit(mAdId, 11));

            if(IsECPM){
                CheckToKillOrLoadECPMAd(activity, false);
            } else{
                CheckToKillOrLoadMoreAd(activity);
            }

        }

    }
}
