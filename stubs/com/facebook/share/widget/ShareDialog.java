// Stand-in for the Facebook share SDK's ShareDialog (the SDK belongs to a sign-in service, and the
// Facebook app is a host, neither can be had here): show hands the content to the Facebook app
// (package com.facebook.katana) by an ACTION_SEND intent when that app is installed, and canShow
// says whether it is. Nothing is posted anywhere.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareStoryContent;

public class ShareDialog {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    private static Context appContext;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    /** True when the Facebook app is installed to take the content. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (appContext == null) {
            return false;
        }
        try {
            appContext.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(ShareContent content, Mode mode) {
        if (!canShow(content.getClass())) {
            Log.i("ShareDialog", "Facebook app is not installed, nothing shared");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE);
        intent.setType("text/plain");
        if (content.getContentUrl() != null) {
            intent.putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString());
        }
        if (content instanceof ShareLinkContent) {
            intent.putExtra("quote", ((ShareLinkContent) content).getQuote());
        } else if (content instanceof ShareStoryContent) {
            ShareStoryContent story = (ShareStoryContent) content;
            intent.putExtra("attribution_link", story.getAttributionLink());
            Uri background = imageUri(story.getBackgroundAsset());
            if (background != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, background);
            }
            Uri sticker = imageUri(story.getStickerAsset());
            if (sticker != null) {
                intent.putExtra("interactive_asset_uri", sticker);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(intent);
    }

    private static Uri imageUri(SharePhoto photo) {
        return photo == null ? null : photo.getImageUrl();
    }
}
