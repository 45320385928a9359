/*
 * Pins down the rules the device facts rest on: how the private /proc parser finds a field, how a
 * core count is read from a CPU range string, the order in which MarsUtil.GetDeviceID falls back
 * from one identifier to the next and when it caches, and the form of md5Hash's output.
 * Robolectric shadows supply the telephony values and ANDROID_ID, and the parser is reached by
 * reflection.
 */
package com.torsavio.avgchapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The rules the device facts rest on: the /proc parsers, the core count, the device id chain, md5Hash. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSystemRulesTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the contents to a fresh temp file and calls the private static parseFileForValue on a
     * stream of it.
     */
    private int parse(String field, String contents) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), contents.getBytes(StandardCharsets.US_ASCII));
        Method m = CommonUtils.class.getDeclaredMethod("parseFileForValue", String.class, FileInputStream.class);
        m.setAccessible(true);
        try (FileInputStream in = new FileInputStream(f)) {
            return (Integer) m.invoke(null, field, in);
        }
    }

    @Test
    public void procParsersReadTheFieldAtALineStart() throws Exception {
        // The value after the colon is cut at the decimal point, so "1804.800" gives 1804.
        assertEquals(1804, parse("cpu MHz",
                "processor\t: 0\nvendor_id\t: GenuineIntel\ncpu MHz\t\t: 1804.800\ncache size\t: 512 KB\n"));
        assertEquals(8046256, parse("MemTotal", "MemTotal:        8046256 kB\nMemFree:  1 kB\n"));
        // Not at a line start: no match.
        assertEquals(-1, parse("cpu MHz", "model name\t: cpu MHz 99\nbogomips\t: 4800\n"));
        // A line with no digits does not borrow the next line's value.
        assertEquals(-1, parse("cpu MHz", "cpu MHz\t: unknown\nbogomips\t: 4800\n"));

        try (BufferedReader br = new BufferedReader(new FileReader("/proc/sys/kernel/threads-max"))) {
            // The result is compared as text with the first line of the host's own file.
            assertEquals(br.readLine(), CommonUtils.getTheadsMaxCount());
        }
    }

    @Test
    public void coresFromFileStringNeedsAWholeZeroBasedRange() {
        // Only a single range starting at 0 counts, and "0-N" gives N+1; a lone number, a list, a
        // range starting at 1 and null each give -1.
        assertEquals(8, CommonUtils.getCoresFromFileString("0-7"));
        assertEquals(16, CommonUtils.getCoresFromFileString("0-15"));
        assertEquals(-1, CommonUtils.getCoresFromFileString("0"));
        assertEquals(-1, CommonUtils.getCoresFromFileString("0-3,5"));
        assertEquals(-1, CommonUtils.getCoresFromFileString("1-3"));
        assertEquals(-1, CommonUtils.getCoresFromFileString(null));
    }

    @Test
    public void deviceIdFallsBackInOrderAndKeepsTheFirstUsableOne() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setDeviceId("356938035643809");
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "a1b2c3");

        // Without the phone-state permission the telephony calls throw and ANDROID_ID answers.
        tm.setReadPhoneStatePermission(false);
        // The cache is emptied before each call that must look the id up afresh; otherwise the
        // first usable id stays for the process.
        MarsUtil.mCacheDeviceId = "";
        assertEquals("a1b2c3", MarsUtil.GetDeviceID(""));
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "d4e5f6");
        assertEquals("a1b2c3", MarsUtil.GetDeviceID("")); // kept for the process

        // With the permission, the telephony device id wins; each step below removes one source to
        // reach the next, in the order subscriber id, ANDROID_ID, then SIM serial.
        tm.setReadPhoneStatePermission(true);
        MarsUtil.mCacheDeviceId = "";
        assertEquals("356938035643809", MarsUtil.GetDeviceID(""));

        // Fifteen zeros count as no device id.
        tm.setDeviceId("000000000000000");
        tm.setSubscriberId("310260000000000");
        MarsUtil.mCacheDeviceId = "";
        assertEquals("310260000000000", MarsUtil.GetDeviceID(""));

        tm.setSubscriberId(null);
        MarsUtil.mCacheDeviceId = "";
        assertEquals("d4e5f6", MarsUtil.GetDeviceID(""));

        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, null);
        tm.setSimSerialNumber("89014103211118510720");
        MarsUtil.mCacheDeviceId = "";
        assertEquals("89014103211118510720", MarsUtil.GetDeviceID(""));

        // Nothing usable: "" and no caching, so a later id is picked up.
        tm.setSimSerialNumber(null);
        MarsUtil.mCacheDeviceId = "";
        assertEquals("", MarsUtil.GetDeviceID(""));
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "late01");
        // Because "" was not cached, the next call finds the new ANDROID_ID without the cache
        // being cleared.
        assertEquals("late01", MarsUtil.GetDeviceID(""));
    }

    @Test
    public void md5HashIsPaddedLowerCaseHexOfUtf8() {
        // The cases cover empty input, a digest that starts with zero digits (so leading zeros are
        // kept up to 32 characters), a non-ASCII character hashed as UTF-8 bytes, and null, which
        // gives null.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CommonUtils.md5Hash(""));
        assertEquals("0000000018e6137ac2caab16074784a6", CommonUtils.md5Hash("jk8ssl"));
        assertEquals("66ddcd97cfdeabb2f6fb8a999b4bc76f", CommonUtils.md5Hash("\u00e9"));
        assertNull(CommonUtils.md5Hash(null));
    }
}
