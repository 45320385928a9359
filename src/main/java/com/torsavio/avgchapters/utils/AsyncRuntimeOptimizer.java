/*
 * Called from MyApplication.attachBaseContext. It opens, on one background thread, the
 * SharedPreferences files that the start reads (MyAppNativeData, notify_token and default), so
 * their first load from disk is done before the main thread asks for them. Opening a file once is
 * enough: the framework keeps it loaded for the process. Only the first call starts the thread.
 */
package com.torsavio.avgchapters.utils;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AsyncRuntimeOptimizer {

    private static final String TAG = "AsyncRuntimeOptimizer";
    static final String[] PREFS_TO_WARM = {"MyAppNativeData", "notify_token", "default"};
    private static final AtomicBoolean sStarted = new AtomicBoolean(false);

    private AsyncRuntimeOptimizer() {}

    public static void init(Context context) {
        if (context == null || !sStarted.compareAndSet(false, true)) return;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String name : PREFS_TO_WARM) {
                    try {
                        // getAll waits until the file is loaded.
                        context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
                    } catch (Exception e) {
                        Log.w(TAG, "could not warm up " + name, e);
                    }
                }
            }
        }, "PrefsWarmUp");
        t.setDaemon(true);
        t.start();
    }
}
