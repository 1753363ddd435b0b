/*
 * Lists the products stored in one stock room. onCreate takes the room id and name from the
 * session when started with FromLogin, and otherwise from the launching intent, which it also
 * saves to the session so a later FromLogin launch restores the same room. The list is not built
 * in onCreate: onResume runs the idle check, which loads it only when the session has not timed
 * out and otherwise ends the run. Cancel goes back to ViewChemicalLocationActivity with FromLogin
 * when started that way, and otherwise finishes.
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

import com.renronor.vcmchminv.adapters.ProductListAdapter;
import com.renronor.vcmchminv.models.ProductInfo;
import com.renronor.vcmchminv.utils.DBHelper;
import com.renronor.vcmchminv.utils.Globals;
import com.renronor.vcmchminv.utils.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewContainerListActivity extends AppCompatActivity {
    String TAG = "ViewContainerListActivity";
    SessionManager sessionManager;
    DBHelper dbHelper;
    Globals globals;
    Button cancelButton;
    String stockRoomName;

    /**
     * Stays 0 when the intent has no extras; loadProductList then skips the query and shows an
     * empty list.
     */
    Integer stockRoomId = 0;
    private List<ProductInfo> productInfoList = new ArrayList<>();
    RecyclerView productListRecyclerView;
    ProductListAdapter productListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_product_list);

        initialize();
        if(getIntent().getExtras() != null){
            if(getIntent().getBooleanExtra("FromLogin",false)){
                stockRoomId = sessionManager.getSelectedStockIdFromList();
                stockRoomName = sessionManager.getSelectedStockNameFromList();
            }
            else{
                // Falls back to 0 when the key is missing, and the name is null in that case.
                stockRoomId = getIntent().getIntExtra("StockRoomID", 0);
                stockRoomName = getIntent().getStringExtra("StockRoomName");
                // Stored so that a FromLogin launch, which carries no room extras, can restore
                // this room.
                sessionManager.setSelectedStockRoomInfo(stockRoomId,stockRoomName);
            }
        }
        setButtonEvents();
    }

    private void initialize() {
        dbHelper = new DBHelper(this);
        sessionManager = new SessionManager(this);
        globals = new Globals(this);
        cancelButton = findViewById(R.id.cancel_button);
        productListRecyclerView = findViewById(R.id.product_list_recycler_view);
    }

    private void setButtonEvents() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getIntent()!=null){
                    if(getIntent().getExtras()!=null){
                        if(getIntent().getBooleanExtra("FromLogin",false)){
                            Intent intent = new Intent(ViewContainerListActivity.this, ViewChemicalLocationActivity.class);
                            // Passing FromLogin makes that screen's cancel reopen the session's
                            // previous page instead of simply finishing.
                            intent.putExtra("FromLogin",true);
                            startActivity(intent);
                            finish();
                        }
                        else finish();
                    } else finish();
                }
            }
        });
    }

    private void checkUserInteractionTimeOut() {
        if (sessionManager.getLastTimeUsed() != 0) {
            Date lastUsedDate = new Date();
            lastUsedDate.setTime(sessionManager.getLastTimeUsed());

            Log.i(TAG, lastUsedDate.getTime() + "<---Time");
            Log.i(TAG, new Date().getTime() + "<---Now Time");
            long difference = (new Date().getTime() - sessionManager.getLastTimeUsed());
            // Same arithmetic as the stock room screen: a 26-hour gap gives hour 2 but day 1, so
            // the day test still triggers the logout.
            long hour = difference/(1000 * 60 * 60) % 24;
            long day = difference / (1000 * 60 * 60 * 24);
            // log out once the idle time reaches a day or the auto logout hours
            if( day > 0 || hour >= Globals.AUTO_LOGOUT_TIME ){
                Log.i(TAG, "Time Reached");
                if(sessionManager.isLoggedIn()){
                    globals.endCustomerRun(this);
                }

            }else{
                sessionManager.setLastTimeUsed(0L);
                sessionManager.setCurrentPage(TAG);
                // The list is loaded only in the two branches that do not time out, so a timed-out
                // resume never builds it.
                loadProductList();
            }

        }else{
            sessionManager.setCurrentPage(TAG);
            loadProductList();
        }
    }


    @Override
    protected void onResume() {
        // The first resume after onCreate is what fills the list, since onCreate only reads the
        // room.
        checkUserInteractionTimeOut();
        super.onResume();
    }

    private void loadProductList() {
        if(getIntent().getExtras() != null){
            // The room is queried again on every resume, and each load gets a new adapter, so
            // changes made on other screens show up on return.
            productInfoList = dbHelper.getProductListByStockRoom(stockRoomId);
        }
        productListAdapter = new ProductListAdapter( productInfoList );
        productListRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManger = new LinearLayoutManager(getApplicationContext());
        productListRecyclerView.setLayoutManager( layoutManger );
        // the list is reloaded on every resume, so the divider is added only once
        if (productListRecyclerView.getItemDecorationCount() == 0) {
            productListRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }
        productListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        productListRecyclerView.setAdapter(productListAdapter);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Log.d("TAG","User interaction to " + this.toString());
        // Each interaction stores the current time in milliseconds, which the next resume compares
        // against the idle limit.
        sessionManager.setLastTimeUsed(new Date().getTime());
    }
}
