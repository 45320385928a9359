// Stand-in for the Facebook share SDK's photo post (the SDK belongs to a sign-in service that can't
// be had here); the app only names its class, to ask ShareDialog.canShow.
package com.facebook.share.model;

public final class SharePhotoContent extends ShareContent {
    private SharePhotoContent() {
        super(null);
    }
}
