/*
 * Shows the stores this user may choose and records the chosen one before opening the main screen.
 * onCreate starts the master data download and builds the list only in its callback, so the store
 * table is filled first. showStores keeps each stored store whose id appears in the account's
 * comma-separated list. A tap saves that store's id and description through StoreManager, then
 * replaces this screen with MainActivity.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.managers.StoreManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the stores the user may work in (downloading the master data first when it is missing)
 * and keeps the one chosen.
 */
public class StoreSelectionActivity extends BaseSyncActivity {
    private ListView storeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_selection);
        setTitle(R.string.expedition_select_store);
        storeList = findViewById(R.id.list_stores);
        downloadMainSyncInfo(this::showStores);
    }

    private void showStores() {
        // The allowed ids are compared as text against each store id. For example, "3,7" keeps
        // only stores 3 and 7, and an empty account value matches none of them.
        List<String> allowed = Arrays.asList(new AccountManager(this).getStores().split(","));
        List<Store> stores = new ArrayList<>();
        for (Store store : new UnitOfWork(this).getStoreRepository().getAll()) {
            if (allowed.contains(String.valueOf(store.getId()))) {
                stores.add(store);
            }
        }
        // The list holds only the filtered stores, so the tapped position indexes the same stores
        // list used in the click handler.
        storeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, stores));
        storeList.setOnItemClickListener((parent, view, position, id) -> {
            Store store = stores.get(position);
            new StoreManager(this).setStore(store.getId(), store.getDescription());
            startActivity(new Intent(this, MainActivity.class));
            // finish removes this screen from the back stack, so pressing back in MainActivity
            // does not return to the store choice.
            finish();
        });
    }
}
