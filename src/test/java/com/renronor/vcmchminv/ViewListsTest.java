/*
 * Drives the stock-room list screen and the container list screen against a DBHelper that addRoom
 * fills. The first test seeds two rooms and taps the second row. It checks that the Intent started
 * carries that room's ID, that the container screen lists only that room's containers, and that
 * both screens finish on cancel. The second test opens the room screen as if from login, with a
 * stored previous page and header room. It checks that cancel starts that page with the header
 * room ID and finishes.
 */
package com.renronor.vcmchminv;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renronor.vcmchminv.models.ProductInfo;
import com.renronor.vcmchminv.models.StockRoomInfo;
import com.renronor.vcmchminv.utils.DBHelper;
import com.renronor.vcmchminv.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.renronor.vcmchminv.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ViewListsTest {

    /**
     * Inserts the room, then one container per code, each linked to the room by the ID that
     * addStockRoomInfo returned, and returns that ID narrowed to int; with no codes the room stays
     * empty.
     */
    private static int addRoom(DBHelper db, String name, String... codes) {
        StockRoomInfo room = new StockRoomInfo();
        room.setStockRoomName(name);
        int id = (int) db.addStockRoomInfo(room);
        for (String code : codes) {
            ProductInfo product = new ProductInfo(code);
            product.setStockRefId(id);
            db.addProductInfo(product);
        }
        return id;
    }

    /**
     * Sends a down and an up 50 ms apart at one point just inside the row's top-left corner,
     * through the list's own touch dispatch, so the list sees a tap on that row as it would on a
     * device.
     */
    private static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappingARoomOpensItsContainers() {
        DBHelper db = new DBHelper(app());
        addRoom(db, "Lab 1", "CHM-0001");
        int second = addRoom(db, "Lab 2", "CHM-0002", "CHM-0003");
        ViewChemicalLocationActivity rooms = Robolectric.buildActivity(ViewChemicalLocationActivity.class).setup().get();
        RecyclerView roomList = rooms.findViewById(R.id.stockroom_list_recycler_view);
        // Rows come back in insertion order, so index 1 is the second room, the one tapped below.
        assertEquals(2, roomList.getChildCount());
        assertEquals("Lab 2", ((TextView) roomList.getChildAt(1)).getText().toString());

        tap(roomList, roomList.getChildAt(1));

        Intent open = nextStarted();
        assertEquals(ViewContainerListActivity.class.getName(), open.getComponent().getClassName());
        // Here the room ID travels as an int extra, while the login path below gets it back as a
        // string.
        assertEquals(second, open.getIntExtra("StockRoomID", 0));
        ViewContainerListActivity containers = Robolectric.buildActivity(ViewContainerListActivity.class, open).setup().get();
        RecyclerView containerList = containers.findViewById(R.id.product_list_recycler_view);
        // Only the tapped room's two containers are listed, not the first room's.
        assertEquals(2, containerList.getChildCount());
        assertEquals("CHM-0003", ((TextView) containerList.getChildAt(1)).getText().toString());

        containers.findViewById(R.id.cancel_button).performClick();
        assertTrue(containers.isFinishing());
        rooms.findViewById(R.id.cancel_button).performClick();
        assertTrue(rooms.isFinishing());
    }

    @Test
    public void cancelAfterAStartFromLoginGoesToTheStoredPreviousPage() {
        SessionManager session = login();
        session.setStockListPreviousPage("ContainerScreenActivity");
        session.setLHStockRoomInfo(4, "Lab 1", "12-17-2026_09-31-00");
        Intent fromLogin = new Intent(app(), ViewChemicalLocationActivity.class).putExtra("FromLogin", true);
        ViewChemicalLocationActivity rooms = Robolectric.buildActivity(ViewChemicalLocationActivity.class, fromLogin).setup().get();

        rooms.findViewById(R.id.cancel_button).performClick();

        Intent back = nextStarted();
        assertEquals(ContainerScreenActivity.class.getName(), back.getComponent().getClassName());
        // The header room ID stored by setLHStockRoomInfo comes back as a string extra, so 4
        // arrives as "4".
        assertEquals("4", back.getStringExtra("StockRoomID"));
        assertTrue(rooms.isFinishing());
    }
}
