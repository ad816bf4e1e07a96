package com.fendatro.android.smartretail.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of a picking: product code and description on the first line, colour, size,
 * location and units read of the total on the second. The selected detail is shown in bold and in the accent colour, a
 * paused one greyed out. Tapping a row tells the listener its position.
 */
public class ItemToPickingDetailAdapter extends RecyclerView.Adapter<ItemToPickingDetailAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<ItemToPickingDetail> items = new ArrayList<>();
    private final OnItemClickListener onItemClickListener;

    public ItemToPickingDetailAdapter(List<ItemToPickingDetail> items, OnItemClickListener onItemClickListener) {
        this.items.addAll(items);
        this.onItemClickListener = onItemClickListener;
    }

    public void setList(List<ItemToPickingDetail> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public ItemToPickingDetail getItem(int position) {
        if (position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemToPickingDetail item = items.get(position);
        showItem(holder, item, item.getLocation());
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION && onItemClickListener != null)
                onItemClickListener.onItemClick(adapterPosition);
        });
    }

    /**
     * Shows a detail in its row: code and model, then colour, size, the location where one is
     * given and the units read; the selected detail stands out, a paused one is faded.
     */
    static void showItem(ViewHolder holder, ItemToPickingDetail item, String location) {
        holder.title.setText(join(" - ", item.getCode(), item.getProductModelDescription()));
        String counts = item.getReaded() + " / " + item.getTotal();
        holder.subtitle.setText(join(" | ", item.getColorDescription(), item.getSizeDescription(),
                location, counts));
        holder.title.setTypeface(null, item.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        if (item.isSelected())
            holder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent));
        else
            holder.title.setTextColor(holder.subtitle.getTextColors());
        holder.itemView.setAlpha(item.isPaused() ? 0.5f : 1f);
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
