/*
 * Collects chemical container codes read by an RFID reader for one stock room, lists them, and on
 * confirmation saves them and closes the stock room run. onCreate builds the views, reads the
 * stock room id from the intent and wires the buttons and the antenna range slider. RFIDHandler
 * calls back into handleTriggerPress to start or stop inventory and into handleTagdata to add
 * decoded codes to productInfoList, which the list view and the save task both use. OK asks for
 * confirmation, then SaveProductsTask stores the list and endStockLocationRun stamps the out time
 * and returns to ChemicalLocationActivity. Cancel and noRFIDConnection discard the run instead.
 */
package com.renronor.vcmchminv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.Slider;
import com.renronor.vcmchminv.adapters.RFIDProductListAdapter;
import com.renronor.vcmchminv.models.ProductInfo;
import com.renronor.vcmchminv.models.StockRoomInfo;
import com.renronor.vcmchminv.utils.DBHelper;
import com.renronor.vcmchminv.utils.Globals;
import com.renronor.vcmchminv.utils.SessionManager;
import com.renronor.vcmchminv.utils.hextoascii;
import com.zebra.rfid.api3.TagData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ViewRFIDContainerListActivity extends AppCompatActivity implements RFIDHandler.ResponseHandlerInterface {

    /**
     * Used as the log tag and also stored as the current page name in the session.
     */
    String TAG = "ChemicalLocationActivity";
    Button cancelButton, okButton;
    ListView productListView;
    RFIDProductListAdapter productListAdapter;
    DBHelper dbHelper;
    SessionManager sessionManager;
    Globals globals;
    Calendar calender;
    SimpleDateFormat dateFormat, dbDateFormat, dbTimeFormat;
    /**
     * Stays 0 when the StockRoomID extra is missing or not numeric; it is set on every scanned
     * product and used to delete chemical location rows on cancel.
     */
    Integer stockRoomId = 0;
    String stockRoomName;
    public List<ProductInfo> productInfoList = new ArrayList<>();
    ProgressDialog progress;
    Slider rfid_antenna_range_slider;
    TextView rfid_range_value_txt;
    RFIDHandler rfidHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_view_rfid_product_list);
        initialize();

        // An extra of "12" gives 12, while "abc" throws NumberFormatException, which is printed
        // and leaves stockRoomId at 0.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getStringExtra("StockRoomID") != null) {
            try {
                String stockRoomIdExtra = getIntent().getStringExtra("StockRoomID");
                stockRoomId = Integer.parseInt(Objects.requireNonNull(stockRoomIdExtra));
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        clickEvents();
        // This dialog is handed to SaveProductsTask; the cancel and no-connection paths replace it
        // with a new dialog showing the disconnect message.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.saving_in_progress));
        progress.setCancelable(false);
        // The list is swapped for a synchronized one because handleTagdata fills it off the UI
        // thread (it posts its UI work back with runOnUiThread) while SaveProductsTask reads it in
        // doInBackground.
        productInfoList = Collections.synchronizedList(new ArrayList<>());

        // set visibility of buttons
        buttonVisibility();
    }

    /**
     * Each line of the asset file becomes one product code stamped with the current date and time,
     * then the adapter is rebuilt; on an IOException the lines already added stay in the list and
     * no adapter is set.
     */
    public void readContainerInputFromAssets() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open("ContainerInput.txt")));
            // read line by line until end of file
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                Log.e(TAG, " TAG "+mLine);
                ProductInfo productInfo = new ProductInfo();
                productInfo.setProductCode(mLine);
                productInfo.setStockRefId(stockRoomId);
                // A fresh Calendar for each line, so each product gets the time its line was read.
                calender = Calendar.getInstance();
                String date = dbDateFormat.format(calender.getTime());
                String time = dbTimeFormat.format(calender.getTime());
                productInfo.setDate(date);
                productInfo.setTime(time);
                productInfoList.add(productInfo);
            }
            loadProductList();
        } catch (IOException e) {
            // ignored
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Must run before clickEvents, because the listeners attach to the views looked up here; the
     * activity is passed to RFIDHandler as its callback target.
     */
    private void initialize() {
        dbHelper = new DBHelper(this);
        sessionManager = new SessionManager(this);
        globals = new Globals(this);
        cancelButton = findViewById(R.id.cancel_button);
        okButton = findViewById(R.id.ok_button);
        productListView = findViewById(R.id.product_list_recycler_view);
        calender = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss", Locale.US);
        dbDateFormat = new SimpleDateFormat(getString(R.string.db_date_format),
                Locale.US);
        dbTimeFormat = new SimpleDateFormat(getString(R.string.db_time_format),
                Locale.US);

        //call rfidHandler page
        rfidHandler = new RFIDHandler();
        rfidHandler.onCreate(this);

        rfid_antenna_range_slider = findViewById(R.id.rfd_slider);
        rfid_range_value_txt = findViewById(R.id.rfid_range_value_txt);
    }

    private void clickEvents() {
        // click event for Cancel Button
        cancelButton.setOnClickListener(v -> {
            // Discards both the stored chemical locations for this stock room and the scanned
            // list, so nothing from this run is kept.
            dbHelper.deleteChemicalLocation(stockRoomId);
            productInfoList.clear();

            rfidHandler.onDestroy();
            progress = new ProgressDialog(ViewRFIDContainerListActivity.this);
            progress.setMessage(getString(R.string.RFD_diconnect_msg));
            progress.setCancelable(false);
            progress.show();
            // The non-cancelable dialog stays up for 15000 ms (15 seconds) after the reader is
            // shut down, then the activity finishes.
            new Handler().postDelayed(() -> {
                progress.dismiss();
                finish();
            }, 15000);
        });

        // click event for Ok button
        okButton.setOnClickListener(v -> endStockLocationPopup());

        rfid_antenna_range_slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull @org.jetbrains.annotations.NotNull Slider slider) {
                // Empty set for RFD Range
            }

            @Override
            public void onStopTrackingTouch(@NonNull @org.jetbrains.annotations.NotNull Slider slider) {
                try {
                    // The slider value is rounded to the nearest whole number, e.g. 3.6 becomes 4,
                    // which is both displayed and sent to the reader; any exception is printed so
                    // a failed range change does not crash the screen.
                    int index = Math.round(slider.getValue());
                    rfid_range_value_txt.setText(String.valueOf(index));
                    rfidHandler.changeAntennaRange(index);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same discard-and-close sequence as the Cancel button: empty the list, delete this stock
     * room's locations, shut the reader, show the disconnect message for 15 seconds, then finish.
     */
    public void noRFIDConnection() {
        productInfoList.clear();
        dbHelper.deleteChemicalLocation(stockRoomId);
        rfidHandler.onDestroy();
        progress = new ProgressDialog(ViewRFIDContainerListActivity.this);
        progress.setMessage(getString(R.string.RFD_diconnect_msg));
        progress.setCancelable(false);
        progress.show();
        new Handler().postDelayed(() -> {
            progress.dismiss();
            finish();
        }, 15000);
    }

    /**
     * Function to show pop up to end stock location run
     */
    private void endStockLocationPopup() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.stockroom_endrun_alert_layout);
        TextView text = dialog.findViewById(R.id.text);
        text.setText(R.string.stock_location_end_pop_message);
        ImageView image = dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_action_info);

        Button dialogButtonYes = dialog.findViewById(R.id.dialogButtonYes);
        dialogButtonYes.setOnClickListener(v -> {
            dialog.dismiss();
            // A new task is created on every Yes, since an AsyncTask instance can be executed only
            // once.
            new SaveProductsTask(progress).execute();
        });

        Button dialogButtonNo = dialog.findViewById(R.id.dialogButtonNo);
        dialogButtonNo.setOnClickListener(v -> dialog.dismiss());
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground inserts the list off it, and
     * onPostExecute dismisses the dialog and ends the run back on the UI thread.
     */
    public class SaveProductsTask extends AsyncTask<String, Integer, Integer> {

        public ProgressDialog progress;
        int result = -1;

        public SaveProductsTask(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void onPreExecute() {
            progress.show();
            //start progress bar
        }

        @Override
        protected Integer doInBackground(String... args) {

            // to add list of products
            dbHelper.addListofProducts(productInfoList, getApplicationContext());
            // Always returns -1; onPostExecute does not read the value.
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            //stop progress
            progress.dismiss();
            endStockLocationRun();
        }
    }

    /*
     * Function to save the stock room out date/time and go back to the chemical location screen
     */
    public void endStockLocationRun() {
        // The out date and time are written for the stock room id held in the session, not for the
        // id taken from the intent.
        StockRoomInfo stockRoomInfo = new StockRoomInfo();
        stockRoomInfo.setStockRoomId(sessionManager.getLHStockRoomID());
        calender = Calendar.getInstance();
        String outDate = dbDateFormat.format(calender.getTime());
        String outTime = dbTimeFormat.format(calender.getTime());
        stockRoomInfo.setOutDate(outDate);
        stockRoomInfo.setOutTime(outTime);
        dbHelper.updateStockRoomOutDateTime(stockRoomInfo);

        // Resets the session's stock room to id 0 with empty strings once its out time is stored.
        sessionManager.setLHStockRoomInfo(0, "", "");
        productInfoList.clear(); //clear the list data
        rfidHandler.onDestroy();
        finish();

        Intent i = new Intent(ViewRFIDContainerListActivity.this, ChemicalLocationActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing ChemicalLocationActivity to the front and
        // removes activities above it instead of stacking another copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    /**
     * Function to check last time used and calculate time diff to end stock location run
     */
    private void checkUserInteractionTimeOut() {
        // A stored time of 0 means no idle time is pending, so only the current page is recorded.
        if (sessionManager.getLastTimeUsed() != 0) {
            //Time when user last active or inactive
            Date date = new Date();
            date.setTime(sessionManager.getLastTimeUsed());

            Log.i(TAG, date.getTime() + "<---Time");
            Log.i(TAG, (new Date()).getTime() + "<---Now Time");

            // diff is in milliseconds; diffHour is whole hours modulo 24 and days is whole days.
            // For 26 hours idle, days is 1 and the run ends; for 3 hours, days is 0 and diffHour
            // is 3, compared against AUTO_LOGOUT_TIME.
            long diff = new Date().getTime() - sessionManager.getLastTimeUsed();
            long diffHour = diff / (60 * 60 * 1000) % 24;

            long days = diff / (24 * 60 * 60 * 1000);

            if (days > 0 || diffHour >= Globals.AUTO_LOGOUT_TIME) {
                Log.i(TAG, "Time Reached");
                if (sessionManager.isLoggedIn()) {
                    globals.endCustomerRun(this);
                }
            } else {
                // When the limit is not reached, the stored time is cleared so the next resume
                // does not measure from it again.
                sessionManager.setLastTimeUsed(0L);
                sessionManager.setCurrentPage(TAG);
            }
        } else
            sessionManager.setCurrentPage(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onDestroy() {
        // Shuts the reader on every destroy, including destruction that does not pass through the
        // cancel or end-run paths.
        rfidHandler.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so an expired session is ended as the screen returns.
        checkUserInteractionTimeOut();
        super.onResume();
    }

    public void buttonVisibility() {
        if (productInfoList.size() > 0)
            okButton.setEnabled(true);
        else
            okButton.setEnabled(false);
    }

    /**
     * Restarts the reader by cycling the handler through onPause and then onResume.
     */
    public void resetRFD() {
        rfidHandler.onPause();
        rfidHandler.onResume();
    }
    private void loadProductList() {
        // A new adapter is built over the same list object on each call, so it reflects all
        // products added so far.
        productListAdapter = new RFIDProductListAdapter(this, productInfoList);
        productListView.setAdapter(productListAdapter);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Log.d("TAG", "User interaction to " + this.toString());
        // Records each touch time in milliseconds; checkUserInteractionTimeOut measures idle time
        // from it.
        sessionManager.setLastTimeUsed(new Date().getTime());
    }

    @Override
    public void handleTagdata(TagData[] tagData) {
        try {
            // Each tag ID is decoded from hex; a code containing dots is split on the literal dot
            // and only exactly two parts are used, so "AB.123" gives "123", while "A.B.C" leaves
            // the code unset and a code without dots is used whole.
            for (int index = 0; index < tagData.length; index++) {
                ProductInfo product = new ProductInfo();
                String productItem= hextoascii.convert(tagData[index].getTagID());
                if(productItem != null) {
                    if(productItem.contains(".")) {
                        String[] itemParts = productItem.split("\\.");
                        if(itemParts.length==2) {
                            product.setProductCode(itemParts[1]);
                        }
                    } else {
                        product.setProductCode(productItem);
                    }
                }

                product.setStockRefId(stockRoomId);
                // Duplicate reads are skipped only as far as ProductInfo's equals treats them as
                // equal.
                if (!productInfoList.contains(product))
                    productInfoList.add(product);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list view, adapter and OK button are updated on the UI thread; the adapter is
        // rebuilt only when the list has entries, and OK is enabled only then.
        runOnUiThread(() -> {
            if(productInfoList != null && productInfoList.size() > 0) {
                //load to the list view
                loadProductList();
            }
            if (productListAdapter != null) productListAdapter.notifyDataSetChanged();
            buttonVisibility();
        });
    }

    @Override
    public void handleTriggerPress(boolean pressed) {
        // The reader scans while the trigger is held and stops on release.
        if (pressed) {
            rfidHandler.performInventory();
        } else {
            rfidHandler.stopInventory();
        }
    }
}
