/*
 * Logcat wrapper for the store and common code. Like MarsLog, nothing is written unless
 * MarsLog.flag is on.
 */
package com.torsavio.avgchapters.tools;

import android.util.Log;

import com.torsavio.avgchapters.MarsLog;

public class CMSLog {

    public static void i(String tag, String msg) {
        if (MarsLog.flag) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (MarsLog.flag) {
            Log.w(tag, msg);
        }
    }
}
