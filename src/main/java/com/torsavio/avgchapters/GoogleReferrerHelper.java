/*
 * Reads the app's install referrer through the Install Referrer library and keeps the outcome as
 * two strings: a JSON object of referrer details on success, or an error message. One shared
 * instance comes from getIns(), and checkToStartReferrer limits connection attempts to two across
 * launches by counting them in SharedPreferences. start() connects asynchronously; its listener
 * calls getArgs() then end() on success, or records an error and ends. Callers poll
 * getReferrerResultJson(), which stays empty until either string is set.
 */
package com.torsavio.avgchapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.HashMap;

import org.json.JSONObject;

public class GoogleReferrerHelper {

    // SharedPreferences 相关配置
    private final String PREFS_NAME = "MyAppNativeData";
    private int getIntegerForKeyWithContext(Context context, final String key, int defaultValue){
        // Both helpers use the file named by PREFS_NAME.
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }
    private void setIntegerForKeyWithContext(Context context, final String key, int value){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // commit() writes synchronously before returning.
        editor.commit();
    }

    private static final String TAG = "--- ReferrerHelper";
    private InstallReferrerClient mReferrerClient;
    private String mReferrerJson = "";
    private String mErrorJson = "";
    /**
     * Created lazily by getIns(); the reference lives for the process, so both result strings
     * persist between calls.
     */
    private static GoogleReferrerHelper instance = null;

    public static GoogleReferrerHelper getIns() {
        if (instance == null) instance = new GoogleReferrerHelper();
        return instance;
    }

    public void checkToStartReferrer(Context context) {
        final String timesKey = "MyGoogleReferrerTimes";
        int referrerTimes = getIntegerForKeyWithContext(context, timesKey, 0);
        // The counter rises as soon as a start is requested, before the asynchronous result, so a
        // failed attempt still counts. Stored 0 gives start and saves 1, stored 1 gives start and
        // saves 2, and from then on starts are skipped and 2 is logged.
        if (referrerTimes < 2) {
            this.start(context);
            ++referrerTimes;
            setIntegerForKeyWithContext(context, timesKey, referrerTimes);
        }
        Log.d("ReferrerTimes", "the times is now " + referrerTimes);
    }

    public String getReferrerResultJson() {
        String back = "";
        try {
            String resultRefer = getReferrerStr();
            String resultError = getErrorStr();
            // Returns "" while both strings are empty; otherwise both keys are present, for
            // example a referrer with no error gives errorStr "".
            if (((resultRefer != null) && !resultRefer.isEmpty()) || ((resultError != null) && !resultError.isEmpty())) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("referrerStr", resultRefer == null ? "" : resultRefer);
                jsonObject.put("errorStr", resultError == null ? "" : resultError);
                back = jsonObject.toString();
            }
        } catch (Exception e) {
            MarsLog.i("GooglePlayReferrer getReferrerResultJson throw exception.");
        }
        return back;
    }

    public String getReferrerStr() {
        return mReferrerJson;
    }

    public String getErrorStr() {
        return mErrorJson;
    }

    public void start(Context context) {
        Log.d(TAG, "start");
        // Ends any earlier connection so only one client is held.
        if (mReferrerClient != null) {
            this.end();
        }
        mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                Log.d(TAG, String.format("onInstallReferrerSetupFinished, responseCode: %d", responseCode));
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // getArgs reads details through the open connection, so end() has to come
                        // after it.
                        getArgs();
                        end();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // Error branches record the error and end the connection too.
                        mErrorJson = "API not available on the current Play Store app";
                        end();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        mErrorJson = "Connection couldn't be established.";
                        end();
                        break;
                    default:
                        mErrorJson = "Install referrer setup failed, responseCode: " + responseCode;
                        end();
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.d(TAG, "onInstallReferrerServiceDisconnected");
                // Overwrites any earlier error, while a referrer JSON already read is kept.
                mErrorJson = "onInstallReferrerServiceDisconnected.";
            }
        });
    }

    public void end() {
        if (mReferrerClient != null) {
            mReferrerClient.endConnection();
            mReferrerClient = null;
        }
    }

    public void getArgs() {
        try {
            ReferrerDetails response = null;
            // Null once end() has run, in which case nothing is read.
            if (mReferrerClient != null) {
                response = mReferrerClient.getInstallReferrer();
            }
            if (response != null) {
                String referrerUrl = response.getInstallReferrer();
                long referrerClickTime = response.getReferrerClickTimestampSeconds();
                long appInstallTime = response.getInstallBeginTimestampSeconds();
                boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

                HashMap<Object, Object> objMap = new HashMap<>();
                objMap.put("referrerUrl", referrerUrl);
                objMap.put("referrerClickTime", referrerClickTime);
                objMap.put("installTime", appInstallTime);
                objMap.put("instantExperienceLaunched", instantExperienceLaunched);

                // Timestamps are in seconds; the object carries the keys referrerUrl,
                // referrerClickTime, installTime and instantExperienceLaunched.
                mReferrerJson = new JSONObject(objMap).toString();
            }
        } catch (Exception e) {
            // On failure mReferrerJson keeps its previous value, which is empty if it was never
            // set, and the failure is kept as the error.
            MarsLog.i("GooglePlayReferrer getArgs throw exception.");
            mErrorJson = "getInstallReferrer failed: " + e;
        }
    }

}
