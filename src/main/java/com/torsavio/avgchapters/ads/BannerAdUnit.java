/*
 * Creates an AdMob AdView in its constructor, sizes it from bannerType, attaches a listener and
 * starts loading straight away. The listener forwards clicks, closes, opens and load failures to
 * AdEventMgr. After a load, it installs a paid-event listener that reports impression data to
 * Unity and revenue to AppsFlyer. The public methods forward visibility and pause, resume and
 * destroy calls to the view. mAdView stays null when the context is null, so each of those methods
 * checks it first.
 */
package com.torsavio.avgchapters.ads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.unity3d.player.UnityPlayer;

public class BannerAdUnit {
    /**
     * bannerType 0 selects SMART_BANNER and 1 selects the fixed BANNER size. Any other value uses
     * the adaptive width from getAdSize, which needs an Activity context. A null context returns
     * before the view is created.
     */
    public BannerAdUnit(Context context, int bannerType) {
        if(context == null)
            return;

        mAdView = new AdView(context);

        if(bannerType == 0)
            mAdView.setAdSize(AdSize.SMART_BANNER);
        else if(bannerType == 1)
            mAdView.setAdSize(AdSize.BANNER);
        else
            mAdView.setAdSize(getAdSize(context));

        // Java runs field initializers before the constructor body, so mAdId is already assigned
        // when it is read here.
        mAdView.setAdUnitId(mAdId);

        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdsManager.Log("AdBanner Clicked.");
                AdEventMgr.SentClickMsg(AdType.Banner, mAdId);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdsManager.Log("AdBanner Closed.");
                AdEventMgr.SentClosedMsg(AdType.Banner, mAdId);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                String error = "";
                String responseId = "";
                if(loadAdError != null)
                {
                    error = loadAdError.getMessage();
                    if(loadAdError.getResponseInfo() != null)
                    {
                        responseId = loadAdError.getResponseInfo().getResponseId();
                    }
                }
                AdsManager.Log(String.format("AdBanner Load Failed: %s , respId: %s ",error,responseId));
                // adIndex and retryTimes are passed as the constant 1. Unity is notified only when
                // loadAdError carries a non-empty message.
                AdEventMgr.SentFailedLoadMsg(AdType.Banner,loadAdError, mAdId,1,1);

            }

            @Override
            public void onAdImpression()
            {
                super.onAdImpression();
                AdsManager.Log("AdBanner Impression.");

                String mediationAdapterClassName = "";
                String respIdStr = "";
                ResponseInfo info;
                if(mAdView != null && (info = mAdView.getResponseInfo()) != null)
                {
                    mediationAdapterClassName = info.getMediationAdapterClassName();
                    respIdStr = info.getResponseId();

                }
                // This call has an effect only in test mode, where it sends a zero-revenue
                // impression. In normal mode, impressions come from the paid-event listener
                // installed in onAdLoaded.
                AdEventMgr.SentImpressionDataTest(AdType.Banner,mAdId,mediationAdapterClassName,respIdStr);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdsManager.Log("AdBanner Loaded.");

                if (mAdView != null) {
                    // The lambda runs later, on each paid event, so it re-checks mAdView and reads
                    // the response info at that moment. The mediation adapter class name serves as
                    // the group name both for Unity and for AppsFlyer.
                    mAdView.setOnPaidEventListener(adValue -> {
                        String mediationAdapterClassName = "";
                        String respIdStr = "";
                        ResponseInfo info;
                        if(mAdView != null && (info = mAdView.getResponseInfo()) != null)
                        {
                            mediationAdapterClassName = info.getMediationAdapterClassName();
                            respIdStr = info.getResponseId();

                        }

                        AdEventMgr.SentImpressionData(AdType.Banner,adValue,mAdId,mediationAdapterClassName,respIdStr);

                        double micros = adValue.getValueMicros();
                        // Converts micros to currency units: for example, 250000 micros gives
                        // 0.25.
                        AdEventMgr.ReportAdRevenue(AdType.Banner.toString(), mAdId, mediationAdapterClassName, micros / (1000.0 * 1000.0));
                    });

                    // The empty OnAdBannerLoaded message is sent directly, because
                    // AdEventMgr.SentLoadMsg only logs for Banner.
                    UnityPlayer.UnitySendMessage("AdGameObject","OnAdBannerLoaded","");
                    Log.d("AdBanner", "banner loaded from sdk.");
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdsManager.Log("AdBanner Opened.");
                AdEventMgr.SentShownMsg(AdType.Banner,mAdId);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Log.d("AdBanner", "banner created from sdk.");
    }

    /**
     * The context must be an Activity or the cast throws. The width in dp is the pixel width
     * divided by density, truncated: 1080 pixels at density 2.75 gives 392.
     */
    private AdSize getAdSize(Context context)
    {
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);

        AdsManager.Log(String.format("AdBanner calculate screen property , widthPixels : %f , density : %f , adWidth: %d , adSizeWidth: %d , adSizeHeight: %d ",
                widthPixels,density,adWidth,adSize.getWidth(),adSize.getHeight()));
        return adSize;
    }

    /**
     * visible is passed to setVisibility, so it takes the View constants. When VISIBLE is
     * requested, the view is set to GONE first, so the final call always switches it from GONE to
     * VISIBLE.
     */
    public void SetAdBannerVisible(int visible)
    {
        if(mAdView != null)
        {
            if(visible == View.VISIBLE)
            {
                mAdView.setVisibility(View.GONE);
            }
            mAdView.setVisibility(visible);

            AdsManager.Log("AdBanner set visible :" + visible);
            Log.d("AdBanner", "banner set visible from sdk." + visible);
        }
    }

    /**
     * This method and OnPause and OnResume below only forward to the AdView, and do nothing when
     * the constructor returned early.
     */
    public void OnDestroy()
    {
        if (mAdView!= null)
        {
            mAdView.destroy();
            AdsManager.Log("AdBanner view destroy.");
        }
    }

    public void OnPause()
    {
        if (mAdView != null)
        {
            mAdView.pause();
            AdsManager.Log("AdBanner view pause.");
        }
    }

    public void OnResume()
    {
        if (mAdView != null)
        {
            mAdView.resume();
            AdsManager.Log("AdBanner view resume.");
        }
    }

    private String mAdId = "ca-app-pub-3940256099942544/6300978111";

    /**
     * Public and null when the constructor received a null context; every method here checks it
     * before use.
     */
    public AdView mAdView;
}
