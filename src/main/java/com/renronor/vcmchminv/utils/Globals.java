/*
 * Ends a customer run and handles idle logout and version display for activities. endCustomerRun
 * reads the run's stock rooms and products through DBHelper on a background thread and writes them
 * into a tab-separated text report on external storage. It then clears the run and session data
 * and returns to LoginActivity. inActivityLogout compares the last-used time stored by
 * SessionManager with the clock, and once a minute or more has passed while logged in, it calls
 * endCustomerRun. The two InputFilter fields are public so text fields can attach them, and the
 * SessionManager field built in the constructor is read only by inActivityLogout.
 */
package com.renronor.vcmchminv.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.TextView;

import com.renronor.vcmchminv.LoginActivity;
import com.renronor.vcmchminv.R;
import com.renronor.vcmchminv.models.ProductInfo;
import com.renronor.vcmchminv.models.StockRoomInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Globals {
    String TAG = "Globals";
    SessionManager sessionManager;
    public static int AUTO_LOGOUT_TIME = 2;

    /**
     * Characters to block; the filter compares the whole inserted text against this string, not
     * each character on its own.
     */
    String blockCharacterSet = "@";
    public InputFilter specialCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Rejects an edit only when the inserted text as a whole is a substring of
            // blockCharacterSet: typing "@" gives "@".contains("@") and is dropped, while pasting
            // "a@b" is kept. Returning "" discards the insertion; returning null keeps it
            // unchanged.
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };
    /**
     * Caps the field at 40 characters; it works on its own and does not include specialCharFilter.
     */
    public InputFilter lengthFilter = new InputFilter.LengthFilter(40);

    public Globals(Context context) {
        sessionManager = new SessionManager(context);
    }

    public void endCustomerRun(final Activity activity) {

        // Non-cancelable dialog shown on the calling thread before the work starts; the success
        // path and the IOException path both dismiss it.
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.ouput_file_progress_txt));
        progress.setCancelable(false);
        progress.show();

        // File writing and database reads run on this thread, so endCustomerRun returns as soon as
        // the thread starts.
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> user;
                DBHelper dbHelper;
                SessionManager session = new SessionManager(activity);

                user = session.getUserDetails();
                Calendar calendar = Calendar.getInstance();
                dbHelper = new DBHelper(activity);
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss", Locale.US);
                SimpleDateFormat dbDateFormat = new SimpleDateFormat(activity.getString(R.string.db_date_format), Locale.US);
                SimpleDateFormat dbTimeFormat = new SimpleDateFormat(activity.getString(R.string.db_time_format), Locale.US);
                File root = new File(Environment.getExternalStorageDirectory(), "VCMINVREP");
                File outputDir = new File(Environment.getExternalStorageDirectory() + "/VCMINVREP", "Output");
                // Creates <external storage>/VCMINVREP/Output when missing; the mkdirs results are
                // not checked, so a failure shows up as an IOException when the file is opened.
                if (!root.exists()) root.mkdirs();
                if (!outputDir.exists()) outputDir.mkdirs();
                FileOutputStream fOut = null;
                OutputStreamWriter writer;
                String date_time = sdf.format(calendar.getTime());
                // Name is customer-user-timestamp.txt with the timestamp in MM-dd-yyyy_HH-mm-ss
                // form, so two runs ending in the same second for the same user and customer get
                // one file name.
                String outputfile = user.get(SessionManager.KEY_CUSTOMER_NAME) + "-" + user.get(SessionManager.KEY_USER_NAME) + "-" + date_time + ".txt";

                File file = new File(outputDir, outputfile);
                try {
                    fOut = new FileOutputStream(file);
                    // The stored run start must hold an underscore between date and time; without
                    // one, date_time_login[1] throws ArrayIndexOutOfBoundsException, which the
                    // IOException handler does not catch.
                    String[] date_time_login = user.get(SessionManager.KEY_USER_LOGIN_DATETIME).split("_");
                    // Splits the end timestamp into its date and time halves for the LF lines of
                    // rooms that have no out time.
                    String[] dateTime = date_time.split("_");
                    writer = new OutputStreamWriter(fOut);

                    // Report lines are tab-separated with CRLF endings: one RH header (user,
                    // customer, run start date and time), then for each stock room an LH line, one
                    // LD line per product and an LF line, and finally an RF trailer with no line
                    // break after it.
                    writer.append("RH\t" + user.get(SessionManager.KEY_USER_NAME) + "\t" + user.get(SessionManager.KEY_CUSTOMER_NAME) + "\t" + date_time_login[0] + "\t" + date_time_login[1]);
                    writer.append("\r\n");
                    for (StockRoomInfo item : dbHelper.getStockRoomInfoList()) {
                        String date = item.getInDate();
                        String time = item.getInTime();

                        writer.append("LH\t" + item.getStockRoomName() + "\t" + "" + "\t" + date + "\t" + time);
                        writer.append("\r\n");
                        for (ProductInfo productItem : dbHelper.getProductListByStockRoom(item.getStockRoomId())) {
                            writer.append("LD\t" + productItem.getProductCode() + "\t" + "" + "\t" + productItem.getDate() + "\t" + productItem.getTime());
                            writer.append("\r\n");
                        }
                        // Rooms missing an out date or time are closed with the run's end time,
                        // reformatted so MM-dd-yyyy becomes MM/dd/yyyy and HH-mm-ss becomes
                        // HH:mm:ss.
                        if (item.getOutDate() == null || item.getOutTime() == null) {
                            date = dateTime[0].replace("-", "/");
                            time = dateTime[1].replace("-", ":");
                            writer.append("LF\t" + item.getStockRoomName() + "\t" + "" + "\t" + date + "\t" + time);
                            writer.append("\r\n");
                        } else {
                            date = item.getOutDate();
                            time = item.getOutTime();
                            writer.append("LF\t" + item.getStockRoomName() + "\t" + "" + "\t" + date + "\t" + time);
                            writer.append("\r\n");
                        }
                    }
                    // The trailer uses the same Calendar instant as the file name, formatted with
                    // the database date and time patterns.
                    writer.append("RF\t" + "" + "\t" + "" + "\t" + dbDateFormat.format(calendar.getTime()) + "\t" + dbTimeFormat.format(calendar.getTime()));
                    // Closing the writer flushes its buffered text into the file before the
                    // session is touched.
                    writer.close();
                    fOut.close();

                    // Cleanup runs only after the report is fully written; an IOException skips
                    // it, leaving the user logged in and the run data in the database.
                    session.storeOutputFileName(outputfile);

                    // Resets the last-opened stock room to id 0 with an empty name and date.
                    session.setLHStockRoomInfo(0, "", "");
                    dbHelper.clearCustomerRunValues();
                    session.logoutUser();
                    // Runs after setLHStockRoomInfo, which writes the same preference entry, so
                    // "LoginActivity" is the value left stored.
                    session.setCurrentPage("LoginActivity");
                    progress.dismiss();
                    // The current screen is finished before LoginActivity is started with
                    // CLEAR_TOP and NEW_TASK.
                    activity.finish();
                    Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    progress.dismiss();
                } finally {
                    try {
                        if (fOut != null) fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void inActivityLogout(final Activity activity) {
        // A stored value of 0 means no last-used time is recorded, so the idle check is skipped.
        if (sessionManager.getLastTimeUsed() != 0) {
            long timeDifference = new Date().getTime() - sessionManager.getLastTimeUsed();
            // The breakdown is only logged; for example, 125000 ms gives 0 days, 0 hours, 2
            // minutes and 5 seconds.
            long second = (timeDifference / 1000) % 60;
            long minute = (timeDifference / (60 * 1000)) % 60;
            long hour = (timeDifference / (60 * 60 * 1000)) % 24;
            long day = (timeDifference / (24 * 60 * 60 * 1000));

            Log.i(TAG, day + " days, ");
            Log.i(TAG, hour + " hours, ");
            Log.i(TAG, minute + " minutes, ");
            Log.i(TAG, second + " seconds.");

            // The idle limit is a fixed 60000 ms (one minute); 125000 ms passes it and ends the
            // run if the session is still logged in.
            if (timeDifference >= 60 * 1000) {
                Log.i(TAG, "Time Reached");
                if (sessionManager.isLoggedIn()) {
                    endCustomerRun(activity);
                }
            } else {
                // Under a minute the stored time is reset to 0, so later calls skip the check
                // until a new time is stored.
                sessionManager.setLastTimeUsed(0L);
            }
        }
    }

    /**
     * Sets the text to the version_txt string, a space and the app's versionName; if the package
     * lookup fails, the text is left as it was.
     */
    public void showVersionName(Activity activity, TextView textView){
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            textView.setText(activity.getString(R.string.version_txt) + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        }
    }


}
