/*
 * Shows the stock rooms read from the local database as a tappable list, and tapping a row opens
 * ViewContainerListActivity for that room. onCreate builds the helpers, wires the cancel button
 * and then fills the list from stockRoomInfoList, which initialize must load first. On each resume
 * the idle check compares the session's last-used timestamp, which onUserInteraction refreshes on
 * every touch, against one day or Globals.AUTO_LOGOUT_TIME hours, and ends the run once the limit
 * is reached while logged in. Cancel either finishes or, when the screen was opened with
 * FromLogin, reopens the page the session records as the previous stock-list page.
 */
package com.renronor.vcmchminv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renronor.vcmchminv.adapters.RecyclerTouchListener;
import com.renronor.vcmchminv.adapters.StockRoomListAdapter;
import com.renronor.vcmchminv.models.StockRoomInfo;
import com.renronor.vcmchminv.utils.DBHelper;
import com.renronor.vcmchminv.utils.Globals;
import com.renronor.vcmchminv.utils.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ViewChemicalLocationActivity extends AppCompatActivity {
    String TAG = "ViewChemicalLocationActivity";
    SessionManager sessionManager;
    DBHelper dbHelper;
    Globals globals;
    /**
     * Replaced in initialize by the database list; the adapter and the row click handler use this
     * same list, so a clicked position maps straight to its StockRoomInfo.
     */
    private List<StockRoomInfo> stockRoomInfoList = new ArrayList<>();
    Button cancelButton;
    Calendar calender;
    SimpleDateFormat dateFormat, dbDateFormat, dbTimeFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_stockroom);

        // Order matters: initialize loads stockRoomInfoList and finds cancelButton, which
        // setButtonEvents and loadChemicalLocationsList both use.
        initialize();
        setButtonEvents();
        loadChemicalLocationsList();
    }

    private void initialize() {
        dbHelper = new DBHelper(this);
        sessionManager = new SessionManager(this);
        globals = new Globals(this);
        stockRoomInfoList = dbHelper.getStockRoomInfoList();
        cancelButton = findViewById(R.id.cancel_button);
        calender = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss", Locale.US);
        dbDateFormat = new SimpleDateFormat(getString(R.string.db_date_format), Locale.US);
        dbTimeFormat = new SimpleDateFormat(getString(R.string.db_time_format), Locale.US);
    }

    private void setButtonEvents() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any launch without extras or without FromLogin set to true just finishes; with
                // FromLogin, a previous page that is null or names neither known screen leaves the
                // click with no effect and the activity open.
                if (getIntent()!=null){
                    if(getIntent().getExtras()!=null){
                        if(getIntent().getBooleanExtra("FromLogin",false)){
                            if(sessionManager.getStockListPreviousPage()!=null){
                                Intent intent = null;

                                // Compared case-insensitively against the two screen names the
                                // session may hold.
                                if(sessionManager.getStockListPreviousPage().equalsIgnoreCase("ChemicalLocationActivity")) {
                                    intent = new Intent(ViewChemicalLocationActivity.this, ChemicalLocationActivity.class);
                                }
                                else if(sessionManager.getStockListPreviousPage().equalsIgnoreCase("ContainerScreenActivity")){
                                    intent = new Intent(ViewChemicalLocationActivity.this, ContainerScreenActivity.class);

                                    // The id goes out as a String built from the session's stored
                                    // value, not from the list.
                                    intent.putExtra("StockRoomID", String.valueOf(sessionManager.getLHStockRoomID()));
                                }
                                //Starting previous Page.
                                if(intent!=null){
                                    // CLEAR_TOP removes any activities stacked above an existing
                                    // instance of the target, so returning does not pile up
                                    // copies.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }else finish();
                    }else finish();
                } else finish();
            }
        });
    }

    private void loadChemicalLocationsList() {
        RecyclerView stockRoomListRecyclerView = findViewById(R.id.stockroom_list_recycler_view);

        StockRoomListAdapter stockListAdapter = new StockRoomListAdapter(stockRoomInfoList);
        stockRoomListRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        stockRoomListRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        //Code to show divider between recyclerview
        stockRoomListRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        stockRoomListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // specify an adapter
        stockRoomListRecyclerView.setAdapter(stockListAdapter);

        // Taps resolve to the row position in stockRoomInfoList; long presses are ignored.
        stockRoomListRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), stockRoomListRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                StockRoomInfo selectedStock = stockRoomInfoList.get(position);

                Intent intent = new Intent(ViewChemicalLocationActivity.this, ViewContainerListActivity.class);
                // ViewContainerListActivity reads this key with getIntExtra and saves the id and
                // name to the session.
                intent.putExtra("StockRoomID", selectedStock.getStockRoomId());
                intent.putExtra("StockRoomName", selectedStock.getStockRoomName());
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    /**
     * Worked numbers: an idle gap of 90,000,000 ms gives day 1 and logs out; 7,200,000 ms gives
     * day 0, hour 2, which logs out only if AUTO_LOGOUT_TIME is 2 or less. Because hour wraps with
     * % 24, the day test is what catches gaps of a day or more.
     */
    private void checkUserInteractionTimeOut() {
        if (sessionManager.getLastTimeUsed() != 0) {
            Date lastUsedDate = new Date();
            lastUsedDate.setTime(sessionManager.getLastTimeUsed());

            Log.i(TAG, lastUsedDate.getTime() + "<---Time");
            Log.i(TAG, new Date().getTime() + "<---Now Time");
            long difference = (new Date().getTime() - sessionManager.getLastTimeUsed());
            long hour = difference/(1000 * 60 * 60) % 24;
            long day = difference / (1000 * 60 * 60 * 24);
            // log out once the idle time reaches a day or the auto logout hours
            if( day > 0 || hour >= Globals.AUTO_LOGOUT_TIME ){
                Log.i(TAG, "Time Reached");
                if(sessionManager.isLoggedIn()){
                    globals.endCustomerRun(this);
                }
            }else{
                // Clearing the timestamp makes the next resume skip the check unless a touch has
                // stored a new time in between.
                sessionManager.setLastTimeUsed(0L);
                sessionManager.setCurrentPage(TAG);
            }

        }else sessionManager.setCurrentPage(TAG);
    }


    @Override
    protected void onResume() {
        // The check runs before super.onResume, so a timeout ends the run before the screen
        // resumes.
        checkUserInteractionTimeOut();
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Log.d("TAG","User interaction to " + this.toString());

        // Every touch or key press stores the current time in milliseconds for the idle check.
        sessionManager.setLastTimeUsed(new Date().getTime());
    }
}
