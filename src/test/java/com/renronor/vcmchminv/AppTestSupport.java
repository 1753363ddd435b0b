/*
 * Helpers for the Robolectric screen tests. Files go under the emulated external storage, login
 * stores a session for one fixed customer and user, and idle and waitFor drain the main looper so
 * that posted work runs.
 */
package com.renronor.vcmchminv;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.renronor.vcmchminv.utils.SessionManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the screen tests: the device's files, the login session, the main looper. */
public final class AppTestSupport {
    /**
     * The run start handed to every login session.
     */
    static final String RUN_START = "12/17/2026_09:30:00";

    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Writes VCMINVREP/customers.txt and grants the storage permission. */
    static void customers(String text) throws Exception {
        File file = storage("VCMINVREP/customers.txt");
        // The VCMINVREP folder may not exist yet, so it is created before the file is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static SessionManager login() {
        SessionManager session = new SessionManager(app());
        session.createLoginSession("Acme Labs", "jsmith", RUN_START);
        return session;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on a background thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 10 seconds, draining the looper and sleeping 10 ms on each pass so
        // background threads can progress. The final assert fails the test on a timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Removes the intent it returns, so a second call gives the next started screen or null.
     */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
