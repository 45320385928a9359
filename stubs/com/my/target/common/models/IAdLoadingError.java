// Stand-in for the myTarget ads SDK (an ad service that can't be had here): why an ad
// request brought no ad.
package com.my.target.common.models;

public interface IAdLoadingError {
    int getCode();

    String getMessage();
}
