package com.torsavio.avgchapters.imageUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsavio.avgchapters.CommonUtils;

/**
 * Flags kept in the app's SharedPreferences (the Application that MyApplication registers with
 * CommonUtils), so they outlive a restart.
 */
public class SharedPreferenceMark {
    private static final String PREFS_NAME = "image_picker_mark";
    private static final String KEY_HAS_SHOW_CAMERA = "has_show_camera";

    private static SharedPreferences prefs() {
        return CommonUtils.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Whether the camera permission dialog has been shown before.
     */
    public static boolean getHasShowCamera() {
        return prefs().getBoolean(KEY_HAS_SHOW_CAMERA, false);
    }

    public static void setHasShowCamera(boolean hasShow) {
        prefs().edit().putBoolean(KEY_HAS_SHOW_CAMERA, hasShow).apply();
    }
}
