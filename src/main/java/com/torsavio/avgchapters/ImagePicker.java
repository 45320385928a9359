/*
 * Runs the photo-picking flow for a Unity player: Unity calls init with the host Activity, then
 * openCamera or openPhoto, which store the crop aspect ratio and output bounds in static fields
 * and start a system activity. The Activity must forward its results to onActivityResult and its
 * permission results to onRequestPermissionsResult. onActivityResult then either starts a uCrop or
 * system crop, or decodes, rotates and scales the image itself. Every branch that finishes sends a
 * path, or an empty string on failure, to Unity through onImageSaved. All state is static and
 * shared, so only one pick can be in progress at a time.
 */
package com.torsavio.avgchapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.torsavio.avgchapters.imageUtils.CropUtils;
import com.torsavio.avgchapters.imageUtils.DialogPermission;
import com.torsavio.avgchapters.imageUtils.FileUtil;
import com.torsavio.avgchapters.imageUtils.SharedPreferenceMark;
import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;

public class ImagePicker {

    /**
     * Working image file: resetUri names a fresh temp file before each camera or album request,
     * the camera writes into it, the album branch may repoint it or copy into it, and
     * uploadAvatarFromPhoto reads it.
     */
    private static File file;
    /**
     * Must be set through init before any open or result method runs; those methods dereference it
     * without a check.
     */
    private static Activity _activity = null;
    //没有进行操作的初始值
    private static Uri uri = null;
    /**
     * Request codes for the system intents; the switch in onActivityResult also has uCrop's
     * REQUEST_CROP and RESULT_ERROR labels, so these three values must stay different from those
     * constants.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    private static final int REQUEST_CODE_ALBUM = 2;
    private static final int REQUEST_CODE_CROP_PHOTO = 3;
    private static String _type = "1";
    private static int _sw = 1;//宽的比例
    private static int _sh = 1;//高的比例
    private static int _outw = 100;//输出的宽
    private static int _outh = 100;//输出的高
    /**
     * Only the five-argument open methods change this, so a four-argument call reuses whatever the
     * previous call set.
     */
    private static boolean _isNeedCrop = true;



    private static void checkToChooseCropPhoto(Uri newUri) {
        cropPhoto(newUri);
    }

    /**
     * Crops with uCrop into a fixed cache file, temp_crop.jpg, overwritten on each crop; the
     * result comes back through onActivityResult under UCrop.REQUEST_CROP, not
     * REQUEST_CODE_CROP_PHOTO.
     */
    private static  void cropPhoto(Uri newUri){
        if(_activity != null && newUri != null)
        {
            File cropFile =  new File(FileUtil.getCachePath(_activity), "temp_crop.jpg");
            MarsLog.i("第三方裁剪图片,保存的路径是:" + Uri.fromFile(cropFile).getPath());
            UCrop.Options options = new UCrop.Options();
            options.setFreeStyleCropEnabled(true);
            options.setHideBottomControls(true);
            // The aspect ratio is fixed by _sw:_sh and the output is capped at _outw by _outh, so
            // a 1,1,100,100 request gives a square of at most 100 by 100 pixels.
            UCrop.of(newUri, Uri.fromFile(cropFile))
                    .withOptions(options)
                    .withMaxResultSize(_outw, _outh)
                    .withAspectRatio(_sw, _sh)
                    .start(_activity);
        }
        else
        {
            MarsLog.i("activity或者传入的参数url为空，无法使用第三方");
        }
    }

    /**
     * Opens the Uri read-only through the ContentResolver and decodes the whole image; any
     * exception is printed and turns into a null return.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(uri, "r");
            Bitmap image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
            parcelFileDescriptor.close();
            return image;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 将 file:/// Uri 转换为 content:/// 以兼容 Android N 系统
    public static Uri getImageContentUri(Context context, String imagePath) {
        // Looks for an existing MediaStore row whose DATA column equals the file path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            // With no row, an existing file is registered by inserting its path and asking the
            // media scanner to scan it; the insert's Uri is returned, and a missing file gives
            // null.
            if (new File(imagePath).exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(imagePath))));
                return uri;
            } else {
                return null;
            }
        }
    }

    /**
     * 对于已经选择过了的图片的处理
     */
    private static String getImagePath(Uri uri, String selection) {
        // Returns null when the query gives no cursor, no row or no file path column.
        String path = null;
        // 通过Uri和selection来获取真实的图片路径
        Cursor cursor = _activity.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Must be called before any other method here; it stores the Activity used for intents,
     * content queries and cache paths.
     */
    public static void init(Activity activity) {
        _activity = activity;
    }

    /**
     * Cancelled or failed results are dropped before the switch, except
     * the crop library's error, which arrives as the result code and goes to its case.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) throws URISyntaxException {
        // 结果码不是RESULT_OK时直接返回
        boolean cropFailed = requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR;
        if (resultCode != Activity.RESULT_OK && !cropFailed) {
            return;
        }
        // A uCrop failure is routed to the RESULT_ERROR label instead of REQUEST_CROP, so only the
        // error case handles it.
        switch (cropFailed ? UCrop.RESULT_ERROR : requestCode) {
            case REQUEST_CODE_ALBUM:
                if (data != null) {
                    Uri newUri = null;
                    //获取的uri原来是file:///*****
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        newUri = Uri.parse("file:///" + CropUtils.getPath(_activity, data.getData()));
                    } else {
                        newUri = data.getData();
                    }
                    if (newUri != null) {
                        if (_isNeedCrop) {
                            MarsLog.i("jin --------------->  checkToChooseCrop:从相册获取图片");
                            checkToChooseCropPhoto(newUri);
                        } else {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                MarsLog.i("jin new File(new URI(newUri.toString()))");
                                // new URI may throw URISyntaxException on an odd path, which is
                                // why onActivityResult declares it.
                                file = new File(new URI(newUri.toString()));
                            } else {
                                MarsLog.i("jin new File(new URI(newUri.toString()))111");
                                // From Android N the file path is read from the provider's DATA
                                // column; when none comes back, the stream is copied into the file
                                // resetUri created.
                                String path = getImagePath(newUri, null);
                                if (path != null) {
                                    file = new File(path);
                                } else {
                                    // The app gave no file path: its image is copied into the
                                    // temp file that resetUri named.
                                    try (InputStream in = _activity.getContentResolver().openInputStream(newUri);
                                         OutputStream out = new FileOutputStream(file)) {
                                        byte[] buffer = new byte[8192];
                                        // Copies in 8 KB chunks until read stops returning a
                                        // positive count at end of stream.
                                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                                    } catch (IOException e) {
                                        MarsLog.i("jin copy of the picked image failed: " + e);
                                    }
                                }
                            }
                            MarsLog.i("jin------------------------- uploadAvatarFromPhoto ,从相册里拿到图片后");
                            uploadAvatarFromPhoto();
                        }
                    } else {
                        CommonUtils.showToast(_activity, "没有得到相册图片", Toast.LENGTH_LONG);
                    }
                }
                break;
            case REQUEST_CODE_TAKE_PHOTO:
                // The camera has already written into file through the uri passed as EXTRA_OUTPUT,
                // so data is not read here.
                if (_isNeedCrop) {
                    MarsLog.i("jin --------------->   checkToChooseCrop:照相裁剪后获取图片");
                    checkToChooseCropPhoto(uri);
                } else {
                    MarsLog.i("jin --------------->   checkToChooseCrop:照相后获取图片");
                    uploadAvatarFromPhoto();
                }
                break;
            // Result of the system crop that startPhotoZoom starts, which wrote into file.
            case REQUEST_CODE_CROP_PHOTO:
                MarsLog.i("jin------------------------- uploadAvatarFromPhoto ,裁剪后拿到图片");
                uploadAvatarFromPhoto();
                break;
            case UCrop.REQUEST_CROP:
            {
                MarsLog.i("jin------------------------- 使用第三方裁剪后完成后的回调");
                // uCrop's output is a file Uri, so its path is passed to Unity directly without
                // rescaling.
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null)
                {
                    onImageSaved(resultUri.getPath());
                }
                else
                {
                    MarsLog.i("jin------------------------- 使用第三方裁剪后完成后,返回的文件地址有问题");
                }
            }
            break;
            case UCrop.RESULT_ERROR:
            {
                Throwable cropError = UCrop.getError(data);
                if (cropError != null)
                {
                    MarsLog.i("jin---------------- 使用第三方裁剪后异常: " + cropError.getMessage());
                }
                // Unity still gets a callback on crop failure, with an empty path.
                onImageSaved("");
            }
            break;
            default:
                break;
        }
    }



    /**
     * Sends the same path to the OnImageBack method of both the UIImageSelectDlg and
     * UIHeadSelectDlg Unity objects; an empty string signals failure.
     */
    public static void onImageSaved(String newImgPath)
    {
        UnityPlayer.UnitySendMessage("UIImageSelectDlg", "OnImageBack", newImgPath);
        UnityPlayer.UnitySendMessage("UIHeadSelectDlg", "OnImageBack", newImgPath);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // 获取到权限，作相应处理（调用摄像头打开系统相机）
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // On grant the camera is opened with the last stored ratio and bounds and cropping
            // forced on.
            openCamera(_sw, _sh, _outw, _outh,true); //默认需要剪切
        }
        else
        {
            // A denial shows the explanatory dialog only the first time, as recorded in shared
            // preferences; later denials get a short toast.
            if(!SharedPreferenceMark.getHasShowCamera())
            {
                SharedPreferenceMark.setHasShowCamera(true);
                new DialogPermission(_activity,"关闭摄像头权限影响功能");
            }
            else
            {
                CommonUtils.showToast(_activity,"未获取摄像头权限",Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 打开相机
     */
    //拍照
    public static void openCamera(int swp, int shp, int outwp, int outhp)
    {
        // Unlike the five-argument overload, this leaves _isNeedCrop at its last value.
        _sw = swp;
        _sh = shp;
        _outw = outwp;
        _outh = outhp;
        MarsLog.i("jin --------------->  java openCamera sw:" + _sw);
        MarsLog.i("jin --------------->  java openCamera sh:" + _sh);
        MarsLog.i("jin --------------->  java openCamera outw:" + _outw);
        MarsLog.i("jin --------------->  java openCamera outh:" + _outh);
        // Must run before the intent is built so EXTRA_OUTPUT carries the new temp file's Uri.
        resetUri();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("orientation", 0);
        // The camera app saves the full photo to this Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        _activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    public static void openCamera(int swp, int shp, int outwp, int outhp,boolean isNeedCrop)
    {
        _sw = swp;
        _sh = shp;
        _outw = outwp;
        _outh = outhp;
        _isNeedCrop = isNeedCrop;
        MarsLog.i("jin --------------->  java openCamera sw:" + _sw);
        MarsLog.i("jin --------------->  java openCamera sh:" + _sh);
        MarsLog.i("jin --------------->  java openCamera outw:" + _outw);
        MarsLog.i("jin --------------->  java openCamera outh:" + _outh);
        resetUri();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        _activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }


    /**
     * 打开相册
     */
    //相册选取
    public static void openPhoto(int swp, int shp, int outwp, int outhp) {
        // Leaves _isNeedCrop unchanged, like the four-argument openCamera.
        _sw = swp;
        _sh = shp;
        _outw = outwp;
        _outh = outhp;
        MarsLog.i("jin --------------->  java openPhoto sw:" + _sw);
        MarsLog.i("jin --------------->  java openPhoto sh:" + _sh);
        MarsLog.i("jin --------------->  java openPhoto outw:" + _outw);
        MarsLog.i("jin --------------->  java openPhoto outh:" + _outh);
        // Needed even though the picker writes nothing: the no-crop path on Android N and later
        // copies into file, and uploadAvatarFromPhoto reads it.
        resetUri();//这句代码不能少
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        _activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    //相册选取
    public static void openPhoto(int swp, int shp, int outwp, int outhp,boolean isNeedCrop) {
        _sw = swp;
        _sh = shp;
        _outw = outwp;
        _outh = outhp;
        _isNeedCrop = isNeedCrop;

        MarsLog.i("jin --------------->  java openPhoto sw:" + _sw);
        MarsLog.i("jin --------------->  java openPhoto sh:" + _sh);
        MarsLog.i("jin --------------->  java openPhoto outw:" + _outw);
        MarsLog.i("jin --------------->  java openPhoto outh:" + _outh);
        resetUri();//这句代码不能少
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        _activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }



    /**
     * 重置Uri
     */
    public static void resetUri() {
        // The name has one-second resolution, so two calls within the same second reuse the same
        // file name.
        String strRandFilename = "temp" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + ".jpg";
        file = new File(FileUtil.getCachePath(_activity), strRandFilename);
        // Before Android N a plain file Uri is handed out; later versions need a FileProvider
        // content Uri under ShareHelper.ProviderName to share the cache file with the camera app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(_activity.getApplicationContext(), ShareHelper.ProviderName, file);
        }
    }


    //裁剪图
    public static void startPhotoZoom(Uri newUri) {
        // Starts the platform crop activity with the stored aspect ratio and output size, writing
        // into file (creating a temp name if none is set); its result arrives as
        // REQUEST_CODE_CROP_PHOTO.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(newUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //发送裁剪信号
        intent.putExtra("crop", "true");
        MarsLog.i("jin --------------->startPhotoZoom:" + _type);

        intent.putExtra("aspectX", _sw);
        intent.putExtra("aspectY", _sh);

        //设置裁剪图片的宽高
        intent.putExtra("outputX", _outw);
        intent.putExtra("outputY", _outh);

        //设置裁剪之后的图片路径文件
        if (file == null) {
            String strRandFilename = "temp" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + ".jpg";
            file = new File(FileUtil.getCachePath(_activity), strRandFilename);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        _activity.startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
    }

    /**
     * Shrinks the bitmap to fit inside outw by outh while keeping its proportions and never
     * enlarges it; e.g. 400x200 into 100x100: height 200>100 gives scale 0.5, then width
     * 400*0.5=200>100 gives scale 100/400=0.25, so the result is 100x50.
     */
    private static Bitmap scaleToFit(Bitmap bit, int outw, int outh) {
        MarsLog.i("jin uploadAvatarFromPhoto222");
        float scale = 1.0f;
        if (bit == null) {
            MarsLog.i("jin bitmap is null");
        }
        float realHeight = bit.getHeight();
        float realWidth = bit.getWidth();
        // Images already within both bounds are returned as the same object, unscaled.
        if (realHeight <= outh && realWidth <= outw) {
            MarsLog.i("jin realHeight<=outh && realWidth<=outw");
            return bit;
        }
        if (realHeight > outh) {
            MarsLog.i("jin realHeight>outh");
            scale = outh / realHeight;
        }
        // Width is checked after any height scaling, so the smaller of the two ratios wins.
        if (realWidth * scale > outw) {
            MarsLog.i("jin realWidth*scale>outw");
            scale = outw / realWidth;
        }
        int scaledWidth = (int) (realWidth * scale);
        MarsLog.i("jin createScaledBitmap");
        return Bitmap.createScaledBitmap(bit, scaledWidth, (int) (scale * realHeight), true);
    }

    /**
     * Final step for the camera, system-crop and uncropped album paths: decodes file, rotates it,
     * scales it to _outw by _outh and writes a new file whose path goes to Unity.
     */
    private static void uploadAvatarFromPhoto() {
        MarsLog.i("jin uploadAvatarFromPhoto111");
        MarsLog.i("jin------------------------- " + file.getPath());
        // The rotation is read from the file path before decoding, since the decoded bitmap does
        // not carry it.
        int degree = FileUtil.readPictureDegree(file.getPath());
        if (file.exists()) {
            MarsLog.i("jin ---------------- true");
        }
        Bitmap bitMap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            try {
                // First tries decoding through a MediaStore content Uri for the file.
                bitMap = getBitmapFromUri(_activity, getImageContentUri(_activity, file.getPath()));
            } catch (Exception e) {
                // MediaStore refuses a new row with DATA from API 29; the file path is decoded below.
                MarsLog.i("jin --------------------------------- " + e.toString());
            }
            // Falls back to decoding the file path directly; if both fail, Unity gets an empty
            // path and no file is written.
            if (bitMap == null) {
                bitMap = BitmapFactory.decodeFile(file.getPath(), options);
            }
            if (bitMap == null) {
                onImageSaved("");
                return;
            }
        } catch (Exception e) {
            MarsLog.i("jin --------------------------------- " + e.toString());
        }
        if (bitMap == null) {
            MarsLog.i("jin------------------------- bitmap is null");
            onImageSaved("");
            return;
        }
        // Rotation by FileUtil.toturn happens before scaling, so the bounds apply to the upright
        // image.
        if (degree != 0) {
            MarsLog.i("jin degree");
            bitMap = FileUtil.toturn(bitMap, degree);
        }
        if (bitMap == null) {
            MarsLog.i("jin bitmap is null");
        }
        // The scaled bitmap is written by FileUtil.writeFileByBitmap2, and the returned file's
        // path is what Unity receives.
        Bitmap endBit = scaleToFit(bitMap, _outw, _outh);
        if (endBit == null) {
            MarsLog.i("jin endBit is null");
        }

        //处理后缩放的图片写入新的文件，并把该文件路径回调回去
        onImageSaved(FileUtil.writeFileByBitmap2(_activity, endBit).getPath());
    }
}
