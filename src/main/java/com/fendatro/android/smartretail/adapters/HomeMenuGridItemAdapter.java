package com.fendatro.android.smartretail.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.enumerators.SYSTEM_MODULE;
import com.fendatro.android.smartretail.listitems.ItemGridHome;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a grid menu's entries as icon and title cells. Only the entries the user's permissions
 * open are shown: an entry needs its module's permission (NONE needs none), a submenu needs at
 * least one entry that is shown.
 */
public class HomeMenuGridItemAdapter extends RecyclerView.Adapter<HomeMenuGridItemAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<ItemGridHome> items = new ArrayList<>();
    private ItemClickListener clickListener;

    public HomeMenuGridItemAdapter(Context context, List<ItemGridHome> items) {
        this.context = context;
        this.items.addAll(getPermittedItems(items));
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ItemGridHome getItem(int position) {
        return items.get(position);
    }

    public void updateList(List<ItemGridHome> newItems) {
        items.clear();
        items.addAll(getPermittedItems(newItems));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int padding = dp(8);
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(padding, padding * 2, padding, padding * 2);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TypedValue background = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        cell.setBackgroundResource(background.resourceId);

        ImageView icon = new ImageView(context);
        cell.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));

        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(0, padding, 0, 0);
        cell.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(cell, icon, title);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemGridHome item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
    }

    private List<ItemGridHome> getPermittedItems(List<ItemGridHome> source) {
        List<ItemGridHome> permitted = new ArrayList<>();
        for (ItemGridHome item : source) {
            if (isPermitted(item)) {
                permitted.add(item);
            }
        }
        return permitted;
    }

    private boolean isPermitted(ItemGridHome item) {
        if (item.getChildren() != null) {
            return !getPermittedItems(item.getChildren()).isEmpty();
        }
        return item.getModule() == SYSTEM_MODULE.NONE || Application.PERMISSIONS.hasPermission(item.getModule());
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView title;

        ViewHolder(View itemView, ImageView icon, TextView title) {
            super(itemView);
            this.icon = icon;
            this.title = title;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (clickListener != null && position != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(view, position);
            }
        }
    }
}
