/*
 * Offers two buttons that open the group SKU picking screen or the group store picking screen.
 * When PickingManager has no pickings, it first downloads the group picking data.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Intent;
import android.os.Bundle;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.managers.DownloadManager;
import com.fendatro.android.smartretail.managers.PickingManager;

/**
 * Group picking: preparation by SKU or by store, over the store's group pickings (downloaded when
 * there are none).
 */
public class GroupPickingActivity extends BaseSyncActivity implements BackActionHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_picking);

        findViewById(R.id.button_preparation_by_sku).setOnClickListener(v ->
                startActivity(new Intent(this, GroupSKUPickingActivity.class)));
        findViewById(R.id.button_preparation_by_store).setOnClickListener(v ->
                startActivity(new Intent(this, GroupStorePickingActivity.class)));

        // The download runs only when no pickings are stored. Its empty callback leaves this
        // screen unchanged once the download ends.
        if (new PickingManager(this).getPickings().isEmpty())
            downloadPickingSyncInfo(() -> {}, DownloadManager.DOWNLOAD_PICKING_GROUP);
    }
}
