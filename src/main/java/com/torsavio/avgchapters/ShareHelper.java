/*
 * Static entry points that share game content through the system chooser, the in-app ShareActivity
 * picker, the Facebook share dialog or an Instagram story intent. Every path needs init to have
 * stored a Context first. The story, dialog and ShareActivity paths cast that Context to Activity,
 * so it must be one. Local file paths become content URIs through FileProvider under ProviderName
 * before they go to other apps. share and shareImageAndText return 0 whatever the outcome.
 */
package com.torsavio.avgchapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareStoryContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;

public class ShareHelper {
    public static final int SHARE_TYPE_FACEBOOK = 1;
    public static final int OTHER_PLATFORM = 2;

    /**
     * Content codes matched by shareToSys. URL and TXT both send plain text, IMG sends a file path
     * as an image, and TXT_AND_IMG falls to the default branch and does nothing.
     */
    public static final int SHARE_CONTENT_TYPE_URL = 1;
    public static final int SHARE_CONTENT_TYPE_IMG = 2;
    public static final int SHARE_CONTENT_TYPE_TXT = 3;
    public static final int SHARE_CONTENT_TYPE_TXT_AND_IMG = 4;

    /**
     * Authority passed to every FileProvider.getUriForFile call here and in ShareActivity. It has
     * to match a provider declared for the app, or URI creation throws.
     */
    public static final String ProviderName = "com.example.gp.chapters.aa.fileprovider";

    /**
     * Set only by init and read by every sharing method.
     */
    private static Context mContext;
    
    /**
     * Builds a Facebook story that uses content_url as both its link and its attribution, adding
     * background and sticker images only for non-empty paths, then shows it in a ShareDialog in
     * AUTOMATIC mode. The return value is ShareDialog.canShow for photo content, checked after
     * showing. It reports whether photo sharing is available, not whether this story was posted.
     */
    public static boolean SharingToFacebookStories(String background_asset, String interactive_asset, String content_url){

		ShareStoryContent.Builder builder = new ShareStoryContent.Builder()
		                .setContentUrl(Uri.parse(content_url))
		                .setAttributionLink(content_url);

		if(background_asset != null && !background_asset.isEmpty())
        {
            builder =builder.setBackgroundAsset(new SharePhoto.Builder().setImageUrl(FileProvider.getUriForFile(mContext, ProviderName, new File(background_asset))).build());
        }
		if(interactive_asset != null && !interactive_asset.isEmpty())
        {
            builder=builder.setStickerAsset(new SharePhoto.Builder().setImageUrl(FileProvider.getUriForFile(mContext, ProviderName, new File(interactive_asset))).build());
        }

		ShareStoryContent storyContent = builder.build();

		ShareDialog shareDialog = new ShareDialog((Activity)mContext);
		shareDialog.show(storyContent, ShareDialog.Mode.AUTOMATIC);
        Log.i("ShareHelper","SharingToFacebookStories finish...: " + ShareDialog.canShow(SharePhotoContent.class));
		return ShareDialog.canShow(SharePhotoContent.class);
    }

    /**
     * Sends an Instagram add-to-story intent carrying content_url, the background image as its
     * data URI and the sticker as an "interactive_asset_uri" extra. Each URI is granted read
     * access for the Instagram package. Returns true only when an activity resolves the intent and
     * is started; otherwise it logs and returns false, with no fallback.
     */
    public static boolean SharingToInstagramStories(String background_asset, String interactive_asset,String content_url){      

		boolean result = false;

		Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
		intent.putExtra("source_application", "com.example.gp.chapters.aa");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("content_url", content_url);

		if(background_asset != null && !background_asset.isEmpty())
		{
            Uri background_asset_uri = FileProvider.getUriForFile(mContext, ProviderName, new File(background_asset));
            intent.setDataAndType(background_asset_uri, "image/*");
            mContext.grantUriPermission("com.instagram.android", background_asset_uri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

		if(interactive_asset != null && !interactive_asset.isEmpty())
        {
            Uri interactive_asset_uri = FileProvider.getUriForFile(mContext, ProviderName, new File(interactive_asset));
            intent.putExtra("interactive_asset_uri", interactive_asset_uri);
            mContext.grantUriPermission("com.instagram.android", interactive_asset_uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

		// Resolving first means startActivityForResult is never called when no handler is
		// installed, which avoids ActivityNotFoundException.
		if(mContext.getPackageManager().resolveActivity(intent, 0) != null) {
            ((Activity)mContext).startActivityForResult(intent, 0);
            result = true;
        }
		else{
            Log.i("ShareHelper","SharingToInstagramStories fail....");
        }

		return result;
    }

    /**
     * Must be called with an Activity before any other method, since several paths cast the stored
     * Context.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * With an image path, getUriForFile runs first, so a file outside the provider's paths throws
     * and ShareActivity is not opened. Otherwise ShareActivity starts with title, shareUrl and img
     * extras, in a new task excluded from recents. The start goes through a new thread into
     * runOnUiThread, so it happens on the main thread after this method has returned. A null path
     * starts nothing, and every exception is logged.
     */
    private static void invokeSysShareAll(String imgPath, String title, String url)
    {
        try
        {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            if (imgPath != null)
            {
                File shareFile = new File(imgPath);
                Uri uri = FileProvider.getUriForFile(mContext, ProviderName, shareFile);

                Intent share = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("shareUrl", url);
                bundle.putString("img", imgPath);
                share.setClass(mContext, ShareActivity.class);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                share.putExtras(bundle);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mContext.startActivity(share, bundle);
                            }
                        });
                    }
                }).start();
            }
            else
            {
                shareIntent.setType("text/plain");
            }
        }
        catch (Exception e)
        {
            MarsLog.i("share error===>" + e.toString());
        }
    }

    /**
     * Offers a single image through the system chooser. NEW_TASK allows the start from a
     * non-Activity Context, and the read-URI grant lets the chosen app open the content URI.
     * Failures are logged.
     */
    private static void invokeSysShareImgWithPath(String imgPath) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            File shareFile = new File(imgPath);

            Uri uri = FileProvider.getUriForFile(mContext, ProviderName, shareFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(Intent.createChooser(intent, "share this image to..."));
        }
        catch (Exception e) {
            MarsLog.i("share error===>" + e.toString());
        }
    }

    /**
     * Shares plain text with the subject "chapters" through the chooser. Unlike the image path, it
     * sets no NEW_TASK flag, so the start needs mContext to be an Activity; a failure is logged.
     */
    private static void invokeSysShareTxt(String content) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "chapters");
            intent.putExtra(Intent.EXTRA_TEXT, content);

            mContext.startActivity(Intent.createChooser(intent, "share this link to..."));
        }
        catch (Exception e) {
            MarsLog.i("share error===>" + e.toString());
        }
    }

    private static void shareToFacebook(int eShareContent, String data) {
        return ;
    }

    /**
     * Returns 0 at once; when an image path is given, ShareActivity opens later on the main
     * thread.
     */
    public static int shareImageAndText(String imgPath, String title, String url)
    {
        invokeSysShareAll(imgPath, title, url);
        return 0;
    }

    /**
     * Shows the Facebook share dialog for a link post whose URL is url and whose quote is title,
     * in AUTOMATIC mode.
     */
    public static void shareToFB(String imgPath, String title, String url)
    {
        Bitmap image = BitmapFactory.decodeFile(imgPath);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        if (imgPath != null && !imgPath.isEmpty())
        {
            File shareFile = new File(imgPath);
            Uri uri = FileProvider.getUriForFile(mContext, ProviderName, shareFile);

        }

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setQuote(title)
                .setContentUrl(Uri.parse(url))
                .build();

        ShareDialog shareDialog = new ShareDialog((Activity)mContext);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Dispatches on the content code; unknown codes, including SHARE_CONTENT_TYPE_TXT_AND_IMG, do
     * nothing.
     */
    private static void shareToSys(int eShareContent, String data) {
        switch (eShareContent) {
            case SHARE_CONTENT_TYPE_TXT: {
                invokeSysShareTxt(data);
                break;
            }
            case SHARE_CONTENT_TYPE_IMG: {
                invokeSysShareImgWithPath(data);
                break;
            }
            case SHARE_CONTENT_TYPE_URL: {
                invokeSysShareTxt(data);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Passes eShareType unchanged to shareToSys as a content code, so callers must supply a
     * SHARE_CONTENT_TYPE_* value rather than SHARE_TYPE_FACEBOOK or OTHER_PLATFORM. Always returns
     * 0.
     */
    public static int share(int eShareType, String data) {
        shareToSys(eShareType, data);
        return 0;
    }
}
