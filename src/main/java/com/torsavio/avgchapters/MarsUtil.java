/*
 * Bridges a Unity game to Android services through static methods. init stores the Activity in
 * mContext, and most other methods cast it back to Activity, so init must run first. One
 * text-input dialog at a time is kept in mGEditBox. The show methods create or reuse it on the UI
 * thread, and the keyboard listener reports heights back to Unity with UnitySendMessage and clears
 * some dialog types when the keyboard hides. The class also copies bundled assets to storage,
 * reads memory figures, gathers device details, stores push tokens and sets crash-report keys.
 */
package com.torsavio.avgchapters;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torsavio.avgchapters.event.SplashMaskHandler;
import com.torsavio.avgchapters.inputs.InputEditTextDlgDrak;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so all callers share one context, one input dialog and one set of cached
 * memory and keyboard figures.
 */
public class MarsUtil {
    /**
     * Set only by init. Methods that dereference it directly, such as DoVibrate or
     * UpdateUnUseMemory, throw NullPointerException if they run before init.
     */
    static Context mContext = null;
    /**
     * Holds the most recently created web layer. Each ShowWebView call replaces it, and
     * HandleWebViewActivityResult forwards results to it.
     */
    static GWebLayer mWebviewLayer;
    /**
     * Filled only by UpdateAppUsedMemory. GetAppUsedMemory returns whatever was stored last, or 0
     * before the first update.
     */
    public static long mAppUsedMemory;
    /**
     * Filled only by UpdateUnUseMemory, in kilobytes. It stays 0 until that method runs.
     */
    public static long mUnUseMemory;
    /**
     * The single input dialog currently in use. The show methods reuse it when it is set.
     * hideInputArea, doDismissInputArea and the keyboard-hide listener set it back to null so the
     * next show builds a new one.
     */
    static GEditBoxDlg mGEditBox;
    public static int BottomHeight = 0;
    public static SplashMaskHandler mSplashMaskHandler;
    static String mjsonStrDpInfo = "";

    /**
     * Has no effect when no splash handler has been assigned.
     */
    static public void CloseAndroidView(String sKey) {
        if (mSplashMaskHandler != null) mSplashMaskHandler.OnCloseSplash();
    }

    /**
     * Looks up the advertising ID off the main thread and publishes it in gInfo. init starts it.
     */
    public static class GetAdvertisingIdTask extends AsyncTask<Context, Void, AdvertisingIdClient.Info> {
        /**
         * Stays null until onPostExecute runs, and also stays null when the lookup failed.
         */
        public static AdvertisingIdClient.Info gInfo;
        private GetAdvertisingIdTask() {
        }

        @Override
        public AdvertisingIdClient.Info doInBackground(Context... params) {
            // The first argument must be a Context. Its application context is used for the
            // lookup, so the Activity itself is not held by the Play services call.
            Context context = params[0];
            // Perform operation to get the ID
            AdvertisingIdClient.Info adInfo = null;
            // Every failure path leaves adInfo null, so callers see a missing ID rather than an
            // exception.
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            }
            catch (IOException | GooglePlayServicesNotAvailableException e) {
                // Unrecoverable error connecting to Google Play services.
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
               e.printStackTrace();
            }
            catch (Exception e) {
            }

            return adInfo;
        }

        /**
         * Runs on the main thread after doInBackground, and this is the only place gInfo is
         * written.
         */
        @Override
        public void onPostExecute(AdvertisingIdClient.Info info) {
            // use the adInfo
            gInfo = info;
            MarsLog.i("ADID: "+ (gInfo != null ? gInfo.getId() : "<NULL>"));
        }
    }

    /**
     * Copies three asset directories and one asset file under sAppPath with overlay false, so
     * files that already exist are kept. A trailing slash marks an entry as a directory for
     * doInBackground.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void CopyConfigToPersistentFromStreamByPath(String sAppPath) {
        new CopyResourceToLocalTask(mContext,sAppPath,false).execute("StoryConfigs/","BooksZip/data_s/","ChaptersAssets/","config.txt");
    }

    /**
     * Schedules one copy job per asset on a cached thread pool; AsyncTask.execute runs
     * onPreExecute first, which creates the executor and buffer holder. Calling doInBackground
     * directly, without that step, would hit a null executor.
     */
    public static class CopyResourceToLocalTask extends AsyncTask<String, Void, Void> {

        private Context context;
        private String savePath;
        /**
         * When true, existing target files are overwritten; when false, existing files are
         * skipped.
         */
        private boolean overlay;
        private ExecutorService executor;
        /**
         * Gives each pool thread its own reusable 1 MB buffer, so concurrent copies never share
         * one array.
         */
        private ThreadLocal<byte[]> caches;

        public CopyResourceToLocalTask(Context context, String savePath, boolean overlay) {
            this.context = context;
            this.savePath = savePath;
            this.overlay = overlay;
        }

        /**
         * The existence check runs twice: here to avoid scheduling needless jobs, and again inside
         * the job because another job may have created the file in the meantime.
         */
        public void CopyAssetFile(final String assetName, final File saveFile) {
            if (overlay || !saveFile.exists()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(overlay || !saveFile.exists())
                            {
                                // assetName is a path relative to the assets root, such as
                                // "config.txt" or a directory prefix plus a file name. Both
                                // streams are closed whether the copy ends or fails. The copy
                                // takes saveFile's name only once complete, so one cut short (the
                                // app closed, the disk full) is made again on the next start.
                                File partFile = new File(saveFile.getPath() + ".part");
                                try (InputStream inStream = context.getResources().getAssets().open(assetName);
                                     FileOutputStream outStream = new FileOutputStream(partFile)) {
                                    // The buffer is allocated the first time a pool thread runs a
                                    // copy, and that thread reuses it for its later copies.
                                    if (caches.get() == null) caches.set(new byte[1024 * 1024]);
                                    byte[] bt = caches.get();
                                    int read = 0;
                                    // Copies until read returns 0 or -1, writing only the bytes
                                    // actually read into the buffer.
                                    while ((read = inStream.read(bt)) > 0) {
                                        outStream.write(bt, 0, read);
                                    }
                                }
                                if (!partFile.renameTo(saveFile)) {
                                    throw new IOException("can't rename " + partFile);
                                }
                                MarsLog.i("qmt---finish-" + saveFile);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Copies only the direct entries of one asset directory. path must end with a separator,
         * and the last character is stripped for AssetManager.list. For example,
         * "BooksZip/data_s/" lists "BooksZip/data_s", and each entry "a.bin" goes from
         * "BooksZip/data_s/a.bin" to savePath/BooksZip/data_s/a.bin.
         */
        public void CopyDir(String path) {
            try {
                File saveDir = new File(savePath, path);
                // mkdirs also creates missing parent folders, so nested targets such as
                // BooksZip/data_s work on a fresh install.
                if (!saveDir.exists()) saveDir.mkdirs();

                // Safe from an empty string because doInBackground only calls this for paths that
                // end with a separator.
                String substr = path.substring(0, path.length() - 1);

                final String[] files = context.getResources().getAssets().list(substr);
                for (int i = 0; i < files.length; i++) {
                    CopyAssetFile(path + files[i], new File(saveDir.getPath(), files[i]));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Void doInBackground(String... strings) {

            // Entries ending in "/" or "\" are treated as directories, and anything else as a
            // single asset file saved under the same relative name.
            for (int i = 0; i < strings.length; i++) {
                String path = strings[i];
                if (path.endsWith("/") || path.endsWith("\\")) {
                    CopyDir(path);
                } else {
                    File saveFile = new File(savePath, path);
                    CopyAssetFile(path, saveFile);
                }
            }
            executor.shutdown();
            try {
                // Blocks this background thread for up to 10 seconds while the pool works through
                // the copies.
                if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
                    Log.w("MarsUtil", "CopyResourceToLocalTask timeout: " + 10 + "s");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            // onPreExecute runs on the calling thread before doInBackground, so the executor and
            // buffer holder exist before any job is scheduled.
            executor = Executors.newCachedThreadPool();
            caches = new ThreadLocal<>();
        }

        @Override
        public void onPostExecute(Void aVoid) {
        }
    }

    /**
     * ms is the vibration length in milliseconds. This needs init to have run and the vibrate
     * permission to be granted.
     */
    public static void DoVibrate(long ms) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(ms);
    }

    public static long GetAppUsedMemory() {
        return mAppUsedMemory;
    }

    /**
     * Holds the first lookup result for the rest of the process. An empty result is stored too,
     * but the isStrNullOrEmpty check treats it as missing, so the lookup runs again on the next
     * call.
     */
    static String mCacheDeviceId = "";

    /**
     * Tries four sources in order and stops at the first usable one: device ID, subscriber ID,
     * ANDROID_ID, then SIM serial. Each call is wrapped in try, so a SecurityException or an
     * unsupported call simply moves on to the next source.
     */
    public static String GetDeviceID(String str) {
        String deviceId = null;
        if (!CommonUtils.isStrNullOrEmpty(mCacheDeviceId)) {
            return mCacheDeviceId;
        }

        TelephonyManager telephonyManager = (TelephonyManager) CommonUtils.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try { deviceId = telephonyManager.getDeviceId(); } catch (Exception e) {}
        }

        // A result equal to the fifteen-zero string is treated the same as null. If telephonyManager
        // is null, this call throws NullPointerException, the catch absorbs it, and the chain
        // continues.
        if (deviceId == null || "000000000000000".equals(deviceId)) {
            try { deviceId = telephonyManager.getSubscriberId(); } catch (Exception e) {}
        }

        if (deviceId == null || "000000000000000".equals(deviceId)) {
            try { deviceId = Settings.Secure.getString(CommonUtils.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID); } catch (Exception e) {}
        }

        if (deviceId == null || "000000000000000".equals(deviceId)) {
            if (telephonyManager != null) {
                try { deviceId = telephonyManager.getSimSerialNumber(); } catch (Exception e) {}
            }
        }
        // The method therefore never returns null; the worst case is an empty string.
        if (deviceId == null) {
            deviceId = "";
        }

        mCacheDeviceId = deviceId;

        return deviceId;
    }

    /**
     * Fills the shared static memoryInfo, which UpdateUnUseMemory also writes, and converts the
     * low-memory threshold from bytes to whole megabytes.
     */
    public static long GetMemThreshold() {
        ActivityManager nowActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        nowActivityManager.getMemoryInfo(memoryInfo);
        long MemoryThreshold = memoryInfo.threshold;
        // Integer division truncates; for example, 226,492,416 bytes / 1024 / 1024 = 216.
        MemoryThreshold = (MemoryThreshold / 1024) / 1024;
        return MemoryThreshold;
    }

    /**
     * Returns this process's total PSS in megabytes as a float, or -1 if anything throws.
     * getTotalPss reports kilobytes, so 204,800 KB becomes 200.0.
     */
    public static float GetMemory() {
        //PSS
        float pss = -1;
        try {
            int[] pids = new int[] {android.os.Process.myPid()};
            // Uses UnityPlayer.currentActivity rather than mContext, so it can work even before
            // init has run.
            ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
            pss = memoryInfo[0].getTotalPss();
            pss = pss / 1024.0f;
        } catch (Exception e) {
            Log.e("GetMemory", e.getMessage());
        }
        return pss;
    }

    public static long GetUnUseMemory() {
        return mUnUseMemory;
    }

    /**
     * Returns false when no web layer has been shown, which lets the caller handle the result
     * itself.
     */
    public static boolean HandleWebViewActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWebviewLayer != null) {
            return mWebviewLayer.onHandleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Builds a new GWebLayer on the UI thread each time and replaces the stored reference. A null
     * context or a context that is not an Activity is only logged.
     */
    public static void ShowWebView(final String url) {
        try {
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebviewLayer = new GWebLayer(mContext, url);
                        mWebviewLayer.show();
                    }
                });
            } else {
                MarsLog.e("MarsUtil init error!!!");
            }
        } catch (Exception e) {
            MarsLog.e("MarsUtil init error!!!");
        }
    }

    /**
     * Does not close any layer itself; it only tells Unity's CommonManager.OnWebviewClosed on the
     * UI thread, passing the url, or "" when it is null or empty.
     */
    public static void DismissWebView(final String url) {
        try {
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage("CommonManager", "OnWebviewClosed", url != null && !url.isEmpty() ? url : "");
                    }
                });
            } else {
                MarsLog.e("MarsUtil DismissWebView error!!!");
            }
        } catch (Exception e) {
            MarsLog.e("MarsUtil DismissWebView error!!!");
        }
    }

    /**
     * Guards against registering the keyboard listener twice. init resets it, so a new Activity
     * gets its own listener.
     */
    static boolean mIsSoftKeyBoardListening;


    /**
     * Registers, once per init, the listener that keeps mKeyBoradHeight up to date and reports
     * keyboard show and hide events to the Unity object "UIOther".
     */
    public static void InitializeSoftKeyBoardListener()
    {
        if (mIsSoftKeyBoardListening)
            return;
        mIsSoftKeyBoardListening = true;
        SoftKeyBoardListener.setListener((Activity) mContext, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                Log.d("MyInput", "SHOW keyboard height: " + height + ";real height: " + mRealKeyBoradHeight);
                // A positive height given to setRealKeyboardHeight wins over the listener's value.
                // For example, a reported 700 with a stored real height of 760 becomes 760.
                if (mRealKeyBoradHeight > 0 && height != mRealKeyBoradHeight) {
                    height = mRealKeyBoradHeight; // 优先使用真实键盘高度
                }
                mKeyBoradHeight = height;
                // Unity hears about a shown keyboard only while an input dialog exists.
                if (mGEditBox != null) {
                    mGEditBox.onKeyBoradShow(height);
                    if (mGEditBox.noInputBox) {
                        // Dialogs without an input box report a fixed 320 (40 * 8) to Unity
                        // instead of the keyboard height.
                        UnityPlayer.UnitySendMessage("UIOther", "OnKeyBoardShow", "" + (40 * 8));
                    }
                    else
                        UnityPlayer.UnitySendMessage("UIOther", "OnKeyBoardShow", "" + height);
                }
            }

            @Override
            public void keyBoardHide(int height) {
                Log.d("keyboard", "Hide键盘显示 高度" + height + "");
                // Reset so getKeyBoardHeight reports 0 while the keyboard is hidden.
                mKeyBoradHeight = 0;

                if(MarsUtil.mGEditBox != null){
                    // AI and dark dialogs are dismissed and dropped when the keyboard hides, so
                    // the next show creates a fresh one. Plain dialogs stay and only adjust their
                    // layout.
                    if(MarsUtil.mGEditBox instanceof GEditBoxDlgAI){
                        MarsUtil.mGEditBox.dismiss();
                        MarsUtil.mGEditBox = null;
                    }else if (MarsUtil.mGEditBox instanceof InputEditTextDlgDrak){
                        MarsUtil.mGEditBox.dismiss();
                        MarsUtil.mGEditBox = null;
                    }else {
                        MarsUtil.mGEditBox.onKeyBoradHide(height);
                    }
                }
                // Sent even when no dialog exists, unlike the show event.
                UnityPlayer.UnitySendMessage("UIOther","OnKeyBoardHide",""+height);

            }
        });
    }


    /**
     * Sums nine Debug.MemoryInfo fields, each in kilobytes, into the reused debugMemoryInfo and
     * divides by 1024. A sum of 307,200 stores 300. The remaining lines only print the breakdown
     * to standard output.
     */
    public static void UpdateAppUsedMemory() {
        Debug.MemoryInfo memoryInfo = debugMemoryInfo;
        Debug.getMemoryInfo(memoryInfo);

        mAppUsedMemory = (memoryInfo.dalvikPrivateDirty
                + memoryInfo.dalvikPss
                + memoryInfo.dalvikSharedDirty
                + memoryInfo.nativePrivateDirty
                + memoryInfo.nativePss
                + memoryInfo.nativeSharedDirty
                + memoryInfo.otherPrivateDirty
                + memoryInfo.otherPss
                + memoryInfo.otherSharedDirty) / 1024;

        System.out.println("Mem dalvikPrivateDirty " + memoryInfo.dalvikPrivateDirty);
        System.out.println("Mem dalvikPss " + memoryInfo.dalvikPss);
        System.out.println("Mem dalvikSharedDirty " + memoryInfo.dalvikSharedDirty);

        System.out.println("Mem nativePrivateDirty " + memoryInfo.nativePrivateDirty);
        System.out.println("Mem nativePss " + memoryInfo.nativePss);
        System.out.println("Mem nativeSharedDirty " + memoryInfo.nativeSharedDirty);

        System.out.println("Mem otherPrivateDirty " + memoryInfo.otherPrivateDirty);
        System.out.println("Mem otherPss " + memoryInfo.otherPss);
        System.out.println("Mem otherSharedDirty " + memoryInfo.otherSharedDirty);

        System.out.println("Mem Total " + (
                (memoryInfo.dalvikPrivateDirty
                        + memoryInfo.dalvikPss
                        + memoryInfo.dalvikSharedDirty
                        + memoryInfo.nativePrivateDirty
                        + memoryInfo.nativePss
                        + memoryInfo.nativeSharedDirty
                        + memoryInfo.otherPrivateDirty
                        + memoryInfo.otherPss
                        + memoryInfo.otherSharedDirty)));

        // This prints the ActivityManager snapshot, which holds whatever GetMemThreshold or
        // UpdateUnUseMemory fetched last, not the figures just read.
        System.out.println("Mem memoryInfo " + MarsUtil.memoryInfo.toString());
    }

    /**
     * Both snapshot objects are reused on every call, so each update overwrites the values from
     * the previous one.
     */
    static Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
    static ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    /**
     * Stores available system memory as availMem / 1024, in kilobytes; for example, 2,147,483,648
     * bytes gives 2,097,152.
     */
    public static void UpdateUnUseMemory() {
        ActivityManager nowActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        nowActivityManager.getMemoryInfo(memoryInfo);
        mUnUseMemory = memoryInfo.availMem / 1024;
    }

    /**
     * Loads "org.cocos2dx.lua." plus componentClassName by name, looks up a public method that
     * takes one primitive boolean, creates an instance with the no-argument constructor and
     * returns the method's Boolean result. A missing class returns false; any other reflection
     * failure is thrown to the caller.
     */
    public static boolean callJavaMethod(String componentClassName, String method, boolean isTrue) throws Exception{
        String className = "org.cocos2dx.lua."+componentClassName;
        try {
            Class<?> executorClass;
            /***
             * 反射获取类
             */
            executorClass = Class.forName(className);
            /***
             * 反射获取对应方法
             */
            Method targetMethod = executorClass.getMethod(method,boolean.class);
            /***
             * 反射实例话一个对象
             */
            Object executor = executorClass.newInstance();
            /***
             * 执行并且的到返回值
             */
            return (Boolean) targetMethod.invoke(executor,isTrue);

        } catch (ClassNotFoundException e) {
            Log.d ("Advertise","Class is no exist.");
            return false;
        }
    }

    // platform toast
    public static void platformToast(final String info) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showToast(mContext, info, Toast.LENGTH_SHORT);
            }
        });
    }

    public static void onSystemUiVisibilityChange(int visibility) {
    }

    /**
     * Converts pixels to dp and rounds half up by adding 0.5 before truncating. For example, 301
     * px at density 2.0 gives 150.5 + 0.5, which truncates to 151.
     */
    private static int px2dip(float pxValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Converts dp to pixels with the same rounding. For example, 10 dp at density 1.5 gives 15.0 +
     * 0.5, which truncates to 15. Negative values truncate toward zero.
     */
    public static int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Runs on the UI thread. If the current dialog is an AI dialog, or an AI request arrives while
     * any dialog exists, the old dialog is dismissed first, and showInputArea runs from its
     * dismiss callback so the new dialog appears only after the old one is gone. Otherwise it
     * calls showInputArea directly, which may reuse the existing dialog.
     */
    public static void checkAndShowInputArea(final int minLen, final int maxLen, final String startTxt, final String holderTxt, final String flag, final boolean isAi) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isReplace = false;
                if (mGEditBox != null) {
                    if (mGEditBox instanceof GEditBoxDlgAI) {
                        isReplace = true;
                    }
                }
                if (mGEditBox != null && isAi) {
                    isReplace = true;
                }
                if (isReplace) {
                    // Removes any earlier dismiss listener first, so closing the keyboard cannot
                    // fire a stale callback before the replacement listener is in place.
                    mGEditBox.setOnDismissListener(null);
                    mGEditBox.closeKeyboard();
                    mGEditBox.setOnDismissListener(new Dialog.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing the reference before calling showInputArea makes it build a
                            // new dialog instead of reshowing the dismissed one.
                            mGEditBox = null;
                            if (mContext != null) {
                                showInputArea(minLen, maxLen, startTxt, holderTxt, flag,isAi);
                            }
                        }
                    });
                    mGEditBox.dismiss();
                } else {
                    if (mContext != null) {
                        showInputArea(minLen, maxLen, startTxt, holderTxt, flag,isAi);
                    }
                }
            }
        });
    }

    /**
     * Same replace-or-show sequence as checkAndShowInputArea, ending in
     * showInputAreaWithNoInputBox.
     */
    public static void checkAndShowInputAreaWithNoInputBox(final int minLen, final int maxLen, final String startTxt, final String holderTxt, final String flag, final boolean isAi) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isReplace = false;
                if (mGEditBox != null) {
                    if (mGEditBox instanceof GEditBoxDlgAI) {
                        isReplace = true;
                    }
                }
                if (mGEditBox != null && isAi) {
                    isReplace = true;
                }
                if (isReplace) {
                    mGEditBox.setOnDismissListener(null);
                    mGEditBox.closeKeyboard();
                    mGEditBox.setOnDismissListener(new Dialog.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            mGEditBox = null;
                            if (mContext != null) {
                                showInputAreaWithNoInputBox(minLen, maxLen, startTxt, holderTxt, flag,isAi);
                            }
                        }
                    });
                    mGEditBox.dismiss();
                } else {
                    if (mContext != null) {
                        showInputAreaWithNoInputBox(minLen, maxLen, startTxt, holderTxt, flag,isAi);
                    }
                }
            }
        });
    }
    /**
     * Hides the dialog without dismissing it, so the reference survives and a later show can reuse
     * it. AI dialogs are hidden after a 1000 ms delay and others on the next loop pass; the
     * reference is checked again when the task runs because it may have been cleared in the
     * meantime.
     */
    public static boolean invisibleInputArea() {
        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one, such as the main thread.
        Handler handle = new Handler();
        if(mGEditBox!=null && mGEditBox instanceof GEditBoxDlgAI){
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mGEditBox != null) {
                            mGEditBox.hide();
                        }
                    } catch (Exception e) {
                    }
                }
            },1000);
        }else {
            handle.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mGEditBox != null) {
                            mGEditBox.hide();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        return true;
    }
    /**
     * Copies the arguments into finals for the UI-thread runnable and returns true at once, before
     * the dialog is shown. An existing dialog is updated and shown again; otherwise a new one is
     * created by type: AI when isAi is set, dark when flag contains "[Dark]", plain in all other
     * cases.
     */
    public static boolean showInputArea(int minLen, int maxLen, String startTxt, String holderTxt, String flag, boolean isAi) {
        final int minLenF = minLen;
        final int maxLenF = maxLen;
        final String startTxtF = startTxt;
        final String holderTxtF = holderTxt;
        final String flagF = flag;
        final boolean isAiF = isAi;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    InitializeSoftKeyBoardListener();
                    // Only plain, non-dark dialogs switch the window to adjust-pan; AI and dark
                    // dialogs keep the window's current soft-input mode.
                    boolean isDark = flagF != null && flagF.contains("[Dark]");
                    if (!isAiF && !isDark)
                        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    if (mGEditBox != null) {
                        // A reused dialog is switched back to having an input box, because
                        // showInputAreaWithNoInputBox may have turned it off.
                        mGEditBox.noInputBox = false;
                        if (isAiF) {
                            mGEditBox.refreshParams(maxLen);
                        }
                        if (mGEditBox instanceof InputEditTextDlgDrak){
                            ((InputEditTextDlgDrak)mGEditBox).updateParams(startTxtF, minLenF,  maxLenF,  holderTxtF,  flagF);
                        }
                        mGEditBox.show();
                        mGEditBox.onAttch();
                        // This return ends only the runnable, after the reused dialog has been
                        // shown.
                        return;
                    }
                    // Has no effect here because the guard is already set by the call above.
                    InitializeSoftKeyBoardListener();
                    if (isAiF) {
                        mGEditBox = new GEditBoxDlgAI(mContext, "title ", startTxtF, minLenF,  maxLenF,  holderTxtF,  flagF, 0, 2, 0, 100);
                    } else {
                        if (flagF != null && flagF.contains("[Dark]")){
                            mGEditBox = new InputEditTextDlgDrak(mContext, "title ",startTxtF, minLenF,  maxLenF,  holderTxtF,  flagF, 0, 2, 0, 100);
                        }else {
                            mGEditBox = new GEditBoxDlg(mContext, "title ",startTxtF, minLenF,  maxLenF,  holderTxtF,  flagF, 0, 2, 0, 100);
                        }
                    }
                    // Every newly created dialog starts with its input box visible. Any exception
                    // in this block is swallowed, leaving no dialog and reporting nothing.
                    mGEditBox.noInputBox = false;
                    mGEditBox.show();
                } catch (Exception e) {
                }
            }
        });
        return true;
    }
    /**
     * Mirrors showInputArea but marks the dialog as having no input box. A reused dialog gets all
     * its parameters again through InitParam and is switched to no-input only for AI requests. No
     * dark variant is created here, and the keyboard listener is registered only on the creation
     * path.
     */
    public static boolean showInputAreaWithNoInputBox(int minLen, int maxLen, String startTxt, String holderTxt, String flag, boolean isAi) {
        final int minLenF = minLen;
        final int maxLenF = maxLen;
        final String startTxtF = startTxt;
        final String holderTxtF = holderTxt;
        final String flagF = flag;
        final boolean isAiF = isAi;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAiF)
                        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    if (mGEditBox != null) {
                        mGEditBox.InitParam(startTxtF, minLenF,  maxLenF,  holderTxtF,  flagF,0,2,0,100);
                        if (isAiF) {
                            mGEditBox.noInputBox = true;
                        }
                        mGEditBox.show();
                        mGEditBox.onAttch();
                        return;
                    }
                    InitializeSoftKeyBoardListener();
                    if (isAiF) {
                        mGEditBox = new GEditBoxDlgAI(mContext, "title ", startTxtF, minLenF,  maxLenF,  holderTxtF,  flagF, 0, 2, 0, 100);
                    } else {
                        mGEditBox = new GEditBoxDlg(mContext, "title ",startTxtF, minLenF,  maxLenF,  holderTxtF,  flagF, 0, 2, 0, 100);
                    }
                    mGEditBox.noInputBox = true;
                    mGEditBox.show();
                } catch (Exception e) {
                }
            }
        });
        return true;
    }

    /**
     * Closes only AI dialogs; any other dialog type is left as it is. It always returns true.
     */
    public static boolean doDismissInputArea() {
        try {
            if (mGEditBox != null && mGEditBox instanceof GEditBoxDlgAI) {
                mGEditBox.closeKeyboard();
                mGEditBox.dismiss();
                mGEditBox = null;
            }
        } catch (Exception e) {
            Log.w("MyInput", "doDismissInputArea throw exception: " + e.getMessage());
        }
        return true;
    }

    /**
     * The last keyboard height from the listener. It is 0 before the first show and after every
     * hide.
     */
    static int mKeyBoradHeight;

    public static int getKeyBoardHeight(int value) {
        return mKeyBoradHeight;
    }

    static int mSoftKeyboardHigh;

    /**
     * Closes and drops any dialog type so the next show builds a fresh one. It runs on the
     * caller's thread, unlike the show methods.
     */
    public static boolean hideInputArea() {
        try {
            if (mGEditBox != null) {
                mGEditBox.closeKeyboard();
                mGEditBox.dismiss();
                mGEditBox = null;
            }
        } catch (Exception e) {
            Log.w("MyInput", "hideInputArea throw exception: " + e.getMessage());
        }
        return true;
    }
    /**
     * A positive value overrides the height the listener reports when the keyboard shows; 0 leaves
     * the listener's value in use.
     */
    static int mRealKeyBoradHeight;
    public static void setRealKeyboardHeight(int height) {
        mRealKeyBoradHeight = height;
    }

    static int mInputAreaHeight;
    /**
     * Converts the dialog's default height from dp to pixels and adds the navigation bar height
     * when a bar is detected. A positive getTotalHeight from the dialog replaces that result. For
     * example, 60 dp at density 3 gives 180, or 306 with a 126 px bar. An exception keeps the
     * previously stored value.
     */
    public static int getInputAreaHeight(int value) {
        try {
            float dialogHeight = mGEditBox != null ? mGEditBox.getDefaultHeight() : 0;
            mInputAreaHeight = MarsUtil.dip2px(dialogHeight);
            if(MarsUtil.isNavigationBarExist()){
                mInputAreaHeight = MarsUtil.dip2px(dialogHeight)+getNaviBarHeight(mContext);
            }
            if (mGEditBox != null) {
                int height = mGEditBox.getTotalHeight();
                if (height > 0) {
                    mInputAreaHeight = height;
                    Log.d("MyInput", "AI need real key board height.");
                }
            }
        } catch (Exception e) {
        }
        return mInputAreaHeight;
    }

    /**
     * Returns "" when no dialog exists, since the NullPointerException is caught, or when reading
     * the content throws.
     */
    public static String getInputAreaConent(int value) {
        String content = "";
        try {
            content = mGEditBox.getInputContent();
        } catch (Exception e) {
        }
        return content;
    }

    public static String getNativePhoneNum() {
        String phoneNumber = "unknown";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = "unkown";
        } catch (Exception e) {
        }
        return phoneNumber;
    }

    /**
     * Reads the whole asset into memory through readtextbytes, using UnityPlayer.currentActivity's
     * AssetManager rather than mContext. An asset that can't be opened gives null.
     */
    public static byte[] loadFile(String fileName) {
        InputStream is = null;
        byte[] bt = null;
        try {
            is = UnityPlayer.currentActivity.getAssets().open(fileName);
            bt = readtextbytes(is);
        } catch (IOException e) {
            Log.e("loader.example", e.getMessage());
        }

        return bt;
    }


    /**
     * Appends 1 MB chunks until read returns -1, then closes both streams. If an IOException
     * occurs, it returns the bytes gathered so far.
     */
    private static byte[] readtextbytes(final InputStream inputStream) {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final byte buffer[] = new byte[1024 * 1024];
        int read = 0;
        try {
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.close();
            inputStream.close();
        } catch (final IOException e) {
        }
        return outputStream.toByteArray();
    }

    /**
     * Returns 1 when notifications are allowed, 0 when they are blocked, and 2 when the reflective
     * check fails. It reads the OP_POST_NOTIFICATION constant from AppOpsManager and calls
     * checkOpNoThrow(op, uid, package) through reflection.
     */
    public static int getSysNotificationState(String message) {
        Context context = MarsUtil.getContext();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        int value = 1;
        try {
            Class<?> appOpsClass = null;
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            //android.app.AppOpsManager
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int postNotificationOp = (int) opPostNotificationValue.get(Integer.class);
            Object result = checkOpNoThrowMethod.invoke(appOps,new Object[]{postNotificationOp, uid, pkg});
            value = (Integer) result== AppOpsManager.MODE_ALLOWED?1:0;
        } catch (Exception e) {
            value = 2;//value = 2 不能获取到通知
            MarsLog.i("getSysNotificationState error=="+e.toString());
            e.printStackTrace();
        }
        MarsLog.i("getSysNotificationState==>"+value);
        return value;
    }

    /**
     * Opens the main system Settings screen from mContext and always returns 1.
     */
    public static int jumpToSysSetting(String message) {
        Intent intent = new Intent("android.settings.SETTINGS");
        MarsUtil.getContext().startActivity(intent);
        return 1;
    }

    /**
     * Stores the token under "notify_new_token" in the "notify_token" preferences file, which
     * getFireBaseNotifyNewToken reads back. Null or empty tokens are ignored, and commit writes
     * synchronously on the calling thread.
     */
    public static void UpdateFCMToken(String token) {
        if (token == null || "".equals(token)) {
            MarsLog.i("set token is null======>");
            return;
        }
        try {
            SharedPreferences preferences = MarsUtil.getContext().getSharedPreferences("notify_token", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("notify_new_token", token);
            editor.commit();  //保存
        } catch (Exception e) {
            MarsLog.e(e.toString());
        }
    }

    /**
     * Stores the token under the "notify_token" key, separate from the new-token key, and
     * getFireBaseNotifyToken reads it back.
     */
    public static void setFCMToken(String token) {
        if (token == null || "".equals(token)) {
            MarsLog.i("set token is null======>");
            return;
        }
        try {
            SharedPreferences preferences = MarsUtil.getContext().getSharedPreferences("notify_token", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("notify_token", token);
            editor.commit();  //保存
        } catch (Exception e) {
            MarsLog.e(e.toString());
        }
    }

    /**
     * Returns the release string, or "unknown" when it is null.
     */
    public static String getOSVersion() {
        String OSVersionString = "unknown";
        try {
            OSVersionString = android.os.Build.VERSION.RELEASE;
            if(OSVersionString==null){
                OSVersionString = "unknown";
            }
        } catch (Exception e) {
            OSVersionString = "unkown";
        }
        return OSVersionString;
    }

    /**
     * Returns Build.MODEL, or "unknown" when it is null.
     */
    public static String getphoneMode() {
        String phoneModel = "unknown";
        try {
            phoneModel = Build.MODEL;
            if(phoneModel==null){
                phoneModel = "unknown";
            }
        } catch (Exception e) {

        }
        return phoneModel;
    }

    /**
     * Returns Build.MANUFACTURER, or "unknown" when it is null.
     */
    public static String getManu() {
        String manu = "unknown";
        try {
            manu = Build.MANUFACTURER;
            if(manu==null)
            {
                manu ="unknown";
            }
        } catch (Exception e) {

        }
        return manu;
    }

    /**
     * Any exception, including one from calling before init, yields "".
     */
    public static String getAndroidId() {
        try {
            return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception exception){
            return "";
        }
    }

    /**
     * Returns "unkown" when the package cannot be found.
     */
    public static String getVersionName() {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "unkown";
    }

    /**
     * Total device memory in whole megabytes with a suffix; for example, 3,221,225,472 bytes
     * becomes "3072MB".
     */
    public static String getTotMemo() {
        String memTotalString = "unknown";
        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            memTotalString = info.totalMem/1024/1024+"MB";
        } catch (Exception e) {
            memTotalString = "unkown";
        }
        return memTotalString;
    }

    /**
     * Available memory in the same format as getTotMemo, read from a fresh MemoryInfo rather than
     * the shared one.
     */
    public static String getAvailMemo() {
        String availString = "unknown";
        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            availString = info.availMem/1024/1024+"MB";
        } catch (Exception e) {
            availString = "unkown";
        }
        return availString;
    }

    /**
     * Unlike setCrashlyticsUUID, this does not check hasFirebaseApp before using Crashlytics.
     */
    public static void SetCrashlyticsKVString(String key,String val)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key,val);
    }

    public static void SetCrashlyticsKVInt(String key,int val)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key,val);
    }

    /**
     * Does nothing unless a Firebase app is present and uid is non-empty.
     */
    public static void setCrashlyticsUUID(String uid){
        if(CommonUtils.hasFirebaseApp())
        {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            if (crashlytics != null) {
                if (uid != null && !uid.isEmpty()){
                    crashlytics.setUserId(uid);
                }
            }
        }
    }

    /**
     * Returns "unknown" when no token has been stored or the preferences cannot be read.
     */
    public static String getFireBaseNotifyToken() {
        String noticeToken = "unknown";
        try {
            SharedPreferences preferences = MarsUtil.getContext().getSharedPreferences("notify_token", Context.MODE_PRIVATE);
            noticeToken = preferences.getString("notify_token", "unknown");
        } catch (Exception e) {
            MarsLog.e(e.toString());
        }
        MarsLog.i("getFireBaseNotifyToken====>"+noticeToken);
        return noticeToken;
    }

    /**
     * Reads the key written by UpdateFCMToken, with the same "unknown" default.
     */
    public static String getFireBaseNotifyNewToken() {
        String noticeToken = "unknown";
        try {
            SharedPreferences preferences = MarsUtil.getContext().getSharedPreferences("notify_token", Context.MODE_PRIVATE);
            noticeToken = preferences.getString("notify_new_token", "unknown");
        } catch (Exception e) {
            MarsLog.e(e.toString());
        }
        MarsLog.i("getFireBaseNotifyToken====>"+noticeToken);
        return noticeToken;
    }

    /**
     * Must be called with the game's Activity before any other method. It also resets the
     * keyboard-listener guard and starts the advertising ID lookup.
     */
    public static void init(Context c2dxActivity) {
        mContext = c2dxActivity;
        mIsSoftKeyBoardListening = false;
        new GetAdvertisingIdTask().execute(c2dxActivity);
    }

    /**
     * Puts the trimmed text on the clipboard using the older text-only clipboard call.
     */
    public static void copyStr2Sys(String s){
       ClipboardManager clip = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
       clip.setText(s.trim());
    }

    /**
     * Returns the text of the first clip item. A clip with no text makes getText return null, and
     * the resulting exception is caught, so the result is "".
     */
    public static String getClipboardStr(){
        MarsLog.i("=======start getClipboardStr");
        String clipText ="";
        try {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if(clipboard != null && clipboard.hasPrimaryClip()){
                clipText = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
             }
        }catch (Exception e){
            MarsLog.i("======= getClipboardStr error:"+e.toString());
        }
        return clipText;
    }

    /**
     * Opens the URL with an ACTION_VIEW intent. If no app can handle it, the exception is
     * swallowed. It always returns "".
     */
    public static String jumpBrowser(String url){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");//调用系统自带的浏览器
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        try{
            MarsUtil.getContext().startActivity(intent);
        }catch (Exception e){

        }
        return "";
    }

    /**
     * On the UI thread, lays the content out behind both system bars and hides them in sticky
     * immersive mode, so swiping shows the bars only briefly. It always returns "".
     */
    public static String hideSysUi(){

        try{
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity)mContext).getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });

        }catch (Exception e){

        }


        return "";
    }

    public static Context getContext(){
        return mContext;
    }

    /**
     * Logs this process's memory summary categories, each in kilobytes, using getMemoryStat keys
     * that need API 23. It always returns "".
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static String LogAppSummary()
    {
        MarsLog.i("【内存m】"+"LogAppSummary");
        try {
            int[] pids = new int[] {android.os.Process.myPid()};
            ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
            MarsLog.i("[内存]Java Heap: "+memoryInfo[0].getMemoryStat("summary.java-heap")+"KB,"
                            +"Native Heap: "+memoryInfo[0].getMemoryStat("summary.native-heap")+"KB,"
                            +"Code: "+memoryInfo[0].getMemoryStat("summary.code")+"KB,"
                            +"Stack: "+memoryInfo[0].getMemoryStat("summary.stack")+"KB,"
                            +"Graphics: "+memoryInfo[0].getMemoryStat("summary.graphics")+"KB,"
                            +"Private-other: "+memoryInfo[0].getMemoryStat("summary.private-other")+"KB,"
                            +"System: "+memoryInfo[0].getMemoryStat("summary.system")+"KB,"
                            +"Total: "+memoryInfo[0].getMemoryStat("summary.total-pss")+"KB,"
                            +"Swap: "+memoryInfo[0].getMemoryStat("summary.total-swap")+"KB"
                    );

        } catch (Exception e) {
            Log.e("GetMemory", e.getMessage());
        }
        return "";
    }

    /**
     * Checks against mContext, so it needs init to have run and API 23 or later.
     */
    public static boolean checkPermission(String permission) {
        return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result arrives later in the Activity's onRequestPermissionsResult with
     * permissionRequestCode. The fixed false means only that the request was sent.
     */
    public static boolean requestPermission(String permission,int permissionRequestCode){
        ActivityCompat.requestPermissions( (Activity)mContext, new String[]{permission},permissionRequestCode);
        return false;
    }

    /**
     * Reads the framework's config_showNavigationBar boolean. It returns false for a null context
     * or when that resource does not exist.
     */
    public static boolean hasNavBar(Context context) {
        if(context!=null){
            int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                return context.getResources().getBoolean(id);
            } else {
                return false;// 判断是否有虚拟键
            }
        }
        return false;
    }
    /*比较屏幕真实尺寸与可用尺寸 判断是否有虚拟按键*/
    public static boolean isNavigationBarExist() {
        // Reports a navigation bar when the full display is larger than the area given to the app.
        // For example, a real height of 2400 and a usable height of 2274 differ by 126, so the
        // result is true.
        WindowManager windowManager = ((Activity)mContext).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    public static int getNaviBarHeight(Context context)
    {
        // Checks only that the config_showNavigationBar resource exists, not its value, then
        // returns the framework navigation_bar_height in pixels; otherwise it returns 0.
        if(context!=null && context.getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0){
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
           return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

}
