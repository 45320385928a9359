/*
 * Walks every mc in a bd bundle, calls useCache(true) on most of its images, and gathers va tasks
 * for images and for video VAST data, then starts them in two batches through t5 and yi and
 * returns the same bundle. The integer from settings.f() decides which tasks are gathered. A
 * bundle with no mc entries is returned unchanged only when its db part passes b(); a callback is
 * then registered that later hands an eb item's bd entries and the bundle timestamp to the l4
 * field. Otherwise listener.b(q.r) is called and null is returned.
 */
package com.my.target;

import com.my.target.common.models.ImageData;

import java.util.ArrayList;
import java.util.List;

public class ad extends w {

    /**
     * Shared l4.e instance; each call to it here passes a list of mc entries together with a
     * timestamp.
     */
    private final l4 a = l4.e;

    /**
     * Static bridge that ad$$ExternalSyntheticLambda0.accept calls to reach the private a(long,
     * eb).
     */
    public static void $r8$lambda$nEj8Dbf9jO2aehi_KJhpv2tCu_A(ad instance, long timestamp, eb cacheItem) {
        instance.a(timestamp, cacheItem);
    }

    public static ad a() {
        return new ad();
    }

    private ad() {
    }

    public bd a(bd mediaBundle, n settings, s listener) {
        List<mc> mediaAdList = mediaBundle.c();
        if (mediaAdList.isEmpty()) {
            db vastStatJson = mediaBundle.b();
            if (vastStatJson != null && vastStatJson.b()) {
                a(vastStatJson, mediaBundle.e());
                return mediaBundle;
            }
            // An empty list without a usable db reports q.r to the listener and yields null
            // instead of the bundle.
            listener.b(q.r);
            return null;
        }

        List<va> preloadTaskList = new ArrayList<>();
        List<va> videoVastCacheTaskList = new ArrayList<>();

        // 0: images and video, 1: images only, 2: video only
        int lockMode = settings.f();
        boolean preloadAll = lockMode == 0 || lockMode == 1;

        // The whole list goes to l4 before the loop, whatever the lock mode.
        a.a(mediaAdList, mediaBundle.e());

        for (mc mediaBanner : mediaAdList) {
            ya video = mediaBanner.a0();
            if (video != null) {
                vi vastJson = (vi) video.x0();
                if (vastJson != null && (lockMode == 0 || lockMode == 2) && vastJson.c()) {
                    videoVastCacheTaskList.add(new va(vastJson, mediaBanner.f()));
                }
            }

            ImageData icon = mediaBanner.w();
            if (icon != null) {
                icon.useCache(true);
                if (preloadAll) {
                    preloadTaskList.add(new va(icon, mediaBanner.f()));
                }
            }
            ImageData iconImage = mediaBanner.u();
            if (iconImage != null) {
                iconImage.useCache(true);
                if (preloadAll) {
                    preloadTaskList.add(new va(iconImage, mediaBanner.f()));
                }
            }
            for (oc nestedBanner : mediaBanner.Z()) {
                ImageData vcImage = nestedBanner.w();
                if (vcImage != null) {
                    vcImage.useCache(true);
                    if (preloadAll) {
                        preloadTaskList.add(new va(vcImage, mediaBanner.f()));
                    }
                }
            }
            e endCardBannerRarely = mediaBanner.a();
            if (endCardBannerRarely != null) {
                ImageData endCardImage = endCardBannerRarely.f();
                endCardImage.useCache(true);
                if (preloadAll) {
                    preloadTaskList.add(new va(endCardImage, mediaBanner.f()));
                }
            }
            ImageData optionsImage = mediaBanner.W();
            if (optionsImage != null) {
                // The options image is queued in every mode and never gets useCache(true), unlike
                // the other images.
                preloadTaskList.add(new va(optionsImage, mediaBanner.f()));
            }

            w6 carouselCustomParams = mediaBanner.U();
            if (carouselCustomParams != null) {
                for (x6 carouselItem : carouselCustomParams.a()) {
                    // A carousel item uses d.a when d is present and falls back to c otherwise.
                    ImageData itemImageData = carouselItem.d != null ? carouselItem.d.a : carouselItem.c;
                    if (itemImageData != null) {
                        itemImageData.useCache(true);
                        if (preloadAll) {
                            preloadTaskList.add(new va(itemImageData, mediaBanner.f()));
                        }
                    }
                }
            }
        }

        if (preloadTaskList.size() > 0) {
            // Image tasks run through t5 with settings.i() and a null second argument; video tasks
            // go through yi separately below.
            t5.b(preloadTaskList).a(settings.i(), null).c();
        }

        if (videoVastCacheTaskList.size() > 0) {
            yi.a(videoVastCacheTaskList).a();
        }
        return mediaBundle;
    }

    private void a(db cacheOwner, long timestamp) {
        // The lambda captures this and the timestamp so the callback can reach the private handler
        // below.
        cacheOwner.a(new ad$$ExternalSyntheticLambda0(this, timestamp));
    }

    private void a(long timestamp, eb cacheItem) {
        // Items that fail j(), or whose g() is not a bd, are ignored.
        if (cacheItem.j() && cacheItem.g() instanceof bd) {
            bd mediaBundle = (bd) cacheItem.g();
            a.a(mediaBundle.c(), timestamp);
        }
    }

    @Override
    public x a(x data, n settings, s listener) {
        // The cast means any x that is not a bd throws ClassCastException here.
        return a((bd) data, settings, listener);
    }
}
