package com.fendatro.android.smartretail.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.listitems.ItemToPickupDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a pickup: product code with units prepared of the units asked, how the product is
 * read (RFID or barcode), and two buttons: locate the product and mark the line as not found.
 */
public class ItemToPickupDetailAdapter extends BaseAdapter {

    /**
     * Receives the product id and the units the line asks for, not the units still missing.
     */
    public interface OnLocateListener {
        void onLocate(long productId, int quantity);
    }

    /**
     * Receives the id of the detail line whose not-found button was tapped, the same id getItemId
     * returns.
     */
    public interface OnNotFoundListener {
        void onNotFound(long productDetailId);
    }

    private final List<ItemToPickupDetail> items = new ArrayList<>();
    private OnLocateListener onLocateListener;
    private OnNotFoundListener onNotFoundListener;

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list show
     * only after setList.
     */
    public ItemToPickupDetailAdapter(List<ItemToPickupDetail> items) {
        this.items.addAll(items);
    }

    /**
     * Replaces all lines with a copy of the given ones and redraws the list.
     */
    public void setList(List<ItemToPickupDetail> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnLocateListener(OnLocateListener onLocateListener) {
        this.onLocateListener = onLocateListener;
    }

    public void setOnNotFoundListener(OnNotFoundListener onNotFoundListener) {
        this.onNotFoundListener = onNotFoundListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemToPickupDetail getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row must come from this adapter: its RowViews sits in the layout's tag, set
        // at the end of the RowViews constructor.
        RowViews row = convertView != null ? (RowViews) convertView.getTag() : new RowViews(parent.getContext());
        ItemToPickupDetail item = items.get(position);

        String mode = item.isRfid() ? "RFID" : "Barcode";
        row.text.setText(item.getProductCode() + "\n" + item.getPreparedQuantity() + " / "
                + item.getQuantity() + " - " + mode);
        // A line with all its units prepared has nothing left to locate or report missing.
        boolean pending = item.getPreparedQuantity() < item.getQuantity();
        row.locateButton.setEnabled(pending);
        row.notFoundButton.setEnabled(pending);
        // The listeners are set again on every bind so a recycled row acts on its current line.
        // The listener fields are read at tap time, so a listener set later still applies, and a
        // tap does nothing while none is set.
        row.locateButton.setOnClickListener(v -> {
            if (onLocateListener != null)
                onLocateListener.onLocate(item.getProductId(), item.getQuantity());
        });
        row.notFoundButton.setOnClickListener(v -> {
            if (onNotFoundListener != null)
                onNotFoundListener.onNotFound(item.getId());
        });
        return row.layout;
    }

    private static class RowViews {
        final LinearLayout layout;
        final TextView text;
        final Button locateButton;
        final Button notFoundButton;

        RowViews(Context context) {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // Eight dp in pixels; at a density of 2.0 this is 16 px on each side.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);

            text = new TextView(context);
            // Width 0 with weight 1 lets the text take whatever width the two buttons leave.
            layout.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            locateButton = new Button(context);
            locateButton.setText(R.string.locate);
            layout.addView(locateButton);

            notFoundButton = new Button(context);
            notFoundButton.setText(R.string.picking_detail_product_not_found);
            layout.addView(notFoundButton);

            layout.setTag(this);
        }
    }
}
