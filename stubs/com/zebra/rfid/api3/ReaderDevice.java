/*
 * Stand-in for the Zebra RFID reader SDK (com.zebra.rfid.api3), which no registry here serves.
 * It holds only the members that this app calls, under the SDK's names, and plays a reader device.
 */
package com.zebra.rfid.api3;

/** One reader that Readers reports, with the RFIDReader that talks to it. */
public class ReaderDevice {
    private final RFIDReader reader = new RFIDReader();

    public RFIDReader getRFIDReader() {
        return reader;
    }
}
