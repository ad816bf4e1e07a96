package com.fendatro.android.smartretail.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.interfaces.SupplierReceptionCallback;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the group picking lists: a SKU (code, model, colour, size) or a destination store
 * (its description is in the code), with the units read of the total. The row chosen to read is
 * shown in bold and in the accent colour, a paused one greyed out. Tapping a row tells the callback
 * its position.
 */
public class GroupPickingDetailAdapter extends RecyclerView.Adapter<GroupPickingDetailAdapter.ViewHolder> {

    private final List<ItemToPickingDetail> items = new ArrayList<>();
    private final Context context;
    private final SupplierReceptionCallback callback;

    public GroupPickingDetailAdapter(Context context, SupplierReceptionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setData(List<ItemToPickingDetail> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public ItemToPickingDetail getItem(int position) {
        return items.get(position);
    }

    /** Marks the row as the one being read; only one row is selected at a time. */
    public void selectItemToRead(int position) {
        for (int i = 0; i < items.size(); i++)
            items.get(i).setSelected(i == position);
        notifyDataSetChanged();
    }

    public void pauseItem(int position) {
        items.get(position).setPaused(true);
        notifyItemChanged(position);
    }

    public void clearSelectedRecords() {
        for (ItemToPickingDetail item : items)
            item.setSelected(false);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemToPickingDetail item = items.get(position);
        holder.title.setText(join(" - ", item.getCode(), item.getProductModelDescription()));
        String counts = item.getReaded() + " / " + item.getTotal();
        holder.subtitle.setText(join(" | ", item.getColorDescription(), item.getSizeDescription(), counts));
        holder.title.setTypeface(null, item.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        if (item.isSelected())
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        else
            holder.title.setTextColor(holder.subtitle.getTextColors());
        holder.itemView.setAlpha(item.isPaused() ? 0.5f : 1f);
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION)
                callback.onItemClick(adapterPosition);
        });
    }

    private static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) continue;
            if (text.length() > 0) text.append(separator);
            text.append(part);
        }
        return text.toString();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            subtitle = itemView.findViewById(android.R.id.text2);
        }
    }
}
