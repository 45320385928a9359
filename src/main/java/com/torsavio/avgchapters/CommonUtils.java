/*
 * Static helper hub that the Unity and cocos host calls for device facts, Firebase setup,
 * permissions, window flags and launcher-icon switching. Most methods read the Activity stored by
 * setActivity, so setActivity must run before them; several dereference it without a null check,
 * while others return early when it is missing. CPU core count and maximum frequency come from
 * parsing sysfs and procfs files, with each source falling back to the next. Icon switching is
 * split in two: setAppIcon records a pending name, and implSetAppIcon later applies it by toggling
 * components and remembering the last one in shared preferences. Failures are mostly swallowed and
 * turned into sentinel values such as -1, "unknown" or empty strings.
 */
package com.torsavio.avgchapters;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torsavio.avgchapters.tools.CMSLog;
import com.unity3d.player.UnityPlayer;

import java.util.Objects;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class CommonUtils {

	/**
	 * Sentinel that the core-count helpers return when a file is missing or its content does not
	 * match the expected range format; getNumberOfCPUCores compares against it to decide whether
	 * to try the next source.
	 */
	private static final int DEVICE_INFO_UNKNOWN = -1;

	/**
	 * Component class name used for the default launcher icon. implSetAppIcon uses it when the
	 * requested icon name is empty, and disables it on the first switch away from it when no
	 * previous icon is stored.
	 */
	private static final String Default_App_Icon_Name = "org.cocos2dx.lua.default";

	// Holds the application
	private static Application mAppContext;

	// Holds the activity
	private static Activity mContext;

	// Launch time
	private static long mStartupTime;

	// Returns true if the system version is >= API level 33.
	public static boolean CheckSystemVersion13() {
		return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU);
	}

	public static void CrashlyticsTest() {
	}

	/**
	 * Cached Firebase app instance id. It stays empty until the listener in GetAppInstanceIdAsync
	 * receives a successful, non-empty result, so GetAppInstanceId returns "" before that.
	 */
	private static String AppInstanceIdStr = "";

	public static String GetAppInstanceId(){
		return AppInstanceIdStr;
	}

	/**
	 * Starts an asynchronous fetch and returns at once; the id is stored later in the Task
	 * callback, so callers read it afterwards through GetAppInstanceId. Does nothing when no
	 * Activity has been set.
	 */
	public static void GetAppInstanceIdAsync() {
		if(mContext == null) return;
		try {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(mContext);
			if(analytics != null){
				analytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (task.isSuccessful()) {
							String idStr = task.getResult();
							// An empty result or a failed task leaves any earlier cached id in
							// place.
							if(!CommonUtils.isStrNullOrEmpty(idStr)){
								AppInstanceIdStr = idStr;
								CMSLog.i("GetAppInstanceId", "GetAppInstanceId value is: " + AppInstanceIdStr);
							}
						}
					}
				});
			}
		}
		catch (Exception ex) {
			// Exceptions thrown while setting up the request end here; a failed task is handled
			// silently inside onComplete instead.
			CMSLog.i("GetAppInstanceId","GetAppInstanceId throw exception.");
			return;
		}
	}

	/**
	 * Accepts directory entries named "cpu" followed by digits, such as cpu0 or cpu12; the loop
	 * starts at index 3 to skip the prefix. A bare "cpu" also passes because the loop body never
	 * runs, while "cpufreq" or "cpuidle" fail on the first non-digit.
	 */
	private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
		public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

	/**
	 * 获取CPU最大频率（单位KHZ）
	 * "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" 存储最大频率的文件的路径
	 *
	 * @return 返回-1表示获取失败,单位KHZ
	 */
	public static int GetCPUMaxFreqMHz()
	{
		// Reads each core's cpuinfo_max_freq value in kHz and keeps the largest; files holding
		// 1800000 and 2400000 yield 2400000. If no file could be parsed, the "cpu MHz" field of
		// /proc/cpuinfo is used, scaled by 1000, so 1500 becomes 1500000.
		int result = -1;
		try {
			//通过读取cpuinfo_max_freq文件获取cpu最大频率
			int cpuMaxFreq = -1;
			// getNumberOfCPUCores is evaluated again on every iteration, so sysfs is re-read each
			// time. If it returns -1, the loop body never runs and the /proc/cpuinfo fallback is
			// used.
			for (int c = 0; c < getNumberOfCPUCores(); ++c) {
				// 配置cpu最大频率的文件路径
				String path = "/sys/devices/system/cpu/cpu" + c
						+ "/cpufreq/cpuinfo_max_freq";
				File f = new File(path);
				if (f.exists() && f.canRead()) {
					byte[] buffer = new byte[128];
					FileInputStream stream = new FileInputStream(f);
					try {
						// A single read of at most 128 bytes is taken; the value is expected at
						// the very start of the file.
						stream.read(buffer);
						int endIndex = 0;
						//Trim the first number out of the byte buffer.
						while (Character.isDigit(buffer[endIndex])
								&& endIndex < buffer.length)
							endIndex++;
						// The bytes before the first non-digit form the number. An empty prefix
						// makes parseInt throw NumberFormatException, which skips this core.
						String str = new String(buffer, 0, endIndex);
						Integer freq = Integer.parseInt(str);
						if (freq > cpuMaxFreq) {
							cpuMaxFreq = freq;
						}
					} catch (NumberFormatException e) {
						//Ignore this number
					} finally {
						stream.close();
					}
				}
			}
			result = cpuMaxFreq;
			//如果cpuinfo_max_freq文件未能获取到cpu最大频率，则从/proc/cpuinfo中寻找cpu mhz字段
			//获取cpu最大频率
			if (result == -1) {
				FileInputStream stream = new FileInputStream("/proc/cpuinfo");
				try {
					// parseFileForValue returns -1 when the field is absent; multiplying gives
					// -1000, which is not greater than -1, so result stays -1.
					int freqBound = parseFileForValue("cpu MHz", stream);
					freqBound *= 1000; //MHz -> kHz
					if (freqBound > result) //Check for highest frequency
						result = freqBound;
				} finally {
					stream.close();
				}
			}
		}
		catch(IOException ex) {
			// Any read failure, including a missing /proc/cpuinfo, discards partial results and
			// reports -1.
			result = -1;
		}
		return result;
	}

	/**
	 * Consumes a deep link delivered through a new intent. The flag is cleared on read so each
	 * link is returned once, and "" comes back when nothing new arrived. mContext must be an
	 * AppActivity, otherwise the cast throws ClassCastException.
	 */
	public static String GetDeepLinkOnResume(){
		AppActivity appActivity = (AppActivity)mContext;
		if(appActivity != null && appActivity.wasNewIntentInvoked){
			appActivity.wasNewIntentInvoked = false;
			return appActivity.linkurlStr;
		}
		return "";
	}

	/**
	 * 在文件内容中查找指定字段，返回其对应的整数值。
	 *
	 * @param stream
	 * @return 字段对应的整数值，失败返回-1。
	 */
	private static int parseFileForValue(String textToMatch, FileInputStream stream) {
		// Only the first read of up to 1024 bytes is scanned, so a field lying beyond that window
		// is not found and -1 is returned.
		byte[] buffer = new byte[1024];
		try {
			int length = stream.read(buffer);
			for (int i = 0; i < length; i++) {
				// A match can start at buffer position 0 or just after a newline. The inner loop
				// compares byte by byte against textToMatch and stops at the first mismatch.
				if (buffer[i] == '\n' || i == 0) {
					if (buffer[i] == '\n')
						i++;
					for (int j = i; j < length; j++) {
						int textIndex = j - i;
						//依次检查每个字符，直到找到当前获取到的byte数组中存在在名称字段为止
						//如果存在，解析对应的整数值并返回
						if (buffer[j] != textToMatch.charAt(textIndex))
							break;
						// Once the last character of textToMatch has matched, extractValue parses
						// the first digit run after it. For "cpu MHz\t\t: 1500.000" that is 1500;
						// the fraction is dropped at the dot.
						if (textIndex == textToMatch.length() - 1)
							return extractValue(buffer, j);
					}
				}
			}
		} catch (IOException ex) {
		} catch (NumberFormatException e) {
		}
		return -1;
	}

	/**
	 * 获取字段里对应到对应的整数值并返回
	 *
	 * @param buffer
	 * @param index
	 * @return 返回-1则发生错误。
	 */
	private static int extractValue(byte[] buffer, int index) {
		// Walks forward from index to the end of the line. The first digit found starts the
		// number, and the run of digits that follows ends it. Returns -1 if the line holds no
		// digit.
		while (index < buffer.length && buffer[index] != '\n') {
			if (Character.isDigit(buffer[index])) {
				int start = index;
				index++;
				while (index < buffer.length && Character.isDigit(buffer[index]))
					index++;
				// This String constructor builds each char from a byte with a high byte of 0,
				// which is enough for ASCII digits.
				String str = new String(buffer, 0, start, index - start);
				return Integer.parseInt(str);
			}
			index++;
		}
		return -1;
	}

    /**
     * Reports the available bytes on the data partition in whole mebibytes, rounded down:
     * 5,000,000,000 bytes gives 4768. Any exception returns -1024 rather than -1.
     */
    public static long GetFreeDiskSpace()
    {
        try
        {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			long sdAvailSize = stat.getAvailableBytes();
            //One binary megabyte equals 1,048,576 bytes.
            sdAvailSize = sdAvailSize / 1048576;
            return sdAvailSize;
        }
        catch(Exception ex) {
            return -1024;
        }
    }

    /**
     * Returns 0 until SetStartupTime has been called.
     */
    public static long GetStartupTime(){
        return mStartupTime;

    }

    public static long GetTime(){
        // Milliseconds since the Unix epoch, the same clock that SetStartupTime records.
        return (new Date()).getTime();
    }

	public static void SetStartupTime(){
		mStartupTime = GetTime();
	}

	/**
	 * On API 33 and above, WRITE_EXTERNAL_STORAGE is reported as granted without asking the
	 * system. Any other permission goes to checkSelfPermission on the stored Activity, which must
	 * already be set.
	 */
	public static boolean checkPermission(String permission)
	{
		MarsLog.i("start check Permisson===>" + permission + "===" + Build.VERSION.SDK_INT);
		String [] permissionList = new String[1];
		permissionList[0] = permission;

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Objects.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			return true;
		}
		MarsLog.i(permissionList[0] + "==check permission==>" + mContext.checkSelfPermission(permissionList[0]));
		if (mContext.checkSelfPermission(permissionList[0]) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Initializes the default FirebaseApp by hand when none exists yet, using options read from a
	 * Base64-encoded JSON string resource. The JSON must contain key, aid, fdurl, storebkt and
	 * pid. If any of them is missing, getString throws and the catch skips initialization
	 * silently; if any is empty, the builder never runs.
	 */
	public static void checkToInitializeFireapp(Context context){
		if(context == null) return;
		final List<FirebaseApp> firebaseApps = FirebaseApp.getApps(context);
		if (firebaseApps.isEmpty()) {
			MarsLog.i("isFirebaseAppNull", "FirebaseApp is empty");
			//default firebase app not exist
			Resources resources = context.getResources();
			if(resources != null) {
				String firdataStr = resources.getString(R.string.firdata);
				if(firdataStr != null && !firdataStr.isEmpty()) {
					String text = null;
					try {
						byte[] data = Base64.decode(firdataStr, Base64.DEFAULT);
						text = new String(data, "UTF-8");
						JSONObject configJson = new JSONObject(text);
						String keyStr = configJson.getString("key");
						String aidStr = configJson.getString("aid");
						String fdurlStr = configJson.getString("fdurl");
						String storebktStr = configJson.getString("storebkt");
						String pidStr = configJson.getString("pid");
						if(!isStrNullOrEmpty(keyStr)
								&& !isStrNullOrEmpty(aidStr)
								&& !isStrNullOrEmpty(fdurlStr)
								&& !isStrNullOrEmpty(storebktStr)
								&& !isStrNullOrEmpty(pidStr)){
							FirebaseOptions firoptions = new FirebaseOptions.Builder()
									.setApplicationId(aidStr)
									.setApiKey(keyStr)
									.setDatabaseUrl(fdurlStr)
									.setStorageBucket(storebktStr)
									.setProjectId(pidStr)
									.build();

							// Initialize Firebase with the app id, API key, project id,
							// and database URL decoded from the resources.
							FirebaseApp.initializeApp(context, firoptions);
							// These collection switches run after initializeApp because the
							// getInstance calls need a default app to exist.
							FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
							FirebaseAnalytics firAnalytics = FirebaseAnalytics.getInstance(context);
							firAnalytics.setAnalyticsCollectionEnabled(true);
							FirebaseMessaging.getInstance().setAutoInitEnabled(true);
						}
					} catch (Exception e) {
					}
				}
			}
			else{
				MarsLog.i("isFirebaseAppNull", "could not get FirebaseApp json info,res obj is null.");
			}
		} else {
			MarsLog.i("isFirebaseAppNull", "FirebaseApp is not empty");
			//default firebase app existed.
		}
	}

	/**
	 * Window flags must be changed on the UI thread, so the change is posted through
	 * runOnUiThread. When called from another thread, it takes effect after this method has
	 * returned.
	 */
	public static void clearFlagSecure() {
    	if(mContext == null) return;
		Log.d("Unity AppActivity", "启用录屏截屏1, 线程id：" + Thread.currentThread().getId());
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("Unity AppActivity", "启用录屏截屏2, 线程id：" + Thread.currentThread().getId());
				mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		});
	}

	/**
	 * Pads the output to two hex digits per input byte so that leading zero bytes survive; for a
	 * 16-byte MD5 digest the format is %032x. Signum 1 keeps the BigInteger positive even when the
	 * first byte has its high bit set.
	 */
	public static String convertToHex(byte[] messageDigest) {
		BigInteger bigInt = new BigInteger(1, messageDigest);
		return formatString("%0" + (messageDigest.length << 1) + "x", bigInt);
	}

	/**
	 * Skips the write when the component already has the requested state. DONT_KILL_APP keeps the
	 * running process alive while the component's state changes.
	 */
	private static void enableComponent(ComponentName componentName,int state){

		PackageManager packageManager = mContext.getPackageManager();

		if(packageManager.getComponentEnabledSetting(componentName) == state)
			return;

		packageManager.setComponentEnabledSetting(componentName,state,PackageManager.DONT_KILL_APP);
	}

	/*
	 * Formats a string (string) in the US locale.
	 */
	public static String formatString(String string, Object... args) {
		// The fixed US locale keeps the formatted digits ASCII whatever the device language is.
		return String.format(Locale.US, string, args);
	}

	/**
	 * Returns 0 only when the advertising-id info was fetched and limit-ad-tracking is off; every
	 * failure path, including a null info, yields 1. getAdvertisingIdInfo throws
	 * IllegalStateException when called on the main thread, which also ends as 1.
	 */
	public static int getADIDState() {
		int limitEnable = 1;
		AdvertisingIdClient.Info info = null;
		try {
			info = AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext());
			limitEnable = info.isLimitAdTrackingEnabled() ? 1:0;
		} catch (IOException | GooglePlayServicesNotAvailableException e) {
			// Unrecoverable error connecting to Google Play services (e.g.,
			// the old version of the service doesn't support getting AdvertisingId).
			limitEnable = 1;
		} catch (IllegalStateException e) {
			limitEnable = 1;
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			limitEnable = 1;
			e.printStackTrace();
		} catch (Exception e) {
			limitEnable = 1;
		}

		if(info == null) {
			limitEnable = 1;
		}
		return limitEnable;
	}

	/**
	 * Returns the raw advertising id, or the literal "no adid" when the lookup throws. A
	 * successful lookup whose id is null passes that null through.
	 */
	public static String getADIDStr() {
		//return adid is not encoded id.
		String adid = "no adid";

		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext());
			if(info != null){
				adid = info.getId();
			}
		} catch (IOException | GooglePlayServicesNotAvailableException e) {
			// Unrecoverable error connecting to Google Play services (e.g.,
			// the old version of the service doesn't support getting AdvertisingId).
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return adid;
	}

	/**
	 * 获取线程数
	 *
	 * @return 返回-1则发生错误。
	 */
	public static int getActiveThreadsCount() {
		// Counts the live threads in the caller's thread group, not in the whole process;
		// ThreadGroup.activeCount is an estimate.
		int numberOfThreads = -1;
		Thread currentThread = Thread.currentThread();
		if (null != currentThread) {
			ThreadGroup group = currentThread.getThreadGroup();
			if (null != group) {
				numberOfThreads = group.activeCount();
			}
		}
		return numberOfThreads;
	}

	// Gets the activity
	public static Activity getActivity() {
		return mContext;
	}

	/**
	 * Returns "" when the lookup throws, for example when no Activity has been set.
	 */
	static String getAndroidId()
	{
		String androidId = "";
		try
		{
			androidId = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
            MarsLog.i("hx","get android id===>"+androidId);
		}
		catch(Exception e)
		{
            MarsLog.i("hx","=====>get android id failed");
		}
		return androidId;
	}

	// Gets the application context
	public static Application getApplication() {
		return mAppContext;
	}

	/**
	 * Returns a fixed string rather than reading the package name from the context, as
	 * getVersionName does.
	 */
	public static String getApplicationId() {
		return "com.crazymaplestudio.gp.chapters.aa";
	}

	/**
	 * Available RAM in whole mebibytes with an "MB" suffix: 3,221,225,472 bytes gives "3072MB".
	 * Any failure returns the string spelled "unkown".
	 */
	public static String getAvailMemo()
	{
		try
		{
			ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			return mi.availMem/1024/1024 + "MB";
		}
		catch(Exception e)
		{
			return "unkown";
		}
	}

	public static String getCertificateFinger(boolean md5){
		MarsLog.i("certificate finger print result :");
		return "";
	}

	/**
	 * Last-resort core count that lists /sys/devices/system/cpu through CPU_FILTER. listFiles
	 * returns null if the directory cannot be read, and the resulting NullPointerException is
	 * caught in getNumberOfCPUCores.
	 */
	private static int getCoresFromCPUFileList() {
        return new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
    }

    /**
     * Reads only the first line of the file and parses it as a CPU range; an IOException maps to
     * DEVICE_INFO_UNKNOWN.
     */
    private static int getCoresFromFileInfo(String fileLocation) {
        InputStream is = null;
        try {
            is = new FileInputStream(fileLocation);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            String fileContents = buf.readLine();
            buf.close();
            return getCoresFromFileString(fileContents);
        } catch (IOException e) {
            return DEVICE_INFO_UNKNOWN;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // We don't care
                }
            }
        }
    }

    /**
     * Accepts only ranges that start at 0 and are the whole string. "0-7" yields 7 + 1 = 8 cores,
     * while "0", a list such as "0-3,6", or null give DEVICE_INFO_UNKNOWN.
     */
    static int getCoresFromFileString(String str) {
        if (str == null || !str.matches("0-[\\d]+$")) {
            return DEVICE_INFO_UNKNOWN;
        }
        return Integer.valueOf(str.substring(2)) + 1;
    }

	/**
	 * Upper-cases the SIM's ISO country code, so "us" becomes "US". Any exception, including one
	 * from a missing Activity, yields "".
	 */
	public static String getCountryID() {
		String countryID = "";
		try
		{
			TelephonyManager manager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			countryID = manager.getSimCountryIso().toUpperCase();
		}
		catch(Exception e)
		{
			countryID = "";
			MarsLog.i("phone country id error====>"+e.toString());
		}
		MarsLog.i("phone country id====>"+countryID);
		return countryID;
	}

	/**
	 * 获取当前媒体音量/音乐音量
	 * @return 音量(0.0f - 1.0f)
	 */
	public static float getCurVolume() {
		// Ratio of the current to the maximum music-stream volume: 5 of 15 gives about 0.333. Both
		// values are already floats, so the division is not truncated to 0.
		float curVolume = 0f;
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		float current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = current/max;
        return curVolume;
	}

	/**
	 * Reads the token that setFCMToken stored in the notify_token preferences file. Returns
	 * "unknown" when nothing was stored or the read throws.
	 */
	public static String getFireBaseNotifyToken()
	{
		String token = "unknown";
		try
		{
			SharedPreferences shareData = mContext.getSharedPreferences("notify_token", Context.MODE_PRIVATE);
			token = shareData.getString("notify_token","unknown");
		}catch(Exception e)
		{
			MarsLog.e(e.toString());
		}
		MarsLog.i("getFireBaseNotifyToken====>"+token);
		return token;
	}

	/**
	 * Trimmed, upper-cased Build.HARDWARE. Because of the upper-casing, isCrashHardware can
	 * compare against capitalized identifiers.
	 */
	public static String getHardware(){
		String hardwareModel = "UNKNOWN";
		try
		{
				String rawValue = Build.HARDWARE;
				if(rawValue != null)
				{
					hardwareModel = rawValue.trim().toUpperCase();
				}
		}catch(Exception e){

		}
		return hardwareModel;
	}

	/**
	 * Returns the component class name last written by putAppIcon, or null if none was saved or
	 * the read failed.
	 */
	private static String getLastAppIcon() {
		String lastIcon = null;
		try {
			lastIcon = mContext.getSharedPreferences("default", Context.MODE_PRIVATE).getString("last_app_icon", null);
		} catch (Exception e) {
			MarsLog.e(e.toString());
		}
		MarsLog.i("getLastAppIcon ====>" + lastIcon);
		return lastIcon;
	}

	/**
	 * Country of the default locale, upper-cased. Unlike getCountryID it does not depend on the
	 * SIM, and it is "" when the locale has no country.
	 */
	public static String getLocaleCountry() {
		String countryID = "";
		try
		{
			countryID = Locale.getDefault().getCountry().toUpperCase();
		}
		catch(Exception e)
		{
			countryID = "";
			MarsLog.i("locale country id error====>"+e.toString());
		}
		MarsLog.i("locale country id====>"+countryID);
		return countryID;
	}

	public static String getManu(){

		String manufacturer = "unknown";
		try
		{
			String manu = Build.MANUFACTURER;
			if(manu != null)
			{
				manufacturer = manu;
			}
		}catch(Exception e)
		{

		}
		return manufacturer;

	}

	// 获取网络运营商名称
	public static String getNetworkOperatorName(){
		// Returns "" when the telephony service is absent or the call throws. mContext must be
		// set, because it is dereferenced before the try.
		String result = "";
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
            try {
                result = tm.getNetworkOperatorName();
            } catch(Exception ex) {
                ex.printStackTrace();
            }

        }
		Log.d("Unity", "网络运营商名称 networkOperatorName：" + result);
		return result;
	}

	/**
	 * 获取当前网络类型
	 *
	 * @return
	 */
	public static String getNetworkType() {
		// Maps the active connection to "-" when offline, "WIFI", or a generation label for mobile
		// subtypes. Other transports, unrecognized subtypes, exceptions and a missing Activity all
		// give "Unknown network".
		if(mContext != null){
			try {
				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info == null || !info.isConnected()) {
					return "-";
				} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					return "WIFI";
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

					switch (info.getSubtype()) {

						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
						case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
							return "3G";

						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_IDEN:
						case TelephonyManager.NETWORK_TYPE_GSM:
							return "2G";

						case TelephonyManager.NETWORK_TYPE_LTE:
						case TelephonyManager.NETWORK_TYPE_IWLAN:
						// A raw subtype value stands in for a hidden constant: 19 is treated as LTE.
						case 19: // LTE carrier aggregation
							return "4G";

						case TelephonyManager.NETWORK_TYPE_NR:
							return "5G";

						default:
							return "Unknown network";
					}
				}
			}catch (Exception ex){

			}
		}
		return "Unknown network";
	}

	public static boolean getNotificationEnabled(){
		return NotificationUtils.isNotificationEnabled(mContext);
	}

    /**
     * Tries three sources in order: the "possible" range, then the "present" range, then counting
     * the cpuN directories. A SecurityException, or a NullPointerException from an unreadable
     * directory, gives DEVICE_INFO_UNKNOWN (-1).
     */
    public static int getNumberOfCPUCores() {
        int cores;
        try {
            int result = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (result == DEVICE_INFO_UNKNOWN) {
                result = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (result == DEVICE_INFO_UNKNOWN) {
                cores = getCoresFromCPUFileList();
            } else {
                cores = result;
            }
        } catch (SecurityException e) {
            cores = DEVICE_INFO_UNKNOWN;
        } catch (NullPointerException e) {
            cores = DEVICE_INFO_UNKNOWN;
        }
        return cores;
    }

	public static String getOSVersion(){
		try{
			String rawValue = Build.VERSION.RELEASE;
			return rawValue != null ? rawValue : "unknown" ;
		}catch (Exception e){
			return "unkown";
		}
	}

	public static int getOSVersionNum(){
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * 获取剩余物理内存大小
	 * @return 返回-1则发生错误。
	 */
	public static int getRemainMemory() {

		// Same query as getAvailMemo, but returns whole mebibytes as an int. Returns -1 when no
		// Activity is set or the query fails.
		if (mContext != null) {
			int memory = -1;
			try {
				ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(mi);
				memory = (int) ((mi.availMem / 1024) / 1024);
				Log.d("mars","get remain memory  "+memory);
			}catch(Exception ex) {
				Log.d("mars","get remain memory failed ");
			}
			return memory;
		}
		return -1;
	}

	public static int getScreenHeight(){

		// Pixel height of the default display, or 0 when no Activity has been set; getScreenWidth
		// follows the same rule.
		if(mContext == null) return 0;
		return mContext.getWindowManager().getDefaultDisplay().getHeight();
	}

	public static int getScreenWidth(){

		if(mContext == null) return 0;
		return mContext.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度
	}

	/**
	 * 获取最大线程数
	 *
	 * @return 返回"unknown"则发生错误。
	 */
	public static String getTheadsMaxCount() {
		// Joins every line of threads-max into one string and returns the number as text without
		// parsing it. The result stays "unknown" if the file cannot be opened or read.
		String maxThreadsCount = "unknown";
		InputStream is;
		try {
			is = new FileInputStream("/proc/sys/kernel/threads-max");
			try {
				BufferedReader buf = new BufferedReader(new InputStreamReader(is));
				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = buf.readLine()) != null) {
					sb.append(line);
				}
				buf.close();
				maxThreadsCount = sb.toString();
			} finally {
				is.close();
			}
		} catch (IOException e) {
		}
		return maxThreadsCount;
	}

    /**
     * Total RAM in whole mebibytes with an "MB" suffix, computed like getAvailMemo.
     */
    static String getTotMemo() {
        try {
            ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return mi.totalMem/1024/1024 + "MB";
        } catch(Exception e) {
            return "unkown";
        }
    }

	/**
	 * Reads versionName from this package's PackageInfo; a failed lookup gives "unkown". mContext
	 * must be set.
	 */
	public static String getVersionName(){
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo;
		String versionName="";
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			versionName = packInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "unkown";
		}
		return versionName;
	};

	public static String getphoneMode()
	{

		String phoneModel = "unknown";
		try
		{
			String rawValue = Build.MODEL;
			if(rawValue != null)
			{
				phoneModel = rawValue;
			}
		}catch(Exception e)
		{

		}
		return phoneModel;

	}

	/**
	 * FirebaseApp.getInstance throws IllegalStateException when no default app has been
	 * initialized, and that case counts as absent. On the non-exception paths the outcome is also
	 * saved under isFirebaseAppNull when SharedPrefrenceUtil reports it is initialized; the
	 * exception path saves nothing.
	 */
	public static boolean hasFirebaseApp() {
		boolean isNull = false;
		try {
			FirebaseApp firApp = FirebaseApp.getInstance();
			if (firApp == null) {
				isNull = true;
				//store the state in shared preferences
				if(SharedPrefrenceUtil.isInitialize())
				{
					SharedPrefrenceUtil.setBoolForKey("isFirebaseAppNull", isNull);
					MarsLog.i("isFirebaseAppNull", "FirebaseApp is null");
				}
			} else {
				isNull = false;
				if(SharedPrefrenceUtil.isInitialize())
				{
					SharedPrefrenceUtil.setBoolForKey("isFirebaseAppNull", isNull);
					MarsLog.i("isFirebaseAppNull", "FirebaseApp is not null");
				}
			}
		}
		catch(IllegalStateException ex){
			isNull = true;
			MarsLog.i("isFirebaseAppNull", "hasFirebaseApp method check firebase app invoke exception " + ex.getMessage());
		}

		return !isNull;
	}

	/**
	 * Uses a default delay of 100 ms before the bars are hidden again after they reappear.
	 */
	public static void hideNavBar(Window window){
    	hideNavBar(window, 100);
	}

	/**
	 * Enters sticky immersive mode and installs a listener that reapplies it. When the system
	 * clears FULLSCREEN, for example after a swipe, the same flags are set again after delay
	 * milliseconds.
	 */
	public static void hideNavBar(final Window window, final int delay) {
		window.setNavigationBarColor(Color.TRANSPARENT);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		|View.SYSTEM_UI_FLAG_FULLSCREEN
		|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					// new Handler() binds to the looper of the thread running the listener, which
					// is the UI thread that dispatches visibility changes.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									|View.SYSTEM_UI_FLAG_FULLSCREEN
									|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
									|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						}
					}, delay);
				}
			}
		});
	}

    /**
     * Pending icon request written by setAppIcon and consumed by implSetAppIcon. The flag is
     * cleared before the change is applied, so each request is attempted once even if it fails.
     */
    private static boolean needUpdateIconName = false;
    private static String updateIconName = null;

	/**
	 * Applies the request from setAppIcon by enabling the component "org.cocos2dx.lua." plus the
	 * icon name and disabling the previously active component. Needs mContext to be set.
	 */
	public static void implSetAppIcon(){

        Log.i("CU", "implSetAppIcon: " + needUpdateIconName  + ", " + updateIconName + ".");

	    if(!needUpdateIconName){
	        return;
        }
	    needUpdateIconName = false;
        
		String iconName = updateIconName;

		try {
		    String className;
		    // A null or empty name selects the default icon component.
		    if (TextUtils.isEmpty(iconName)) {
		        className = Default_App_Icon_Name;
            } else {
                className = "org.cocos2dx.lua." + iconName;
            }

            String lastAppIcon = getLastAppIcon();

		    // The case-insensitive comparison with the stored name avoids toggling anything when
		    // the requested icon is already active.
		    if (className.equalsIgnoreCase(lastAppIcon)) {
		        return;
            }

            ComponentName lastAppIconComponent = null;
		    // With no stored history, the default component is assumed to be active, so it is
		    // disabled unless it is itself the target. A first switch to "Icon2" disables the
		    // default and enables org.cocos2dx.lua.Icon2.
		    if (!TextUtils.isEmpty(lastAppIcon)) {
                lastAppIconComponent = new ComponentName(mContext, lastAppIcon);
            } else if (!className.equalsIgnoreCase(Default_App_Icon_Name)) {
		        lastAppIconComponent = new ComponentName(mContext, Default_App_Icon_Name);
            }

            if (lastAppIconComponent != null) {
                enableComponent(lastAppIconComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
            }

            ComponentName newAppIconComponent = new ComponentName(mContext, className);
            // The new component is enabled after the old one is disabled, and its name is saved
            // only after both calls succeed, so a failure leaves the stored name unchanged.
            enableComponent(newAppIconComponent,PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

            putAppIcon(className);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Returns true when the upper-cased hardware string contains any of the listed identifiers;
	 * "UNKNOWN" matches none of them.
	 */
	public static boolean isCrashHardware(){
		String hardware = getHardware();
		if(hardware.contains("MT67"))
		{
			return true;
		}

		if(hardware.contains("MT68"))
		{
			return true;
		}

		if(hardware.contains("QM215"))
		{
			return true;
		}


		if(hardware.contains("SDM439"))
		{
			return true;
		}

		if(hardware.contains("SDM450"))
		{
			return true;
		}

		if(hardware.contains("MSM8939"))
		{
			return true;
		}


		return false;
	}

	public static boolean isStrNullOrEmpty(String str)
	{
		if(str == null || str.isEmpty()){
			return true;
		}
		return false;
	}

	/**
	 * Hashes the UTF-8 bytes and returns 32 lowercase hex digits. A null text or any other failure
	 * returns null.
	 */
	public static String md5Hash(String text) {
		String res = null;
		try {
			byte[] inputBytes = text.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(inputBytes, 0, inputBytes.length);
			res = convertToHex(md.digest());
		} catch(Exception e) {
		}
		return res;
	}
	/**
	 * The request permission callback function
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the first result decides success, and an empty grantResults array counts as
		// failure. Both dialog objects are sent the request code as a string, whichever of them
		// asked.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			MarsLog.i(requestCode+"====>request back request success");
			UnityPlayer.UnitySendMessage("UIImageSelectDlg", "OnPermissionRequestSuccess", requestCode+"");
			UnityPlayer.UnitySendMessage("UIHeadSelectDlg", "OnPermissionRequestSuccess", requestCode+"");
			// For request code 1315 the outcome is also sent to CommonManager, as "1" here and as
			// "2" in the failure branch.
			if (requestCode == 1315) {
				UnityPlayer.UnitySendMessage("CommonManager", "PushPermissionStatus", "1");
			}
		}
		else
		{
			MarsLog.i(requestCode+"====>request back request failed");
			UnityPlayer.UnitySendMessage("UIImageSelectDlg", "OnPermissionRequestFailed", requestCode+"");
			UnityPlayer.UnitySendMessage("UIHeadSelectDlg", "OnPermissionRequestFailed", requestCode+"");
			if (requestCode == 1315) {
				UnityPlayer.UnitySendMessage("CommonManager", "PushPermissionStatus", "2");
			}
		}
	}

	/**
	 * Empty names are ignored. commit writes synchronously, so the stored name is on disk before
	 * implSetAppIcon returns.
	 */
	private static void putAppIcon(String lastIcon){
		if (TextUtils.isEmpty(lastIcon)) {
			return;
		}
		try {
			SharedPreferences shareData = mContext.getSharedPreferences("default", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shareData.edit();
			editor.putString("last_app_icon", lastIcon);
			editor.commit();
		} catch (Exception e) {
			MarsLog.e(e.toString());
		}
	}

    /**
	 * 需要用户去允许的权限
	 * Allow the authority of wanting user
	 */
	public static boolean requestPermission(String permission, int requestCode)
	{
		// Returns true only when no request is needed, which is WRITE_EXTERNAL_STORAGE on API 33
		// and above. Otherwise it starts the system dialog and returns false, and the real outcome
		// arrives later in the Activity's permission callback.
		String [] permissionList = new String[1];
		permissionList[0] = permission;

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Objects.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			return true;
		}

		ActivityCompat.requestPermissions(
			mContext,
			permissionList,
			requestCode);

		return false;
	}

	// Sets the activity
	public static void setActivity(Activity val) {
		// Must be called before most other helpers, which read this Activity.
		mContext = val;
	}

    /**
     * Only records the request; nothing changes until implSetAppIcon runs, and a later call before
     * then replaces the earlier name.
     */
    public static void setAppIcon(String newIconName) {
        needUpdateIconName = true;
        updateIconName = newIconName;
    }

	// Sets the application context
	public static void setApplication(Application val) {
		mAppContext = val;
	}

	public static void setFCMToken(String token)
	{
		// Null or empty tokens are ignored, so an earlier stored token is not overwritten. commit
		// writes synchronously.
		if(token != null && !"".equals(token))
		{
			try
			{
				SharedPreferences shareData = mContext.getSharedPreferences("notify_token", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = shareData.edit();
				editor.putString("notify_token", token);
				editor.commit();
			}catch(Exception e)
			{
				MarsLog.e(e.toString());
			}
		}
		else
		{
			MarsLog.i("set token is null======>");
		}
	}

	/**
	 * Posts the flag change to the UI thread, like clearFlagSecure, so screenshots and recording
	 * are blocked once the post has run.
	 */
	public static void setFlagSecure(){

		if(mContext == null) return;
		Log.d("Unity AppActivity", "禁止录屏截屏1, 线程id："+Thread.currentThread().getId());
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("Unity AppActivity", "禁止录屏截屏2, 线程id："+Thread.currentThread().getId());
				mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		});

	}

    /**
     * Writes time as the system screen-off timeout, which Settings.System reads in milliseconds,
     * so 60000 means one minute. Without the write-settings grant the method only logs.
     */
    public static void setScreenOffTimeout(int time){
        try {
            // WRITE_SETTINGS is granted on the system settings screen, not at run time.
            if(Settings.System.canWrite(mContext)){
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
            } else {
                MarsLog.i("do not have permission: Manifest.permission.WRITE_SETTINGS");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	public static void setScreenOffTimeoutWithDB(int time) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.android.providers.settings/databases/settings.db", null);
			db.execSQL("UPDATE system SET value = '" + time + "' WHERE name = 'screen_off_timeout';");
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				db = null;
			}
		}
	}

	/**
	 * On API 25 (N_MR1) the toast goes through ToastCompat, whose bad-token listener logs the text
	 * instead of letting the failure propagate; other versions use the plain Toast.
	 */
	public static void showToast(final Context context, final String text, final int duration) {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
			ToastCompat.makeText(context, text, duration)
					.setBadTokenListener(toast -> Log.e("failed toast", text))
					.show();
		} else {
			Toast.makeText(context, text, duration).show();
		}
	}
}
