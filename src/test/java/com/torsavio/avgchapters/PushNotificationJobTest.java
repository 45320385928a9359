/*
 * Feeds Firebase Cloud Messaging intents into MyFirebaseMessagingService under Robolectric and
 * follows the notifications it posts, through the tap intent, into AppActivity and on to Unity.
 * setUp resets PushStatistic's statics by reflection and takes the shadow notification manager.
 * message builds a push, deliver runs it through the service, and opened recovers the intent a
 * notification would fire. A push that starts the game is buffered in PushStatistic for Unity to
 * fetch, while one that reaches a running game goes to Unity at once.
 */
package com.torsavio.avgchapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.torsavio.avgchapters.statistics.PushStatistic;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobTest {

    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // PushStatistic keeps its state in statics, which outlive one test in the same sandbox.
        setStatic("isLaunchedFromLua", false);
        setStatic("launchPushData", null);
        setStatic("launchPushDataArray", new JSONArray());
        // Drops messages sent before the test, so unityLaunchMessages sees only this test's
        // launches.
        UnityPlayer.clearSentMessages();
        Context app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = PushStatistic.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Every push carries the same sender, message id and notification title and body. data holds
     * key/value pairs added as extras in order, so its length must be even or data[i + 1] runs
     * past the end.
     */
    private static Intent message(String... data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender-1")
                .putExtra("google.message_id", "m-1")
                .putExtra("gcm.notification.title", "New chapter")
                .putExtra("gcm.notification.body", "Your story goes on");
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        return intent;
    }

    private static void deliver(Intent intent) {
        // Creating the service and starting it with the push intent lets the messaging library's
        // receive handling run inside the test.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** The intent the notification opens when tapped. */
    private static Intent opened(Notification notification) {
        // The pending intent's shadow keeps the intent it was made with, which is what a tap would
        // launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static List<String> unityLaunchMessages() {
        List<String> found = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages()) {
            // Only launch payloads sent to CommonManager count; m[2] is the JSON text of the push
            // data.
            if ("CommonManager".equals(m[0]) && "OnReceiveNotifyLaunch".equals(m[1])) {
                found.add(m[2]);
            }
        }
        return found;
    }

    @Test
    public void pushOpensGameAndReachesUnity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest must route the messaging event to this service, or no push would reach it.
        ResolveInfo handler = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), handler.serviceInfo.name);
        deliver(message("push_id", "7", "story", "12"));

        // The notification id is the numeric push_id, so "7" posts notification 7.
        Notification n7 = notifications.getNotification(7);
        assertNotNull("notification 7 posted", n7);
        assertEquals("New chapter", n7.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your story goes on", n7.extras.getString(Notification.EXTRA_TEXT));
        Intent tap7 = opened(n7);
        assertEquals(AppActivity.class.getName(), tap7.getComponent().getClassName());
        assertEquals("7", tap7.getStringExtra("push_id"));
        assertEquals("12", tap7.getStringExtra("story"));
        // The data pairs travel on to the game, but transport extras such as the message id are
        // left out.
        assertFalse("transport keys stay out", tap7.hasExtra("google.message_id"));

        // Tapping it starts the game: the payload waits until Unity asks for it.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, tap7).setup();
        assertTrue(unityLaunchMessages().isEmpty());
        // The launch buffer is a JSON array whose items are JSON strings, one per push; here it
        // holds one string with push_id 7 and story 12.
        JSONArray buffered = new JSONArray(PushStatistic.getLaunchPushData());
        assertEquals(1, buffered.length());
        JSONObject payload = new JSONObject(buffered.getString(0));
        assertEquals("7", payload.getString("push_id"));
        assertEquals("12", payload.getString("story"));

        // A later push brings the running game back; now it goes straight to Unity.
        deliver(message("push_id", "8", "story", "13"));
        assertEquals(2, notifications.size());
        Intent tap8 = opened(notifications.getNotification(8));
        assertEquals("8", tap8.getStringExtra("push_id"));
        // newIntent hands the tap to the running activity. The activity sends the payload to Unity
        // at once and replaces its current intent.
        game.newIntent(tap8);
        List<String> sent = unityLaunchMessages();
        assertEquals(1, sent.size());
        assertEquals("13", new JSONObject(sent.get(0)).getString("story"));
        assertEquals("8", game.get().getIntent().getStringExtra("push_id"));

        // A new token is stored for Unity to read.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-abc"));
        assertEquals("tok-abc", MarsUtil.getFireBaseNotifyNewToken());
    }

    @Test
    public void notificationRules() {
        Robolectric.buildActivity(AppActivity.class).setup();

        // An is_show of "0" suppresses the notification, and a push_id that is not a number posts
        // nothing, so the count stays at zero.
        deliver(message("push_id", "3", "is_show", "0"));
        deliver(message("push_id", "abc"));
        assertEquals("hidden and non-numeric pushes post nothing", 0, notifications.size());

        deliver(message("push_id", "4", "is_show", "1"));
        // The second push with id 4 replaces the first in place, and a push without push_id is
        // posted under id 0.
        deliver(message("push_id", "4", "story", "6"));
        deliver(message("story", "5"));
        assertEquals("a push that replaces another opens its own data",
                "6", opened(notifications.getNotification(4)).getStringExtra("story"));
        assertEquals("5", opened(notifications.getNotification(0)).getStringExtra("story"));

        // a data-only message (no notification payload) takes its title and text from the data
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender-1")
                .putExtra("push_id", "9").putExtra("title", "Chapter 9").putExtra("body", "Read on"));
        Notification n9 = notifications.getNotification(9);
        assertNotNull("data-only push posted", n9);
        assertEquals("Chapter 9", n9.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read on", n9.extras.getString(Notification.EXTRA_TEXT));

        // getSysNotificationState reports 1 while notifications are enabled. Turning them off in
        // the shadow manager flips getNotificationEnabled to false.
        assertTrue(CommonUtils.getNotificationEnabled());
        assertEquals(1, MarsUtil.getSysNotificationState(""));
        notifications.setNotificationsEnabled(false);
        assertFalse(CommonUtils.getNotificationEnabled());
    }

    @Test
    public void launchWithoutPushIdIsIgnored() {
        // A launch intent that carries data but no push_id leaves the buffer null. The same intent
        // arriving through newIntent sends nothing to Unity.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("story", "12")).setup();
        assertNull(PushStatistic.getLaunchPushData());

        game.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("story", "12"));
        assertTrue(unityLaunchMessages().isEmpty());
    }
}
