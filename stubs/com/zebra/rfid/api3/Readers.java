/*
 * Stand-in for the Zebra RFID reader SDK (com.zebra.rfid.api3), which no registry here serves.
 * It holds only the members that this app calls, under the SDK's names, and plays a reader device.
 */
package com.zebra.rfid.api3;

import android.content.Context;

import java.util.ArrayList;

/**
 * Lists the readers that are attached. With none attached the list is empty. A test or the start
 * attaches a stand-in reader with attach.
 */
public class Readers {
    private static final ArrayList<ReaderDevice> ATTACHED = new ArrayList<>();

    public Readers(Context context, ENUM_TRANSPORT transport) {
    }

    public ArrayList<ReaderDevice> GetAvailableRFIDReaderList() {
        synchronized (ATTACHED) {
            return new ArrayList<>(ATTACHED);
        }
    }

    /** Stand-in only: plugs a reader in. */
    public static void attach(ReaderDevice device) {
        synchronized (ATTACHED) {
            ATTACHED.add(device);
        }
    }

    /** Stand-in only: unplugs every reader. */
    public static void detachAll() {
        synchronized (ATTACHED) {
            ATTACHED.clear();
        }
    }
}
