/*
 * Screen where the user types a stock room location name, saves it as a new stock room row and
 * moves on to scanning, or ends or discards the whole customer run. `initialize` wires the views
 * and helpers, and `enableScanButton` keeps both scan buttons disabled while the location field is
 * empty. `setButtonEvents` makes each scan button insert a timestamped `StockRoomInfo` row, store
 * its id in the session and pass it on to the next screen. `onUserInteraction` stamps the
 * last-used time, and `onResume` compares that stamp with `Globals.AUTO_LOGOUT_TIME` to end an
 * idle run.
 */
package com.renronor.vcmchminv;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renronor.vcmchminv.models.StockRoomInfo;
import com.renronor.vcmchminv.utils.DBHelper;
import com.renronor.vcmchminv.utils.Globals;
import com.renronor.vcmchminv.utils.SessionManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ChemicalLocationActivity extends AppCompatActivity {


    EditText stockRoomLocationEditText;
    /**
     * Replaced in `initialize` by the map the session manager returns, so the empty map created
     * here is only seen before `onCreate`.
     */
    HashMap<String, String> userDetailsList = new HashMap<String, String>();

    Button end_run_button,cancel_run_button,scan_products_button,scan_rfid_button,view_edit_button;
    TextView customer_name_txt,username_txt,versionTxt;
    Globals globals;
    SessionManager sessionManager;

    DBHelper dbHelper;
    Calendar calender;
    SimpleDateFormat dbDateFormat,dbTimeFormat;
    SimpleDateFormat dateFormat;
    File mediaStorageDir;
    String folderName = "VSROfflineScanner";
    private static final String TAG = "ChemicalLocationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockroom_screen);

        initialize();
        // `globals` is only created inside `initialize`, so this call has to come after it.
        globals.showVersionName(this, versionTxt);
        // Runs before the listeners are set, so both scan buttons start disabled even though the
        // layout may enable them.
        enableScanButton();
        setButtonEvents();

    }

    //Initialize the views and helpers
    private void initialize() {

        customer_name_txt = findViewById(R.id.customer_name_txt);
        username_txt = findViewById(R.id.username_txt);
        versionTxt = findViewById(R.id.version_txt);

        stockRoomLocationEditText = findViewById(R.id.productcode_editText);

        scan_products_button = findViewById(R.id.scan_products_button);
        end_run_button = findViewById(R.id.end_run_button);
        cancel_run_button = findViewById(R.id.cancel_run_button);
        scan_rfid_button = findViewById(R.id.scan_rfid_button);
        view_edit_button = findViewById(R.id.view_edit_button);

        sessionManager = new SessionManager(this);
        userDetailsList = sessionManager.getUserDetails();
        customer_name_txt.setText(userDetailsList.get(SessionManager.KEY_CUSTOMER_NAME));
        username_txt.setText(userDetailsList.get(SessionManager.KEY_USER_NAME));

        mediaStorageDir = new File(Environment.getExternalStorageDirectory(), folderName);
        dbHelper=new DBHelper(this);
        // Both database formats come from string resources and use `Locale.US`, so digits and
        // separators do not change with the device locale.
        dbDateFormat=new SimpleDateFormat(getString(R.string.db_date_format), Locale.US);
        dbTimeFormat=new SimpleDateFormat(getString(R.string.db_time_format), Locale.US);
        globals = new Globals(this);

        calender = Calendar.getInstance();
        // Produces month-day-year and hour-minute-second joined by hyphens and an underscore, with
        // no spaces or colons; it is used only for the stamp handed to the session.
        dateFormat=new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss", Locale.US);
        // The filters come from `Globals` and apply to typed and pasted text alike, before the
        // text watcher sees it.
        stockRoomLocationEditText.setFilters(new InputFilter[] { globals.specialCharFilter, globals.lengthFilter });
    }

    //Set the events for the buttons
    private void setButtonEvents() {
        scan_products_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockRoomInfo stockRoom = new StockRoomInfo();
                stockRoom.setStockRoomName(stockRoomLocationEditText.getText().toString());
                // A fresh `Calendar` gives the click time rather than the screen's start time.
                // Using one instance for the date, the time and the session stamp keeps all three
                // consistent.
                calender = Calendar.getInstance();
                stockRoom.setInDate(dbDateFormat.format(calender.getTime()));
                stockRoom.setInTime(dbTimeFormat.format(calender.getTime()));
                // The returned row id is the link between this location and every later scan. It
                // is stored in the session as an int and passed to the next screen as a String.
                long stockRoomID=dbHelper.addStockRoomInfo(stockRoom);
                sessionManager.setLHStockRoomInfo( (int) stockRoomID,stockRoomLocationEditText.getText().toString(),dateFormat.format(calender.getTime()));
                Intent containerScreenIntent = new Intent(ChemicalLocationActivity.this, ContainerScreenActivity.class);
                containerScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                containerScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                containerScreenIntent.putExtra("StockRoomID", String.valueOf(stockRoomID));
                startActivity(containerScreenIntent);
                // Finishing removes this screen, so pressing back on the container screen does not
                // return here.
                finish();

            }
        });

        end_run_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endRunPopup();
            }
        });

        cancel_run_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelRunPopup();

            }
        });

        view_edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records this screen's name before the list opens. This activity is not finished,
                // so back returns to it.
                sessionManager.setStockListPreviousPage("ChemicalLocationActivity");
                Intent stockRoomListIntent = new Intent(ChemicalLocationActivity.this, ViewChemicalLocationActivity.class);
                startActivity(stockRoomListIntent);
            }
        });

        // Creates the stock room row the same way as the products button, but sets no intent flags
        // and does not finish, so this screen stays underneath the RFID list.
        scan_rfid_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockRoomInfo stockRoom = new StockRoomInfo();
                stockRoom.setStockRoomName(stockRoomLocationEditText.getText().toString());
                calender = Calendar.getInstance();
                stockRoom.setInDate(dbDateFormat.format(calender.getTime()));
                stockRoom.setInTime(dbTimeFormat.format(calender.getTime()));
                long stockRoomID=dbHelper.addStockRoomInfo(stockRoom);
                sessionManager.setLHStockRoomInfo((int) stockRoomID,stockRoomLocationEditText.getText().toString(),dateFormat.format(calender.getTime()));
                Intent rfidScreenIntent = new Intent(ChemicalLocationActivity.this, ViewRFIDContainerListActivity.class);
                rfidScreenIntent.putExtra("StockRoomID", String.valueOf(stockRoomID));
                startActivity(rfidScreenIntent);
            }
        });
    }

    //To show the popup to end customer run.
    private void endRunPopup() {
        // The yes button dismisses the dialog first, then hands ending the run to `Globals`. The
        // no button only dismisses.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.stockroom_endrun_alert_layout);

        TextView text = dialog.findViewById(R.id.text);
        text.setText(R.string.location_run_pop_message);

        ImageView image = dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_action_info);

        Button dialogButton = dialog.findViewById(R.id.dialogButtonYes);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                 globals.endCustomerRun(ChemicalLocationActivity.this);
            }
        });
        Button dialogButtonNo = dialog.findViewById(R.id.dialogButtonNo);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Touching outside the dialog does not close it, so only the two buttons close it.
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }
    }


    @Override
    protected void onResume() {
        // Runs before `super.onResume()`, so an expired session ends the run before the screen
        // resumes.
        checkUserInteractionTimeOut();
        super.onResume();
    }

    //method to check user last interaction time. it user(customer) press home key and comeback then we have to check this.
    private void checkUserInteractionTimeOut() {

        // A stored value of zero means no idle stamp is pending, so the screen only records itself
        // as the current page.
        if(sessionManager.getLastTimeUsed() != 0) {
            Date currentDate = new Date();
            // Integer division truncates at each step. For example, 9,000,000 ms gives 9000 s, 150
            // min, 2 h and 0 days, and 59 minutes gives 0 hours.
            long difference = currentDate.getTime() - sessionManager.getLastTimeUsed();
            long seconds = difference / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours /24;

            hours = hours % 24;
            // Any gap of a day or more always triggers. Otherwise the remaining whole hours are
            // compared with the limit, so 26 hours gives days 1 and triggers anyway.
            if(days > 0 || hours >= Globals.AUTO_LOGOUT_TIME) {
                // If the user is not logged in, nothing happens and the old stamp stays stored.
                if(sessionManager.isLoggedIn()) {
                    globals.endCustomerRun(this);
                }
            } else {
                // Clearing the stamp back to zero means the next resume skips the check until
                // `onUserInteraction` sets it again.
                sessionManager.setLastTimeUsed(0L);
                sessionManager.setCurrentPage("ChemicalLocationActivity");
            }
        } else {
            sessionManager.setCurrentPage("ChemicalLocationActivity");
        }

    }

    //To show the popup to discard the customer run.
    private void cancelRunPopup() {
        // Uses the same layout as the end-run popup, but with a warning icon and the discard
        // message. Its yes path wipes the run instead of ending it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.stockroom_endrun_alert_layout);

        TextView text = dialog.findViewById(R.id.text);
        text.setText(R.string.discard_data_message);


        ImageView image = dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_action_warning);

        Button dialogButton = dialog.findViewById(R.id.dialogButtonYes);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Logs out, zeroes the stored stock room id, name and stamp, and clears the run
                // values in the database, so the next login starts with no leftover location.
                sessionManager.logoutUser();
                sessionManager.setLHStockRoomInfo(0,"","");
                dbHelper.clearCustomerRunValues();
                sessionManager.setCurrentPage("LoginActivity");
                // The screen is finished before the login screen starts. `CLEAR_TOP` with
                // `NEW_TASK` keeps screens already on the stack from returning above the login
                // screen.
                finish();
                Intent loginScreenIntent = new Intent(ChemicalLocationActivity.this, LoginActivity.class);
                loginScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginScreenIntent);

            }
        });
        Button dialogButtonNo = dialog.findViewById(R.id.dialogButtonNo);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    //Enable the scan button,if there is stocklocation exists.
    private void enableScanButton() {
        // Both buttons stay disabled until the field holds at least one character. Saving an empty
        // location name is blocked only here.
        scan_products_button.setEnabled(false);
        scan_rfid_button.setEnabled(false);

        stockRoomLocationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than `s`, and re-enables both buttons whenever any
                // text remains.
                if(stockRoomLocationEditText.getText().length() > 0) {
                    scan_products_button.setEnabled(true);
                    scan_rfid_button.setEnabled(true);
                    if (stockRoomLocationEditText.getText().toString().contains("@")){
                        // Calling `setText` fires this method again, and that second pass finds no
                        // "@" and stops. If the text was only "@", the second pass sees an empty
                        // field and disables the buttons the outer pass just enabled.
                        stockRoomLocationEditText.setText(stockRoomLocationEditText.getText().toString().replaceAll("@",""));
                        // `setText` moves the cursor to the start, so it is placed back at the end
                        // to let typing continue.
                        stockRoomLocationEditText.setSelection(stockRoomLocationEditText.getText().length());
                    }

                } else {
                    scan_products_button.setEnabled(false);
                    scan_rfid_button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Log.d("TAG", "User interaction to " + toString());
        // Every touch or key press overwrites the stamp in epoch milliseconds. This is the value
        // that `checkUserInteractionTimeOut` compares with the current time on the next resume.
        sessionManager.setLastTimeUsed(new Date().getTime());
    }
}
