// Stand-in for the myTarget ads SDK (an ad service that can't be had here): a banner view
// for one slot. load answers on the main looper: onLoad for a positive slot id, otherwise onNoAd.
// Once loaded, attaching the view to a window answers onShow. It draws a plain strip of the ad's
// size. Each request is logged under the tag "myTarget".
package com.my.target.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.my.target.common.models.IAdLoadingError;

public class MyTargetView extends FrameLayout {

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(IAdLoadingError error, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }

    public static final class AdSize {
        public static final AdSize ADSIZE_320x50 = new AdSize(320, 50);

        final int widthDp;
        final int heightDp;

        private AdSize(int widthDp, int heightDp) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int slotId;
    private AdSize adSize = AdSize.ADSIZE_320x50;
    private boolean refreshAd;
    private MyTargetViewListener listener;
    private boolean loaded = false;

    public MyTargetView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setMinimumHeight(Math.round(adSize.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setRefreshAd(boolean refreshAd) {
        this.refreshAd = refreshAd;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i("myTarget", "banner load slot " + slotId + (refreshAd ? " (refreshing)" : ""));
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (slotId > 0) {
                loaded = true;
                listener.onLoad(this);
            } else {
                listener.onNoAd(new NoAdError(slotId), this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) {
            listener.onShow(this);
        }
    }

    /** Drops the ad and the listener; pending answers are not delivered. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loaded = false;
    }
}
