/*
 * A local receiver of CMSEventManager events. getEventName names the event it wants, or
 * "allEvent" for every event; onEventBack gets the event name and the posted data.
 */
package com.torsavio.avgchapters.event;

public interface CMSEventListener {

    String getEventName();

    void onEventBack(String eventName, Object data);
}
