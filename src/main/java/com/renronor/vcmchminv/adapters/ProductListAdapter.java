/*
 * Shows one row per product in a RecyclerView, each row inflating the stockroom_list_row layout
 * and displaying only the product code in its title view. The adapter reads the caller's list
 * directly, so any change to that list needs a matching notify call from the caller.
 */
package com.renronor.vcmchminv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renronor.vcmchminv.R;
import com.renronor.vcmchminv.models.ProductInfo;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.MyViewHolder> {

    /**
     * The caller's list, kept by reference; getItemCount and onBindViewHolder index into it, so
     * bound positions must stay within its current size.
     */
    private List<ProductInfo> productList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        private MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);

        }
    }

    public ProductListAdapter(List<ProductInfo> productList) {
        this.productList = productList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stockroom_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String productCode = productList.get(position).getProductCode();
        holder.title.setText(productCode);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }
}
