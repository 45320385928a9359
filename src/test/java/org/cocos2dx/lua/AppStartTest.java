package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torsavio.avgchapters.GoogleReferrerHelper;
import com.torsavio.avgchapters.MarsUtil;
import com.torsavio.avgchapters.MetaReferrerHelper;
import com.torsavio.avgchapters.MyApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Starts the app as Android does and prints what the start told Unity (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRunsSetupCoversUnityUntilClosedAndReportsForeground() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        assertTrue(activity.getApplication() instanceof MyApplication);

        // MyApplication made Firebase's default app from firdata and set the launch crash keys.
        assertEquals(1, FirebaseApp.getApps(activity).size());
        Map<String, String> keys = FirebaseCrashlytics.getInstance().getCustomKeys();
        assertTrue(Long.parseLong(keys.get("AppLaunchTS")) > 0);
        assertTrue(keys.get("EnvProfile").contains(android.os.Build.MODEL));

        // Both referrer helpers ran: the Play referrer counted its start and, with no Play Store
        // on this device, recorded an error; the Meta one queried its providers.
        assertEquals(1, activity.getSharedPreferences("MyAppNativeData", 0).getInt("MyGoogleReferrerTimes", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GoogleReferrerHelper.getIns().getReferrerResultJson().isEmpty());
        long deadline = SystemClock.uptimeMillis() + 5000;
        while (MetaReferrerHelper.getIns().getReferrerStr().isEmpty()
                && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(MetaReferrerHelper.getIns().getReferrerStr().contains("\"status\":\"complete\""));

        // The splash covers the Unity view until Unity calls CloseAndroidView.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        MarsUtil.CloseAndroidView("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);

        // A resume after a pause tells Unity the game is in front again; the first one did not.
        assertFalse(sent("CommonManager", "OnForeground"));
        controller.pause().resume();
        assertTrue(sent("CommonManager", "OnForeground"));

        System.out.println("Started " + activity + " in " + activity.getApplication());
        System.out.println("Firebase apps: " + FirebaseApp.getApps(activity).size() + ", crash keys: " + keys);
        System.out.println("Play referrer: " + GoogleReferrerHelper.getIns().getReferrerResultJson());
        System.out.println("Meta referrer: " + MetaReferrerHelper.getIns().getReferrerStr());
        System.out.println("Splash closed by CloseAndroidView; Unity messages sent:");
        for (String[] m : UnityPlayer.sentMessages()) {
            System.out.println("  " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
    }

    private static boolean sent(String object, String method) {
        for (String[] m : UnityPlayer.sentMessages()) {
            if (m[0].equals(object) && m[1].equals(method)) return true;
        }
        return false;
    }
}
