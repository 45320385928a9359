// Stand-in for androidx.appcompat's AppCompatActivity (an AAR that can't be had here): a plain
// platform Activity, so the options menu and the action bar are the platform's own (the theme in
// the manifest gives the action bar).
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
