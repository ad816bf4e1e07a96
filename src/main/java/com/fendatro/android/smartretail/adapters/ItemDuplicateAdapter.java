package com.fendatro.android.smartretail.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.listitems.ItemDuplicate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the quick-read EPCs in the order they were first read: the row number and EPC, and below
 * them the TIDs read under it. EPCs shared by several tags are shown in the error colour, package
 * EPCs in orange and EPCs that decode to nothing greyed out.
 */
public class ItemDuplicateAdapter extends BaseAdapter {

    private final List<ItemDuplicate> items = new ArrayList<>();

    /**
     * Replaces the rows with the given items, sorted by their read order.
     */
    public void setList(List<ItemDuplicate> list) {
        items.clear();
        items.addAll(list);
        items.sort(Comparator.comparingInt(ItemDuplicate::getIndex));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemDuplicate getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getIndex();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView title = view.findViewById(android.R.id.text1);
        TextView subtitle = view.findViewById(android.R.id.text2);

        ItemDuplicate item = getItem(position);
        title.setText(item.getIndex() + ". " + item.getEpc());
        subtitle.setText(String.join("\n", item.getTids()));

        int colorId;
        if (item.isDuplicate()) {
            colorId = R.color.colorError;
        } else if (item.getType() == ItemDuplicate.EpcType.PACKAGE) {
            colorId = R.color.colorOrange;
        } else if (item.getType() == ItemDuplicate.EpcType.INVALID) {
            colorId = R.color.colorDisabled;
        } else {
            colorId = R.color.colorBlack;
        }
        title.setTextColor(ContextCompat.getColor(context, colorId));
        title.setTypeface(null, item.isDuplicate() ? Typeface.BOLD : Typeface.NORMAL);

        return view;
    }
}
