// Stand-in for the AppLovin mediation adapter for Google Mobile Ads (an ad service that can't be
// had here): only its class is used, as the key of its extras bundle in an ad request.
package com.applovin.mediation;

public class ApplovinAdapter {
}
