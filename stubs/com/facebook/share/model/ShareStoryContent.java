// Stand-in for the Facebook share SDK's story (the SDK belongs to a sign-in service that can't be
// had here): a link with its attribution, a background image and a sticker image.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareStoryContent extends ShareContent {
    private final String attributionLink;
    private final SharePhoto backgroundAsset;
    private final SharePhoto stickerAsset;

    private ShareStoryContent(Builder builder) {
        super(builder.contentUrl);
        attributionLink = builder.attributionLink;
        backgroundAsset = builder.backgroundAsset;
        stickerAsset = builder.stickerAsset;
    }

    public String getAttributionLink() {
        return attributionLink;
    }

    public SharePhoto getBackgroundAsset() {
        return backgroundAsset;
    }

    public SharePhoto getStickerAsset() {
        return stickerAsset;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String attributionLink;
        private SharePhoto backgroundAsset;
        private SharePhoto stickerAsset;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setAttributionLink(String attributionLink) {
            this.attributionLink = attributionLink;
            return this;
        }

        /**
         * This takes only a photo, unlike the real builder, which takes any ShareMedia, so a video
         * background is possible there.
         */
        public Builder setBackgroundAsset(SharePhoto backgroundAsset) {
            this.backgroundAsset = backgroundAsset;
            return this;
        }

        public Builder setStickerAsset(SharePhoto stickerAsset) {
            this.stickerAsset = stickerAsset;
            return this;
        }

        public ShareStoryContent build() {
            return new ShareStoryContent(this);
        }
    }
}
