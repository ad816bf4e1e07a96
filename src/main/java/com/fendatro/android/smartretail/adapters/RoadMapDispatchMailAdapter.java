package com.fendatro.android.smartretail.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendatro.android.smartretail.entities.MailCompany;

import java.util.List;

/**
 * The mail companies that have dispatch road maps; a tap opens the company's road maps.
 */
public class RoadMapDispatchMailAdapter extends BaseAdapter {
    /**
     * Receives the id of the tapped company.
     */
    public interface Callback {
        void onMailClick(long mailCompanyId);
    }

    private final List<MailCompany> list;
    private final Callback callback;

    /**
     * Keeps the given list, not a copy. A caller that changes it must call notifyDataSetChanged
     * for the rows to follow.
     */
    public RoadMapDispatchMailAdapter(List<MailCompany> list, Callback callback) {
        this.list = list;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MailCompany getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform's one-line layout; android.R.id.text1 is its only text view.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        MailCompany mailCompany = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mailCompany.getDescription());
        // Set on every bind so a recycled row opens the company it now shows.
        convertView.setOnClickListener(v -> callback.onMailClick(mailCompany.getId()));
        return convertView;
    }
}
