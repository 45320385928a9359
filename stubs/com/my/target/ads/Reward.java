// Stand-in for the myTarget ads SDK (an ad service that can't be had here): the reward a
// rewarded ad grants once watched.
package com.my.target.ads;

public final class Reward {
    public final String type;

    Reward(String type) {
        this.type = type;
    }
}
