/*
 * Lists stock rooms in a RecyclerView, showing each room's name in the title view of a
 * stockroom_list_row layout. It binds straight from the list passed to the constructor, so item
 * count and text follow that list, and a null name is passed to setText as it is.
 */
package com.renronor.vcmchminv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renronor.vcmchminv.R;
import com.renronor.vcmchminv.models.StockRoomInfo;

import java.util.List;

public class StockRoomListAdapter extends RecyclerView.Adapter<StockRoomListAdapter.MyViewHolder> {
    private List<StockRoomInfo> stockRoomInfoList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }
    }

    public StockRoomListAdapter(List<StockRoomInfo> stockRoomInfoList) {
        this.stockRoomInfoList = stockRoomInfoList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stockroom_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the name is shown; the id and the in and out times on StockRoomInfo are not used
        // for display.
        String stockRoomName = stockRoomInfoList.get(position).getStockRoomName();
        holder.title.setText(stockRoomName);
    }

    @Override
    public int getItemCount() {
        return stockRoomInfoList.size();
    }
}
