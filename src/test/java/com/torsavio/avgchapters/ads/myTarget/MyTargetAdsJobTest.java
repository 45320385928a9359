/*
 * Exercises MyTargetMgr, which serves rewarded, interstitial and banner ads through the myTarget
 * SDK. It follows each Unity call through to the AdGameObject messages sent back. Each test builds
 * an AppActivity, calls init with or without test mode, and idles the main looper after each call,
 * because loads and their callbacks run on it. takeAdMessages drains the log after every step so
 * each assertion sees only that step's sequence. Banner presence is read from the content view's
 * children. Some tests reach into mBannerHelper, mInterstitialHelper and mRewardedHelper, directly
 * or by reflection, to inject no-ad callbacks, swap ads or change a slot.
 */
package com.torsavio.avgchapters.ads.myTarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.ads.RewardedAd;
import com.my.target.common.models.IAdLoadingError;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyTargetAdsJobTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        UnityPlayer.clearSentMessages();
        ShadowLog.clear();
    }

    /** Messages to AdGameObject since the last call, each as {method, message}. */
    private static List<String[]> takeAdMessages() {
        List<String[]> out = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages()) {
            if ("AdGameObject".equals(m[0])) {
                out.add(new String[]{m[1], m[2]});
            }
        }
        // Clears all sent messages, including those to other objects, so the next call starts
        // empty.
        UnityPlayer.clearSentMessages();
        return out;
    }

    private static String methods(List<String[]> messages) {
        // Joins method names with commas. No messages gives "", which is what the "nothing sent"
        // checks compare against.
        StringBuilder sb = new StringBuilder();
        for (String[] m : messages) {
            sb.append(sb.length() == 0 ? "" : ",").append(m[0]);
        }
        return sb.toString();
    }

    /** The banner on screen, after checking there is no second one. */
    private MyTargetView bannerOnScreen() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        MyTargetView found = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof MyTargetView) {
                // Fails if a second MyTargetView is found. Returns null when no banner is on
                // screen.
                assertNull("one banner on screen", found);
                found = (MyTargetView) child;
            }
        }
        return found;
    }

    @Test
    public void unityLoadsShowsAndReloadsEveryAdKind() throws Exception {
        MyTargetMgr.init(false);

        // a show before any load shows nothing
        MyTargetMgr.showRewardedAd();
        MyTargetMgr.showInterstitialAd();
        ShadowLooper.idleMainLooper();
        assertEquals("", methods(takeAdMessages()));
        assertFalse(MyTargetMgr.isRewardedAdReady());

        MyTargetMgr.loadRewardedAd();
        ShadowLooper.idleMainLooper();
        assertTrue(MyTargetMgr.isRewardedAdReady());
        MyTargetMgr.showRewardedAd();
        ShadowLooper.idleMainLooper();
        List<String[]> rewarded = takeAdMessages();
        // The trailing RewardedAdOnLoad is the automatic reload after dismissal, which is why the
        // ad is ready again afterwards.
        assertEquals("RewardedAdOnLoad,RewardedAdOnDisplay,RewardedAdOnReward,RewardedAdOnDismiss,RewardedAdOnLoad",
                methods(rewarded));
        // Index 2 is the reward. placementName is the slot id as text, and a success carries no
        // errorinfo.
        JSONObject reward = new JSONObject(rewarded.get(2)[1]);
        assertEquals("1092175", reward.getString("placementName"));
        assertEquals("Reward", reward.getString("adtype"));
        assertFalse(reward.has("errorinfo"));
        assertTrue(MyTargetMgr.isRewardedAdReady());

        MyTargetMgr.loadInterstitialAd();
        ShadowLooper.idleMainLooper();
        assertTrue(MyTargetMgr.isInterstitialAdReady());
        MyTargetMgr.showInterstitialAd();
        ShadowLooper.idleMainLooper();
        List<String[]> interstitial = takeAdMessages();
        assertEquals("InterstitialAdOnLoad,InterstitialAdOnDisplay,InterstitialAdOnDismiss,InterstitialAdOnLoad",
                methods(interstitial));
        assertEquals("Interstitial", new JSONObject(interstitial.get(1)[1]).getString("adtype"));

        // first call loads only, the second puts the banner on screen, false takes it off
        MyTargetMgr.showAdBanner(true, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("BannerAdOnLoad", methods(takeAdMessages()));
        assertNull(bannerOnScreen());
        MyTargetMgr.showAdBanner(true, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("BannerAdOnShow", methods(takeAdMessages()));
        assertNotNull(bannerOnScreen());
        MyTargetMgr.showAdBanner(false, 0, 0);
        ShadowLooper.idleMainLooper();
        assertNull(bannerOnScreen());
    }

    @Test
    public void bannerRetriesAndRepeatedLoadsLeaveOneLiveBanner() throws Exception {
        MyTargetMgr.init(false);
        // a second show request while the first load is pending replaces that load
        MyTargetMgr.showAdBanner(true, 0, 0);
        MyTargetMgr.showAdBanner(true, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("BannerAdOnLoad", methods(takeAdMessages()));
        MyTargetMgr.showAdBanner(true, 0, 0);
        ShadowLooper.idleMainLooper();
        MyTargetView shown = bannerOnScreen();
        assertNotNull(shown);
        takeAdMessages();

        // the shown banner's refresh finds no ad: the retry puts a fresh banner in its place
        IAdLoadingError noAd = new IAdLoadingError() {
            @Override public int getCode() { return 1000; }
            @Override public String getMessage() { return "no ad"; }
        };
        MyTargetMgr.mBannerHelper.onNoAd(noAd, shown);
        // The retry is due after 2 s. It loads a new banner and shows it in the old one's place:
        // NoAd, then Load, then Show.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("BannerAdOnNoAd,BannerAdOnLoad,BannerAdOnShow", methods(takeAdMessages()));
        assertNotNull(bannerOnScreen());
        assertNotSame(shown, bannerOnScreen());

        // destroyed while a retry waits: the banner leaves the screen and nothing loads again
        MyTargetMgr.mBannerHelper.onNoAd(noAd, bannerOnScreen());
        // destroy runs before the pending retry fires. 64 s spans the capped longest wait, so no
        // later load is expected and the banner is gone.
        MyTargetMgr.mBannerHelper.destroy();
        ShadowLooper.idleMainLooper(64, TimeUnit.SECONDS);
        assertEquals("BannerAdOnNoAd", methods(takeAdMessages()));
        assertNull(bannerOnScreen());
    }

    private static void replaceAd(Object helper, String field, Object ad) throws Exception {
        // Writes a private helper field by name, so a test can swap the ad a helper holds.
        Field f = helper.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(helper, ad);
    }

    @Test
    public void fullScreenAdsReplacedByALoadOrAFailedShowAnswerNoMore() throws Exception {
        MyTargetMgr.init(false);
        // a second load before the first answers: only the newer ad answers
        MyTargetMgr.loadInterstitialAd();
        MyTargetMgr.loadInterstitialAd();
        MyTargetMgr.loadRewardedAd();
        MyTargetMgr.loadRewardedAd();
        ShadowLooper.idleMainLooper();
        assertEquals("InterstitialAdOnLoad,RewardedAdOnLoad", methods(takeAdMessages()));
        // the SDK can no longer show the ads the helpers hold
        InterstitialAd interstitial = new InterstitialAd(1092184, activity);
        interstitial.setListener(MyTargetMgr.mInterstitialHelper);
        replaceAd(MyTargetMgr.mInterstitialHelper, "mInterstitialAd", interstitial);
        RewardedAd rewarded = new RewardedAd(1092175, activity);
        rewarded.setListener(MyTargetMgr.mRewardedHelper);
        replaceAd(MyTargetMgr.mRewardedHelper, "mRewardedAd", rewarded);

        // Showing an ad the SDK can't display sends no display message. The helper loads a
        // replacement, whose OnLoad is all Unity hears, and the next show displays it.
        MyTargetMgr.showInterstitialAd();
        MyTargetMgr.showRewardedAd();
        ShadowLooper.idleMainLooper();
        assertEquals("InterstitialAdOnLoad,RewardedAdOnLoad", methods(takeAdMessages()));
        MyTargetMgr.showInterstitialAd();
        MyTargetMgr.showRewardedAd();
        ShadowLooper.idleMainLooper();
        String shown = methods(takeAdMessages());
        assertTrue(shown, shown.contains("InterstitialAdOnDisplay"));
        assertTrue(shown, shown.contains("RewardedAdOnDisplay"));
    }

    @Test
    public void failedLoadsRetryWithDoublingDelayCappedAtAMinute() throws Exception {
        MyTargetMgr.init(false);
        // a slot the service has no ad for, so every load fails
        Field slot = MyTargetMgr.mInterstitialHelper.getClass().getDeclaredField("mSlotId");
        slot.setAccessible(true);
        slot.setInt(MyTargetMgr.mInterstitialHelper, 0);

        MyTargetMgr.loadInterstitialAd();
        ShadowLooper.idleMainLooper();
        List<String[]> first = takeAdMessages();
        assertEquals("OnAdLoadFailed", methods(first));
        JSONObject failure = new JSONObject(first.get(0)[1]);
        assertEquals(0, failure.getInt("retryTimes"));
        assertEquals(1, failure.getInt("adIndex"));
        assertEquals("Interstitial", failure.getString("adtype"));
        // The failure payload has retryTimes 0, 1-based adIndex, the ad type, and errorinfo
        // starting "Code:".
        assertTrue(failure.getString("errorinfo").startsWith("Code:"));

        // Retry n waits 2^n seconds, capped at 64: the sixth retry waits 2^6 = 64 s, and the
        // seventh waits 64 s rather than 128 s. retryTimes rises from 1 to 7.
        int[] delaysSeconds = {2, 4, 8, 16, 32, 64, 64};
        for (int i = 0; i < delaysSeconds.length; i++) {
            // Stopping 1 ms short first proves the retry is not early.
            ShadowLooper.idleMainLooper(delaysSeconds[i] * 1000L - 1, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals("no retry before " + delaysSeconds[i] + " s", "", methods(takeAdMessages()));
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
            List<String[]> retry = takeAdMessages();
            assertEquals("OnAdLoadFailed", methods(retry));
            assertEquals(i + 1, new JSONObject(retry.get(0)[1]).getInt("retryTimes"));
        }
        assertFalse(MyTargetMgr.isInterstitialAdReady());
    }

    private static String requestedSlots() {
        StringBuilder sb = new StringBuilder();
        // The helpers log each request under the "myTarget" tag as "<kind> load slot <id>". This
        // joins those lines with ';' and clears the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("myTarget")) {
            sb.append(item.msg).append(';');
        }
        ShadowLog.clear();
        return sb.toString();
    }

    @Test
    public void testModeRequestsTheTestSlots() throws Exception {
        // Test mode requests other slot ids, yet Unity still hears the official ones.
        MyTargetMgr.init(true);
        MyTargetMgr.loadRewardedAd();
        MyTargetMgr.loadInterstitialAd();
        MyTargetMgr.showAdBanner(true, 0, 0);
        ShadowLooper.idleMainLooper();
        String slots = requestedSlots();
        assertTrue(slots, slots.contains("rewarded load slot 45101;"));
        assertTrue(slots, slots.contains("interstitial load slot 10138;"));
        assertTrue(slots, slots.contains("banner load slot 794557"));
        // Unity still hears of the ads under the official slot ids
        assertEquals("1092175", new JSONObject(takeAdMessages().get(0)[1]).getString("placementName"));

        // Calling init again in the same test switches back to the official slots.
        MyTargetMgr.init(false);
        MyTargetMgr.loadRewardedAd();
        MyTargetMgr.loadInterstitialAd();
        MyTargetMgr.showAdBanner(true, 0, 0);
        ShadowLooper.idleMainLooper();
        slots = requestedSlots();
        assertTrue(slots, slots.contains("rewarded load slot 1092175;"));
        assertTrue(slots, slots.contains("interstitial load slot 1092184;"));
        assertTrue(slots, slots.contains("banner load slot 1108945"));
    }
}
