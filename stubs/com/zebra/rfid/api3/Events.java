/*
 * Stand-in for the Zebra RFID reader SDK (com.zebra.rfid.api3), which no registry here serves.
 * It holds only the members that this app calls, under the SDK's names, and plays a reader device.
 */
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

/** Passes the reader's read and status events to the registered listeners that asked for them. */
public class Events {
    private final List<RfidEventsListener> listeners = new ArrayList<>();
    private boolean handheldEvent;
    private boolean tagReadEvent;

    public void addEventsListener(RfidEventsListener listener) {
        listeners.add(listener);
    }

    public void removeEventsListener(RfidEventsListener listener) {
        listeners.remove(listener);
    }

    public void setHandheldEvent(boolean enable) {
        handheldEvent = enable;
    }

    public void setTagReadEvent(boolean enable) {
        tagReadEvent = enable;
    }

    void notifyRead() {
        if (tagReadEvent) {
            for (RfidEventsListener listener : new ArrayList<>(listeners)) {
                listener.eventReadNotify(new RfidReadEvents());
            }
        }
    }

    void notifyTrigger(HANDHELD_TRIGGER_EVENT_TYPE type) {
        if (handheldEvent) {
            for (RfidEventsListener listener : new ArrayList<>(listeners)) {
                listener.eventStatusNotify(new RfidStatusEvents(type));
            }
        }
    }
}
