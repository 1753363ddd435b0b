/*
 * Tests the login screen, which reads customers and users from VCMINVREP/customers.txt, one
 * customer,user pair per line. The customer spinner lists each name once after a header entry, and
 * choosing a customer fills the user spinner. Start is enabled only when both spinners have a real
 * choice, and starting stores the session and opens the location screen. A missing permission or
 * file leaves the lists empty, a report still in the Output folder blocks login, and a stored
 * current page sends the screen straight on.
 */
package com.renronor.vcmchminv;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.renronor.vcmchminv.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.renronor.vcmchminv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Returns the entries as shown, with the header at index 0.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /**
     * The selection listener runs on the main looper, so the looper is drained before the user
     * list or Start is read.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void startStoresTheSessionAndOpensChemicalLocation() throws Exception {
        customers("Acme Labs,jsmith\nBorealis Chemicals,tnguyen\n");
        LoginActivity login = start();
        Spinner customer = login.findViewById(R.id.customer_spinner);
        Spinner user = login.findViewById(R.id.user_spinner);
        Button startRun = login.findViewById(R.id.startrun_button);
        assertEquals("Version 1.0", ((TextView) login.findViewById(R.id.version_txt)).getText().toString());

        // Index 0 is the header, so 2 picks Borealis Chemicals and user 1 then picks tnguyen.
        select(customer, 2);
        select(user, 1);
        assertTrue(startRun.isEnabled());
        startRun.performClick();

        SessionManager session = new SessionManager(login);
        assertTrue(session.isLoggedIn());
        assertEquals("Borealis Chemicals", session.getUserDetails().get("customername"));
        assertEquals("tnguyen", session.getUserDetails().get("username"));
        assertEquals(ChemicalLocationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void customersComeOnceAfterTheHeaderAndUsersPerCustomer() throws Exception {
        // The line without a comma is skipped. ACME LABS stays a customer of its own, because the
        // customer list compares names case-sensitively while users are matched without case.
        customers("Acme Labs,jsmith\nno comma here\nBorealis Chemicals,tnguyen\nAcme Labs,mlee\nACME LABS,kdoe\nZeta Labs,\n");
        LoginActivity login = start();
        Spinner customer = login.findViewById(R.id.customer_spinner);
        Spinner user = login.findViewById(R.id.user_spinner);
        Button startRun = login.findViewById(R.id.startrun_button);

        assertEquals(Arrays.asList("Select Customer", "Acme Labs", "Borealis Chemicals", "ACME LABS", "Zeta Labs"), items(customer));
        // A customer with no user after the comma gets an empty user list.
        select(customer, 4);
        assertEquals(Arrays.asList("Select User"), items(user));
        select(customer, 1);
        // Customer names match users case-insensitively.
        assertEquals(Arrays.asList("Select User", "jsmith", "mlee", "kdoe"), items(user));
        assertFalse(startRun.isEnabled());
        // Start turns on once a user is chosen and off again when the user goes back to the
        // header.
        select(user, 2);
        assertTrue(startRun.isEnabled());
        select(user, 0);
        assertFalse(startRun.isEnabled());
    }

    @Test
    public void noFolderGivesNoListsAndStartStaysOff() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = start();
        // Without the file no adapter is set at all, rather than a list holding only the header.
        assertNull(((Spinner) login.findViewById(R.id.customer_spinner)).getAdapter());
        assertFalse(login.findViewById(R.id.startrun_button).isEnabled());
    }

    @Test
    public void missingPermissionIsAskedAndGrantingLoadsTheLists() throws Exception {
        customers("Acme Labs,jsmith\n");
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = start();
        Spinner customer = login.findViewById(R.id.customer_spinner);
        // Until permission is granted, the screen asks for it and loads nothing.
        assertNull(customer.getAdapter());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

        // The user allows it: the system grants it, then answers the request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("Select Customer", "Acme Labs"), items(customer));
    }

    @Test
    public void loginIsRefusedWhileTheLastReportIsInOutput() throws Exception {
        customers("Acme Labs,jsmith\n");
        // A report file in Output whose name is then stored as the last report.
        File report = storage("VCMINVREP/Output/Acme Labs-jsmith-12-16-2026_17-00-00.txt");
        report.getParentFile().mkdirs();
        report.createNewFile();
        // The stored name is what the screen looks for in Output when Start is pressed.
        new SessionManager(app()).storeOutputFileName(report.getName());
        LoginActivity login = start();
        select(login.findViewById(R.id.customer_spinner), 1);
        select(login.findViewById(R.id.user_spinner), 1);

        login.findViewById(R.id.startrun_button).performClick();

        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The warning uses the login popup text and the warning icon, and OK only closes it.
        assertEquals(login.getString(R.string.login_popup_message),
                ((TextView) warning.findViewById(R.id.text)).getText().toString());
        assertEquals(R.drawable.ic_action_warning,
                shadowOf(((android.widget.ImageView) warning.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        warning.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(warning.isShowing());
        // While the report stays, no session is created and no screen is started.
        assertFalse(new SessionManager(app()).isLoggedIn());
        assertNull(nextStarted());

        // Once the report has been taken away, the same Start logs in.
        assertTrue(report.delete());
        login.findViewById(R.id.startrun_button).performClick();
        assertTrue(new SessionManager(app()).isLoggedIn());
    }

    @Test
    public void storedCurrentPageReopensThatScreenAndClosesLogin() {
        SessionManager session = login();
        // Room id 7 is what the reopened screen should receive as its StockRoomID extra.
        session.setLHStockRoomInfo(7, "Lab 1", "12-17-2026_09-31-00");
        session.setCurrentPage("ContainerScreenActivity");

        // Only create runs, because the redirect happens there and the login screen finishes
        // itself.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).create();

        Intent page = nextStarted();
        assertEquals(ContainerScreenActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("7", page.getStringExtra("StockRoomID"));
        assertTrue(controller.get().isFinishing());
    }
}
