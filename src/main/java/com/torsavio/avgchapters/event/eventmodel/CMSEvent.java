/*
 * Base of the events posted through CMSEventManager. postEvent sends the event's toString() to
 * Unity as the message data, so every event renders itself as that text.
 */
package com.torsavio.avgchapters.event.eventmodel;

public abstract class CMSEvent {

    @Override
    public abstract String toString();
}
