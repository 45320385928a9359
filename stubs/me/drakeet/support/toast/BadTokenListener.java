// Stand-in for the ToastCompat library (an AAR that can't be had here): told when a toast could not
// be shown because its window token was gone.
package me.drakeet.support.toast;

import android.widget.Toast;

public interface BadTokenListener {
    void onBadTokenCaught(Toast toast);
}
