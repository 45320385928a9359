// Stand-in for the myTarget ads SDK (an ad service that can't be had here): the error a
// request for a slot id the service doesn't know is answered with.
package com.my.target.ads;

import com.my.target.common.models.IAdLoadingError;

final class NoAdError implements IAdLoadingError {
    static final int NO_AD = 1000;

    private final int slotId;

    NoAdError(int slotId) {
        this.slotId = slotId;
    }

    @Override
    public int getCode() {
        return NO_AD;
    }

    @Override
    public String getMessage() {
        return "no ad for slot " + slotId;
    }
}
