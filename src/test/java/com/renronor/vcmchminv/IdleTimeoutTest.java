/*
 * Tests the idle logout of the screens. The session's last-used stamp is set back by a chosen
 * time, and then a screen is built. Afterwards the run either goes on with the stamp cleared, or
 * ends with a report name stored. AsyncTasks run inline, so a screen's start-up work finishes
 * within the build.
 */
package com.renronor.vcmchminv;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renronor.vcmchminv.utils.Globals;
import com.renronor.vcmchminv.utils.SessionManager;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Date;

import static com.renronor.vcmchminv.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IdleTimeoutTest {
    private static final long HOUR = 60 * 60 * 1000;
    private SessionManager session;

    @Before
    public void setUp() {
        // Runs every AsyncTask on the calling thread, so tasks a screen starts finish inside
        // setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        session = login();
    }

    private void idleFor(long millis) {
        // Puts the stamp the given number of milliseconds before now.
        session.setLastTimeUsed(new Date().getTime() - millis);
    }

    private static <T extends Activity> T resume(Class<T> screen) {
        Intent intent = new Intent(app(), screen).putExtra("StockRoomID", "1");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void lessThanTheLimitClearsTheStampAndEachScreenStoresItsPage() {
        // A reader is attached for the RFID screen and detached at the end.
        Readers.attach(new ReaderDevice());
        Class<?>[] screens = {LoginActivity.class, ChemicalLocationActivity.class, ContainerScreenActivity.class,
                ViewChemicalLocationActivity.class, ViewContainerListActivity.class, ViewRFIDContainerListActivity.class};
        // The RFID list screen stores ChemicalLocationActivity as its page, not its own name.
        String[] pages = {"LoginActivity", "ChemicalLocationActivity", "ContainerScreenActivity",
                "ViewChemicalLocationActivity", "ViewContainerListActivity", "ChemicalLocationActivity"};
        for (int i = 0; i < screens.length; i++) {
            session.setCurrentPage(null);
            // One minute short of the limit, so the run continues.
            idleFor(Globals.AUTO_LOGOUT_TIME * HOUR - 60 * 1000);
            resume(screens[i].asSubclass(Activity.class));
            assertEquals(Long.valueOf(0), session.getLastTimeUsed());
            assertEquals(pages[i], session.getCurrentPage());
            assertTrue(session.isLoggedIn());
        }
        Readers.detachAll();
    }

    @Test
    public void autoLogoutHoursEndTheRun() throws Exception {
        // Exactly the limit already ends the run. The report is written in the background, hence
        // the wait.
        idleFor(Globals.AUTO_LOGOUT_TIME * HOUR);
        ContainerScreenActivity screen = resume(ContainerScreenActivity.class);
        waitFor(screen::isFinishing);
        assertFalse(session.isLoggedIn());
        assertNotNull(session.getStoreOutputFileName());
    }

    @Test
    public void aWholeDayEndsTheRunWhateverTheLeftoverHours() throws Exception {
        // Twenty-four hours and a minute also end the run.
        idleFor(24 * HOUR + 60 * 1000);
        ChemicalLocationActivity screen = resume(ChemicalLocationActivity.class);
        waitFor(screen::isFinishing);
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void anExpiredStampWithNobodyLoggedInEndsNothing() {
        // With nobody logged in, an expired stamp neither finishes the screen nor stores a report
        // name.
        session.logoutUser();
        idleFor(Globals.AUTO_LOGOUT_TIME * HOUR);
        ViewChemicalLocationActivity screen = resume(ViewChemicalLocationActivity.class);
        assertFalse(screen.isFinishing());
        assertNull(session.getStoreOutputFileName());
    }

    @Test
    public void everyTouchStoresTheTime() {
        ChemicalLocationActivity screen = resume(ChemicalLocationActivity.class);
        // The wall-clock time is read before the touch, so the stored stamp must be at least this
        // value.
        long before = new Date().getTime();
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(session.getLastTimeUsed() >= before);
    }
}
