/*
 * Stand-in for the Zebra RFID reader SDK (com.zebra.rfid.api3), which no registry here serves.
 * It holds only the members that this app calls, under the SDK's names, and plays a reader device.
 */
package com.zebra.rfid.api3;

/** A read event: the tags themselves are taken with Actions.getReadTags. */
public class RfidReadEvents {
}
