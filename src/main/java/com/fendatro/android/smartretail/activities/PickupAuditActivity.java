package com.fendatro.android.smartretail.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.fendatro.android.smartretail.listitems.ItemToReceive;
import com.fendatro.android.smartretail.managers.PickupAuditManager;

import java.util.List;

public class PickupAuditActivity extends AppCompatActivity {
    private PickupAuditManager pickupAuditManager;

    /**
     * The packages of the pickup audit, as uploaded by UploadManager.uploadPickupAuditPackages.
     */
    public List<ItemToReceive> getItemsToAudit() {
        if (pickupAuditManager == null) {
            pickupAuditManager = new PickupAuditManager(this);
        }
        return pickupAuditManager.getItemsToAudit();
    }
}
