// Stand-in for androidx.core's ActivityCompat (an AAR that can't be had here): asks the platform
// Activity for the permissions; the result comes back through its onRequestPermissionsResult.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
