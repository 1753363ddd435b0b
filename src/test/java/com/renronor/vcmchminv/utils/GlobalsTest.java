/*
 * Tests Globals' end-of-run flow with a logged-in session and rooms seeded by addRoom.
 * endCustomerRun writes a tab-separated report: the run header, then each room with its containers
 * and its footer, then the run footer. It then empties the database, logs out and finishes the
 * activity from another thread, so the tests wait on isFinishing or on the progress dialog
 * closing. When the report cannot be written, the run is kept. inActivityLogout ends the run only
 * once the last-used stamp is more than a minute old.
 */
package com.renronor.vcmchminv.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import com.renronor.vcmchminv.models.ProductInfo;
import com.renronor.vcmchminv.models.StockRoomInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import static com.renronor.vcmchminv.AppTestSupport.waitFor;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {
    private Activity activity;
    private SessionManager session;
    private DBHelper db;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        session = new SessionManager(activity);
        session.createLoginSession("Acme Labs", "jsmith", "12/17/2026_09:30:00");
        db = new DBHelper(activity);
    }

    /**
     * Adds a room with a fixed in date and time and its containers with a later fixed time. A
     * non-null outTime also records an out date and time, closing the room; with null the room
     * stays open.
     */
    private void addRoom(String name, String outTime, String... codes) {
        StockRoomInfo room = new StockRoomInfo();
        room.setStockRoomName(name);
        room.setInDate("12/17/2026");
        room.setInTime("09:31:00");
        int id = (int) db.addStockRoomInfo(room);
        for (String code : codes) {
            ProductInfo product = new ProductInfo(code);
            product.setStockRefId(id);
            product.setDate("12/17/2026");
            product.setTime("09:32:00");
            db.addProductInfo(product);
        }
        if (outTime != null) {
            room.setStockRoomId(id);
            room.setOutDate("12/17/2026");
            room.setOutTime(outTime);
            db.updateStockRoomOutDateTime(room);
        }
    }

    @Test
    public void reportHasTheRunHeaderEachRoomWithItsContainersAndTheFooter() throws Exception {
        addRoom("Lab 1", "09:40:00", "CHM-0001", "CHM-0002");
        addRoom("Lab 2", null);

        new Globals(activity).endCustomerRun(activity);
        // endCustomerRun's thread finishes the activity last.
        waitFor(activity::isFinishing);

        String name = session.getStoreOutputFileName();
        // The file name is company, user and a timestamp joined by dashes, plus .txt; the stamp is
        // cut out between that fixed prefix and the extension.
        String stamp = name.substring("Acme Labs-jsmith-".length(), name.length() - ".txt".length());
        assertTrue(name, stamp.matches("\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d"));
        // Rebuilds the run end as the report writes it: the date part with dashes turned into
        // slashes and the time part with dashes turned into colons, joined by a tab.
        String runEnd = stamp.split("_")[0].replace("-", "/") + "\t" + stamp.split("_")[1].replace("-", ":");
        File report = new File(Environment.getExternalStorageDirectory(), "VCMINVREP/Output/" + name);
        // Lines end in CRLF except the last. Lab 1's footer carries its recorded out time; Lab 2
        // has none, so its footer, like the run footer, carries the run's end time.
        assertEquals("RH\tjsmith\tAcme Labs\t12/17/2026\t09:30:00\r\n"
                + "LH\tLab 1\t\t12/17/2026\t09:31:00\r\n"
                + "LD\tCHM-0001\t\t12/17/2026\t09:32:00\r\n"
                + "LD\tCHM-0002\t\t12/17/2026\t09:32:00\r\n"
                + "LF\tLab 1\t\t12/17/2026\t09:40:00\r\n"
                + "LH\tLab 2\t\t12/17/2026\t09:31:00\r\n"
                + "LF\tLab 2\t\t" + runEnd + "\r\n"
                + "RF\t\t\t" + runEnd, new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
        // After the report, every room and container is deleted and the session is logged out.
        assertTrue(db.getStockRoomInfoList().isEmpty());
        assertTrue(db.getProductListByStockRoom(1).isEmpty());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void aReportThatCannotBeWrittenClosesTheProgressAndKeepsTheRun() throws Exception {
        // A file where the Output folder should be makes the report unwritable.
        File output = new File(Environment.getExternalStorageDirectory(), "VCMINVREP/Output");
        output.getParentFile().mkdirs();
        assertTrue(output.createNewFile());
        addRoom("Lab 1", null, "CHM-0001");

        new Globals(activity).endCustomerRun(activity);
        // The latest dialog is the progress shown while the report is written; once it closes, the
        // attempt is over.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());

        // A failed write leaves the session, the activity and the room as they were.
        assertTrue(session.isLoggedIn());
        assertFalse(activity.isFinishing());
        assertEquals(1, db.getStockRoomInfoList().size());
    }

    @Test
    public void inActivityLogoutEndsTheRunAfterOneMinuteAndClearsTheStampBefore() throws Exception {
        Globals globals = new Globals(activity);
        // 50 seconds idle is under the one-minute limit, so the stamp is reset to 0 and the
        // session stays.
        session.setLastTimeUsed(new Date().getTime() - 50 * 1000);
        globals.inActivityLogout(activity);
        assertEquals(Long.valueOf(0), session.getLastTimeUsed());
        assertTrue(session.isLoggedIn());

        // 61 seconds is over the limit, so the run ends as in endCustomerRun: a report file name
        // is set and the session is logged out.
        session.setLastTimeUsed(new Date().getTime() - 61 * 1000);
        globals.inActivityLogout(activity);
        waitFor(activity::isFinishing);
        assertFalse(session.isLoggedIn());
        assertNotNull(session.getStoreOutputFileName());
    }
}
