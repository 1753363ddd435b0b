/*
 * Lets a user scan container codes into a stock room, stores each new code with the current date
 * and time through DBHelper, and shows a dialog instead when the code is already recorded.
 * onCreate wires the views and session data, reads the "StockRoomID" extra, then installs the text
 * watcher that gates the submit button and the click handlers. Ending the location stamps the
 * session's stock room with an out date and time, clears that stock room from the session and
 * returns to ChemicalLocationActivity. onUserInteraction saves a timestamp in SessionManager, and
 * onResume compares it with Globals.AUTO_LOGOUT_TIME to decide whether to end the customer run.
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

import com.renronor.vcmchminv.models.ProductInfo;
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

public class ContainerScreenActivity extends AppCompatActivity {
    private static final String TAG = "ContainerScreenActivity";

    SessionManager sessionManager;
    HashMap<String, String> userDetailsList = new HashMap<>();
    Globals globals;

    TextView customer_name_txt, username_txt, stockroom_name_txt;

    EditText product_code_editText;
    Button end_stock_location_button, reset_button, submit_next_button, view_edit_button;

    String folderName = "VSROfflineScanner";
    File mediaStorageDir;

    DBHelper dbHelper;
    /**
     * stockRoomId stays 0 when the extra is missing or not numeric; productAvailId holds the last
     * checkProductAvail result, where 0 means no match.
     */
    Integer stockRoomId = 0, productAvailId = 0;
    SimpleDateFormat dateFormat, dbDateFormat, dbTimeFormat;
    Calendar calender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_screen);
        initialize();

        // Integer.parseInt throws NumberFormatException for null as well, so a bundle without the
        // "StockRoomID" key also leaves stockRoomId at 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            try {
                stockRoomId = Integer.parseInt(getIntent().getStringExtra("StockRoomID"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Submit starts disabled, and the watcher installed here enables it only while the field
        // holds text.
        enableSubmitButton();
        setButtonEvents();
    }

    private void initialize() {
        customer_name_txt = findViewById(R.id.customer_name_txt);
        username_txt = findViewById(R.id.username_txt);
        stockroom_name_txt = findViewById(R.id.stockroom_name_txt);

        product_code_editText = findViewById(R.id.product_code_editText);
        end_stock_location_button = findViewById(R.id.end_stock_location_button);
        reset_button = findViewById(R.id.reset_button);
        submit_next_button = findViewById(R.id.submit_next_button);
        view_edit_button = findViewById(R.id.view_edit_button);

        sessionManager = new SessionManager(this);
        globals = new Globals(this);

        userDetailsList = sessionManager.getUserDetails();
        customer_name_txt.setText(userDetailsList.get(SessionManager.KEY_CUSTOMER_NAME));
        username_txt.setText(userDetailsList.get(SessionManager.KEY_USER_NAME));
        String stockroomName = sessionManager.getLHStockRoomName();
        stockroom_name_txt.setText(stockroomName);
        // Both Globals filters act on typed or pasted text before the text watcher sees the
        // change.
        product_code_editText.setFilters(new InputFilter[]{globals.specialCharFilter, globals.lengthFilter});

        calender = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss", Locale.US);
        // Date and time are stored as two separate strings, each formatted with a pattern taken
        // from string resources.
        dbDateFormat = new SimpleDateFormat(getString(R.string.db_date_format), Locale.US);
        dbTimeFormat = new SimpleDateFormat(getString(R.string.db_time_format), Locale.US);

        dbHelper = new DBHelper(this);
        mediaStorageDir = new File(Environment.getExternalStorageDirectory(), folderName);
    }

    private void setButtonEvents() {

        end_stock_location_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endStockLocationPopup();
            }
        });

        reset_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAll();
            }
        });

        submit_next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductInfo productInfo = new ProductInfo(product_code_editText.getText().toString());
                productInfo.setStockRefId(stockRoomId);
                // A fresh Calendar is taken on each tap, so a record carries the submit time
                // rather than the time the screen opened.
                calender = Calendar.getInstance();
                String inDate = dbDateFormat.format(calender.getTime());
                String inTime = dbTimeFormat.format(calender.getTime());

                productInfo.setDate(inDate);
                productInfo.setTime(inTime);

                // A result of 0 means no existing record, so the code is inserted; any other value
                // opens the duplicate dialog and nothing is written.
                productAvailId = dbHelper.checkProductAvail(productInfo);
                if(productAvailId == 0) {
                    // product available ID not there in the current lists.
                    long id = dbHelper.addProductInfo(productInfo);
                    // The field is cleared only for a nonzero returned id; otherwise the scanned
                    // code stays in place so it can be submitted again.
                    if (id != 0) {
                        resetAll();
                    }
                }else {
                    // product available ID there
                    productDuplicatePopup();
                }
            }
        });
        view_edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionManager.setStockListPreviousPage("ContainerScreenActivity");
                Intent viewListIntent = new Intent(ContainerScreenActivity.this, ViewChemicalLocationActivity.class);
                startActivity(viewListIntent);
            }
        });
    }

    /**
     * Clearing the field fires the watcher with empty text, which disables submit again; focus
     * returns here so the next scan lands in this field.
     */
    private void resetAll() {
        product_code_editText.setText("");
        product_code_editText.requestFocus();
    }

    private void enableSubmitButton() {
        submit_next_button.setEnabled(false);
        product_code_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: a scan of "AB@12" becomes "AB12"; the setText call re-enters this
                // callback, which finds no "@" and only enables submit, so the recursion stops
                // after one extra pass. The cursor is moved to the end because setText resets the
                // selection.
                if (product_code_editText.getText().length() > 0) {
                    submit_next_button.setEnabled(true);
                    if(product_code_editText.getText().toString().contains("@")){
                        product_code_editText.setText(product_code_editText.getText().toString().replaceAll("@", ""));
                        product_code_editText.setSelection(product_code_editText.getText().length());
                    }
                } else {
                    submit_next_button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void productDuplicatePopup() {
        // The message is built from the field before any reset, so it names the code that was just
        // scanned.
        String message = "Container " + product_code_editText.getText().toString() + " was already scanned in the Chemical Location. Do you want to:";
        final Dialog dialog = new Dialog(ContainerScreenActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.product_duplicate_alert_layout);
        TextView text = dialog.findViewById(R.id.text);
        text.setText(message);

        Button ignoreScanButton = dialog.findViewById(R.id.IgnoreScanButton);
        ignoreScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAll();
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
            // Taps outside the dialog do not close it; Ignore Scan clears the field and dismisses
            // it.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    private void endStockLocationPopup() {
        final Dialog dialog = new Dialog(ContainerScreenActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.stockroom_endrun_alert_layout);
        TextView text = dialog.findViewById(R.id.text);
        text.setText(R.string.stock_location_end_pop_message);

        ImageView image = dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_action_info);

        Button dialogButtonYes = dialog.findViewById(R.id.dialogButtonYes);
        dialogButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The run is ended and this activity finished before the dialog is dismissed.
                endStockLocationRun();
                dialog.dismiss();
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

    /**
     * A saved last-used time of 0 means no idle period is pending. Example: 26 hours idle gives
     * diffDays 1, so the run ends if the user is logged in. Within the limit, the timestamp is
     * cleared and this screen is recorded as the current page, which LoginActivity uses to reopen
     * it.
     */
    private void checkUserInteractionTimeOut() {

        if (sessionManager.getLastTimeUsed() != 0) {

            Date now = new Date();
            long diff = now.getTime() - sessionManager.getLastTimeUsed();
            // diffHours is only the hour-of-day remainder; 25 hours gives diffDays 1 and diffHours
            // 1, so the day test covers any gap of 24 hours or more.
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            if (diffDays > 0 || diffHours >= Globals.AUTO_LOGOUT_TIME) {
                Log.i(TAG, "Time Reached");
                if (sessionManager.isLoggedIn()) {
                    globals.endCustomerRun(this);
                }
            } else {
                // Cleared to 0 here; the next touch stores a new time through onUserInteraction.
                sessionManager.setLastTimeUsed(0L);
                sessionManager.setCurrentPage(TAG);
            }
        } else {
            sessionManager.setCurrentPage(TAG);
        }
    }

    @Override
    protected void onResume() {
        // The timeout check runs before super.onResume.
        checkUserInteractionTimeOut();
        super.onResume();
    }

    /**
     * Uses the stock room id from the session rather than the intent's stockRoomId. The session's
     * stock room is then reset to 0 and empty strings, and the clear-top and new-task flags
     * together with finish leave ChemicalLocationActivity on top.
     */
    public void endStockLocationRun() {
        StockRoomInfo stockRoomInfo = new StockRoomInfo();
        stockRoomInfo.setStockRoomId(sessionManager.getLHStockRoomID());
        calender = Calendar.getInstance();
        String outDate = dbDateFormat.format(calender.getTime());
        String outTime = dbTimeFormat.format(calender.getTime());
        stockRoomInfo.setOutDate(outDate);
        stockRoomInfo.setOutTime(outTime);
        dbHelper.updateStockRoomOutDateTime(stockRoomInfo);

        sessionManager.setLHStockRoomInfo(0, "", "");
        finish();
        Intent intent = new Intent(ContainerScreenActivity.this, ChemicalLocationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Log.d("TAG", "User interaction to " + this.toString());
        // Every touch or key event stamps the time, so idle time is measured from the last
        // interaction.
        sessionManager.setLastTimeUsed(new Date().getTime());
    }
}
