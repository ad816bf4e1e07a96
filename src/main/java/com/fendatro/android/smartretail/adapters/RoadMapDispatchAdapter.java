package com.fendatro.android.smartretail.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.listitems.ItemRoadMapDispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The dispatch road maps of one mail company: a check box that puts the road map in the read, its
 * id (a tap opens its detail) and its two count columns.
 */
public class RoadMapDispatchAdapter extends BaseAdapter {
    /**
     * Receives the clicks from the rows; getList gives the flags the check boxes have set.
     */
    public interface Callback {
        void onItemClick(long roadMapDispatchId);

        /** Called after the item's checked flag has changed */
        void onCheckChanged(int position);
    }

    private final Callback callback;
    private List<ItemRoadMapDispatch> list = new ArrayList<>();

    public RoadMapDispatchAdapter(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns the adapter's list itself, with the checked flags the check boxes wrote into the
     * items.
     */
    public List<ItemRoadMapDispatch> getList() {
        return list;
    }

    /**
     * Keeps the given list, not a copy; the check boxes write their flags into the caller's items.
     */
    public void setList(List<ItemRoadMapDispatch> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ItemRoadMapDispatch getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews row;
        if (convertView == null) {
            row = new RowViews(parent);
            convertView = row.layout;
            // The tag lets a recycled row give back its views without searching for them.
            convertView.setTag(row);
        } else {
            row = (RowViews) convertView.getTag();
        }

        ItemRoadMapDispatch item = list.get(position);
        // Drops the old listener before setting the state. Otherwise setting a recycled box to
        // this item's state would fire the previous item's listener, which would change that
        // item's flag and call onCheckChanged.
        row.checkBox.setOnCheckedChangeListener(null);
        row.checkBox.setChecked(item.isChecked());
        row.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The flag is written before the callback, as the Callback promises.
            item.setChecked(isChecked);
            callback.onCheckChanged(position);
        });
        row.idTextView.setText(String.valueOf(item.getId()));
        // With this tenant setting the columns show read / total pairs. Otherwise column 2 is the
        // total and column 3 the read count. Locale.US keeps the digits the same on every device;
        // e.g. "3 / 5".
        if (Tenant.roadMapDispatchCompletesEpcReads()) {
            // Orders and garments, each as read / total.
            row.column2TextView.setText(String.format(Locale.US, "%d / %d", item.getReadPackages(), item.getPackages()));
            row.column3TextView.setText(String.format(Locale.US, "%d / %d", item.getRead(), item.getTotal()));
        } else {
            row.column2TextView.setText(String.valueOf(item.getTotal()));
            row.column3TextView.setText(String.valueOf(item.getRead()));
        }
        // Only the id text opens the detail; a tap elsewhere in the row does nothing here.
        row.idTextView.setOnClickListener(v -> callback.onItemClick(item.getId()));
        return convertView;
    }

    private static class RowViews {
        final LinearLayout layout;
        final CheckBox checkBox;
        final TextView idTextView;
        final TextView column2TextView;
        final TextView column3TextView;

        RowViews(ViewGroup parent) {
            layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            checkBox = new CheckBox(parent.getContext());
            idTextView = new TextView(parent.getContext());
            column2TextView = new TextView(parent.getContext());
            column3TextView = new TextView(parent.getContext());
            layout.addView(checkBox);
            // The three text columns share the width the check box leaves in equal parts.
            layout.addView(idTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(column2TextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(column3TextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
