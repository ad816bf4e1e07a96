/*
 * Shows pending pickings followed by prepared ones from PickingManager in a plain list, and opens
 * PickingDetailActivity for the tapped one. The list is fetched again from PickingManager on every
 * resume. A download runs in onCreate only when both lists are empty, and it redraws the list
 * through showPickings when it finishes.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.listitems.ItemToPicking;
import com.fendatro.android.smartretail.managers.PickingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the store's pending and prepared pickings (downloading them when there are none); a tap
 * opens the picking.
 */
public class PickingActivity extends BaseSyncActivity implements BackActionHandler {
    protected PickingManager pickingManager;
    private ListView pickingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picking);

        pickingManager = new PickingManager(this);
        pickingList = findViewById(R.id.list_pickings);
        pickingList.setOnItemClickListener((parent, view, position, id) ->
                startActivity(getPickingDetailIntent((ItemToPicking) parent.getItemAtPosition(position))));

        // onResume still runs after this and shows the list, empty at first, before the download's
        // callback redraws it.
        if (getPickings().isEmpty())
            downloadPickings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPickings();
    }

    protected void showPickings() {
        // A new adapter each time, over a fresh list from getPickings.
        pickingList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getPickings()));
    }

    protected List<ItemToPicking> getPickings() {
        // The pending pickings are copied into a new list, so adding the prepared ones doesn't
        // change the list getPendingPickings returned.
        List<ItemToPicking> pickings = new ArrayList<>(pickingManager.getPendingPickings());
        pickings.addAll(pickingManager.getPreparedPickings());
        return pickings;
    }

    protected void downloadPickings() {
        downloadPickingSyncInfo(this::showPickings);
    }

    protected Intent getPickingDetailIntent(ItemToPicking picking) {
        Intent intent = new Intent(this, PickingDetailActivity.class);
        // The detail screen receives the picking's id and code under these extra keys.
        intent.putExtra("pickingId", picking.getId());
        intent.putExtra("pickingCode", picking.getCode());
        // The pickings carry no warehouse, so the detail leaves its warehouse line hidden.
        intent.putExtra("pickingWarehouse", "");
        return intent;
    }
}
