/*
 * Stand-in for the Zebra RFID reader SDK (com.zebra.rfid.api3), which no registry here serves.
 * It holds only the members that this app calls, under the SDK's names, and plays a reader device.
 */
package com.zebra.rfid.api3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/** Inventory, and the tags it has read and not yet handed out. */
public class Actions {
    public final Inventory Inventory = new Inventory();
    private final RFIDReader reader;
    private final Queue<TagData> readTags = new ArrayDeque<>();

    Actions(RFIDReader reader) {
        this.reader = reader;
    }

    /** Hands out at most maxTags of the tags read so far, or null when there are none. */
    public TagData[] getReadTags(int maxTags) {
        List<TagData> tags = new ArrayList<>();
        while (tags.size() < maxTags && !readTags.isEmpty()) {
            tags.add(readTags.poll());
        }
        return tags.isEmpty() ? null : tags.toArray(new TagData[0]);
    }

    public class Inventory {
        /** Reads every tag in the field once and reports them through the read event. */
        public void perform() {
            if (!reader.isConnected()) {
                throw new IllegalStateException("Reader is not connected");
            }
            for (String tagId : reader.field) {
                readTags.add(new TagData(tagId));
            }
            if (!reader.field.isEmpty()) {
                reader.Events.notifyRead();
            }
        }

        public void stop() {
            // Tags are read only inside perform, so nothing is left running.
        }
    }
}
