/*
 * Stand-in for the Zebra RFID reader SDK (com.zebra.rfid.api3), which no registry here serves.
 * It holds only the members that this app calls, under the SDK's names, and plays a reader device.
 */
package com.zebra.rfid.api3;

/** A status event; the stand-in sends only handheld trigger events. */
public class RfidStatusEvents {
    public final StatusEventData StatusEventData;

    RfidStatusEvents(HANDHELD_TRIGGER_EVENT_TYPE handheldEvent) {
        StatusEventData = new StatusEventData(handheldEvent);
    }

    public static class StatusEventData {
        public final HandheldTriggerEventData HandheldTriggerEventData;

        StatusEventData(HANDHELD_TRIGGER_EVENT_TYPE handheldEvent) {
            HandheldTriggerEventData = new HandheldTriggerEventData(handheldEvent);
        }

        public STATUS_EVENT_TYPE getStatusEventType() {
            return STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT;
        }
    }

    public static class HandheldTriggerEventData {
        private final HANDHELD_TRIGGER_EVENT_TYPE handheldEvent;

        HandheldTriggerEventData(HANDHELD_TRIGGER_EVENT_TYPE handheldEvent) {
            this.handheldEvent = handheldEvent;
        }

        public HANDHELD_TRIGGER_EVENT_TYPE getHandheldEvent() {
            return handheldEvent;
        }
    }
}
