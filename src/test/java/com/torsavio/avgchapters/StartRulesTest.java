/*
 * Checks two startup rules under Robolectric: CommonUtils building Firebase from the base64 JSON
 * in R.string.firdata, and GoogleReferrerHelper counting launches in shared preferences before
 * connecting for the install referrer. Each test clears Firebase instances first. withFirdata
 * swaps that one string for a chosen text so malformed inputs can be tried. The referrer tests
 * cover a device without the store and one with it installed as installer, reading the helper's
 * results back as JSON.
 */
package com.torsavio.avgchapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/** The rules the start rests on: the firdata decode and the Play referrer launch counter. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MyApplication has already made the default app from firdata; start each test without it.
        FirebaseApp.clearInstancesForTest();
    }

    private static String b64(String text) {
        // NO_WRAP keeps the encoding on one line with no trailing newline.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** A context whose R.string.firdata reads as the given text. */
    private Context withFirdata(final String firdata) {
        final Resources base = app.getResources();
        // Only R.string.firdata is answered from the given text, and every other id uses the real
        // resources. The wrapper hands out these resources in place of the application's.
        final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.firdata ? firdata : super.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    @Test
    public void firdataResourceMakesTheDefaultAppOnce() throws Exception {
        // The expected options are decoded from the real resource rather than written out, so this
        // test follows whatever firdata holds.
        JSONObject expected = new JSONObject(new String(
                Base64.decode(app.getString(R.string.firdata), Base64.DEFAULT), StandardCharsets.UTF_8));

        CommonUtils.checkToInitializeFireapp(app);

        assertEquals(1, FirebaseApp.getApps(app).size());
        FirebaseApp first = FirebaseApp.getInstance();
        FirebaseOptions o = first.getOptions();
        // The JSON keys map to options: key to the API key, aid to the application id, fdurl to
        // the database URL, storebkt to the storage bucket and pid to the project id.
        assertEquals(expected.getString("key"), o.getApiKey());
        assertEquals(expected.getString("aid"), o.getApplicationId());
        assertEquals(expected.getString("fdurl"), o.getDatabaseUrl());
        assertEquals(expected.getString("storebkt"), o.getStorageBucket());
        assertEquals(expected.getString("pid"), o.getProjectId());
        assertTrue(o.getDatabaseUrl().startsWith("http://localhost"));
        // Making the app also leaves messaging auto-init switched on.
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        assertTrue(CommonUtils.hasFirebaseApp());

        // A second start keeps the app it has rather than making another.
        CommonUtils.checkToInitializeFireapp(app);
        assertEquals(1, FirebaseApp.getApps(app).size());
        assertSame(first, FirebaseApp.getInstance());
    }

    @Test
    public void badFirdataIsSwallowedAndLeavesFirebaseUninitialised() {
        // full holds every field except pid. Each bad case either fails to decode or lacks or
        // empties a required field, and none may make an app or throw out of the call.
        String full = "\"key\":\"k\",\"aid\":\"a\",\"fdurl\":\"http://localhost:9000\",\"storebkt\":\"b\"";
        String[] bad = {
                "%% not base64 %%",                        // Base64 decode fails
                b64("not json"),                           // JSON parse fails
                b64("{" + full + "}"),                     // pid missing
                b64("{" + full + ",\"pid\":\"\"}"),        // pid empty
                b64("{" + full.replace("\"k\"", "\"\"") + ",\"pid\":\"p\"}"), // key empty
                "",                                        // nothing to decode
        };
        for (String firdata : bad) {
            CommonUtils.checkToInitializeFireapp(withFirdata(firdata));
            assertTrue(firdata, FirebaseApp.getApps(app).isEmpty());
            assertFalse(firdata, CommonUtils.hasFirebaseApp());
        }
        // The same fields, all present and non-empty, do make the app.
        CommonUtils.checkToInitializeFireapp(withFirdata(b64("{" + full + ",\"pid\":\"p\"}")));
        assertEquals("p", FirebaseApp.getInstance().getOptions().getProjectId());
    }

    @Test
    public void referrerStartsOnTheFirstTwoLaunchesOnly() {
        // The launch counter lives in the MyAppNativeData preferences under MyGoogleReferrerTimes,
        // and clearing it makes the next call the first launch.
        SharedPreferences prefs = app.getSharedPreferences("MyAppNativeData", 0);
        prefs.edit().clear().commit();
        ShadowLog.clear();
        GoogleReferrerHelper helper = GoogleReferrerHelper.getIns();

        int[] expected = {1, 2, 2, 2};
        // The counter reads 1, then 2, and stays at 2 on the third and fourth calls.
        for (int times : expected) {
            helper.checkToStartReferrer(app);
            assertEquals(times, prefs.getInt("MyGoogleReferrerTimes", -1));
        }
        int starts = 0;
        // Each connection attempt logs "start" under the helper's tag, so two entries match the
        // counter's two increments.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("--- ReferrerHelper")) {
            if ("start".equals(item.msg)) starts++;
        }
        assertEquals(2, starts);
        // No Play Store on this device: the attempt still counted, and the error is kept.
        assertEquals("Connection couldn't be established.", helper.getErrorStr());
        assertTrue(helper.getReferrerResultJson().contains("errorStr"));
    }

    @Test
    public void referrerWithPlayStoreReadsDetailsBeforeEndingTheConnection() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing the store package and naming it as this app's installer lets the connection
        // succeed, unlike in the previous test.
        shadowOf(app.getPackageManager()).installPackage(store);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");

        GoogleReferrerHelper helper = GoogleReferrerHelper.getIns();
        helper.start(app);
        // Idling the main looper lets the connection's callbacks run before the details are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The details come back as JSON with the referrer URL, click and install times, and the
        // instant-experience flag, and the result JSON then carries them under referrerStr.
        JSONObject details = new JSONObject(helper.getReferrerStr());
        assertTrue(details.getString("referrerUrl").contains("com.android.vending"));
        assertTrue(details.has("referrerClickTime"));
        assertTrue(details.has("installTime"));
        assertFalse(details.getBoolean("instantExperienceLaunched"));
        assertTrue(new JSONObject(helper.getReferrerResultJson()).has("referrerStr"));
    }
}
