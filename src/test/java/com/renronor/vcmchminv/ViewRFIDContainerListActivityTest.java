/*
 * Exercises the RFID container-list screen against a reader that setUp attaches through Readers;
 * tests place tag IDs in its field and press its handheld trigger. setUp logs in, creates one room
 * and stores it as the current location header before any screen starts. launch passes that room's
 * ID as a string extra and idles so startup work settles. The tests cover listing tags from
 * trigger reads, tag ID decoding, saving on OK after a confirm dialog, and row removal. They also
 * cover the power slider, the no-reader and cancel paths that delete the room, and loading a list
 * from an asset.
 */
package com.renronor.vcmchminv;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.renronor.vcmchminv.models.ProductInfo;
import com.renronor.vcmchminv.models.StockRoomInfo;
import com.renronor.vcmchminv.utils.DBHelper;
import com.renronor.vcmchminv.utils.SessionManager;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.TagData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.renronor.vcmchminv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewRFIDContainerListActivityTest {
    private DBHelper db;
    private SessionManager session;
    private int roomId;
    /**
     * Kept from the device attached in setUp, so tests can place tags, pull the trigger and check
     * the connection of the same reader the screen finds.
     */
    private RFIDReader reader;

    @Before
    public void setUp() {
        // The screen's AsyncTasks run in place; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new DBHelper(app());
        session = login();
        StockRoomInfo room = new StockRoomInfo();
        room.setStockRoomName("Lab 1");
        roomId = (int) db.addStockRoomInfo(room);
        session.setLHStockRoomInfo(roomId, "Lab 1", "12-17-2026_09-31-00");
        ReaderDevice device = new ReaderDevice();
        reader = device.getRFIDReader();
        // Readers keeps a static list, so this attach and the detachAll in tearDown stop one
        // test's reader from reaching the next.
        Readers.attach(device);
    }

    @After
    public void tearDown() {
        Readers.detachAll();
    }

    /**
     * setup takes the screen through create, start and resume; idling afterwards lets work posted
     * during startup finish, so a test sees the reader already connected.
     */
    private ActivityController<ViewRFIDContainerListActivity> launch() {
        Intent intent = new Intent(app(), ViewRFIDContainerListActivity.class).putExtra("StockRoomID", String.valueOf(roomId));
        ActivityController<ViewRFIDContainerListActivity> controller = Robolectric.buildActivity(ViewRFIDContainerListActivity.class, intent).setup();
        idle();
        return controller;
    }

    private ViewRFIDContainerListActivity start() {
        return launch().get();
    }

    /**
     * Reduces products to their codes in list order so that whole lists compare in one assert; a
     * product with no code gives a null entry.
     */
    private static List<String> codes(List<ProductInfo> products) {
        List<String> codes = new ArrayList<>();
        for (ProductInfo product : products) {
            codes.add(product.getProductCode());
        }
        return codes;
    }

    @Test
    public void triggerListsEachTagOnceAndOkSavesThemAndEndsTheLocation() {
        reader.putInField("41422E313233", "414243");
        ViewRFIDContainerListActivity screen = start();
        // OK stays disabled until at least one tag is listed.
        assertFalse(screen.findViewById(R.id.ok_button).isEnabled());

        // Two trigger cycles over the same field; each inventory reads every tag in the field
        // again, yet the expected list below holds each code once.
        reader.pressTrigger();
        reader.releaseTrigger();
        reader.pressTrigger();
        reader.releaseTrigger();

        assertEquals(Arrays.asList("123", "ABC"), codes(screen.productInfoList));
        ListView list = screen.findViewById(R.id.product_list_recycler_view);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(screen.findViewById(R.id.ok_button).isEnabled());

        screen.findViewById(R.id.ok_button).performClick();
        // OK only asks for confirmation; the save happens after the dialog's Yes, and idling lets
        // its result reach the main thread.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonYes).performClick();
        idle();

        List<ProductInfo> saved = db.getProductListByStockRoom(roomId);
        assertEquals(2, saved.size());
        assertEquals("123", saved.get(0).getProductCode());
        // Saved rows get the current time as HH:mm:ss, so only the shape is checked.
        assertTrue(saved.get(1).getTime().matches("\\d\\d:\\d\\d:\\d\\d"));
        StockRoomInfo room = db.getStockRoomInfoList().get(0);
        // Saving also closes the location: the room gets an out date and time, the header ID is
        // reset to 0, and the reader is disconnected before ChemicalLocationActivity starts.
        assertTrue(room.getOutDate().matches("\\d\\d/\\d\\d/\\d{4}"));
        assertTrue(room.getOutTime().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(Integer.valueOf(0), session.getLHStockRoomID());
        assertFalse(reader.isConnected());
        assertTrue(screen.isFinishing());
        assertEquals(ChemicalLocationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tagIdsAreDecodedAndOnlyThePartAfterASingleDotIsKept() {
        // "A.1.2" has two dots and is listed with no code; "ZZ" is not hex and stays as read.
        reader.putInField("414243", "412E313233", "412E312E32", "ZZ");
        ViewRFIDContainerListActivity screen = start();
        reader.pressTrigger();
        assertEquals(Arrays.asList("ABC", "123", null, "ZZ"), codes(screen.productInfoList));

        // The row with no code is not saved.
        screen.findViewById(R.id.ok_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonYes).performClick();
        idle();
        assertEquals(Arrays.asList("ABC", "123", "ZZ"), codes(db.getProductListByStockRoom(roomId)));
    }

    @Test
    public void anEmptyReadListsNothingAndLeavingByBackDisconnectsTheReader() {
        ActivityController<ViewRFIDContainerListActivity> controller = launch();
        assertTrue(reader.isConnected());

        // An empty tag array lists nothing, so OK stays disabled.
        controller.get().handleTagdata(new TagData[0]);
        assertFalse(controller.get().findViewById(R.id.ok_button).isEnabled());

        // Leaving through the lifecycle, with no button, still disconnects the reader.
        controller.pause().stop().destroy();
        assertFalse(reader.isConnected());
    }

    @Test
    public void removeButtonDropsTheRow() {
        reader.putInField("414243", "444546");
        ViewRFIDContainerListActivity screen = start();
        reader.pressTrigger();
        ListView list = screen.findViewById(R.id.product_list_recycler_view);
        // The ListView only has child rows to click after populateItems lays them out.
        shadowOf(list).populateItems();

        // Removing the first row leaves the second; OK stays enabled because a row is still
        // listed.
        list.getChildAt(0).findViewById(R.id.removeButton).performClick();

        assertEquals(Arrays.asList("DEF"), codes(screen.productInfoList));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(screen.findViewById(R.id.ok_button).isEnabled());
    }

    @Test
    public void rangeSliderSetsTheReaderPowerAndShowsIt() {
        ViewRFIDContainerListActivity screen = start();
        Slider slider = screen.findViewById(R.id.rfd_slider);
        long now = SystemClock.uptimeMillis();
        float x = slider.getWidth() / 2f, y = slider.getHeight() / 2f;
        // A tap at the slider's centre sets a value that the screen writes to antenna 1's transmit
        // power index and shows as text.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        int power = reader.Config.Antennas.getAntennaRfConfig(1).getTransmitPowerIndex();
        // The stored index is the slider value rounded to an int.
        assertEquals(Math.round(slider.getValue()), power);
        assertTrue(power > 0 && power < 270);
        assertEquals(String.valueOf(power), ((TextView) screen.findViewById(R.id.rfid_range_value_txt)).getText().toString());
    }

    @Test
    public void noReaderDeletesTheRoomAndClosesAfterTheMessage() {
        // With no reader attached, startup shows a message and deletes the room at once; the
        // screen finishes only when the message closes after a delay, passed here by idling the
        // main looper for 15 seconds.
        Readers.detachAll();
        ViewRFIDContainerListActivity screen = start();

        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertTrue(db.getStockRoomInfoList().isEmpty());
        assertFalse(screen.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(message.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelDeletesTheRoomDisconnectsAndClosesAfterTheMessage() {
        reader.putInField("414243");
        ViewRFIDContainerListActivity screen = start();
        reader.pressTrigger();
        assertTrue(reader.isConnected());

        // Cancel clears the room, empties the list and disconnects at once, but the close again
        // waits for the delayed message.
        screen.findViewById(R.id.cancel_button).performClick();

        assertTrue(db.getStockRoomInfoList().isEmpty());
        assertTrue(screen.productInfoList.isEmpty());
        assertFalse(reader.isConnected());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void containerInputAssetIsLoadedIntoTheList() {
        ViewRFIDContainerListActivity screen = start();
        // Called directly on a started screen; the asset's three codes are listed in file order
        // and the adapter count follows.
        screen.readContainerInputFromAssets();
        assertEquals(Arrays.asList("CHM-0001", "CHM-0002", "CHM-0003"), codes(screen.productInfoList));
        assertEquals(3, ((ListView) screen.findViewById(R.id.product_list_recycler_view)).getAdapter().getCount());
    }
}
