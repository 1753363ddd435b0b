/*
 * Connects on a background ConnectionTask, then registers itself as the reader's event listener,
 * so tag reads and trigger presses reach the stored screen through eventReadNotify and
 * eventStatusNotify. onCreate must run first, because it stores the screen and builds the Readers
 * object that each ConnectionTask queries. onResume tries to connect again, and onPause and
 * onDestroy disconnect. The reader field is set on the background thread and shared by the
 * inventory, antenna and disconnect calls, and each of those calls logs any exception it hits.
 */
package com.renronor.vcmchminv;

import android.os.AsyncTask;
import android.util.Log;

import com.zebra.rfid.api3.Antennas;
import com.zebra.rfid.api3.ENUM_TRANSPORT;
import com.zebra.rfid.api3.HANDHELD_TRIGGER_EVENT_TYPE;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.rfid.api3.RfidReadEvents;
import com.zebra.rfid.api3.RfidStatusEvents;
import com.zebra.rfid.api3.STATUS_EVENT_TYPE;
import com.zebra.rfid.api3.TagData;

import java.util.ArrayList;

/**
 * Connects the first available RFID reader and passes its tag reads and handheld trigger presses
 * to the RFID screen. When no reader can be found or connected, the screen's noRFIDConnection
 * runs.
 */
public class RFIDHandler implements RfidEventsListener {
    private static final String TAG = "RFIDHandler";
    /** Antenna whose transmit power the range slider sets. */
    private static final int ANTENNA_ID = 1;
    /** The most tags taken from the reader for one read event. */
    private static final int MAX_READ_TAGS = 100;

    private ViewRFIDContainerListActivity activity;
    private Readers readers;
    /**
     * Null until a ConnectionTask finds a reader. While it is null, performInventory,
     * stopInventory and changeAntennaRange end in a logged exception.
     */
    private RFIDReader reader;

    /**
     * The two deliveries the event callbacks make. The screen is called through methods with the
     * same names and parameters.
     */
    public interface ResponseHandlerInterface {
        void handleTagdata(TagData[] tagData);

        void handleTriggerPress(boolean pressed);
    }

    public void onCreate(ViewRFIDContainerListActivity activity) {
        this.activity = activity;
        readers = new Readers(activity, ENUM_TRANSPORT.SERVICE_SERIAL);
        new ConnectionTask().execute();
    }

    /**
     * After onPause has disconnected, this connects again and adds the listener again. If the
     * reader is still connected, the task only reassigns it and reports success.
     */
    public void onResume() {
        new ConnectionTask().execute();
    }

    public void onPause() {
        disconnect();
    }

    public void onDestroy() {
        disconnect();
    }

    public void performInventory() {
        try {
            reader.Actions.Inventory.perform();
        } catch (Exception e) {
            Log.e(TAG, "Inventory did not start", e);
        }
    }

    public void stopInventory() {
        try {
            reader.Actions.Inventory.stop();
        } catch (Exception e) {
            Log.e(TAG, "Inventory did not stop", e);
        }
    }

    /**
     * The range becomes the transmit power index of the reader's antenna.
     */
    public void changeAntennaRange(int range) {
        try {
            // Reads the antenna's current settings and writes them back with only the power index
            // changed, so the other settings stay as they were.
            Antennas.AntennaRfConfig config = reader.Config.Antennas.getAntennaRfConfig(ANTENNA_ID);
            config.setTransmitPowerIndex(range);
            reader.Config.Antennas.setAntennaRfConfig(ANTENNA_ID, config);
        } catch (Exception e) {
            Log.e(TAG, "Antenna range not set", e);
        }
    }

    private void disconnect() {
        try {
            if (reader != null && reader.isConnected()) {
                // The listener is removed before the connection closes, so no more events reach a
                // paused screen.
                reader.Events.removeEventsListener(this);
                reader.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Disconnect failed", e);
        }
    }

    @Override
    public void eventReadNotify(RfidReadEvents rfidReadEvents) {
        // The event object itself is not read. Each notification fetches up to 100 buffered tags,
        // and a null result means nothing is passed on.
        TagData[] tags = reader.Actions.getReadTags(MAX_READ_TAGS);
        if (tags != null) {
            activity.handleTagdata(tags);
        }
    }

    @Override
    public void eventStatusNotify(RfidStatusEvents rfidStatusEvents) {
        if (rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT) {
            // True only for a press. Any other handheld event, such as the release, reports false.
            activity.handleTriggerPress(rfidStatusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent()
                    == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED);
        }
    }

    /**
     * Finds and connects the reader off the UI thread, as the reader calls may block.
     */
    private class ConnectionTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The first reader in the list is used. An empty or null list, or any exception,
                // returns false, and the screen then gets noRFIDConnection.
                ArrayList<ReaderDevice> available = readers.GetAvailableRFIDReaderList();
                if (available == null || available.isEmpty()) {
                    return false;
                }
                reader = available.get(0).getRFIDReader();
                if (!reader.isConnected()) {
                    reader.connect();
                    // The listener and both event types are set only when this task makes the
                    // connection, so an already connected reader is reused as it is.
                    reader.Events.addEventsListener(RFIDHandler.this);
                    reader.Events.setHandheldEvent(true);
                    reader.Events.setTagReadEvent(true);
                }
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Reader not connected", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean connected) {
            // Runs on the UI thread. A successful connection needs no call here.
            if (!connected) {
                activity.noRFIDConnection();
            }
        }
    }
}
