// Stand-in for the Play Install Referrer library's client (the Play Store, a host program, can't be
// had here): startConnection answers SERVICE_UNAVAILABLE at once when the Play Store package
// com.android.vending is not installed, as the real library does; otherwise it answers OK on the main
// thread, and getInstallReferrer gives details built from the installer the package manager has
// recorded for this app (no ad click is known, so the click time is 0).
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

public class InstallReferrerClient {
    private static final String TAG = "InstallReferrerClient";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * Only three response codes are defined and FEATURE_NOT_SUPPORTED is never returned; the real
     * class has more, such as DEVELOPER_ERROR and SERVICE_DISCONNECTED.
     */
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new InstallReferrerClient(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final Context context;
    private volatile boolean connected;
    private volatile boolean closed;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public boolean isReady() {
        return connected;
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        if (connected) {
            Log.i(TAG, "Service connection is valid. No need to re-initialize.");
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Play Store missing or incompatible.");
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
            return;
        }
        closed = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                // Once set, connected stays true until endConnection:
                // onInstallReferrerServiceDisconnected is never called, unlike the real client,
                // which calls it when the Play Store service goes away.
                connected = true;
                Log.i(TAG, "Install Referrer service connected.");
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            }
        });
    }

    public void endConnection() {
        closed = true;
        connected = false;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        String installer = null;
        long installBegin = 0;
        try {
            installer = pm.getInstallerPackageName(pkg);
        } catch (IllegalArgumentException e) {
            // unknown package: no installer recorded
        }
        try {
            PackageInfo info = pm.getPackageInfo(pkg, 0);
            installBegin = info.firstInstallTime / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            // keeps 0
        }
        String referrer = installer == null || installer.isEmpty()
                ? "utm_source=(not%20set)&utm_medium=(not%20set)"
                : "utm_source=" + installer + "&utm_medium=organic";
        // The instant-app flag is always false here, whereas the real library reports it from the
        // store.
        return new ReferrerDetails(referrer, 0, installBegin, false);
    }
}
