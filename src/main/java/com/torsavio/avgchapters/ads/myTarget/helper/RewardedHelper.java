/*
 * Keeps one rewarded ad loaded for an Activity and replaces it after each showing. load creates
 * the RewardedAd on the UI thread with this object as its listener. onLoad sets mIsReady, showAd
 * shows the ad once, and onDismiss or a failed show destroys it and loads the next one. onReward
 * forwards the reward event, and like every callback it goes to MyTargetMgr.sendMsg2Unity under
 * the non-test slot id. Failed loads are retried after a capped exponential delay.
 */
package com.torsavio.avgchapters.ads.myTarget.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.torsavio.avgchapters.ads.myTarget.MyTargetMgr;
import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;
import com.my.target.common.models.IAdLoadingError;

import java.util.concurrent.TimeUnit;

public class RewardedHelper implements RewardedAd.RewardedAdListener
{
    private String TAG = "RewardedHelper";
    private Activity mActivity;
    private int mSlotId = 1092175;
    private int mSlotId_Test = 45101;
    private RewardedAd mRewardedAd;
    private boolean mIsReady = false;
    private boolean mIsPlaying = false;
    /**
     * Consecutive failed loads; this is the backoff exponent in onNoAd, and onLoad resets it.
     */
    private int mRetryTime = 0;

    public RewardedHelper(Activity act){
        mActivity = act;
    }

    /**
     * Readiness is cleared only when an ad exists; with no ad, mIsReady keeps its value.
     */
    public void destroy(){
        if(mRewardedAd != null) {
            mRewardedAd.dismiss();
            mRewardedAd = null;
            mIsReady = false;
        }
    }

    /**
     * Requires both an ad object and a completed load.
     */
    public boolean isReady(){
        return mRewardedAd != null && mIsReady;
    }

    /**
     * The work is posted to the UI thread, and the log line records which slot id was chosen from
     * the test flag.
     */
    public void load(){

        RewardedHelper helper = this;
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mIsReady = false;
                mIsPlaying = false;
                // The ad this load replaces answers no more, so its callbacks can't touch the
                // new one.
                if(mRewardedAd != null)
                {
                    mRewardedAd.setListener(null);
                }

                if(MyTargetMgr.IsTest){
                    mRewardedAd = new RewardedAd(mSlotId_Test, mActivity);
                    MyTargetMgr.Log("load with test id");
                }
                else{
                    mRewardedAd = new RewardedAd(mSlotId, mActivity);
                    MyTargetMgr.Log("load with official id");
                }

                mRewardedAd.setListener(helper);
                mRewardedAd.load();
            }
        });
    }

    /**
     * Runs show on the caller's thread; mIsPlaying refuses a second show until onDismiss or a new
     * load resets it.
     */
    public void showAd()
    {

        if(!mIsReady)
            return;

        if(mIsPlaying)
            return;

        if(mRewardedAd != null)
        {
            mRewardedAd.show();
            mIsPlaying = true;
        }
    }

    // RewardedAd.RewardedAdListener
    @Override
    public void onClick(@NonNull RewardedAd rewardedAd)
    {
        MyTargetMgr.Log("reward click.");
        MyTargetMgr.sendMsg2Unity(mSlotId, MyTargetMgr.AdType.Reward, "RewardedAdOnClick", null);
    }

    @Override
    public void onDismiss(@NonNull RewardedAd rewardedAd)
    {
        MyTargetMgr.Log("reward dismiss.");
        MyTargetMgr.sendMsg2Unity(mSlotId, MyTargetMgr.AdType.Reward, "RewardedAdOnDismiss", null);
        mIsPlaying = false;

        // After dismissal the used ad is discarded and a new load starts, so the next showAd waits
        // for onLoad.
        destroy();
        load();
    }

    @Override
    public void onDisplay(@NonNull RewardedAd rewardedAd)
    {
        MyTargetMgr.Log("reward display.");

        MyTargetMgr.sendMsg2Unity(mSlotId, MyTargetMgr.AdType.Reward, "RewardedAdOnDisplay", null);
    }

    @Override
    public void onFailedToShow(@NonNull RewardedAd rewardedAd)
    {
        // The ad that could not be shown is discarded and replaced, as after a dismissal.
        MyTargetMgr.Log("reward failed to show.");
        mIsPlaying = false;
        destroy();
        load();
    }

    @Override
    public void onLoad(@NonNull RewardedAd rewardedAd)
    {
        MyTargetMgr.Log("reward loaded.");
        MyTargetMgr.sendMsg2Unity(mSlotId, MyTargetMgr.AdType.Reward, "RewardedAdOnLoad", null);
        mIsReady = true;
        // A success ends the retry sequence, so a later failure starts again from a 2 s delay.
        mRetryTime = 0;
    }

    @Override
    public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull RewardedAd rewardedAd)
    {
        MyTargetMgr.Log("reward no ad loaded.");
        // Reports the count before the increment below, so the first failure is sent as 0.
        MyTargetMgr.sendMsg2Unity(mSlotId, MyTargetMgr.AdType.Reward, "OnAdLoadFailed", iAdLoadingError, this.mRetryTime, 1);

        // Failures one to five wait 2, 4, 8, 16 and 32 s; from the sixth on, the exponent
        // is capped at 6, which gives 64 s = 64000 ms.
        if (mRetryTime >= 0)
        {
            // exponential backoff, capped at 64 seconds
            long retryDelay = (long) Math.pow(2.0, Math.min(6, ++mRetryTime));
            long delayMillis = TimeUnit.SECONDS.toMillis(retryDelay);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    // Drops the failed ad before load creates a replacement.
                    destroy();
                    load();
                }
            }, delayMillis);
        }
    }

    @Override
    public void onReward(@NonNull Reward reward, @NonNull RewardedAd rewardedAd)
    {
        // The Reward argument is not forwarded; Unity receives only the event name.
        MyTargetMgr.Log("reward rewarded.");
        MyTargetMgr.sendMsg2Unity(mSlotId, MyTargetMgr.AdType.Reward, "RewardedAdOnReward", null);
    }
}
