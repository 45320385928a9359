/*
 * Counts the process's open file descriptors from the entries in /proc/self/fd and compares the
 * count with the open-files limits parsed from /proc/self/limits. Every snapshot rewrites the
 * FDStatus key with the stage, open count, running peak, both limits and the percentage of the
 * soft limit. All state lives in static fields shared by every caller. Limits load lazily on the
 * first snapshot and are re-read whenever the soft limit is still unknown, so callers need no
 * set-up call.
 */
package com.torsavio.avgchapters.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torsavio.avgchapters.CommonUtils;
import com.torsavio.avgchapters.MarsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * File descriptor watermark tracking.
 *
 * Usage: call {@link #recordSnapshot(String)} at important lifecycle points.
 *
 * • resolve the process soft limit on first use
 * • store the latest open count, peak, limit, and percentage
 * • mirror the latest summary into Crashlytics custom keys
 * • emit a non-fatal event once when usage enters the final headroom window
 *
 * The custom key "FDStatus" carries a compact human-readable summary.
 */
public final class FdMonitor {

    private static final String TAG = "FdMonitor";
    /**
     * A value of -1 means not yet read or unparseable; any value at or below zero makes the next
     * snapshot retry readLimits and turns off the percentage and watermark checks.
     */
    private static volatile int sSoftLimit = -1;
    private static volatile int sHardLimit = -1;
    /**
     * Largest open count any snapshot has seen in this process; it only grows, and it is still
     * reported when /proc/self/fd cannot be listed.
     */
    private static volatile int sPeakFd = 0;
    /**
     * Set on the first near-limit snapshot, so the high-watermark event is sent at most once per
     * process.
     */
    private static final AtomicBoolean sReportedHighWatermark = new AtomicBoolean(false);

    private FdMonitor() {}

    private static void readLimits() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/self/limits"))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Only the first matching line is used; the loop stops there even if that line has
                // too few fields, which leaves the limits at -1, and any read error is swallowed
                // the same way.
                if (line.startsWith("Max open files")) {
                    // Format: Max open files <soft> <hard> files
                    String[] parts = line.trim().split("\\s+");
                    // e.g. "Max open files 1024 4096 files"
                    if (parts.length >= 5) {
                        // After trim and split, the words Max, open and files take indexes 0 to 2,
                        // so the soft value is at index 3 and the hard value at index 4.
                        sSoftLimit = parseLimitValue(parts[3]);
                        sHardLimit = parseLimitValue(parts[4]);
                    }
                    break;
                }
            }
        } catch (Throwable ignored) {}
    }

    private static int parseLimitValue(String value) {
        if ("unlimited".equalsIgnoreCase(value)) {
            // Mapping unlimited to Integer.MAX_VALUE keeps the soft limit positive, so pct works
            // out to 0 and the 64-descriptor headroom test stays false.
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(value);
        } catch (Throwable ignored) {
            // A non-numeric value yields -1, which later code treats as an unknown limit.
            return -1;
        }
    }

    public static void recordSnapshot(String stage) {
        recordInternal(stage, /*isTest=*/false);
    }

    // Records a snapshot and always reports it as a non-fatal event.
    public static void testReport(String stage) {
        recordInternal(stage, /*isTest=*/true);
    }

    private static void recordInternal(String stage, boolean isTest) {
        // The whole body is wrapped so that a snapshot never throws into the calling lifecycle
        // code.
        try {
            if (sSoftLimit <= 0) {
                readLimits();
            }
            File fdDir = new File("/proc/self/fd");
            File[] entries = fdDir.listFiles();
            // listFiles returns null when the directory cannot be read, so there is no open count
            // or percentage; the non-test path then returns without any watermark check.
            if (entries == null) {
                // Can't list /proc/self/fd; record what is known.
                String msg = "stage=" + stage + ",exhausted=true"
                        + ",peak=" + sPeakFd
                        + ",soft=" + sSoftLimit
                        + ",hard=" + sHardLimit;
                MarsUtil.SetCrashlyticsKVString("FDStatus", msg);
                if (isTest) {
                    Log.i(TAG, "testReport: " + msg);
                    reportNonFatal("FD testReport at " + msg, new IllegalStateException("FD_TEST_REPORT: " + msg));
                }
                return;
            }

            int open = entries.length;
            // The peak is updated before the status string is built, so the reported peak always
            // includes this sample.
            synchronized (FdMonitor.class) {
                if (open > sPeakFd) sPeakFd = open;
            }

            // Integer division truncates: 820 open against a soft limit of 1024 gives 82000 / 1024
            // = 80, which is just enough to count as near the limit.
            int pct = sSoftLimit > 0 ? (open * 100 / sSoftLimit) : -1;

            String status = "stage=" + stage
                    + ",open=" + open
                    + ",peak=" + sPeakFd
                    + ",soft=" + sSoftLimit
                    + ",hard=" + sHardLimit
                    + ",pct=" + pct + "%";

            MarsUtil.SetCrashlyticsKVString("FDStatus", status);

            if (isTest) {
                Log.i(TAG, "testReport: " + status);
                reportNonFatal("FD testReport at " + status, new IllegalStateException("FD_TEST_REPORT: " + status));
                return; // test path skips the high-watermark check
            }

            // High-watermark: at least 80% of the soft limit used, or 64 or fewer descriptors left; reported once.
            boolean nearLimit = sSoftLimit > 0 && (pct >= 80 || (sSoftLimit - open) <= 64);
            // The headroom clause covers small limits: with a soft limit of 256 and 200 open, pct
            // is 78, but only 56 descriptors remain, so the event still fires.
            if (nearLimit) {
                // compareAndSet lets exactly one caller win even when snapshots run at the same
                // time on several threads.
                if (sReportedHighWatermark.compareAndSet(false, true)) {
                    reportNonFatal("FD high watermark at " + status, new IllegalStateException("FD_HIGH_WATERMARK: " + status));
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Without a Firebase app the event is dropped. The watermark flag is already set by then, so
     * that event is not sent again later.
     */
    private static void reportNonFatal(String message, Throwable t) {
        if (CommonUtils.hasFirebaseApp()) {
            FirebaseCrashlytics.getInstance().log(message);
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }
}
