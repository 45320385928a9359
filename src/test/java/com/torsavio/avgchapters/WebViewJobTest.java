/*
 * Drives the in-game web view dialog under Robolectric. Each test opens it with
 * MarsUtil.ShowWebView on a fresh AppActivity, then fires the WebView and file-chooser callbacks
 * by hand through the shadow. It checks the close and home buttons, the image pick that returns
 * through the activity's result, and the single message sent to Unity on close. Setup order
 * matters: the static layer is cleared before the activity is built, and the looper is idled
 * before the latest dialog is fetched.
 */
package com.torsavio.avgchapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewJobTest {
    private static final String START = "https://example.com/start";
    private static final String PAGE2 = "https://example.com/page2";

    private AppActivity activity;
    private GWebLayer layer;
    private WebView web;
    private ShadowWebView shadowWeb;
    private Button close;
    private Button home;
    /** Every answer the page got, in order. */
    private final List<Uri[]> answers = new ArrayList<>();
    /**
     * Stands in for the page's file-chooser answer. Every delivery is appended, null included, so
     * the size of answers counts how many times the page was answered.
     */
    private final ValueCallback<Uri[]> pending = answers::add;

    @Before
    public void openWebView() {
        // Clears the static layer so nothing from an earlier test's dialog carries into this one.
        MarsUtil.mWebviewLayer = null;
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Drops messages sent while the activity started, so later checks count only the web
        // view's own messages, such as the single OnWebviewClosed.
        UnityPlayer.clearSentMessages();
        MarsUtil.ShowWebView(START);
        ShadowLooper.idleMainLooper();
        // The dialog is read only after the looper has run what ShowWebView queued.
        layer = (GWebLayer) ShadowDialog.getLatestDialog();
        web = layer.findViewById(R.id.webview);
        shadowWeb = shadowOf(web);
        close = layer.findViewById(R.id.close_btn);
        home = layer.findViewById(R.id.home_btn);
    }

    private int drawableOf(Button b) {
        // Compares the resource id the background came from, because Drawable instances can't be
        // compared directly.
        return shadowOf(b.getBackground()).getCreatedFromResId();
    }

    private void navigateTo(String url) {
        // The URL must enter the shadow's back history before the client hears of it, so canGoBack
        // already reflects it when the buttons update on onPageFinished.
        shadowWeb.pushEntryToHistory(url);
        shadowWeb.getWebViewClient().doUpdateVisitedHistory(web, url, false);
        shadowWeb.getWebViewClient().onPageFinished(web, url);
    }

    /** Lets the page ask for a file and returns the request the activity started. */
    private ShadowActivity.IntentForResult choose() {
        // The chooser params are null, yet the first test expects an image ACTION_PICK anyway.
        shadowWeb.getWebChromeClient().onShowFileChooser(web, pending, null);
        // Returns the latest startActivityForResult, so each choose() must trigger exactly one
        // request.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Root state: home is hidden and disabled, and close shows the close icon rather than the back
     * icon.
     */
    private void assertRoot() {
        assertEquals(View.INVISIBLE, home.getVisibility());
        assertFalse(home.isEnabled());
        assertEquals(R.drawable.icon_store_close, drawableOf(close));
    }

    @Test
    public void webViewOpensNavigatesClosesAndHandsBackAPick() {
        assertTrue(layer.isShowing());
        assertEquals(START, shadowWeb.getLastLoadedUrl());
        // START is pushed by hand so it becomes the root entry that later navigateTo calls stack
        // on.
        shadowWeb.pushEntryToHistory(START);
        assertRoot();

        // One page deep: home becomes usable and close switches to the back icon.
        navigateTo(PAGE2);
        assertEquals(View.VISIBLE, home.getVisibility());
        assertTrue(home.isEnabled());
        assertEquals(R.drawable.icon_store_home_normal, drawableOf(home));
        assertEquals(R.drawable.icon_store_back_normal, drawableOf(close));

        ShadowActivity.IntentForResult pick = choose();
        // Only results under this code reach the page; the third test checks that results under
        // other codes are ignored.
        assertEquals(60000, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The result goes to the activity, not the layer. It must come back to the page as a
        // one-element array holding the picked Uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{image}, answers.get(0));

        // With history behind it, close goes back one page instead of closing. The dialog stays up
        // and the buttons return to root state.
        close.performClick();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertTrue(layer.isShowing());
        assertRoot();

        close.performClick();
        // At the root, close dismisses the dialog. Idling runs the queued teardown, which destroys
        // and detaches the WebView and sends OnWebviewClosed with the start URL.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowWeb.wasDestroyCalled());
        assertNull(web.getParent());
        assertFalse(layer.isShowing());
        List<String[]> sent = UnityPlayer.sentMessages();
        assertEquals(1, sent.size());
        assertArrayEquals(new String[]{"CommonManager", "OnWebviewClosed", START}, sent.get(0));
    }

    @Test
    public void homeReloadsTheStartPageWhichBecomesTheRootAgain() {
        // History is now START, PAGE2, page3.
        shadowWeb.pushEntryToHistory(START);
        navigateTo(PAGE2);
        navigateTo("https://example.com/page3");
        assertTrue(web.canGoBack());
        // Home loads START instead of stepping back twice. Home stays enabled until that load is
        // reported.
        home.performClick();
        assertEquals(START, shadowWeb.getLastLoadedUrl());
        assertTrue(home.isEnabled());
        // After START is visited again, canGoBack must read false, so the layer clears the back
        // history at that point. One close click then dismisses the dialog.
        navigateTo(START);
        assertFalse(web.canGoBack());
        assertRoot();
        close.performClick();
        assertFalse(layer.isShowing());
    }

    @Test
    public void pickResultsReachThePendingCallbackOnlyUnderTheirCode() {
        // Several picks arrive as ClipData.
        ShadowActivity.IntentForResult pick = choose();
        Uri a = Uri.parse("content://media/1"), b = Uri.parse("content://media/2"), c = Uri.parse("content://media/3");
        // Several picks arrive with the URIs in ClipData and no data Uri. They must be answered as
        // one array, in clip order.
        ClipData clip = ClipData.newRawUri("images", a);
        clip.addItem(new ClipData.Item(b));
        clip.addItem(new ClipData.Item(c));
        Intent several = new Intent();
        several.setClipData(clip);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{a, b, c}, answers.get(0));

        // A cancelled pick answers null, so the page is not left waiting.
        pick = choose();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));

        // A result under another request code goes past the web view.
        pick = choose();
        Intent other = new Intent(Intent.ACTION_VIEW);
        // The request is started under code 7 while the pick is still pending. That result must
        // not reach the page's callback.
        activity.startActivityForResult(other, 7);
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, new Intent().setData(a));
        assertEquals(2, answers.size());
        // The pick's own code still answers. It delivers c and clears the pending callback.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(c));
        assertEquals(3, answers.size());
        assertArrayEquals(new Uri[]{c}, answers.get(2));
        // Nothing pending any more: a late duplicate answers nobody.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(b));
        assertEquals(3, answers.size());
    }
}
