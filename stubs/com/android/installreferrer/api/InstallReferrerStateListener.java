// Stand-in for the Play Install Referrer library's listener (the Play Store, a host program, can't be
// had here): told how a connection attempt ended, or that the service went away.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
