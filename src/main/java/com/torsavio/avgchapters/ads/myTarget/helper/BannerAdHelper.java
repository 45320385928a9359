/*
 * Manages one bottom-aligned banner for an Activity. load builds a MyTargetView on the UI thread
 * and registers this object as its listener. The listener callbacks set the ready flag, report
 * each event through MyTargetMgr.sendMsg2Unity and schedule retries. showAd attaches or detaches
 * the view under the window's content root. mIsReady gates showing and only onLoad sets it, while
 * mIsPlaying records the last show request. showAdBanner shows the banner when it is ready and
 * otherwise starts a load, so a second call after onLoad is needed to put the banner on screen.
 */
package com.torsavio.avgchapters.ads.myTarget.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.torsavio.avgchapters.ads.myTarget.MyTargetMgr;
import com.my.target.ads.MyTargetView;
import com.my.target.common.models.IAdLoadingError;

import java.util.concurrent.TimeUnit;

public class BannerAdHelper implements MyTargetView.MyTargetViewListener
{
    private String TAG = "BannerAdHelper";

    private Activity mActivity;
    private ViewGroup mRootViewGroup;
    private MyTargetView mAdView;

    private int bannerSlotId = 1108945;
    private int bannerSlotId_Test = 794557;

    /**
     * Position passed to the last load, kept so that a retry from onNoAd rebuilds the banner at
     * the same place.
     */
    private int    mBannerX = 0;
    private int    mBannerY = 0;
    private boolean mIsReady = false;
    private boolean mIsPlaying = false;
    /**
     * Count of consecutive failed loads; onNoAd uses it as the backoff exponent and onLoad resets
     * it to 0.
     */
    private int mRetryTime = 0;
    /** Set by a retry that replaces the banner on screen, so that onLoad shows the new one. */
    private boolean mShowOnLoad = false;
    /** Runs the retries, so that destroy can drop one that is still waiting. */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BannerAdHelper(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Clears readiness, so showAd returns early until a new load completes. A waiting retry is
     * dropped, and a view on screen is taken off it.
     */
    public void destroy()
    {
        mHandler.removeCallbacksAndMessages(null);
        if(mAdView != null)
        {
            if(mAdView.getParent() != null)
            {
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            }
            mAdView.destroy();
            mAdView = null;
        }

        mIsReady = false;
    }


    public void setX(int x){  mAdView.setX(x);}
    public void setY(int y){  mAdView.setY(y);}
    /**
     * All view work runs inside runOnUiThread, so the flags and mAdView change on the UI thread
     * even when load is called from another thread; the call returns before the view exists.
     */
    public void load(final int x, final int y)
    {
        MyTargetMgr.Log("banner ad do load.");
        BannerAdHelper helper = this;
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // Reset first so that a showAd during the pending request returns early instead of
                // attaching a view with no ad.
                mIsReady = false;
                mIsPlaying = false;
                mBannerX = x;
                mBannerY = y;

                // A view from an earlier load that is still waiting is dropped, so that only the
                // new view answers.
                if(mAdView != null)
                {
                    destroy();
                }
                mAdView = new MyTargetView(mActivity);
                mAdView.setX(mBannerX);
                mAdView.setY(mBannerY);

                mAdView.setSlotId(MyTargetMgr.IsTest ? bannerSlotId_Test : bannerSlotId);
                mAdView.setAdSize(MyTargetView.AdSize.ADSIZE_320x50);
                mAdView.setRefreshAd(true);

                // full-width banner aligned to the bottom of the parent
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mAdView.setLayoutParams(params);

                // The listener is set before load() so that onLoad or onNoAd reach this helper.
                mAdView.setListener(helper);
                mAdView.load();
            }
        });
    }
    /**
     * The ready check runs on the caller's thread before the posted work; mRootViewGroup is looked
     * up once on first use and reused after that.
     */
    public void showAd(final boolean isShow)
    {
        if(!mIsReady)
            return;

        if(mAdView == null)
        {
            MyTargetMgr.Log("adview of banner is null.");
            return;
        }

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A retry may have dropped the view since the check above.
                if (mAdView == null)
                {
                    return;
                }
                if (mRootViewGroup == null)
                {
                    mRootViewGroup = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
                }

                if(isShow)
                {
                    // A repeated show request adds nothing, and the getParent check keeps addView
                    // from being given a view that already has a parent, which Android rejects.
                    if(!mIsPlaying)
                    {
                        if(mAdView.getParent() == null)
                        {
                            mRootViewGroup.addView(mAdView);
                        }
                    }
                }
                else
                {
                    if(mAdView.getParent() != null)
                    {
                        mRootViewGroup.removeView(mAdView);
                    }
                }

                mIsPlaying = isShow;
            }
        });
    }

    /**
     * Hiding needs only an existing view, while showing needs a loaded ad; x and y are used only
     * when a new load starts.
     */
    public void showAdBanner(final boolean isShow, final int x, final int y){
        if(isShow){
            if(mIsReady){
                showAd(true);
            }
            else{
                load(x,y);
            }
        }
        else{
            mShowOnLoad = false;
            if(mAdView != null){
                showAd(false);
            }
        }

    }

    // MyTargetView.MyTargetViewListener
    @Override
    public void onClick(@NonNull MyTargetView myTargetView)
    {
        MyTargetMgr.Log("banner ad click.");
        MyTargetMgr.sendMsg2Unity(bannerSlotId, MyTargetMgr.AdType.Banner, "BannerAdOnClick", null);
    }

    @Override
    public void onLoad(@NonNull MyTargetView myTargetView)
    {
        MyTargetMgr.Log("banner ad loaded.");

        mIsReady = true;
        mRetryTime = 0;

        MyTargetMgr.sendMsg2Unity(bannerSlotId, MyTargetMgr.AdType.Banner, "BannerAdOnLoad", null);
        if (mShowOnLoad)
        {
            mShowOnLoad = false;
            showAd(true);
        }
    }

    @Override
    public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull MyTargetView myTargetView)
    {
        MyTargetMgr.Log("banner no ad loaded.");

        MyTargetMgr.sendMsg2Unity(bannerSlotId, MyTargetMgr.AdType.Banner, "BannerAdOnNoAd", iAdLoadingError);

        // On the first failure mRetryTime goes from 0 to 1, so the delay is 2^1 = 2 s =
        // 2000 ms. Later failures wait 4, 8, 16 and 32 s, and from the sixth failure on, min caps
        // the exponent at 6, which gives 64 s.
        if (mRetryTime >= 0)
        {
            // exponential backoff, capped at 64 seconds
            long retryDelay = (long) Math.pow(2.0, Math.min(6, ++mRetryTime));
            long delayMillis = TimeUnit.SECONDS.toMillis(retryDelay);
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run(){
                    // The retry drops the failed view before load builds a fresh one at the stored
                    // position; a banner that was on screen is shown again once the new one loads.
                    if (mIsPlaying)
                    {
                        mShowOnLoad = true;
                    }
                    destroy();
                    load(mBannerX, mBannerY);
                }
            }, delayMillis);
        }
    }

    @Override
    public void onShow(@NonNull MyTargetView myTargetView)
    {
        MyTargetMgr.Log("banner ad show.");
        MyTargetMgr.sendMsg2Unity(bannerSlotId, MyTargetMgr.AdType.Banner, "BannerAdOnShow", null);
    }
}
