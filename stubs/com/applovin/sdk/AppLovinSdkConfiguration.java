// Stand-in for the AppLovin SDK's configuration (an ad service that can't be had here): what
// initialize hands to its listener, built from the initialization configuration it was given.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    final String sdkKey;
    final String mediationProvider;

    AppLovinSdkConfiguration(AppLovinSdkInitializationConfiguration initConfig) {
        this.sdkKey = initConfig.sdkKey;
        this.mediationProvider = initConfig.mediationProvider;
    }
}
