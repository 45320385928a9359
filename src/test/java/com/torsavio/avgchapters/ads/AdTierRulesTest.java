/*
 * Checks the timing and consent rules of AdsManager's tiered units. It covers the backoff between
 * failed passes over the tier list, the hour-long life of a loaded ad, and whether requests go out
 * non-personalized based on the TCF values in the default shared preferences. setUp resets the
 * statics shared with AdsJobTest, then inits ads on a plain Activity. It idles the looper so
 * consent work finishes before the message log is cleared. Retries are observed by advancing the
 * main looper clock to just before and exactly at each due time, counting OnAdLoadFailed messages.
 */
package com.torsavio.avgchapters.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdTierRulesTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdsJobTest.resetAds();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsManager.InitAds(activity, false);
        ShadowLooper.idleMainLooper();
        UnityPlayer.clearSentMessages();
    }

    private static int failures() {
        // Each failing tier in a pass sends one OnAdLoadFailed, so a full pass over two tiers adds
        // 2.
        int n = 0;
        for (String[] m : UnityPlayer.sentMessages()) {
            if (m[1].equals("OnAdLoadFailed")) n++;
        }
        return n;
    }

    @Test
    public void failedPassesBackOffDoublingUpTo64sAndAShowRetriesAtOnce() throws Exception {
        // Both tiers fail. The 0 matches the reusable form that AdsJobTest contrasts with 1 for
        // single-use units.
        AdsManager.InitRewardAd("[\"a\",\"b\"]", 0, 1);
        ShadowLooper.idleMainLooper();
        MultitierRewardAdUnit unit = AdsManager.mRewardUnits.get(0);
        assertEquals(2, failures());
        List<String[]> sent = UnityPlayer.sentMessages();
        // adIndex is 1-based, so tier "b" reports 2. mAdIndex, by contrast, wraps back to 0 after
        // the pass. retryTimes counts the passes before this one.
        JSONObject second = new JSONObject(sent.get(1)[2]);
        assertEquals("b", second.getString("placementName"));
        assertEquals(2, second.getInt("adIndex"));
        assertEquals(0, second.getInt("retryTimes"));
        assertEquals(1, unit.mRetryTime);
        assertEquals(0, unit.mAdIndex);

        // First retry after 2s, the next pass after 4s more.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertEquals(2, failures());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(4, failures());
        assertEquals(1, new JSONObject(UnityPlayer.sentMessages().get(3)[2]).getInt("retryTimes"));
        assertEquals(2, unit.mRetryTime);
        ShadowLooper.idleMainLooper(3999, TimeUnit.MILLISECONDS);
        assertEquals(4, failures());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(6, failures());

        // A show with nothing available cancels the pending retry and loads at once from tier 0.
        AdsManager.ShowRewardAd();
        ShadowLooper.idleMainLooper();
        assertEquals(8, failures());
        assertEquals(1, unit.mRetryTime);

        // The wait is capped at 64s: the 7th failed pass waits 64s, not 128s.
        unit.mRetryTime = 6;
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(10, failures());
        assertEquals(7, unit.mRetryTime);
        ShadowLooper.idleMainLooper(63999, TimeUnit.MILLISECONDS);
        assertEquals(10, failures());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(12, failures());
    }

    @Test
    public void anAdExpiresAnHourAfterItsLoadAndIsThenReloadedNotShown() {
        AdsManager.InitInterstitialAd("[\"" + AdsJobTest.GOOD + "\"]", 0, 1);
        ShadowLooper.idleMainLooper();
        MultitierInterstitialAdUnit unit = AdsManager.mInterUnits.get(0);
        long now = System.currentTimeMillis();
        // The load time is moved back instead of waiting an hour: 59 minutes old is still
        // available, 61 minutes is not.
        unit.mLoadTime = now - TimeUnit.MINUTES.toMillis(59);
        assertTrue(AdsManager.IsInterstitialAdAvailable());
        unit.mLoadTime = now - TimeUnit.MINUTES.toMillis(61);
        assertFalse(AdsManager.IsInterstitialAdAvailable());

        UnityPlayer.clearSentMessages();
        // An expired ad is not shown, so Unity hears nothing. A fresh load replaces it, and that
        // ad is available right away.
        AdsManager.ShowInterstitialAd();
        ShadowLooper.idleMainLooper();
        assertTrue(UnityPlayer.sentMessages().isEmpty());
        assertTrue(AdsManager.IsInterstitialAdAvailable());
    }

    @Test
    public void requestsAreNonPersonalizedWhenGdprAppliesWithoutPersonalizedConsent() throws Exception {
        // GDPR applies and no purpose or vendor consent is stored, so the request should carry npa
        // "1".
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("IABTCF_gdprApplies", 1).commit();
        AdsManager.InitRewardAd("[\"" + AdsJobTest.GOOD + "\"]", 0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(AdsManager.mRewardUnits.get(0).mLoadedResponseInfo.contains("\"npa\":\"1\""));

        // All ten purposes plus the vendor bit from ConsentRulesTest allow personalized ads, so
        // npa becomes "0".
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("IABTCF_PurposeConsents", "1111111111")
                .putString("IABTCF_VendorConsents", ConsentRulesTest.vendorBit755()).commit();
        AdsManager.InitRewardAd("[\"" + AdsJobTest.GOOD + "\"]", 0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(AdsManager.mRewardUnits.get(0).mLoadedResponseInfo.contains("\"npa\":\"0\""));

        // gdprApplies 0 makes npa "0" even though the purpose consents are emptied.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("IABTCF_gdprApplies", 0)
                .putString("IABTCF_PurposeConsents", "").commit();
        AdsManager.InitRewardAd("[\"" + AdsJobTest.GOOD + "\"]", 0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(AdsManager.mRewardUnits.get(0).mLoadedResponseInfo.contains("\"npa\":\"0\""));
    }
}
