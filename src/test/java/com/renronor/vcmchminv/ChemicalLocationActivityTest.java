/*
 * Tests the location screen after a login. Its header comes from the session, and the location
 * field filters its text and turns both scan buttons on or off. Scan Products saves a stock room
 * and opens the container screen. End Run writes a report before returning to login, and Cancel
 * Run returns to login without one.
 */
package com.renronor.vcmchminv;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renronor.vcmchminv.models.StockRoomInfo;
import com.renronor.vcmchminv.utils.DBHelper;
import com.renronor.vcmchminv.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static com.renronor.vcmchminv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChemicalLocationActivityTest {

    /**
     * setup runs create, start and resume, so the screen reads the session as it would when shown.
     */
    private ChemicalLocationActivity start() {
        return Robolectric.buildActivity(ChemicalLocationActivity.class).setup().get();
    }

    /**
     * Both Yes and No are expected to close the confirmation dialog they sit on.
     */
    private static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scanProductsRecordsTheRoomAndOpensTheContainerScreen() {
        SessionManager session = login();
        ChemicalLocationActivity screen = start();
        // The header shows the customer and user that login stored.
        assertEquals("Acme Labs", ((TextView) screen.findViewById(R.id.customer_name_txt)).getText().toString());
        assertEquals("jsmith", ((TextView) screen.findViewById(R.id.username_txt)).getText().toString());
        assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.version_txt)).getText().toString());

        ((EditText) screen.findViewById(R.id.productcode_editText)).setText("Lab 1");
        screen.findViewById(R.id.scan_products_button).performClick();

        List<StockRoomInfo> rooms = new DBHelper(screen).getStockRoomInfoList();
        assertEquals(1, rooms.size());
        assertEquals("Lab 1", rooms.get(0).getStockRoomName());
        // The patterns check only the digit layout of the stored date and time, not their values.
        assertTrue(rooms.get(0).getInDate().matches("\\d\\d/\\d\\d/\\d{4}"));
        assertTrue(rooms.get(0).getInTime().matches("\\d\\d:\\d\\d:\\d\\d"));
        // The session keeps the new row's id, and the same id goes to the container screen as a
        // string extra.
        assertEquals(rooms.get(0).getStockRoomId(), session.getLHStockRoomID());
        assertEquals("Lab 1", session.getLHStockRoomName());
        Intent next = nextStarted();
        assertEquals(ContainerScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(rooms.get(0).getStockRoomId()), next.getStringExtra("StockRoomID"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void locationFieldDropsAtSignsKeepsFortyCharactersAndScanNeedsText() {
        login();
        ChemicalLocationActivity screen = start();
        EditText location = screen.findViewById(R.id.productcode_editText);
        assertFalse(screen.findViewById(R.id.scan_products_button).isEnabled());
        assertFalse(screen.findViewById(R.id.scan_rfid_button).isEnabled());

        // Each @ is removed, so "Lab@ 1@" becomes "Lab 1".
        location.setText("Lab@ 1@");
        assertEquals("Lab 1", location.getText().toString());
        assertTrue(screen.findViewById(R.id.scan_products_button).isEnabled());
        assertTrue(screen.findViewById(R.id.scan_rfid_button).isEnabled());

        // The 43-character text is cut to its first 40 characters.
        location.setText("1234567890123456789012345678901234567890XYZ");
        assertEquals("1234567890123456789012345678901234567890", location.getText().toString());

        location.setText("");
        assertFalse(screen.findViewById(R.id.scan_products_button).isEnabled());
        assertFalse(screen.findViewById(R.id.scan_rfid_button).isEnabled());
    }

    @Test
    public void endRunWritesTheReportEndsTheRunAndOpensLogin() throws Exception {
        SessionManager session = login();
        ChemicalLocationActivity screen = start();
        ((EditText) screen.findViewById(R.id.productcode_editText)).setText("Lab 1");
        // Scan RFID starts a screen of its own. Taking its intent here keeps the later wait from
        // seeing it in place of the login screen.
        screen.findViewById(R.id.scan_rfid_button).performClick();
        nextStarted();

        screen.findViewById(R.id.end_run_button).performClick();
        // No leaves the run going.
        answer(R.id.dialogButtonNo);
        assertTrue(session.isLoggedIn());

        screen.findViewById(R.id.end_run_button).performClick();
        answer(R.id.dialogButtonYes);
        // The report is written on a background thread that finishes the screen last.
        waitFor(screen::isFinishing);

        String name = session.getStoreOutputFileName();
        // The report name joins customer and user with a dashed date and time and ends in .txt.
        assertTrue(name, name.matches("Acme Labs-jsmith-\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.txt"));
        assertTrue(new File(storage("VCMINVREP/Output"), name).isFile());
        assertFalse(session.isLoggedIn());
        assertEquals("LoginActivity", session.getCurrentPage());
        // Ending the run also empties the stock room table.
        assertTrue(new DBHelper(screen).getStockRoomInfoList().isEmpty());
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cancelRunDiscardsTheRunWithoutAReport() {
        SessionManager session = login();
        ChemicalLocationActivity screen = start();
        ((EditText) screen.findViewById(R.id.productcode_editText)).setText("Lab 1");
        screen.findViewById(R.id.scan_rfid_button).performClick();
        nextStarted();

        screen.findViewById(R.id.cancel_run_button).performClick();
        answer(R.id.dialogButtonNo);
        assertTrue(session.isLoggedIn());

        screen.findViewById(R.id.cancel_run_button).performClick();
        answer(R.id.dialogButtonYes);
        // Cancel needs no background wait: the logout, the login intent and finishing are all
        // checked right after Yes, and no Output folder is created.
        assertFalse(session.isLoggedIn());
        assertTrue(new DBHelper(screen).getStockRoomInfoList().isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertFalse(storage("VCMINVREP/Output").exists());
    }
}
