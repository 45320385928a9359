/*
 * Process-wide preference store for flags the Java side keeps between launches. AppActivity.onCreate
 * calls init with the application context; until then isInitialize is false and callers skip their
 * writes, as CommonUtils.hasFirebaseApp does.
 */
package com.torsavio.avgchapters;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefrenceUtil {

	// Same preferences file CommonUtils keeps the launcher icon in.
	private static final String PREFS_NAME = "default";

	private static SharedPreferences mPreferences;

	public static void init(Context context) {
		if (context == null) return;
		mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isInitialize() {
		return mPreferences != null;
	}

	public static void setBoolForKey(String key, boolean value) {
		if (mPreferences == null) return;
		mPreferences.edit().putBoolean(key, value).commit();
	}
}
