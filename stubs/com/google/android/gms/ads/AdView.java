// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): a banner view. A
// load is answered on the main looper; a filled banner counts its impression (and a paid event of
// zero value) once it is on screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean impressionPending;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        final long start = SystemClock.uptimeMillis();
        StandInAdServer.post(() -> {
            if (destroyed || adListener == null) {
                return;
            }
            LoadAdError error = StandInAdServer.check(adUnitId);
            if (error != null) {
                adListener.onAdFailedToLoad(error);
                return;
            }
            responseInfo = StandInAdServer.respond(request, start);
            impressionPending = true;
            adListener.onAdLoaded();
            recordImpressionIfShown();
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        recordImpressionIfShown();
    }

    private void recordImpressionIfShown() {
        if (!impressionPending || destroyed || paused || !isShown()) {
            return;
        }
        impressionPending = false;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        if (onPaidEventListener != null) {
            // This always reports zero micros in USD, unlike the real SDK, which reports the ad's
            // estimated earnings.
            onPaidEventListener.onPaidEvent(new AdValue("USD", 0));
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        recordImpressionIfShown();
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        onPaidEventListener = null;
    }
}
