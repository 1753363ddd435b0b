/*
 * Stand-in for the Zebra RFID reader SDK (com.zebra.rfid.api3), which no registry here serves.
 * It holds only the members that this app calls, under the SDK's names, and plays a reader device.
 */
package com.zebra.rfid.api3;

/** The reader's settings; here only its antennas. */
public class Config {
    public final Antennas Antennas = new Antennas();
}
