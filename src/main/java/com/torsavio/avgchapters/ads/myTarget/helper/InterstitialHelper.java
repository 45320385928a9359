/*
 * Keeps one interstitial ad loaded for an Activity and replaces it after each use. load creates
 * the InterstitialAd on the UI thread with this object as its listener. onLoad marks the ad ready,
 * showAd displays it once, and onDismiss or a failed show destroys it and starts the next load,
 * so a fresh ad follows every display. onNoAd retries failed loads with growing delays. Every
 * callback is forwarded to MyTargetMgr.sendMsg2Unity under the non-test slot id.
 */
package com.torsavio.avgchapters.ads.myTarget.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.torsavio.avgchapters.ads.myTarget.MyTargetMgr;
import com.my.target.ads.InterstitialAd;
import com.my.target.common.models.IAdLoadingError;

import java.util.concurrent.TimeUnit;

public class InterstitialHelper implements InterstitialAd.InterstitialAdListener
{
    private String TAG = "InterstitialHelper";
    private Activity mActivity;
    private int mSlotId = 1092184;
    private int mSlotId_Test = 10138;
    private InterstitialAd mInterstitialAd;
    private boolean mIsReady = false;
    private boolean mIsPlaying = false;
    /**
     * Number of consecutive failed loads, used as the retry exponent and cleared by onLoad.
     */
    private int mRetryTime = 0;

    public InterstitialHelper(Activity act)
    {
        mActivity = act;
    }

    /**
     * Dismisses and drops the current ad and clears readiness, so isReady stays false until the
     * next onLoad.
     */
    public void destroy()
    {
        if(mInterstitialAd != null)
        {
            mInterstitialAd.dismiss();
            mInterstitialAd = null;
        }

        mIsReady = false;
    }

    /**
     * True only between onLoad and the next destroy or load.
     */
    public boolean isReady()
    {
        return mInterstitialAd != null && mIsReady;
    }

    /**
     * Creation is posted to the UI thread, so isReady can still report the previous ad right after
     * this returns; the test flag chooses the slot id on every call.
     */
    public void load()
    {
        InterstitialHelper helper = this;
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mIsReady = false;
                mIsPlaying = false;
                // The ad this load replaces answers no more, so its callbacks can't touch the
                // new one.
                if(mInterstitialAd != null)
                {
                    mInterstitialAd.setListener(null);
                }
                if(MyTargetMgr.IsTest){
                    mInterstitialAd = new InterstitialAd(mSlotId_Test, mActivity);
                }
                else{
                    mInterstitialAd = new InterstitialAd(mSlotId, mActivity);
                }

                mInterstitialAd.setListener(helper);
                mInterstitialAd.load();
            }
        });

    }

    /**
     * Unlike load, this calls show on the caller's thread. mIsPlaying blocks a second show until
     * onDismiss or the next load clears it.
     */
    public void showAd()
    {
        if(!mIsReady)
            return;

        if(mIsPlaying)
            return;

        if(mInterstitialAd != null)
        {
            mInterstitialAd.show();
            mIsPlaying = true;
        }
    }

    @Override
    public void onClick(@NonNull InterstitialAd interstitialAd)
    {
        MyTargetMgr.Log("interstitial click.");
        MyTargetMgr.sendMsg2Unity(mSlotId, MyTargetMgr.AdType.Interstitial, "InterstitialAdOnClick", null);
    }

    @Override
    public void onDismiss(@NonNull InterstitialAd interstitialAd)
    {
        MyTargetMgr.Log("interstitial dismiss.");
        MyTargetMgr.sendMsg2Unity(mSlotId, MyTargetMgr.AdType.Interstitial, "InterstitialAdOnDismiss", null);
        mIsPlaying = false;

        // Each ad is shown only once: after dismissal it is discarded and a replacement is
        // requested right away.
        destroy();
        load();
    }

    @Override
    public void onDisplay(@NonNull InterstitialAd interstitialAd)
    {
        MyTargetMgr.Log("interstitial display.");

        MyTargetMgr.sendMsg2Unity(mSlotId, MyTargetMgr.AdType.Interstitial, "InterstitialAdOnDisplay", null);
    }

    /**
     * The ad that could not be shown is discarded and replaced, as after a dismissal.
     */
    @Override
    public void onFailedToShow(@NonNull InterstitialAd interstitialAd)
    {
        MyTargetMgr.Log("interstitial failed to show.");
        mIsPlaying = false;
        destroy();
        load();
    }

    @Override
    public void onLoad(@NonNull InterstitialAd interstitialAd)
    {
        MyTargetMgr.Log("interstitial loaded.");
        mIsReady  = true;
        mRetryTime = 0;

        MyTargetMgr.sendMsg2Unity(mSlotId, MyTargetMgr.AdType.Interstitial, "InterstitialAdOnLoad", null);
    }

    @Override
    public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull InterstitialAd interstitialAd)
    {
        MyTargetMgr.Log("interstitial no ad loaded.");

        // The count is sent before it is incremented, so the first failure reports 0.
        MyTargetMgr.sendMsg2Unity(mSlotId, MyTargetMgr.AdType.Interstitial, "OnAdLoadFailed", iAdLoadingError, this.mRetryTime, 1);
        // Successive failures wait 2, 4, 8, 16 and 32 s, then stay at 64 s once the exponent
        // reaches its cap of 6.
        if (mRetryTime >= 0)
        {
            // exponential backoff, capped at 64 seconds
            long retryDelay = (long) Math.pow(2.0, Math.min(6, ++mRetryTime));
            long delayMillis = TimeUnit.SECONDS.toMillis(retryDelay);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    // The failed ad is dismissed and dropped before a new one is created.
                    destroy();
                    load();
                }
            }, delayMillis);
        }
    }

    @Override
    public void onVideoCompleted(@NonNull InterstitialAd interstitialAd)
    {
        MyTargetMgr.Log("interstitial video completed.");
        MyTargetMgr.sendMsg2Unity(mSlotId, MyTargetMgr.AdType.Interstitial, "InterstitialAdOnVideoCompleted", null);
    }
}
