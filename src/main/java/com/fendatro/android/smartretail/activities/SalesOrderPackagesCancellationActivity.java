package com.fendatro.android.smartretail.activities;

import android.os.Bundle;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.managers.UploadManager;

import java.util.List;

/**
 * Sale order package cancellation: the approval screen, whose scanned packages are sent to the
 * cancellation service.
 */
public class SalesOrderPackagesCancellationActivity extends SaleOrderPackagesApprobationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_item_expedition_cancel);
    }

    /**
     * Only the service differs from the approval screen. The same scanned barcodes go to the
     * cancellation upload instead.
     */
    @Override
    protected void sendSaleOrderPackages(UploadManager.OnSyncListener listener, List<String> barcodes) {
        this.uploadManager.uploadSaleOrderPackagesCancellation(listener, barcodes);
    }
}
