package com.fendatro.android.smartretail.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatro.android.smartretail.listitems.ItemToSaleOrderPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanned sale order packages, each with a button that asks to take it off the list.
 */
public class ItemToSaleOrderPackageAdapter extends BaseAdapter {
    /**
     * Only reports the tap. The adapter removes nothing itself; the owner calls removeItem if the
     * package should go.
     */
    public interface SaleOrderPackagesApprobationCallback {
        void onItemDeleteClick(String barcode, int position);
    }

    private final SaleOrderPackagesApprobationCallback callback;
    private List<ItemToSaleOrderPackage> list = new ArrayList<>();

    public ItemToSaleOrderPackageAdapter(SaleOrderPackagesApprobationCallback callback) {
        this.callback = callback;
    }

    /**
     * Keeps the given list itself, not a copy, so removeItem also removes from the caller's list.
     */
    public void setList(List<ItemToSaleOrderPackage> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Every item after the removed one moves down one place. The redraw rebinds the rows, so their
     * buttons report the new positions.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ItemToSaleOrderPackage getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so an item's id changes when an item above it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout;
        TextView textView;
        ImageButton deleteButton;
        if (convertView == null) {
            layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            textView = new TextView(parent.getContext());
            deleteButton = new ImageButton(parent.getContext());
            deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
            layout.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(deleteButton);
            convertView = layout;
        } else {
            // The children are found by the order they were added above: the text at 0 and the
            // button at 1.
            layout = (LinearLayout) convertView;
            textView = (TextView) layout.getChildAt(0);
            deleteButton = (ImageButton) layout.getChildAt(1);
        }

        ItemToSaleOrderPackage item = list.get(position);
        textView.setText(item.getBarcode());
        // Reports the position of this bind, which stays right only until the list changes and the
        // rows are rebound.
        deleteButton.setOnClickListener(v -> callback.onItemDeleteClick(item.getBarcode(), position));
        return convertView;
    }
}
