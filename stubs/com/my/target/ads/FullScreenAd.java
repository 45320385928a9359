// Stand-in for the myTarget ads SDK (an ad service that can't be had here): what its full-screen
// ads share. load answers on the main looper: onLoad for a positive slot id, otherwise onNoAd.
// show on a loaded ad answers onDisplay, then what the ad plays, then onDismiss; on an ad not
// loaded, onFailedToShow. Each request is logged under the tag "myTarget".
package com.my.target.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.my.target.common.models.IAdLoadingError;

abstract class FullScreenAd<A extends FullScreenAd<A, L>, L extends FullScreenAd.Listener<A>> {

    interface Listener<A> {
        void onLoad(A ad);

        void onNoAd(IAdLoadingError error, A ad);

        void onClick(A ad);

        void onDisplay(A ad);

        void onDismiss(A ad);

        void onFailedToShow(A ad);
    }

    private final String kind;
    private final int slotId;
    final Handler handler = new Handler(Looper.getMainLooper());
    L listener;
    private boolean loaded = false;
    boolean showing = false;

    FullScreenAd(String kind, int slotId) {
        this.kind = kind;
        this.slotId = slotId;
    }

    @SuppressWarnings("unchecked")
    private A self() {
        return (A) this;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i("myTarget", kind + " load slot " + slotId);
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (slotId > 0) {
                loaded = true;
                listener.onLoad(self());
            } else {
                listener.onNoAd(new NoAdError(slotId), self());
            }
        });
    }

    public void show() {
        Log.i("myTarget", kind + " show slot " + slotId);
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (!loaded || showing) {
                listener.onFailedToShow(self());
                return;
            }
            loaded = false;
            showing = true;
            listener.onDisplay(self());
            handler.post(this::play);
        });
    }

    /** Runs once the ad is on screen; an ad that plays nothing more closes at once. */
    void play() {
        dismiss();
    }

    /** Closes the ad if it is on screen, answering onDismiss. */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (listener != null) {
            listener.onDismiss(self());
        }
    }
}
