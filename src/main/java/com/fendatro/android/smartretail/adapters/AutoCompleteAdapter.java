package com.fendatro.android.smartretail.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions for an AutoCompleteTextView: the items whose text contains what was typed anywhere,
 * ignoring case (ArrayAdapter's own filter only matches the start of each word).
 */
public class AutoCompleteAdapter<T> extends ArrayAdapter<T> {
    private final List<T> allItems;
    private Filter filter;

    public AutoCompleteAdapter(@NonNull Context context, int resource, @NonNull List<T> items) {
        super(context, resource, new ArrayList<>(items));
        allItems = new ArrayList<>(items);
    }

    /**
     * Made on first use: a Filter belongs to the thread that makes it, and the adapter may be built
     * off the UI thread.
     */
    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> matches = new ArrayList<>();
                    if (constraint == null || constraint.length() == 0) {
                        matches.addAll(allItems);
                    } else {
                        String text = constraint.toString().toLowerCase(Locale.getDefault());
                        for (T item : allItems) {
                            if (item.toString().toLowerCase(Locale.getDefault()).contains(text)) {
                                matches.add(item);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    clear();
                    addAll((List<T>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
