// Stand-in for the AppLovin SDK's event service (an ad service that can't be had here): nothing is
// sent; each tracked event is kept in TRACKED_EVENTS, in order, as its name and a copy of its
// parameters (null for an event tracked without parameters), and logged.
package com.applovin.sdk;

import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLovinEventService {
    public static final List<Map.Entry<String, Map<String, Object>>> TRACKED_EVENTS =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());

    public void trackEvent(String name) {
        Log.i("AppLovinEventService", "trackEvent " + name);
        TRACKED_EVENTS.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, Object>>(name, null));
    }

    public void trackEvent(String name, Map<String, Object> parameters) {
        Log.i("AppLovinEventService", "trackEvent " + name + " " + parameters);
        TRACKED_EVENTS.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, Object>>(name,
                parameters == null ? null : new HashMap<>(parameters)));
    }
}
