// Stand-in for the Facebook share SDK's content base class (the SDK belongs to a sign-in service
// that can't be had here): what every piece of shared content has, its link.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
    private final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
