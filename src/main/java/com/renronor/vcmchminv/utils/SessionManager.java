/*
 * Stores login state, the current run's user and customer, navigation markers, selected stock
 * rooms and the last-used time in the private SharedPreferences file VSRInventoryPref. Every
 * setter writes through one shared Editor and commits synchronously. Every getter reads back with
 * a default of null, 0 or false when the entry is absent. All instances open the same file by
 * name, so values written here are seen by the separate instances that Globals creates.
 * createLoginSession starts a session, logoutUser ends it, and checkLogin sends the user to
 * LoginActivity while no session is active.
 */
package com.renronor.vcmchminv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renronor.vcmchminv.LoginActivity;

import java.util.HashMap;

/**
 * it is responsible for handling all sharedPreferences operation
 */
public class SessionManager {
    private SharedPreferences pref;
    /**
     * One editor is reused by all setters; each commit writes the entries put since the previous
     * commit.
     */
    private SharedPreferences.Editor editor;
    private Context _context;

    private static final String PREF_NAME = "VSRInventoryPref";
    private static final String IS_LOGIN = "IsLoggedIn";

    public static final String KEY_EDIT_PRODUCT_ID = "EditProductID";
    public static final String KEY_LH_STOCKROOM_NAME = "LHStockRoomName";
    public static final String KEY_LH_STOCKROOM_ID = "LHStockRoomID";
    /**
     * Has the same string as KEY_LH_STOCKDATE_TIME, so both constants name one entry, and
     * setCurrentPage and setLHStockRoomInfo overwrite each other's value there.
     */
    public static final String KEY_CURRENT_PAGE = "LHStockRoomDateTime";
    public static final String KEY_LH_STOCKDATE_TIME = "LHStockRoomDateTime";
    public static final String KEY_EDIT_PRODUCT_PREVIOUS = "EditProductPreviousPage";
    public static final String KEY_STOCK_LIST_PREVIOUS = "StockListPreviousPage";

    public static final String KEY_PRODUCT_LIST_STOCK_ID = "ProductListSelectedStockRoomId";
    public static final String KEY_PRODUCT_LIST_STOCK_NAME = "ProductListSelectedStockRoomName";

    public static final String KEY_USER_NAME = "username";
    public static final String KEY_CUSTOMER_NAME = "customername";
    public static final String KEY_CUSTOMER_OUTPUT_FILE = "CustomerOutPutFile";
    public static final String KEY_USER_LOGIN_DATETIME = "RunStartDateTime";
    public static final String KEY_SET_LAST_USED_TIME = "LastTimeUsed";

    public SessionManager(Context context) {
        this._context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        pref = _context.getSharedPreferences(PREF_NAME, 0);
        editor = pref.edit();
    }

    /**
     * runStartDateTime is later split at "_" by Globals.endCustomerRun, which expects a date part
     * and a time part around the underscore.
     */
    public void createLoginSession(String customername, String username, String runStartDateTime) {

        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_CUSTOMER_NAME, customername);
        editor.putString(KEY_USER_NAME, username);
        editor.putString(KEY_USER_LOGIN_DATETIME, runStartDateTime);
        editor.commit();
    }

    public void storeOutputFileName(String outputName) {
        editor.putString(KEY_CUSTOMER_OUTPUT_FILE, outputName);
        editor.commit();
    }

    public void setCurrentPage(String page) {
        editor.putString(KEY_CURRENT_PAGE, page);
        editor.commit();
    }

    public String getCurrentPage() {
        return pref.getString(KEY_CURRENT_PAGE, null);
    }

    public void setStockListPreviousPage(String page) {
        editor.putString(KEY_STOCK_LIST_PREVIOUS, page);
        editor.commit();
    }

    public String getStockListPreviousPage() {
        return pref.getString(KEY_STOCK_LIST_PREVIOUS, null);
    }

    public void setEditProductPreviousPage(String page) {
        editor.putString(KEY_EDIT_PRODUCT_PREVIOUS, page);
        editor.commit();
    }

    public String getEditProductPreviousPage() {
        return pref.getString(KEY_EDIT_PRODUCT_PREVIOUS, null);
    }

    /**
     * The Long is unboxed by putLong, so passing null throws NullPointerException.
     */
    public void setLastTimeUsed(Long value) {
        editor.putLong(KEY_SET_LAST_USED_TIME, value);
        editor.commit();
    }

    /**
     * Returns 0 when no time has been stored or after logoutUser; Globals treats 0 as no recorded
     * time.
     */
    public Long getLastTimeUsed() {
        return pref.getLong(KEY_SET_LAST_USED_TIME, 0);
    }

    public String getStoreOutputFileName() {
        return pref.getString(KEY_CUSTOMER_OUTPUT_FILE, null);
    }

    /**
     * stockDate goes into the entry also named by KEY_CURRENT_PAGE, replacing any page stored by
     * setCurrentPage; stockId is unboxed, so null throws NullPointerException.
     */
    public void setLHStockRoomInfo(Integer stockId, String stockName, String stockDate) {
        editor.putString(KEY_LH_STOCKROOM_NAME, stockName);
        editor.putString(KEY_CURRENT_PAGE, stockDate);
        editor.putInt(KEY_LH_STOCKROOM_ID, stockId);
        editor.commit();
    }

    public String getLHStockRoomName() {
        return pref.getString(KEY_LH_STOCKROOM_NAME, null);
    }

    /**
     * Returns 0 when no stock room id has been stored.
     */
    public Integer getLHStockRoomID() {
        return pref.getInt(KEY_LH_STOCKROOM_ID, 0);
    }

    /**
     * Does nothing when logged in; otherwise it starts LoginActivity without finishing the calling
     * screen. NEW_TASK is required when _context is not an Activity.
     */
    public void checkLogin() {
        if (!this.isLoggedIn()) {
            Intent i = new Intent(_context, LoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            _context.startActivity(i);
        }

    }

    public void setSelectedStockRoomInfo(Integer selectedStockId, String stockName) {
        editor.putInt(KEY_PRODUCT_LIST_STOCK_ID, selectedStockId);
        editor.putString(KEY_PRODUCT_LIST_STOCK_NAME, stockName);
        editor.commit();
    }

    /**
     * Returns 0 when no stock room has been selected.
     */
    public Integer getSelectedStockIdFromList() {
        return pref.getInt(KEY_PRODUCT_LIST_STOCK_ID, 0);
    }

    public String getSelectedStockNameFromList() {
        return pref.getString(KEY_PRODUCT_LIST_STOCK_NAME, null);
    }

    /**
     * The map always has these three keys; their values are null before createLoginSession or
     * after logoutUser.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_CUSTOMER_NAME, pref.getString(KEY_CUSTOMER_NAME, null));
        user.put(KEY_USER_NAME, pref.getString(KEY_USER_NAME, null));
        user.put(KEY_USER_LOGIN_DATETIME, pref.getString(KEY_USER_LOGIN_DATETIME, null));
        return user;
    }

    public void logoutUser() {

        // Putting null for a string removes that entry, so later reads get their null defaults,
        // and the last-used time goes back to 0. The output file name, page markers and stock room
        // selections are kept.
        editor.putBoolean(IS_LOGIN, false);
        editor.putString(KEY_CUSTOMER_NAME, null);
        editor.putString(KEY_USER_NAME, null);
        editor.putString(KEY_USER_LOGIN_DATETIME, null);
        editor.putLong(KEY_SET_LAST_USED_TIME, 0);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }
}
