/*
 * Tests the container screen for one stock room. setUp inserts a room and makes it the session's
 * current room, and each test opens the screen with that room's id. Submitting a code saves it
 * with a date and time in that room, while a code already saved in the same room shows the
 * duplicate dialog instead. End Stock Location stamps the room's out time and goes back to the
 * location screen.
 */
package com.renronor.vcmchminv;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renronor.vcmchminv.models.ProductInfo;
import com.renronor.vcmchminv.models.StockRoomInfo;
import com.renronor.vcmchminv.utils.DBHelper;
import com.renronor.vcmchminv.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.renronor.vcmchminv.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ContainerScreenActivityTest {
    private DBHelper db;
    private SessionManager session;
    private int roomId;

    @Before
    public void setUp() {
        db = new DBHelper(app());
        session = login();
        roomId = addRoom("Lab 1");
        // Stores the room as the current one, as the location screen does before opening this one.
        session.setLHStockRoomInfo(roomId, "Lab 1", "12-17-2026_09-31-00");
    }

    private int addRoom(String name) {
        StockRoomInfo room = new StockRoomInfo();
        room.setStockRoomName(name);
        // The new row's id comes back as a long and is narrowed to int for the extras and queries.
        return (int) db.addStockRoomInfo(room);
    }

    private ContainerScreenActivity start(int room) {
        // The room id travels as a string extra, the form the location screen sends.
        Intent intent = new Intent(app(), ContainerScreenActivity.class).putExtra("StockRoomID", String.valueOf(room));
        return Robolectric.buildActivity(ContainerScreenActivity.class, intent).setup().get();
    }

    private static void submit(ContainerScreenActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.product_code_editText)).setText(code);
        screen.findViewById(R.id.submit_next_button).performClick();
    }

    @Test
    public void submitSavesTheCodeInTheRoomAndClearsTheField() {
        ContainerScreenActivity screen = start(roomId);
        EditText code = screen.findViewById(R.id.product_code_editText);
        assertEquals("Lab 1", ((TextView) screen.findViewById(R.id.stockroom_name_txt)).getText().toString());
        assertFalse(screen.findViewById(R.id.submit_next_button).isEnabled());

        // The @ is dropped, so CHM@-0001 is stored as CHM-0001. After saving, the field is emptied
        // and Submit is disabled again.
        submit(screen, "CHM@-0001");

        List<ProductInfo> saved = db.getProductListByStockRoom(roomId);
        assertEquals(1, saved.size());
        assertEquals("CHM-0001", saved.get(0).getProductCode());
        assertTrue(saved.get(0).getDate().matches("\\d\\d/\\d\\d/\\d{4}"));
        assertTrue(saved.get(0).getTime().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("", code.getText().toString());
        assertFalse(screen.findViewById(R.id.submit_next_button).isEnabled());

        code.setText("CHM-0002");
        // Reset clears the field without saving.
        screen.findViewById(R.id.reset_button).performClick();
        assertEquals("", code.getText().toString());

        screen.findViewById(R.id.view_edit_button).performClick();
        assertEquals(ViewChemicalLocationActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The session records this screen as the one the list screen was opened from.
        assertEquals("ContainerScreenActivity", session.getStockListPreviousPage());
    }

    @Test
    public void aCodeScannedTwiceInOneRoomShowsTheDuplicateDialogButNotInAnother() {
        ContainerScreenActivity screen = start(roomId);
        submit(screen, "CHM-0001");
        // The second submit of the same code in the same room shows the dialog instead of saving.
        submit(screen, "CHM-0001");

        Dialog duplicate = ShadowDialog.getLatestDialog();
        assertTrue(duplicate.isShowing());
        assertTrue(((TextView) duplicate.findViewById(R.id.text)).getText().toString().contains("CHM-0001"));
        // Ignore closes the dialog and clears the field, and the room keeps its single row.
        duplicate.findViewById(R.id.IgnoreScanButton).performClick();
        assertFalse(duplicate.isShowing());
        assertEquals("", ((EditText) screen.findViewById(R.id.product_code_editText)).getText().toString());
        assertEquals(1, db.getProductListByStockRoom(roomId).size());

        int otherRoom = addRoom("Lab 2");
        ContainerScreenActivity other = start(otherRoom);
        // The same code in another room is saved without a new dialog. assertSame checks this by
        // finding the old dialog still the latest one.
        submit(other, "CHM-0001");
        assertEquals(1, db.getProductListByStockRoom(otherRoom).size());
        assertSame(duplicate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void endStockLocationStoresTheOutTimeAndReturnsToChemicalLocation() {
        ContainerScreenActivity screen = start(roomId);

        screen.findViewById(R.id.end_stock_location_button).performClick();
        // No leaves the screen open and the out date unset.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonNo).performClick();
        assertFalse(screen.isFinishing());
        assertNull(db.getStockRoomInfoList().get(0).getOutDate());

        screen.findViewById(R.id.end_stock_location_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonYes).performClick();

        StockRoomInfo room = db.getStockRoomInfoList().get(0);
        assertTrue(room.getOutDate().matches("\\d\\d/\\d\\d/\\d{4}"));
        assertTrue(room.getOutTime().matches("\\d\\d:\\d\\d:\\d\\d"));
        // The session's current room id goes back to 0.
        assertEquals(Integer.valueOf(0), session.getLHStockRoomID());
        assertTrue(screen.isFinishing());
        assertEquals(ChemicalLocationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
