/*
 * Runs AdsManager end to end as Unity calls it: consent gathering, tiered rewarded and
 * interstitial loads with show and reload, single-use units, backoff when every tier fails, and
 * the banner. resetAds clears the static state (unit lists, tiers, banner, flags, the consent
 * manager singleton), which otherwise survives between tests; the other ad tests call it too.
 * methods and payload read UnityPlayer's recorded sends, so the test clears them before a step
 * whose exact sequence it compares.
 */
package com.torsavio.avgchapters.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {
    /**
     * Tier ids the tests expect to fill. Tiers of another shape, such as "bad-tier", "x" or "a",
     * fail.
     */
    static final String GOOD = "ca-app-pub-1234/5678";
    static final String GOOD2 = "ca-app-pub-1234/9999";

    /** Clears the ad state statics keep between tests. */
    static void resetAds() throws Exception {
        AdsManager.mRewardUnits.clear();
        AdsManager.mInterUnits.clear();
        AdsManager.mRewardTiers = null;
        AdsManager.mInterTiers = null;
        AdsManager.mBanner = null;
        AdsManager.mConsentManager = null;
        AdsManager.IsTest = false;
        AdsManager.mWasBanned = false;
        // The private static instance field is nulled by reflection, so no consent manager object
        // survives from an earlier test.
        Field instance = GoogleMobileAdsConsentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UnityPlayer.clearSentMessages();
    }

    static List<String> methods() {
        List<String> list = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages()) {
            // Any message sent to another game object fails the test here.
            assertEquals("AdGameObject", m[0]);
            list.add(m[1]);
        }
        return list;
    }

    /**
     * Returns only the first message with that method name. A step that needs a later message of
     * the same name must clear the log first.
     */
    static JSONObject payload(String method) throws Exception {
        for (String[] m : UnityPlayer.sentMessages()) {
            if (m[1].equals(method)) return new JSONObject(m[2]);
        }
        throw new AssertionError("no " + method + " in " + methods());
    }

    @Before
    public void setUp() throws Exception {
        resetAds();
    }

    @Test
    public void unityGathersConsentThenLoadsShowsAndRefillsAdsAndTogglesBanner() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        UnityPlayer.clearSentMessages();

        AdsManager.InitAds(activity, false);
        ShadowLooper.idleMainLooper();
        // Consent is expected to allow requests, with no privacy options, and the form counts as
        // dismissed.
        JSONObject ump = payload("OnRequestUmpInfo");
        assertEquals(1, ump.getInt("canRequest"));
        assertEquals(0, ump.getInt("hasPrivacy"));
        assertTrue(AdsManager.wasUMPFormDismissed);

        // Rewarded: the malformed first tier fails and the second one fills.
        UnityPlayer.clearSentMessages();
        // The tier list is a JSON array tried in order. "bad-tier" fails as adIndex 1, and GOOD
        // fills, so GOOD2 is never asked.
        AdsManager.InitRewardAd("[\"bad-tier\",\"" + GOOD + "\",\"" + GOOD2 + "\"]", 0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("OnAdLoadFailed", "OnAdCompleteLoad"), methods());
        JSONObject failed = payload("OnAdLoadFailed");
        assertEquals("bad-tier", failed.getString("placementName"));
        assertEquals(1, failed.getInt("adIndex"));
        assertEquals(0, failed.getInt("retryTimes"));
        assertEquals(GOOD, payload("OnAdCompleteLoad").getString("placementName"));
        assertTrue(AdsManager.IsRewardAdAvailable());

        MultitierRewardAdUnit reward = AdsManager.mRewardUnits.get(0);
        UnityPlayer.clearSentMessages();
        // After the close, the same unit reloads from tier 0. That is why "bad-tier" fails again
        // before GOOD completes.
        AdsManager.ShowRewardAd();
        ShadowLooper.idleMainLooper();
        // Shown, paid impression, reward, closed; then the unit reloads through its tiers again.
        assertEquals(Arrays.asList("OnMopubVideoOpened", "OnMopubOnImpression", "OnUserEarnedReward",
                "OnMopubVideoClosed", "OnAdLoadFailed", "OnAdCompleteLoad"), methods());
        assertEquals(GOOD, new JSONObject(payload("OnMopubOnImpression").getString("ilrdJson")).getString("adUnitId"));
        assertEquals(1, payload("OnUserEarnedReward").getInt("rewardNum"));
        assertSame(reward, AdsManager.mRewardUnits.get(0));
        assertTrue(AdsManager.IsRewardAdAvailable());

        // A single-use reward unit is removed after its show and a new one is loaded.
        AdsManager.InitRewardAd("[\"" + GOOD + "\",\"bad-tier\"]", 1, 1);
        ShadowLooper.idleMainLooper();
        MultitierRewardAdUnit single = AdsManager.mRewardUnits.get(0);
        AdsManager.ShowRewardAd();
        ShadowLooper.idleMainLooper();
        assertEquals(1, AdsManager.mRewardUnits.size());
        assertNotSame(single, AdsManager.mRewardUnits.get(0));
        assertTrue(AdsManager.IsRewardAdAvailable());

        // Interstitial: the same fall-through, show and report.
        UnityPlayer.clearSentMessages();
        AdsManager.InitInterstitialAd("[\"bad-tier\",\"" + GOOD + "\"]", 0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(AdsManager.IsInterstitialAdAvailable());
        AdsManager.ShowInterstitialAd();
        ShadowLooper.idleMainLooper();
        // The interstitial's successful loads add no message here. So its reload after dismissal
        // shows up only as the bad tier's failure, while availability proves it filled.
        assertEquals(Arrays.asList("OnAdLoadFailed", "OnMopubInterstitialShown", "OnMopubOnImpression",
                "OnMopubInterstitialDismissed", "OnAdLoadFailed"), methods());
        assertEquals("Interstitial", payload("OnMopubInterstitialShown").getString("adtype"));
        assertTrue("reloaded after its show", AdsManager.IsInterstitialAdAvailable());

        AdsManager.InitInterstitialAd("[\"" + GOOD + "\"]", 1, 1);
        ShadowLooper.idleMainLooper();
        MultitierInterstitialAdUnit singleInter = AdsManager.mInterUnits.get(0);
        AdsManager.ShowInterstitialAd();
        ShadowLooper.idleMainLooper();
        assertEquals(1, AdsManager.mInterUnits.size());
        assertNotSame(singleInter, AdsManager.mInterUnits.get(0));
        assertTrue(AdsManager.IsInterstitialAdAvailable());

        // Every tier malformed: after the pass a backoff retry is due in 2s.
        AdsManager.InitInterstitialAd("[\"x\",\"y\"]", 0, 1);
        ShadowLooper.idleMainLooper();
        MultitierInterstitialAdUnit broken = AdsManager.mInterUnits.get(0);
        assertEquals(1, broken.mRetryTime);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, broken.mRetryTime);
        assertFalse(AdsManager.IsInterstitialAdAvailable());

        // Banner: loaded and created hidden at the bottom of the content; its impression waits
        // until it is shown, then it is hidden.
        UnityPlayer.clearSentMessages();
        // The banner is added to the content view and reports OnAdBannerLoaded. OnAdPaid comes
        // only after ShowBanner.
        AdsManager.CreateBanner(1);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("OnAdBannerLoaded"), methods());
        View banner = AdsManager.mBanner.mAdView;
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        AdsManager.ShowBanner();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Arrays.asList("OnAdBannerLoaded", "OnAdPaid"), methods());
        assertEquals("Banner", new JSONObject(payload("OnAdPaid").getString("ilrdJson")).getString("adFormat"));
        // Hiding sets the banner to GONE, not INVISIBLE.
        AdsManager.HideBanner();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
