// Stand-in for the AdMob adapter of Google Mobile Ads (an ad service that can't be had here): its
// class keys the AdMob extras bundle of an ad request, and its name is the adapter that fills ads.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
