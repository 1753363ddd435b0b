/*
 * Stand-in for the Zebra RFID reader SDK (com.zebra.rfid.api3), which no registry here serves.
 * It holds only the members that this app calls, under the SDK's names, and plays a reader device.
 */
package com.zebra.rfid.api3;

import java.util.HashMap;
import java.util.Map;

/** The RF settings of each antenna, by antenna ID. */
public class Antennas {
    private final Map<Integer, Integer> transmitPowerIndex = new HashMap<>();

    public AntennaRfConfig getAntennaRfConfig(int antennaId) {
        AntennaRfConfig config = new AntennaRfConfig();
        config.setTransmitPowerIndex(transmitPowerIndex.getOrDefault(antennaId, 0));
        return config;
    }

    public void setAntennaRfConfig(int antennaId, AntennaRfConfig config) {
        transmitPowerIndex.put(antennaId, config.getTransmitPowerIndex());
    }

    public static class AntennaRfConfig {
        private int transmitPowerIndex;

        public int getTransmitPowerIndex() {
            return transmitPowerIndex;
        }

        public void setTransmitPowerIndex(int transmitPowerIndex) {
            this.transmitPowerIndex = transmitPowerIndex;
        }
    }
}
