/*
 * Runs, in one test, the device and system queries and actions that Unity asks of CommonUtils and
 * MarsUtil, against an AppActivity that Robolectric has started, so the helpers work with the
 * activity that onCreate handed them. Robolectric shadows set memory, disk, network, permissions,
 * app ops and toasts. CPU figures and open-file limits come from the host's /sys and /proc, which
 * the private helpers read again to get the expected values. Steps depend on their order: the icon
 * switch needs the activity taken through onStop, and the extra asset package must be added before
 * any asset is loaded or copied.
 */
package com.torsavio.avgchapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torsavio.avgchapters.utils.FdMonitor;

import org.cocos2dx.lua.AppActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unity's device and system calls, made on the started AppActivity as the game makes them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSystemJobTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deviceFactsAndActionsFromStartedActivity() throws Exception {
        // setup() runs create, start and resume, so onCreate has already handed this activity to
        // CommonUtils and MarsUtil before any static helper below is called.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        Application app = activity.getApplication();

        // Cores and top frequency come from this machine's /sys and /proc.
        assertTrue(CommonUtils.getNumberOfCPUCores() >= Runtime.getRuntime().availableProcessors());
        // expectedMaxFreqKHz reads the expected value from the same host files, so the assertion
        // follows whatever machine runs the test.
        assertEquals(expectedMaxFreqKHz(), CommonUtils.GetCPUMaxFreqMHz());

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // This is 1536 MiB plus 5 bytes; the 5 bytes vanish in the division down to megabytes, so
        // getting 1536 and "1536MB" shows both helpers truncate, and the 4096 MiB total gives
        // "4096MB".
        mi.availMem = 1536L * 1024 * 1024 + 5;
        mi.totalMem = 4096L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(mi);
        assertEquals(1536, CommonUtils.getRemainMemory());
        assertEquals("4096MB", MarsUtil.getTotMemo());
        assertEquals("1536MB", MarsUtil.getAvailMemo());

        // The stats are 100000 blocks in all, 60000 free and 1280 available; a result of 5 rather
        // than 234 (60000 blocks of 4 KiB) shows that available blocks are counted, not free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 60000, 5 * 256);
        assertEquals(5, CommonUtils.GetFreeDiskSpace()); // 1280 blocks of 4 KiB = 5 MiB

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi maps to "WIFI", mobile LTE to "4G", and no active network to "-".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", CommonUtils.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", CommonUtils.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("-", CommonUtils.getNetworkType());

        assertEquals("1.0", CommonUtils.getVersionName());
        assertEquals("1.0", MarsUtil.getVersionName());

        // The Firebase check is remembered once the preferences are initialised.
        assertTrue(CommonUtils.hasFirebaseApp());
        // The read defaults to true here, so getting false proves hasFirebaseApp stored the flag.
        assertFalse(activity.getSharedPreferences("default", 0).getBoolean("isFirebaseAppNull", true));

        MarsUtil.platformToast("Saved");
        // The toast goes through the main looper, so it appears only after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // Leading and trailing spaces and the newline are trimmed before the text reaches the
        // clipboard.
        MarsUtil.copyStr2Sys("  invite-42 \n");
        assertEquals("invite-42", MarsUtil.getClipboardStr());

        // The icon switch is applied when the game leaves the front (onStop), and remembered.
        PackageManager pm = activity.getPackageManager();
        // These are two launcher alias components; setAppIcon records the choice, and the switch
        // is checked only after pause and stop have reached onStop, where implSetAppIcon applies
        // it.
        ComponentName def = new ComponentName(activity, "org.cocos2dx.lua.default");
        ComponentName icon2 = new ComponentName(activity, "org.cocos2dx.lua.icon2");
        CommonUtils.setAppIcon("icon2");
        controller.pause().stop();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(def));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(icon2));
        assertEquals("org.cocos2dx.lua.icon2",
                activity.getSharedPreferences("default", 0).getString("last_app_icon", null));
        // An empty name selects the default alias again; the activity goes through restart and
        // resume so that it can reach onStop a second time.
        CommonUtils.setAppIcon("");
        controller.restart().resume().pause().stop();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(def));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(icon2));
        // The activity is brought back to resumed, so the permission requests below come from a
        // foreground activity.
        controller.restart().resume();

        // Permissions follow the granted state; WRITE_EXTERNAL_STORAGE counts as granted from API 33.
        assertFalse(CommonUtils.checkPermission(Manifest.permission.CAMERA));
        // With CAMERA not granted, requestPermission returns false and asks for the permission
        // with the given code 1315.
        assertFalse(CommonUtils.requestPermission(Manifest.permission.CAMERA, 1315));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(1315, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(CommonUtils.checkPermission(Manifest.permission.CAMERA));
        assertTrue(MarsUtil.checkPermission(Manifest.permission.CAMERA));
        assertTrue(CommonUtils.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The permission is already granted, so true comes back and no request is made, which
        // leaves the last request code at 1315.
        assertTrue(CommonUtils.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 7));
        assertEquals(1315, shadowOf(activity).getLastRequestedPermission().requestCode); // no new request

        // The screen timeout follows the special "modify system settings" access, not a runtime grant.
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ALLOWED on the write-settings op lets the 60000 ms timeout be stored; after
        // MODE_ERRORED the 30000 ms request is dropped and 60000 stays.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        CommonUtils.setScreenOffTimeout(60000);
        assertEquals(60000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        CommonUtils.setScreenOffTimeout(30000);
        assertEquals(60000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        // Bundled assets: the test supplies them as an extra asset package.
        addTestAssets(activity.getAssets());
        // An existing asset comes back as its bytes, and a missing one as null.
        assertEquals("v=3", new String(MarsUtil.loadFile("config.txt"), StandardCharsets.UTF_8));
        assertNull(MarsUtil.loadFile("no-such-asset.txt"));
        File persistent = tmp.newFolder("persistent");
        File kept = new File(persistent, "StoryConfigs/story1.json");
        kept.getParentFile().mkdirs();
        // story1.json already holds "old" while the asset holds "new1"; after the copy it still
        // reads "old", yet story2.json, absent before, gets "new", so files that already exist
        // under StoryConfigs are kept.
        Files.write(kept.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        MarsUtil.CopyConfigToPersistentFromStreamByPath(persistent.getPath());
        File copied = new File(persistent, "BooksZip/data_s/book.bin");
        // The copy may finish after the call returns, so this polls up to 200 times at 25 ms,
        // about 5 s, for the last files, and idles the main looper on each pass in case work is
        // posted there.
        for (int i = 0; i < 200 && !(copied.exists() && new File(persistent, "config.txt").exists()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("v=3", read(new File(persistent, "config.txt")));
        assertEquals("book", read(copied));
        assertEquals("chapter", read(new File(persistent, "ChaptersAssets/c1.txt")));
        assertEquals("new", read(new File(persistent, "StoryConfigs/story2.json")));
        assertEquals("old", read(kept));

        // A component name that cannot be found makes callJavaMethod return false.
        assertFalse(MarsUtil.callJavaMethod("NoSuchComponent", "setEnabled", true));

        FdMonitor.recordSnapshot("job");
        // recordSnapshot puts the stage, the open count and the soft and hard limits into the
        // FDStatus crash key; the limits are compared with /proc/self/limits.
        String status = FirebaseCrashlytics.getInstance().getCustomKeys().get("FDStatus");
        assertTrue(status, status.startsWith("stage=job,open="));
        int[] limits = openFileLimits();
        assertTrue(status, status.contains(",soft=" + limits[0] + ",hard=" + limits[1] + ",pct="));
    }

    /** cpuinfo_max_freq of the cores when readable, else the "cpu MHz" line of /proc/cpuinfo in kHz. */
    private static int expectedMaxFreqKHz() throws Exception {
        // The value starts at -1, so having no readable cpufreq file sends the method to the
        // /proc/cpuinfo fallback.
        int best = -1;
        // listFiles gives null when the directory is missing, and the loop then runs over an empty
        // array.
        File[] cpus = new File("/sys/devices/system/cpu").listFiles((d, n) -> n.matches("cpu\\d+"));
        for (File cpu : cpus == null ? new File[0] : cpus) {
            File f = new File(cpu, "cpufreq/cpuinfo_max_freq");
            if (f.canRead()) best = Math.max(best, Integer.parseInt(read(f).trim()));
        }
        if (best != -1) return best;
        byte[] head = new byte[1024];
        int n;
        try (FileInputStream in = new FileInputStream("/proc/cpuinfo")) {
            // Only the first 1024 bytes are read, so a "cpu MHz" line beyond them is not found and
            // -1 is returned; Math.max stops an empty file (read returns -1) from breaking the
            // String constructor.
            n = in.read(head);
        }
        for (String line : new String(head, 0, Math.max(n, 0), StandardCharsets.US_ASCII).split("\n")) {
            if (line.startsWith("cpu MHz") && line.indexOf(':') > 0) {
                String v = line.substring(line.indexOf(':') + 1).trim();
                // The fraction is dropped and MHz is turned into kHz, so "1804.800" gives 1804000.
                return Integer.parseInt(v.split("\\.")[0]) * 1000;
            }
        }
        return -1;
    }

    private static int[] openFileLimits() throws Exception {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/self/limits"))) {
            for (String line; (line = br.readLine()) != null; ) {
                if (line.startsWith("Max open files")) {
                    // The line reads "Max open files", then the soft limit, the hard limit and
                    // "files", so after splitting on whitespace p[3] is the soft limit and p[4]
                    // the hard one.
                    String[] p = line.trim().split("\\s+");
                    return new int[]{lim(p[3]), lim(p[4])};
                }
            }
        }
        // If no such line exists, both limits are -1.
        return new int[]{-1, -1};
    }

    private static int lim(String v) {
        // "unlimited" maps to Integer.MAX_VALUE so that it can be carried as an int.
        return "unlimited".equals(v) ? Integer.MAX_VALUE : Integer.parseInt(v);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Writes a small asset package and adds it to the app's AssetManager, as a second APK would be. */
    private void addTestAssets(AssetManager assets) throws Exception {
        File zip = tmp.newFile("test-assets.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries sit under assets/ as they do in an APK, so the AssetManager lists them
            // without that prefix.
            String[][] entries = {
                    {"assets/config.txt", "v=3"},
                    {"assets/StoryConfigs/story1.json", "new1"},
                    {"assets/StoryConfigs/story2.json", "new"},
                    {"assets/BooksZip/data_s/book.bin", "book"},
                    {"assets/ChaptersAssets/c1.txt", "chapter"},
            };
            for (String[] e : entries) {
                out.putNextEntry(new ZipEntry(e[0]));
                out.write(e[1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        // addAssetPath is not in the public SDK, so it is called by reflection; from then on the
        // helpers see these files as bundled assets.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
    }
}
