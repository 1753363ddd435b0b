/*
 * Stand-in for the Zebra RFID reader SDK (com.zebra.rfid.api3), which no registry here serves.
 * It holds only the members that this app calls, under the SDK's names, and plays a reader device.
 */
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reader: connection, events, inventory and antenna settings. The stand-in's own members put
 * tags (hex IDs) in its field and press or release its handheld trigger.
 */
public class RFIDReader {
    public final Events Events = new Events();
    public final Actions Actions = new Actions(this);
    public final Config Config = new Config();
    final List<String> field = new ArrayList<>();
    private boolean connected;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Stand-in only: brings tags with these IDs into the antenna's field. */
    public void putInField(String... tagIds) {
        field.addAll(Arrays.asList(tagIds));
    }

    /** Stand-in only: the handheld trigger is pulled. */
    public void pressTrigger() {
        Events.notifyTrigger(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED);
    }

    /** Stand-in only: the handheld trigger is let go. */
    public void releaseTrigger() {
        Events.notifyTrigger(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED);
    }
}
