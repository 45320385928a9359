/*
 * Tracks the device screen state by registering a broadcast receiver for screen-on, screen-off and
 * user-present actions and routing each one to an overridable callback. The constructor registers
 * at once and then reports the current state through the same callbacks, so onScreenOff runs
 * during construction if the screen is already off. Call unregisterListener on the same instance
 * to release the receiver.
 */
package com.torsavio.avgchapters.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.torsavio.avgchapters.MarsUtil;

public class ScreenListener {

    private Context mContext;
    private ScreenBroadcastReceiver mScreenReceiver;

    public ScreenListener(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
        // Because this runs inside the constructor, a subclass that overrides the callbacks gets
        // them before its own field initializers have run.
        begin();
    }

    /**
     * isInteractive fires one synthetic callback for the current state, so callers need not wait
     * for the next broadcast.
     */
    private void reportScreenState() {
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (manager.isInteractive()) { //屏幕开启
            onScreenOn();
        } else {    //屏幕关闭
            onScreenOff();
        }
    }

    private void registerListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    public void begin() {
        registerListener();
        // Registering before reading the state means a change in between still arrives by
        // broadcast, at the cost of a possible duplicate callback.
        reportScreenState();
    }

    public void onUserPresent() {
    }

    public void onScreenOn() {
    }

    public void onScreenOff() {
        MarsUtil.doDismissInputArea();
    }

    public void unregisterListener() {
        // Android throws IllegalArgumentException for a receiver that is not registered, so call
        // this at most once per registration.
        mContext.unregisterReceiver(mScreenReceiver);
    }

    public class ScreenBroadcastReceiver extends BroadcastReceiver {
        /**
         * Holds the last action received; nothing else reads it.
         */
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                onUserPresent();
            }
        }
    }
}
