/*
 * Wraps android.util.Log so that nothing is written unless the static flag is true. The
 * two-argument info method also cuts long messages into chunks.
 */
package com.torsavio.avgchapters;

import android.util.Log;

public class MarsLog {
    public static final String tag = "mars";
    public  static Boolean  flag = false;   //the entry to control log switch

    public static void e(String msg) {
        if (flag) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (flag) {
            // A 9000-character message is logged as three chunks covering 0-4000, 4000-8000 and
            // 8000-9000, each under the given tag plus "split" and its start offset.
            if (msg.length() > 4000) {
                for (int i = 0; i < msg.length(); i += 4 * 1000) {
                    int end = i + 4 * 1000;
                    if (end < msg.length()) {
                        Log.i(tag + "split" + i, msg.substring(i, end));
                    } else {
                        Log.i(tag + "split" + i, msg.substring(i, msg.length()));
                    }
                }
            } else {
                Log.i(tag, msg);
            }
        }
    }

    public static void i(String msg) {
        if (flag) {
            Log.i(tag, msg);
        }
    }

}
