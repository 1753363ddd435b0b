/*
 * Backs a ListView of scanned products for ViewRFIDContainerListActivity, showing each product
 * code with a remove button. The same list is handed to ArrayAdapter and kept in productList, so
 * removeAt edits the very data the adapter draws from. A click on a row's button reads the row
 * position from the button's tag; the removal then runs on the UI thread, refreshes the list and
 * calls back into the activity.
 */
package com.renronor.vcmchminv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronor.vcmchminv.R;
import com.renronor.vcmchminv.ViewRFIDContainerListActivity;
import com.renronor.vcmchminv.models.ProductInfo;

import java.util.List;

public class RFIDProductListAdapter extends ArrayAdapter<ProductInfo> implements View.OnClickListener {

    private List<ProductInfo> productList;
    private ViewRFIDContainerListActivity mContext;

    @Override
    public void onClick(View v) {
        // The tag holds the Integer position set in getView; unboxing it as int relies on this
        // listener being attached only to those remove buttons.
        removeAt((int) v.getTag());
    }

    private static class ViewHolder {
        private TextView title;
        private ImageView removeButton;
    }

    public RFIDProductListAdapter(ViewRFIDContainerListActivity context, List<ProductInfo> productList) {
        super(context, R.layout.rfid_product_list_row, productList);
        mContext = context;
        this.productList = productList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // view lookup cache stored in tag
        final View result;
        ProductInfo dataModel = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.rfid_product_list_row, parent, false);
            viewHolder.title = convertView.findViewById(R.id.title);
            viewHolder.removeButton = convertView.findViewById(R.id.removeButton);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }


        // Rows with a null item or product code get an empty title.
        if (dataModel != null && dataModel.getProductCode() != null) {
            String productCode = dataModel.getProductCode();
            viewHolder.title.setText(productCode);
        } else {
            viewHolder.title.setText("");
        }

        viewHolder.removeButton.setOnClickListener(this);
        // Rows are recycled, so the position tag is set again on every bind; otherwise a reused
        // button would remove the row it was first drawn for.
        viewHolder.removeButton.setTag(position);
        return result;
    }

    private void removeAt(final int position) {
        try {
            //runOnUiThread method used to do UI task in main thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    productList.remove(position);
                    notifyDataSetChanged();
                    mContext.buttonVisibility();
                    // After the button visibility is refreshed, an emptied list also makes the
                    // activity reset through resetRFD.
                    if (productList.size() == 0) {
                        mContext.resetRFD();
                    }
                }
            });
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
