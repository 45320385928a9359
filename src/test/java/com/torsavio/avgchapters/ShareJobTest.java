/*
 * Runs ShareHelper's sharing paths against a Robolectric AppActivity and checks the intents they
 * start. Image-and-text sharing starts ShareActivity from another thread; ShareActivity lists the
 * installed apps that take an image send and forwards to the tapped one. share wraps plain text,
 * links and images in a chooser. Image paths become content URIs under the provider authority
 * named by ShareHelper.ProviderName, and a file outside the provider's paths starts nothing.
 */
package com.torsavio.avgchapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    /**
     * A content URI is this prefix plus the provider's root name and the file's path below that
     * root; for example, "/files/shots/card.png" is a file under the app's files directory.
     */
    private static final String AUTHORITY = "content://" + ShareHelper.ProviderName;
    private AppActivity app;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadow = shadowOf(app);
        // Clears any activity the startup launched, so each test reads only the starts it causes.
        shadow.clearNextStartedActivities();
    }

    /** Installs an app whose activity takes an image ACTION_SEND. */
    private void installImageTaker(String pkg) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName c = new ComponentName(pkg, pkg + ".Send");
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            f.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(c, f);
    }

    private File image(File dir) throws Exception {
        // Writes a three-byte file at shots/card.png under the given directory, creating shots
        // first, so the directory alone decides which provider root applies.
        File f = new File(dir, "shots/card.png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    /** shareImageAndText starts ShareActivity from another thread through runOnUiThread. */
    private Intent nextStartedAfterThread() throws InterruptedException {
        // Polls up to 200 times, 10 ms apart (about two seconds), idling the main looper each time
        // so a posted start can run. Returns null if nothing started by then.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadow.getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(10);
        }
        return null;
    }

    private ShareActivity openShareActivity(String img) throws Exception {
        ShareHelper.shareImageAndText(img, "Play", "https://example.org/s");
        Intent start = nextStartedAfterThread();
        assertEquals(ShareActivity.class.getName(), start.getComponent().getClassName());
        // Building ShareActivity from the captured intent lets the test read the extras handed
        // over.
        return Robolectric.buildActivity(ShareActivity.class, start).setup().get();
    }

    /** Taps the row of the package in the ShareActivity list, after checking the rows. */
    private void tap(ShareActivity share, String pkg, int rows) {
        ListView list = share.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // The row count must match exactly, so an extra or missing app in the list fails the test.
        assertEquals(rows, adapter.getCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            View row = adapter.getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.tv_app_package_name)).getText().toString();
            shown.add(name);
            // Each row is rendered with getView, and the matching one is clicked at its position.
            // The final check fails with the shown names if the package never appeared.
            if (name.equals(pkg)) list.performItemClick(row, i, 0);
        }
        assertTrue(shown.toString(), shown.contains(pkg));
    }

    @Test
    public void imageAndTextGoThroughTheListToTheTappedApp() throws Exception {
        installImageTaker("com.chat.app");
        installImageTaker("com.photo.app");
        String img = image(app.getFilesDir()).getPath();
        ShareActivity share = openShareActivity(img);
        assertEquals("Play", share.getIntent().getStringExtra("title"));
        assertEquals("https://example.org/s", share.getIntent().getStringExtra("shareUrl"));
        assertEquals(img, share.getIntent().getStringExtra("img"));

        tap(share, "com.photo.app", 2);
        // The send targets the tapped app explicitly and streams the file under the files root.
        // Its text joins title and link with no separator: "Play" followed by the link.
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.photo.app", "com.photo.app.Send"), sent.getComponent());
        assertEquals(Uri.parse(AUTHORITY + "/files/shots/card.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Playhttps://example.org/s", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookRowGoesToTheShareDialog() throws Exception {
        installImageTaker("com.facebook.katana");
        ShareActivity share = openShareActivity(image(app.getCacheDir()).getPath());
        tap(share, "com.facebook.katana", 1);
        // The Facebook row finishes ShareActivity and starts a send to that package, with the link
        // as text and the title as quote.
        assertTrue(share.isFinishing());
        Intent fb = shadow.getNextStartedActivity();
        assertEquals("com.facebook.katana", fb.getPackage());
        assertEquals("https://example.org/s", fb.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Play", fb.getStringExtra("quote"));
    }

    @Test
    public void shareTypesTextLinkImageOrNothing() throws Exception {
        for (String text : new String[]{"hello", "https://example.org/u"}) {
            // Plain text and a link both start a chooser around a text/plain send that carries the
            // string unchanged.
            ShareHelper.share(text.equals("hello") ? ShareHelper.SHARE_CONTENT_TYPE_TXT : ShareHelper.SHARE_CONTENT_TYPE_URL, text);
            Intent chooser = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/plain", send.getType());
            assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        }

        // An image in the external files directory maps to the external_files root, and the send
        // grants read access to that URI.
        ShareHelper.share(ShareHelper.SHARE_CONTENT_TYPE_IMG, image(app.getExternalFilesDir(null)).getPath());
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse(AUTHORITY + "/external_files/shots/card.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The text-and-image type, when passed to share, starts nothing.
        ShareHelper.share(ShareHelper.SHARE_CONTENT_TYPE_TXT_AND_IMG, "hello");
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void imageOutsideTheProviderPathsOpensNothing() throws Exception {
        String outside = image(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)).getPath();
        // The public pictures directory lies outside the provider's roots, so neither the threaded
        // share nor the direct image share starts an activity.
        ShareHelper.shareImageAndText(outside, "Play", "https://example.org/s");
        assertNull(nextStartedAfterThread());
        ShareHelper.share(ShareHelper.SHARE_CONTENT_TYPE_IMG, outside);
        assertNull(shadow.getNextStartedActivity());
    }
}
