/*
 * Serves as two unrelated callbacks: the constructor taking an ad and a timestamp builds the b3
 * callback that ad registers, and the one taking a long and a Clock builds a media3 sample
 * eviction function.
 */
package com.my.target;

import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.upstream.experimental.SlidingWeightedAverageBandwidthStatistic;

import java.util.Deque;

// Shared lambda: cache callback of ad and the media3 sample eviction function.
public final class ad$$ExternalSyntheticLambda0
        implements SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction, b3 {
    public final long f$1;
    /**
     * Holds either the ad or the Clock, depending on the constructor used. Each method casts it to
     * its own type, so an instance must be used only through the interface that matches how it was
     * built.
     */
    public final Object f$0;

    public ad$$ExternalSyntheticLambda0(long captured, Clock clock) {
        f$1 = captured;
        f$0 = clock;
    }

    public ad$$ExternalSyntheticLambda0(ad owner, long timestamp) {
        f$0 = owner;
        f$1 = timestamp;
    }

    @Override
    public void accept(Object item) {
        ad.$r8$lambda$nEj8Dbf9jO2aehi_KJhpv2tCu_A((ad) f$0, f$1, (eb) item);
    }

    @Override // androidx.media3.exoplayer.upstream.experimental.SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction
    public boolean shouldEvictSample(Deque deque) {
        Clock clock = (Clock) f$0;
        // Passes the captured long, the clock and the sample deque to the static helper, whose
        // boolean result decides whether to evict.
        return SlidingWeightedAverageBandwidthStatistic.$r8$lambda$8eutH22PzMxQNGj16eC_8HloLp4(f$1, clock, deque);
    }
}
