package com.torsavio.avgchapters.imageUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.torsavio.avgchapters.MarsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the image picker: the cache folder the FileProvider paths cover (res/xml/file_paths),
 * the EXIF rotation of a photo, and writing the finished bitmap.
 */
public class FileUtil {

    /**
     * The folder "images" in the app's cache, made if absent.
     */
    public static String getCachePath(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * The EXIF orientation of the image in degrees (0, 90, 180 or 270); 0 when it can't be read.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            MarsLog.i("readPictureDegree failed: " + e);
            return 0;
        }
    }

    /**
     * The bitmap turned clockwise by degree.
     */
    public static Bitmap toturn(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG into a new file of the cache folder and returns that file.
     */
    public static File writeFileByBitmap2(Context context, Bitmap bitmap) {
        File file = new File(getCachePath(context), "image_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            MarsLog.i("writeFileByBitmap2 failed: " + e);
        }
        return file;
    }
}
