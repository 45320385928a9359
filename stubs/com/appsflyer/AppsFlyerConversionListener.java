// Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener (AppsFlyer's attribution service
// can't be had here): the conversion-data callback init takes. Without the attribution server no
// conversion data ever arrives, so it has no callbacks here.
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
