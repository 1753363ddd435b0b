/*
 * Checks DBHelper's product lookups and updates and its stock-room in-date update on a fresh
 * database, then SessionManager.checkLogin. Products are found by code within a room, by ID, and
 * through checkProductAvail, which yields the same ID. Updates return the number of rows they
 * changed. checkLogin starts LoginActivity only after logout.
 */
package com.renronor.vcmchminv.utils;

import android.content.Intent;

import com.renronor.vcmchminv.LoginActivity;
import com.renronor.vcmchminv.models.ProductInfo;
import com.renronor.vcmchminv.models.StockRoomInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void productsAreReadAndUpdatedByIdOrByCodeAndRoom() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        StockRoomInfo room = new StockRoomInfo();
        room.setStockRoomName("Lab 1");
        int roomId = (int) db.addStockRoomInfo(room);
        ProductInfo product = new ProductInfo("CHM-0001");
        product.setStockRefId(roomId);
        product.setDate("12/17/2026");
        product.setTime("09:32:00");
        db.addProductInfo(product);

        // Lookup by code is scoped to the room: the same code under another room ID yields a
        // product whose ID is null rather than a null product.
        ProductInfo byCode = db.getProductInfoByProductCode(roomId, "CHM-0001");
        assertEquals("09:32:00", byCode.getTime());
        // checkProductAvail matches the unsaved product object to its stored row and returns that
        // row's ID.
        assertEquals(byCode.getProductId(), db.checkProductAvail(product));
        ProductInfo byId = db.getProductInfoByProductID(byCode.getProductId());
        assertEquals("CHM-0001", byId.getProductCode());
        assertNull(db.getProductInfoByProductCode(roomId + 1, "CHM-0001").getProductId());

        byId.setTime("10:00:00");
        // Updates return how many rows changed, here 1 for the row matched by its ID.
        assertEquals(1, db.updateProductInfo(byId));
        assertEquals("10:00:00", db.getProductInfoByProductID(byId.getProductId()).getTime());

        room.setStockRoomId(roomId);
        room.setInDate("12/18/2026");
        room.setInTime("08:00:00");
        assertEquals(1, db.updateStockRoomInDateTime(room));
        assertEquals("12/18/2026", db.getStockRoomInfoList().get(0).getInDate());
        room.setStockRoomId(roomId + 1);
        // No room has this ID, so nothing changes and 0 comes back.
        assertEquals(0, db.updateStockRoomInDateTime(room));

        // Deleting a room leaves its containers in ProductList.
        db.deleteChemicalLocation(roomId);
        assertTrue(db.getStockRoomInfoList().isEmpty());
        assertEquals(1, db.getProductListByStockRoom(roomId).size());
    }

    @Test
    public void checkLoginOpensLoginOnlyWhenLoggedOut() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createLoginSession("Acme Labs", "jsmith", "12/17/2026_09:30:00");
        session.checkLogin();
        // While the session is logged in, checkLogin starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        session.logoutUser();
        session.checkLogin();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
