/*
 * Enumerates the four ad formats AdEventMgr uses to choose Unity callback names.
 */
package com.torsavio.avgchapters.ads;

enum AdType {
    Reward,
    Interstitial,
    Banner,
    OfferWall
}
