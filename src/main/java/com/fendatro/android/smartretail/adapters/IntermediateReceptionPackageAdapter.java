package com.fendatro.android.smartretail.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.entities.IntermediateReceptionPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages of an intermediate reception, one row each: the package EPC, followed by the read
 * label once it was read.
 */
public class IntermediateReceptionPackageAdapter extends BaseAdapter {
    private final List<IntermediateReceptionPackage> packages = new ArrayList<>();

    public IntermediateReceptionPackageAdapter(List<IntermediateReceptionPackage> packages) {
        this.packages.addAll(packages);
    }

    public void setList(List<IntermediateReceptionPackage> packages) {
        this.packages.clear();
        this.packages.addAll(packages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public IntermediateReceptionPackage getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return packages.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);

        IntermediateReceptionPackage receptionPackage = packages.get(position);
        String text = receptionPackage.getEpc();
        if (receptionPackage.isRead()) {
            text += " - " + parent.getContext().getString(R.string.label_read);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        return view;
    }
}
