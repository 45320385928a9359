/*
 * Drives ImagePicker's album and camera flows on a Robolectric AppActivity and checks what reaches
 * Unity. Two content providers play gallery apps: one gives a file path column and the other only
 * a stream. Results for the activities the picker starts are handed back with
 * ShadowActivity.receiveResult, so they pass through AppActivity.onActivityResult, and the real
 * UCropActivity runs when cropping is on. The size of the image whose path comes back in
 * OnImageBack shows the crop ratio and the fit within the given width and height, and the
 * permission part goes through AppActivity.onRequestPermissionsResult.
 */
package com.torsavio.avgchapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCropActivity;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePickJobTest {
    /** A gallery app: content://test.gallery/<file path>, with the path in MediaStore's DATA column. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The query returns one row whose DATA column is the URI's path, which is the absolute
            // file path that pick() put there; openFile opens that file read-only.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{uri.getPath()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are not supported and change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A photo app that serves its images as streams and gives no file path column. */
    public static class PathlessGallery extends Gallery {
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // There is no DATA column, only the file name, so the picker has to read the image
            // through openFile.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME});
            c.addRow(new Object[]{uri.getLastPathSegment()});
            return c;
        }
    }

    private AppActivity app;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // Each test gets a fresh activity; the providers are registered under the authorities the
        // test URIs use, and Unity's sent messages are cleared so imageBack sees only this test's
        // messages.
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadow = shadowOf(app);
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        Robolectric.setupContentProvider(PathlessGallery.class, "test.pathless");
        UnityPlayer.clearSentMessages();
    }

    private File jpeg(String name, int w, int h) throws Exception {
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A plain w by h bitmap is saved as JPEG at quality 90, so decoded sizes can be
            // checked later.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Answers the activity the picker started for a result, as the gallery or camera would. */
    private Intent answer(String action, int resultCode, Intent data) {
        // Takes the request off the queue, checks that it has the expected action, and sends the
        // result back for it.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadow.receiveResult(request, resultCode, data);
        return request;
    }

    private Intent pick(File image) {
        return answer(Intent.ACTION_PICK, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery" + image.getPath())));
    }

    /** Runs the crop screen the picker started and hands its result back to the app. */
    private void runCrop() {
        // The crop request must target UCropActivity; the crop screen is really started with that
        // intent, and its own result code and data are returned.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), request.getComponent().getClassName());
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
        shadow.receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** The path both Unity objects got last, after checking they got the same one. */
    private String imageBack() {
        List<String> sent = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages()) {
            // Each message is kept as "object:path"; it is split below with a limit of 2, so a
            // colon inside the path stays in it.
            if (m[1].equals("OnImageBack")) sent.add(m[0] + ":" + m[2]);
        }
        if (sent.isEmpty()) return null;
        String path = sent.get(sent.size() - 1).split(":", 2)[1];
        // The last two messages must go to UIImageSelectDlg and then UIHeadSelectDlg with the same
        // path; clearing afterwards lets the next call see only new messages.
        assertEquals("UIImageSelectDlg:" + path, sent.get(sent.size() - 2));
        assertEquals("UIHeadSelectDlg:" + path, sent.get(sent.size() - 1));
        UnityPlayer.clearSentMessages();
        return path;
    }

    private static String size(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        return b.getWidth() + "x" + b.getHeight();
    }

    @Test
    public void pickShootCropScaleCancelAndDeniedCamera() throws Exception {
        // album, crop on: 16:9, at most 160x90
        ImagePicker.openPhoto(16, 9, 160, 90, true);
        pick(jpeg("square.jpg", 400, 400));
        runCrop();
        String cropped = imageBack();
        assertTrue(cropped.endsWith("temp_crop.jpg"));
        assertEquals("160x90", size(cropped));

        // album, crop off: 2000x1000 within 500x500
        ImagePicker.openPhoto(1, 1, 500, 500, false);
        pick(jpeg("wide.jpg", 2000, 1000));
        String scaled = imageBack();
        assertEquals("500x250", size(scaled));

        // camera, crop on: the camera writes to the URI it was told
        ImagePicker.openCamera(1, 1, 50, 50, true);
        // The request is peeked, not taken, so answer() can still take it; the picture is written
        // to the content URI that the camera intent names, as a camera app would.
        Intent camera = shadow.peekNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        runCrop();
        // The 300x200 shot is cropped 1:1 and held to 50x50.
        assertEquals("50x50", size(imageBack()));

        // cancelled
        ImagePicker.openPhoto(1, 1, 100, 100, true);
        // A cancelled pick starts no crop and sends nothing to Unity.
        answer(Intent.ACTION_PICK, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
        assertNull(imageBack());

        // camera permission denied: the dialog once, which leads to the settings page, then a toast
        String[] cam = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        CommonUtils.requestPermission(Manifest.permission.CAMERA, 7);
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // The first denial shows a dialog whose positive button opens this app's details page in
        // Settings.
        app.onRequestPermissionsResult(7, cam, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("关闭摄像头权限影响功能", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work runs through the main looper, so the looper is idled before the started
        // activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // With the dialog record cleared, a second denial is seen to show no new dialog, only a
        // toast.
        ShadowAlertDialog.reset();
        app.onRequestPermissionsResult(7, cam, denied);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("未获取摄像头权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scaleToFitKeepsTheImageWithinWidthAndHeight() throws Exception {
        // 100 wide, 200 high: a 150x90 image is too wide, though both sides are below 200
        ImagePicker.openPhoto(1, 1, 100, 200, false);
        pick(jpeg("a.jpg", 150, 90));
        assertEquals("100x60", size(imageBack()));
    }

    @Test
    public void pickFromAppWithoutFilePathsCopiesTheImage() throws Exception {
        ImagePicker.openPhoto(1, 1, 100, 100, false);
        // The image is read through the stream and scaled by 0.5, from 200x50 to 100x25.
        answer(Intent.ACTION_PICK, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.pathless" + jpeg("p.jpg", 200, 50).getPath())));
        assertEquals("100x25", size(imageBack()));
    }

    @Test
    public void exifRotationTurnsThePhotoBeforeScaling() throws Exception {
        ImagePicker.openCamera(1, 1, 400, 400, false);
        Uri output = shadow.peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = jpeg("shot.jpg", 300, 100);
        ExifInterface exif = new ExifInterface(shot.getPath());
        // The shot is 300x100 with orientation 90, and the result is 100x300, so rotation comes
        // first; the rotated image already fits 400x400 and is not enlarged.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            // The tagged file's bytes are written through the camera output URI.
            out.write(java.nio.file.Files.readAllBytes(shot.toPath()));
        }
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        assertEquals("100x300", size(imageBack()));
    }

    @Test
    public void cropErrorTellsUnityNoImageCameBack() throws Exception {
        ImagePicker.openPhoto(1, 1, 100, 100, true);
        File gone = jpeg("gone.jpg", 10, 10);
        // The picked file no longer exists, so the crop fails.
        assertTrue(gone.delete());
        pick(gone);
        runCrop();
        // A failed crop sends an empty path to Unity, and no temp_crop.jpg is left in the cache
        // directory.
        assertEquals("", imageBack());
        assertFalse(new File(com.torsavio.avgchapters.imageUtils.FileUtil.getCachePath(app), "temp_crop.jpg").exists());
    }
}
