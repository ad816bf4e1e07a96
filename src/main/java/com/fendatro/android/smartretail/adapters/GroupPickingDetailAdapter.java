package com.fendatro.android.smartretail.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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
public class GroupPickingDetailAdapter extends RecyclerView.Adapter<ItemToPickingDetailAdapter.ViewHolder> {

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
    public ItemToPickingDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemToPickingDetailAdapter.ViewHolder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemToPickingDetailAdapter.ViewHolder holder, int position) {
        ItemToPickingDetail item = items.get(position);
        // a group row has no location
        ItemToPickingDetailAdapter.showItem(holder, item, null);
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION)
                callback.onItemClick(adapterPosition);
        });
    }
}
