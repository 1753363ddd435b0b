/*
 * Keeps a local SQLite store of stock rooms and of the product codes recorded in each, with a
 * product linked to a room by StockRefId holding that room's StockId. Callers add rooms, add
 * products singly or in bulk, read them back as StockRoomInfo and ProductInfo models, and stamp in
 * and out times on rooms. The public data methods each open the database through
 * getWritableDatabase; several close it afterwards, and a later call opens it again. Dates and
 * times are stored as text, so their format and order depend on the strings callers pass or the
 * db_date_format and db_time_format resources.
 */
package com.renronor.vcmchminv.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.renronor.vcmchminv.R;
import com.renronor.vcmchminv.models.ProductInfo;
import com.renronor.vcmchminv.models.StockRoomInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "VCMInventory";
    private static final int DATABASE_VERSION = 1;
    // Table names
    private static final String TABLE_STOCKROOM_LIST = "StockRoomList";
    private static final String TABLE_PRODUCT_LIST = "ProductList";
    // Column names
    private static final String KEY_STOCK_ID = "StockId";
    private static final String KEY_STOCKING_LOCATION = "StockingLocation";
    private static final String KEY_IN_DATE = "InDate";
    private static final String KEY_IN_TIME = "InTime";
    private static final String KEY_OUT_DATE = "OutDate";
    private static final String KEY_OUT_TIME = "OutTime";

    private static final String KEY_PRODUCT_ID = "ProductId";
    private static final String KEY_STOCK_REF_ID = "StockRefId";
    private static final String KEY_PRODUCT_CODE = "ProductCode";

    /**
     * Built fresh on each addListofProducts call from string resources; both stay null until the
     * first bulk insert.
     */
    private SimpleDateFormat dbDateFormat = null;
    private SimpleDateFormat dbTimeFormat = null;

    /**
     *DB Constructor
     * */
    public DBHelper(Context context) {
        // Raising DATABASE_VERSION makes onUpgrade drop and recreate both tables, losing all
        // stored rows.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // StockId is INTEGER PRIMARY KEY, so SQLite assigns it as the rowid when an insert leaves
        // it out, as addStockRoomInfo does.
        String CREATE_STOCKROOM_TABLE = "CREATE TABLE " + TABLE_STOCKROOM_LIST + "("
                + KEY_STOCK_ID + " INTEGER PRIMARY KEY," + KEY_STOCKING_LOCATION + " TEXT,"
                + KEY_IN_DATE + " TEXT," + KEY_IN_TIME + " TEXT," + KEY_OUT_DATE + " TEXT," + KEY_OUT_TIME + " TEXT" + ")";
        db.execSQL(CREATE_STOCKROOM_TABLE);
        // Products reuse the InDate and InTime column names of rooms but have no out columns.
        String CREATE_PRODUCT_TABLE = "CREATE TABLE " + TABLE_PRODUCT_LIST + "("
                + KEY_PRODUCT_ID + " INTEGER PRIMARY KEY," + KEY_STOCK_REF_ID + " INTEGER,"
                + KEY_PRODUCT_CODE + " TEXT," + KEY_IN_DATE + " TEXT," + KEY_IN_TIME + " TEXT" + ")";
        db.execSQL(CREATE_PRODUCT_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STOCKROOM_LIST);
        // Both tables go before onCreate runs again, since onCreate uses plain CREATE TABLE and
        // would fail on an existing table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_LIST);
        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    /**
     * (Create) Inserting Stocking location
     */
    public long addStockRoomInfo(StockRoomInfo stocking) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STOCKING_LOCATION, stocking.getStockRoomName());
        values.put(KEY_IN_DATE, stocking.getInDate());
        values.put(KEY_IN_TIME, stocking.getInTime());
        // Inserting Row
        long id = db.insert(TABLE_STOCKROOM_LIST, null, values);
        db.close(); // Closing database connection
        // insert yields the new StockId, or -1 if the row could not be written; out date and time
        // are left null.
        return id;
    }

    public void deleteChemicalLocation(Integer stockRoomId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes only the room row; product rows pointing at this id through StockRefId are not
        // touched.
        db.delete(TABLE_STOCKROOM_LIST, KEY_STOCK_ID + " =?", new String[]{String.valueOf(stockRoomId)});
        db.close(); // Closing database connection
    }


    /**
     * (Create) Inserting Location vs Products
     */
    public long addProductInfo(ProductInfo chemicalModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STOCK_REF_ID, chemicalModel.getStockRefId());
        values.put(KEY_PRODUCT_CODE, chemicalModel.getProductCode());
        values.put(KEY_IN_DATE, chemicalModel.getDate());
        values.put(KEY_IN_TIME, chemicalModel.getTime());
        // Inserting Row
        long id = db.insert(TABLE_PRODUCT_LIST, null, values);
        db.close(); // Closing database connection
        // Returns the new ProductId, or -1 on failure; no check for the same code in the same room
        // is made here, and checkProductAvail can be used to look one up first.
        return id;
    }

    /**
     * Inserts every non-null product that has a code in one transaction. Each row is stamped with
     * the current time in the db_date_format and db_time_format resources, and any date on the
     * model is ignored.
     * Locale.US keeps the text the same in every device locale. Always returns 0.
     */
    public long addListofProducts(List<ProductInfo> productInfoList, Context mContext) {
        dbDateFormat = new SimpleDateFormat(mContext.getString(R.string.db_date_format), Locale.US);
        dbTimeFormat = new SimpleDateFormat(mContext.getString(R.string.db_time_format), Locale.US);
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            // ProductId is left out of the column list, so SQLite assigns a new one per row;
            // compiling once and rebinding for each product avoids parsing the SQL again per
            // insert.
            SQLiteStatement stmt = db.compileStatement("Insert or Replace into " + TABLE_PRODUCT_LIST + " (" + KEY_STOCK_REF_ID + "," + KEY_PRODUCT_CODE + "," + KEY_IN_DATE + "," + KEY_IN_TIME + ") values(?,?,?,?)");
            for (int i = 0; i < productInfoList.size(); i++) {
                ProductInfo model = productInfoList.get(i);
                if (model != null && model.getProductCode() != null) {
                    // The ref id is bound as text: an Integer 5 becomes "5", and a null ref id
                    // becomes the text "null".
                    stmt.bindString(1, String.valueOf(model.getStockRefId()));
                    stmt.bindString(2, model.getProductCode());
                    // A new Calendar per row gives each row its own current time, so rows of one
                    // batch can differ if the clock moves on during the loop.
                    Calendar calendar = Calendar.getInstance();
                    stmt.bindString(3, dbDateFormat.format(calendar.getTime()));
                    stmt.bindString(4, dbTimeFormat.format(calendar.getTime()));
                    stmt.execute();
                }
            }
            stmt.close();
            // Reached only when no SQLException was thrown; endTransaction in finally then
            // commits, while an exception leaves the flag unset and rolls back every row of the
            // batch.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // db stays null if getWritableDatabase itself throws, so endTransaction runs only on a
            // database that was opened.
            if (db != null) db.endTransaction();
        }
        return 0;
    }

    public Integer checkProductAvail(ProductInfo productInfo) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Both values are turned into text with String.valueOf, so a code "A1" in room 3 is
            // matched on "A1" and "3".
            Cursor c = db.query(TABLE_PRODUCT_LIST, new String[]{KEY_PRODUCT_ID}, KEY_PRODUCT_CODE + "=? and " + KEY_STOCK_REF_ID + "=?", new String[]{String.valueOf(productInfo.getProductCode()), String.valueOf(productInfo.getStockRefId())}, null, null, null, null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                // Returns the first matching ProductId; 0 works as the not-found result because
                // rowids assigned on insert start at 1.
                int productId = Integer.parseInt(c.getString(c.getColumnIndex(KEY_PRODUCT_ID)));
                c.close();
                return productId;
            }
            if (c != null) {
                c.close();
            }
        } catch (NullPointerException e) {
            // Only a NullPointerException, such as from a null productInfo, is caught, and it
            // falls through to the 0 result.
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * (Read) Getting ALL StockingLocation List
     */
    public List<StockRoomInfo> getStockRoomInfoList() {
        SQLiteDatabase db = this.getWritableDatabase();
        List<StockRoomInfo> stockRoomList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_STOCKROOM_LIST;
        // Reads every column, with OutDate and OutTime null for rooms never checked out; on an
        // empty table moveToFirst is false and an empty list is returned, not null.
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                StockRoomInfo stockRoom = new StockRoomInfo();
                // StockId is read as text and parsed; as the primary key it is never null.
                stockRoom.setStockRoomId(Integer.parseInt(c.getString(c.getColumnIndex(KEY_STOCK_ID))));
                stockRoom.setStockRoomName(c.getString(c.getColumnIndex(KEY_STOCKING_LOCATION)));
                stockRoom.setInDate(c.getString(c.getColumnIndex(KEY_IN_DATE)));
                stockRoom.setInTime(c.getString(c.getColumnIndex(KEY_IN_TIME)));
                stockRoom.setOutDate(c.getString(c.getColumnIndex(KEY_OUT_DATE)));
                stockRoom.setOutTime(c.getString(c.getColumnIndex(KEY_OUT_TIME)));
                stockRoomList.add(stockRoom);
            } while (c.moveToNext());
        }
        c.close();
        return stockRoomList;
    }

    /**
     * (Read) Getting the Product List of a Stock Room
     */
    public List<ProductInfo> getProductListByStockRoom(Integer stockId) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<ProductInfo> productList = new ArrayList<>();
        // Filters on StockRefId only and gives no ordering, so a room's products come back in
        // whatever order SQLite returns them.
        Cursor c = db.query(TABLE_PRODUCT_LIST, new String[]{KEY_PRODUCT_ID, KEY_STOCK_REF_ID, KEY_PRODUCT_CODE, KEY_IN_DATE, KEY_IN_TIME}, KEY_STOCK_REF_ID + "=?", new String[]{String.valueOf(stockId)}, null, null, null, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                ProductInfo chemicalModel = new ProductInfo();
                chemicalModel.setProductId(Integer.parseInt(c.getString(c.getColumnIndex(KEY_PRODUCT_ID))));
                // Each row needs a numeric StockRefId for this parse to succeed.
                chemicalModel.setStockRefId(Integer.parseInt(c.getString(c.getColumnIndex(KEY_STOCK_REF_ID))));
                chemicalModel.setProductCode(c.getString(c.getColumnIndex(KEY_PRODUCT_CODE)));
                chemicalModel.setDate(c.getString(c.getColumnIndex(KEY_IN_DATE)));
                chemicalModel.setTime(c.getString(c.getColumnIndex(KEY_IN_TIME)));
                productList.add(chemicalModel);
            } while (c.moveToNext());
        }
        c.close();
        return productList;
    }

    /**
     * (Update) Updating Stock Room in date and time
     */

    public int updateStockRoomInDateTime(StockRoomInfo stockLocation) {
        // -1 marks a failure caught below, whereas updateStockRoomOutDateTime reports a caught
        // failure as 0.
        int updatedRows = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_IN_DATE, stockLocation.getInDate());
            values.put(KEY_IN_TIME, stockLocation.getInTime());
            // updating row
            updatedRows = db.update(TABLE_STOCKROOM_LIST, values, KEY_STOCK_ID + "=?", new String[]{String.valueOf(stockLocation.getStockRoomId())});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Holds the number of rows changed: since StockId is the key, 1 for an existing room and 0
        // for an unknown id.
        return updatedRows;
    }
    /**
     * (Update) Updating Stock Room out date and time
     */

    public int updateStockRoomOutDateTime(StockRoomInfo stockLocation) {
        // 0 covers both an unknown room and a caught exception, so the result alone does not tell
        // them apart.
        int updatedRows = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_OUT_DATE, stockLocation.getOutDate());
            values.put(KEY_OUT_TIME, stockLocation.getOutTime());
            // updating row
            updatedRows = db.update(TABLE_STOCKROOM_LIST, values, KEY_STOCK_ID + "=?", new String[]{String.valueOf(stockLocation.getStockRoomId())});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updatedRows;
    }

    /**
     * (Update) Updating Single Product date and time
     */

    public int updateProductInfo(ProductInfo chemicalModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_IN_DATE, chemicalModel.getDate());
        values.put(KEY_IN_TIME, chemicalModel.getTime());
        // updating row
        int updatedRows = db.update(TABLE_PRODUCT_LIST, values, KEY_PRODUCT_ID + "=? and " + KEY_STOCK_REF_ID + "=?", new String[]{String.valueOf(chemicalModel.getProductId()), String.valueOf(chemicalModel.getStockRefId())});
        db.close();
        // The match needs both ProductId and StockRefId, so a product id paired with the wrong
        // room updates nothing and returns 0.
        return updatedRows;
    }

    /**
     * (Read) Getting a Product by Product Code and Stock Room
     */
    public ProductInfo getProductInfoByProductCode(Integer stockRefId, String productCode) {
        SQLiteDatabase db = this.getWritableDatabase();
        ProductInfo productInfo = new ProductInfo();
        Cursor c = db.query(TABLE_PRODUCT_LIST, new String[]{KEY_PRODUCT_ID, KEY_STOCK_REF_ID, KEY_PRODUCT_CODE, KEY_IN_DATE, KEY_IN_TIME}, KEY_PRODUCT_CODE + "=? and " + KEY_STOCK_REF_ID + "=?", new String[]{productCode, String.valueOf(stockRefId)}, null, null, null, null);
        // looping through all rows and adding to list
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            // With no match the method returns a fresh ProductInfo whose fields are unset, never
            // null; with several matches each pass overwrites the fields, leaving the last row's
            // values.
            if (c.moveToFirst()) {
                do {
                    productInfo.setProductId(Integer.parseInt(c.getString(c.getColumnIndex(KEY_PRODUCT_ID))));
                    productInfo.setStockRefId(Integer.parseInt(c.getString(c.getColumnIndex(KEY_STOCK_REF_ID))));
                    productInfo.setProductCode(c.getString(c.getColumnIndex(KEY_PRODUCT_CODE)));
                    productInfo.setDate(c.getString(c.getColumnIndex(KEY_IN_DATE)));
                    productInfo.setTime(c.getString(c.getColumnIndex(KEY_IN_TIME)));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();
        return productInfo;
    }
    /**
     * (Read) Getting a Product by Product ID
     */
    public ProductInfo getProductInfoByProductID(Integer productID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ProductInfo productInfo = new ProductInfo();
        Cursor c = db.query(TABLE_PRODUCT_LIST, new String[]{KEY_PRODUCT_ID, KEY_STOCK_REF_ID, KEY_PRODUCT_CODE, KEY_IN_DATE, KEY_IN_TIME}, KEY_PRODUCT_ID + "=?", new String[]{String.valueOf(productID)}, null, null, null, null);
        // looping through all rows and adding to list
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            // ProductId is the key, so at most one row matches; a missing id yields an empty
            // ProductInfo rather than null.
            if (c.moveToFirst()) {
                do {
                    productInfo.setProductId(Integer.parseInt(c.getString(c.getColumnIndex(KEY_PRODUCT_ID))));
                    productInfo.setStockRefId(Integer.parseInt(c.getString(c.getColumnIndex(KEY_STOCK_REF_ID))));
                    productInfo.setProductCode(c.getString(c.getColumnIndex(KEY_PRODUCT_CODE)));
                    productInfo.setDate(c.getString(c.getColumnIndex(KEY_IN_DATE)));
                    productInfo.setTime(c.getString(c.getColumnIndex(KEY_IN_TIME)));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();
        return productInfo;
    }


    /**
     * Delete all rows of the Tables
     */

    public void clearCustomerRunValues() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties both tables without dropping them; since neither key uses AUTOINCREMENT, ids
        // assigned afterwards start again from 1.
        db.delete(TABLE_STOCKROOM_LIST, null, null);
        db.delete(TABLE_PRODUCT_LIST, null, null);
        db.close();
    }
}
