/*
 * Shows customer and user pickers filled from a comma-separated customers.txt in an
 * external-storage folder, and starts a run for the chosen pair. onCreate first checks the idle
 * timeout. If the session names a page last shown, it opens that screen with the extras it needs
 * and finishes. It still goes on to fill the spinners, show the version and wire the buttons.
 * Picking a customer rereads the file to list that customer's users, and picking a real user
 * enables Start Run. Start Run creates a login session and opens ChemicalLocationActivity, unless
 * a saved output file for the session still exists, in which case a warning dialog is shown
 * instead.
 */
package com.renronor.vcmchminv;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.renronor.vcmchminv.utils.DBHelper;
import com.renronor.vcmchminv.utils.Globals;
import com.renronor.vcmchminv.utils.SessionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends AppCompatActivity {
    String TAG = "LoginActivity";
    /**
     * customers.txt is read from the VCMINVREP folder; the Output subfolder is where Start Run
     * looks for the session's stored output file.
     */
    String filename = "customers.txt";
    String folderName = "VCMINVREP";
    String subFolderName = "Output";
    SessionManager sessionManager;
    DBHelper dbHelper;

    Spinner customerSpinner, userSpinner;
    TextView versionTxt;
    Button exitButton, startRunButton;
    Intent locationPageIntent;
    File mediaStorageDir, myExternalFile;

    Calendar calender;
    SimpleDateFormat dateFormat;
    Globals globals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initialize();

        // The timeout check runs before the saved page is restored, and both run before the
        // spinners are loaded.
        checkUserInteractionTimeOut();
        // finish() does not stop onCreate, so the spinner, version and button setup below still
        // run after a redirect.
        loadPreviousUsedPage();

        loadSpinners();
        globals.showVersionName(this, versionTxt);
        setButtonEvents();
    }

    private void initialize() {
        sessionManager = new SessionManager(this);
        globals = new Globals(this);
        dbHelper = new DBHelper(this);

        customerSpinner = findViewById(R.id.customer_spinner);
        userSpinner = findViewById(R.id.user_spinner);
        versionTxt = findViewById(R.id.version_txt);
        exitButton = findViewById(R.id.exit_button);
        startRunButton = findViewById(R.id.startrun_button);
        // Start Run stays disabled until the user spinner holds something other than its header
        // item.
        startRunButton.setEnabled(false);

        calender = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("MM/dd/yyyy_HH:mm:ss", Locale.US);
        locationPageIntent = new Intent(this, ChemicalLocationActivity.class);
        mediaStorageDir = new File(Environment.getExternalStorageDirectory(), folderName);
    }

    private void setButtonEvents() {
        startRunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored name is resolved under <external storage>/VCMINVREP/Output. If that
                // file exists, only the warning dialog is shown and no session is created.
                if (sessionManager.getStoreOutputFileName() != null) {
                    String existingPath = sessionManager.getStoreOutputFileName();
                    Log.i(TAG, "existingpath" + existingPath);
                    File mediaStorageDirsOutput = new File(Environment.getExternalStorageDirectory() + "/" + folderName, subFolderName);
                    File existingFile = new File(mediaStorageDirsOutput, existingPath);
                    if (existingFile.exists()) {
                        loginPopup();
                    } else {
                        startLogin();
                    }
                } else {
                    startLogin();
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the task to the back and ends the process, rather than finishing only this
                // activity.
                LoginActivity.this.moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });
    }

    private void loadPreviousUsedPage() {
        // Page names are compared case-insensitively. An unrecognized name leaves page null and
        // the login screen stays. The stock room id is passed as a string because
        // ContainerScreenActivity parses it with Integer.parseInt.
        if (sessionManager.getCurrentPage() != null) {

            Intent page = null;
            if (sessionManager.getCurrentPage().equalsIgnoreCase("ChemicalLocationActivity")) {
                page = new Intent(this, ChemicalLocationActivity.class);
            } else if (sessionManager.getCurrentPage().equalsIgnoreCase("ContainerScreenActivity")) {
                page = new Intent(this, ContainerScreenActivity.class);
                page.putExtra("StockRoomID", String.valueOf(sessionManager.getLHStockRoomID()));
            } else if (sessionManager.getCurrentPage().equalsIgnoreCase("ViewChemicalLocationActivity")) {
                page = new Intent(this, ViewChemicalLocationActivity.class);
                page.putExtra("FromLogin", true);
            } else if (sessionManager.getCurrentPage().equalsIgnoreCase("ViewContainerListActivity")) {
                page = new Intent(this, ViewContainerListActivity.class);
                page.putExtra("StockRoomID", String.valueOf(sessionManager.getLHStockRoomID()));
                page.putExtra("StockRoomName", sessionManager.getLHStockRoomName());
                page.putExtra("FromLogin", true);
            }
            if (page != null) {
                page.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(page);
                finish();
            }
        } else {
            // With no saved page, the login screen is recorded as the current one.
            sessionManager.setCurrentPage(TAG);
        }
    }

    /**
     * Uses the same timeout rule as ContainerScreenActivity but does not set the current page;
     * onResume does that here.
     */
    private void checkUserInteractionTimeOut() {

        if (sessionManager.getLastTimeUsed() != 0) {

            Date now = new Date();
            long diff = now.getTime() - sessionManager.getLastTimeUsed();
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            if (diffDays > 0 || diffHours >= Globals.AUTO_LOGOUT_TIME) {
                Log.i(TAG, "Time Reached");
                if (sessionManager.isLoggedIn()) {
                    globals.endCustomerRun(this);
                }
            } else {
                sessionManager.setLastTimeUsed(0L);
            }
        }
    }


    private void startLogin() {
        // calender was captured in initialize, so the login time is when this screen was created,
        // not when Start Run was tapped.
        String loginDateTime = dateFormat.format(calender.getTime());
        sessionManager.createLoginSession(customerSpinner.getSelectedItem().toString(), userSpinner.getSelectedItem().toString(), loginDateTime);
        locationPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        locationPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(locationPageIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen records it as the current page in the session.
        sessionManager.setCurrentPage(TAG);
    }

    private void loadSpinners() {
        // If the folder is missing, the spinners get no adapter and Start Run stays disabled.
        if (mediaStorageDir.exists()) {
            myExternalFile = new File(mediaStorageDir, filename);
            readCustomerSpinnerValues();
        } else {
            Log.d(TAG, "No Directory Found");
        }
    }

    /**
     * On API 23 and above without the permission, it asks for it with request code 1 and returns
     * false; the answer arrives in onRequestPermissionsResult, which calls loadSpinners again.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because a single permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadSpinners();
        }
    }

    private void loginPopup() {
        final Dialog dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_alert_layout);
        // OK only dismisses the dialog, so login does not go ahead while the output file exists.
        dialog.setCanceledOnTouchOutside(false);
        TextView text = dialog.findViewById(R.id.text);
        text.setText(R.string.login_popup_message);

        ImageView image = dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_action_warning);

        Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void readCustomerSpinnerValues() {

        if (!isStoragePermissionGranted()) {
            return;
        }
        // The header string is added first, so position 0 is always the placeholder.
        List<String> customerNames = new ArrayList<>();
        customerNames.add(getString(R.string.customer_spinner_header));
        try {

            BufferedReader br = new BufferedReader(new FileReader(myExternalFile));
            String line;

            while ((line = br.readLine()) != null) {
                // Lines without a comma are skipped. Example: "CustA,User1" and "CustA,User2" add
                // "CustA" once, because later lines with the same first column are ignored.
                if (line.contains(",")) {
                    String[] customer = line.split(",");
                    // compare list does not contain duplicate values
                    if (customer.length > 0 && !customerNames.contains(customer[0])) {
                        customerNames.add(customer[0]);
                    }
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, customerNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        customerSpinner.setAdapter(adapter);
        // The listener also fires for the initial header selection, so the user list is built even
        // before a real customer is chosen.
        customerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                List<String> custUsers = new ArrayList<>();
                custUsers.add(getString(R.string.user_spinner_header));
                try {
                    // The file is reread on every customer selection. Column 0 is matched
                    // case-insensitively and column 1 is added, so repeated users are kept.
                    BufferedReader br2 = new BufferedReader(new FileReader(myExternalFile));
                    String line2;
                    while ((line2 = br2.readLine()) != null) {
                        if (line2.contains(",")) {
                            String[] users = line2.split(",");
                            if (users.length > 1 && users[0].equalsIgnoreCase(customerSpinner.getSelectedItem().toString())) {
                                Log.v(TAG, users[1]);
                                custUsers.add(users[1]);
                            }

                        }
                    }
                    br2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ArrayAdapter adapter = new ArrayAdapter(LoginActivity.this, android.R.layout.simple_spinner_item, custUsers);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                userSpinner.setAdapter(adapter);
                // Setting a new adapter puts the user spinner back on its header, and this
                // listener then disables Start Run.
                userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Only the header text counts as no choice; any other item enables Start
                        // Run.
                        if (!userSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.user_spinner_header))) {
                            startRunButton.setEnabled(true);
                        } else {
                            startRunButton.setEnabled(false);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }

                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
}
