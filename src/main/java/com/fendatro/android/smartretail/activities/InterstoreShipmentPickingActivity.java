package com.fendatro.android.smartretail.activities;

import android.content.Intent;

import com.fendatro.android.smartretail.listitems.ItemToPicking;
import com.fendatro.android.smartretail.managers.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the store's pending and prepared interstore shipment pickings (downloading them when there
 * are none); a tap opens the picking as an interstore shipment.
 */
public class InterstoreShipmentPickingActivity extends PickingActivity {

    @Override
    protected List<ItemToPicking> getPickings() {
        // Pending pickings come first and prepared ones after, so the list shows them in that
        // order.
        List<ItemToPicking> pickings = new ArrayList<>(pickingManager.getPendingInterstoreShipmentPickings());
        pickings.addAll(pickingManager.getPreparedInterstoreShipmentPickings());
        return pickings;
    }

    @Override
    protected void downloadPickings() {
        // The list is shown again once the download ends.
        downloadPickingSyncInfo(this::showPickings, DownloadManager.DOWNLOADING_INTERSTORE_SHIPMENT_PICKINGS);
    }

    @Override
    protected Intent getPickingDetailIntent(ItemToPicking picking) {
        // The detail screen gets the same picking intent, plus the flag marking it as an
        // interstore shipment.
        return super.getPickingDetailIntent(picking).putExtra("fromInterstoreShipment", true);
    }
}
