/*
 * Lists the store's pending pickups and opens the detail screen of the tapped one. The list is
 * read from local data on creation and on every return to the screen. A download runs when the
 * local list is empty, when the intent asks for it, or when the user picks it from the menu. Each
 * download reloads the list when it finishes.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.listitems.ItemToPickup;
import com.fendatro.android.smartretail.managers.PickupManager;

import java.util.ArrayList;

/**
 * The store's pending pickups; a tap opens the pickup's preparation. The new-pickup notification
 * opens this screen with "showSync" to download the pickups first.
 */
public class PickupActivity extends BaseSyncActivity implements BackActionHandler {
    /**
     * Both are set in onCreate; loadPickups relies on them being set before it first runs.
     */
    private PickupManager pickupManager;
    private ArrayAdapter<ItemToPickup> pickupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup);

        pickupManager = new PickupManager(this);
        // The adapter starts with an empty list that loadPickups refills in place, so the ListView
        // keeps the same adapter across reloads.
        pickupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listPickups = findViewById(R.id.list_pickups);
        listPickups.setAdapter(pickupAdapter);
        // The position indexes the adapter's current contents, which loadPickups replaces as a
        // whole.
        listPickups.setOnItemClickListener((parent, view, position, id) -> goToPickupDetailActivity(pickupAdapter.getItem(position)));

        // Local pickups are shown at once. The emptiness check below depends on this load having
        // run first, so that a download starts only when nothing is stored locally or "showSync"
        // is true.
        loadPickups();
        if (pickupAdapter.isEmpty() || getIntent().getBooleanExtra("showSync", false)) {
            downloadPickupsSyncInfo(this::loadPickups);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A pickup finished or cancelled in its detail leaves the pending list
        loadPickups();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pickup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_sync_download) {
            // Same download as on creation, and the list is reloaded when it finishes.
            downloadPickupsSyncInfo(this::loadPickups);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing first keeps a pickup from showing twice when the manager's result repeats rows that
     * are already listed.
     */
    private void loadPickups() {
        pickupAdapter.clear();
        pickupAdapter.addAll(pickupManager.getPickupsWithDate(0));
    }

    private void goToPickupDetailActivity(ItemToPickup pickup) {
        Intent intent = new Intent(this, PickupDetailActivity.class);
        // The detail screen receives the pickup's id and its order note as separate extras under
        // the detail activity's own keys.
        intent.putExtra(PickupDetailActivity.PICKUP_ID, pickup.getId());
        intent.putExtra(PickupDetailActivity.ORDER_NOTE, pickup.getOrderNote());
        startActivity(intent);
    }
}
