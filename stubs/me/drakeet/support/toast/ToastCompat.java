// Stand-in for the ToastCompat library (an AAR that can't be had here): wraps a platform Toast and,
// instead of letting a toast whose window token is gone crash the app, hands it to a listener.
package me.drakeet.support.toast;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

public final class ToastCompat {

    private final Context context;
    private final Toast toast;
    private BadTokenListener badTokenListener;

    private ToastCompat(Context context, Toast toast) {
        this.context = context;
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(context, Toast.makeText(context, text, duration));
    }

    public ToastCompat setBadTokenListener(BadTokenListener listener) {
        this.badTokenListener = listener;
        return this;
    }

    public void show() {
        // An Activity that is finishing or destroyed no longer has a window token to show on.
        if (context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            onBadToken();
            return;
        }
        try {
            toast.show();
        } catch (WindowManager.BadTokenException e) {
            onBadToken();
        }
    }

    private void onBadToken() {
        if (badTokenListener != null) {
            badTokenListener.onBadTokenCaught(toast);
        }
    }
}
