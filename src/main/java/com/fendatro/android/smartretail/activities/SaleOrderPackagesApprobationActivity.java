/*
 * Collects scanned package barcodes into the in-process set held by SaleOrderManager, shows them
 * in a list, and uploads them for approval. Opening the screen starts a two-step download of store
 * sales orders. When that download succeeds, the in-process set is cleared and the list is
 * reloaded. Each scan goes from onBarcodeListened to addSaleOrderPackage, which checks it before
 * adding it to the set. The sync menu item goes through uploadSaleOrderPackages to
 * sendSaleOrderPackages, and a successful upload starts the download again, which empties the
 * list.
 */
package com.fendatro.android.smartretail.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.ItemToSaleOrderPackageAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.entities.SaleOrder;
import com.fendatro.android.smartretail.entities.SaleOrderPackage;
import com.fendatro.android.smartretail.helpers.ProgressHelper;
import com.fendatro.android.smartretail.helpers.SnackBarHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.listitems.ItemToSaleOrderPackage;
import com.fendatro.android.smartretail.managers.DownloadManager;
import com.fendatro.android.smartretail.managers.SaleOrderManager;
import com.fendatro.android.smartretail.managers.UploadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the barcode listener, the adapter's delete callback and a back-action handler; the menu
 * and the in-process map in saleOrderManager are the state shared across its callbacks.
 */
public class SaleOrderPackagesApprobationActivity extends BaseReceiverActivity implements BarcodeListener, TriggerListener, ItemToSaleOrderPackageAdapter.SaleOrderPackagesApprobationCallback, BackActionHandler {
    private DownloadManager downloadManager;
    private ItemToSaleOrderPackageAdapter itemToSaleOrderPackageAdapter;
    /**
     * Captured in onCreateOptionsMenu and used afterwards only to swap the sync item's icon
     * between its enabled and white drawables.
     */
    private Menu menu;
    private ListView packagesListView;
    private TextView packagesTotal;
    private SaleOrderManager saleOrderManager;
    /**
     * Created when an upload starts and dismissed by the upload listener on either outcome.
     */
    private Snackbar syncSnackbar;
    /**
     * Protected, so code outside this class but in its package or subclasses can reach the same
     * upload manager, including its urlsCompleted list.
     */
    protected UploadManager uploadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expedition_package_approbation);
        this.packagesListView = (ListView) findViewById(R.id.list_sale_order_packages);
        this.packagesTotal = (TextView) findViewById(R.id.column_packages);
        this.uploadManager = new UploadManager(this);
        this.downloadManager = new DownloadManager(this);
        this.saleOrderManager = new SaleOrderManager(this);
        ItemToSaleOrderPackageAdapter itemToSaleOrderPackageAdapter = new ItemToSaleOrderPackageAdapter(this);
        this.itemToSaleOrderPackageAdapter = itemToSaleOrderPackageAdapter;
        this.packagesListView.setAdapter(itemToSaleOrderPackageAdapter);
        // The label count comes from the manager's in-process map, but the adapter gets no rows
        // here; rows appear only once reloadSaleOrderPackagesList runs.
        this.packagesTotal.setText(String.format(getString(R.string.packages_d), Integer.valueOf(this.saleOrderManager.getSaleOrderPackagesInProcess().size())));
        // Barcode input is switched on only while the device reports a valid state; onResume
        // repeats this check when the screen comes back.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.useBarcode();
        }
        setTitle(R.string.package_approval_title);
        // Starts the download chain, whose success clears any packages left in process and fills
        // the list.
        donwloadSalesOrders();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sale_order_packages, menu);
        // Kept so later steps can change the sync item's icon.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_cancel) {
            clearAllExpeditionPackages();
            return true;
        }
        if (id == R.id.item_sync) {
            uploadSaleOrderPackages();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.useBarcode();
        }
    }

    @Override
    public void onBarcodeListened(final String barcode, int symbology) {
        // Null or empty scans are dropped before anything is queued on the UI thread.
        if (barcode != null && !barcode.isEmpty()) {
            runOnUiThread(() -> {
                // The check and the list change run on the UI thread because they touch views;
                // barcodes that are not packages are ignored without any message.
                if (Application.BARCODE_INFO.isPackage(barcode)) {
                    addSaleOrderPackage(barcode);
                }
            });
        }
    }

    private void addSaleOrderPackage(String barcode) {
        // The duplicate check comes first, so scanning a box already in the list reports that, not
        // a status error.
        if (this.saleOrderManager.isPackageInProcess(barcode)) {
            showAlertDialogError(R.string.box_already_on_list);
            return;
        }
        // A null result means the manager has no approvable package for this barcode, and the user
        // is shown the invalid-status message.
        SaleOrderPackage saleOrderPackage = this.saleOrderManager.getSaleOrderPackage(barcode);
        if (saleOrderPackage == null) {
            showAlertDialogError(R.string.box_invalid_status_approval);
            return;
        }
        // Packages in process must share the destination client and store of the first one
        if (this.saleOrderManager.getSaleOrderPackagesInProcess().size() >= 1) {
            // The reference package is whichever entry the map's iterator returns first.
            SaleOrderPackage previousSaleOrderPackage = this.saleOrderManager.getSaleOrderPackagesInProcess().entrySet().iterator().next().getValue();
            SaleOrder previousSaleOrder = this.saleOrderManager.getSaleOrder(previousSaleOrderPackage.getSaleOrderId());
            SaleOrder currentSaleOrder = this.saleOrderManager.getSaleOrder(saleOrderPackage.getSaleOrderId());
            // A zero id on the reference order turns that check off. For example, reference client
            // 12 and new client 15 give the client error, while reference client 0 accepts any
            // client. The client is checked before the store, so when both differ only the client
            // error is shown.
            if (previousSaleOrder.getDestinationClientId() != 0 && previousSaleOrder.getDestinationClientId() != currentSaleOrder.getDestinationClientId()) {
                showAlertDialogError(R.string.box_invalid_client);
                return;
            } else if (previousSaleOrder.getDestinationStoreId() != 0 && previousSaleOrder.getDestinationStoreId() != currentSaleOrder.getDestinationStoreId()) {
                showAlertDialogError(R.string.box_invalid_store);
                return;
            }
        }
        // The sync icon switches to its enabled drawable to signal that something is pending
        // upload.
        this.menu.findItem(R.id.item_sync).setIcon(R.drawable.ic_sync_enabled);
        this.saleOrderManager.addPackageToProcess(saleOrderPackage);
        // The whole list is rebuilt from the manager rather than appending a single row.
        reloadSaleOrderPackagesList();
    }

    private void clearAllExpeditionPackages() {
        // An empty in-process set returns without showing the confirmation dialog.
        if (this.saleOrderManager.getSaleOrderPackagesInProcess() != null && this.saleOrderManager.getSaleOrderPackagesInProcess().size() == 0) {
            return;
        }
        // Packages are cleared only when the user taps Yes; No or cancelling leaves the set
        // untouched.
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.delete_boxes_from_list_confirm).setPositiveButton(R.string.yes, (dialog, which) -> {
            this.saleOrderManager.clearOrderPackagesInProcess();
            reloadSaleOrderPackagesList();
            this.menu.findItem(R.id.item_sync).setIcon(R.drawable.ic_sync_white);
        }).setCancelable(true).setNegativeButton(R.string.no, null).create().show();
    }

    private void reloadSaleOrderPackagesList() {
        List<ItemToSaleOrderPackage> itemToSaleOrderPackages = this.saleOrderManager.getSaleOrderPackagesForList();
        // A null list leaves both the adapter and the count label as they were.
        if (itemToSaleOrderPackages != null) {
            this.itemToSaleOrderPackageAdapter.setList(itemToSaleOrderPackages);
            this.packagesTotal.setText(String.format(getString(R.string.packages_d), Integer.valueOf(itemToSaleOrderPackages.size())));
        }
    }

    private void uploadSaleOrderPackages() {
        // With nothing in process, an error is shown and no upload starts.
        if (this.saleOrderManager.getSaleOrderPackagesInProcess().size() == 0) {
            showAlertDialogError(R.string.no_box_pending_sync);
        } else if (Application.CLIENT_ID == 4) {
            // This client is warned about unread boxes of the same order before approving
            checkForUnreadBoxesForCurrentOrder();
        } else {
            uploadSaleOrderPackagesApprobationSync();
        }
    }

    /**
     * When boxes of the current order are still unread, the user must confirm first; otherwise the
     * upload starts at once.
     */
    private void checkForUnreadBoxesForCurrentOrder() {
        if (this.saleOrderManager.anyUnreadBoxesForCurrentOrder()) {
            showUnreadOrderBoxesMessage();
        } else {
            uploadSaleOrderPackagesApprobationSync();
        }
    }

    private void showUnreadOrderBoxesMessage() {
        // Yes uploads only the boxes already in the list; No leaves the list and the in-process
        // set unchanged.
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_question_confirm).setTitle(getString(R.string.boxes_of_same_unapproved_order)).setMessage(getString(R.string.do_you_want_to_approve_only_these_boxes)).setPositiveButton(R.string.yes, (dialog, which) -> uploadSaleOrderPackagesApprobationSync()).setNegativeButton(R.string.no, null).show();
    }

    private void uploadSaleOrderPackagesApprobationSync() {
        // The barcodes are copied from the map's key set into a new list before the upload starts.
        uploadSaleOrderPackagesApprobation(new ArrayList<>(this.saleOrderManager.getSaleOrderPackagesInProcess().keySet()));
        // The snackbar is shown after the upload call returns and stays until one of the
        // listener's outcomes dismisses it.
        this.syncSnackbar = SnackBarHelper.getSnackbar(findViewById(R.id.main_layout), getString(R.string.synchronizing), -2, R.color.colorBlack, R.color.white);
        this.syncSnackbar.show();
    }

    /** Sends the packages in process to the approval service; the cancellation screen sends them to its own. */
    protected void sendSaleOrderPackages(UploadManager.OnSyncListener listener, List<String> barcodes) {
        this.uploadManager.uploadSaleOrderPackagesApprobation(listener, barcodes);
    }

    private void uploadSaleOrderPackagesApprobation(List<String> barcodes) {
        sendSaleOrderPackages(new UploadManager.OnSyncListener() {
            // Progress callbacks are ignored here; the snackbar is the only upload indicator.
            @Override
            public void onSyncProgressMax(int value) {
            }

            @Override
            public void onSyncProgress(int value) {
            }

            @Override
            public void onSyncOk() {
                // Both outcomes are handled on the UI thread because they dismiss the snackbar and
                // may show dialogs.
                SaleOrderPackagesApprobationActivity.this.runOnUiThread(() -> {
                    // The upload manager's completed URL list is cleared on success and on error.
                    SaleOrderPackagesApprobationActivity.this.uploadManager.urlsCompleted.clear();
                    SaleOrderPackagesApprobationActivity.this.syncSnackbar.dismiss();
                    // After a successful approval the orders are downloaded again, and that
                    // download's success clears the in-process set and the list.
                    SaleOrderPackagesApprobationActivity.this.donwloadSalesOrders();
                });
            }

            @Override
            public void onSyncError(String message) {
                SaleOrderPackagesApprobationActivity.this.runOnUiThread(() -> {
                    SaleOrderPackagesApprobationActivity.this.uploadManager.urlsCompleted.clear();
                    SaleOrderPackagesApprobationActivity.this.syncSnackbar.dismiss();
                    // The error dialog cannot be cancelled. Accept only reloads the list, so the
                    // packages stay in process for another attempt.
                    new AlertDialog.Builder(SaleOrderPackagesApprobationActivity.this).setIcon(SaleOrderPackagesApprobationActivity.this.getResources().getDrawable(R.drawable.ic_sync_black)).setTitle(R.string.app_name).setMessage(message).setCancelable(false).setPositiveButton(R.string.accept, (dialog, which) -> SaleOrderPackagesApprobationActivity.this.reloadSaleOrderPackagesList()).create().show();
                });
            }

            @Override
            public void onFinishing() {
            }
        }, barcodes);
    }

    /**
     * Starts the download chain used when the screen opens and after each successful upload.
     */
    private void donwloadSalesOrders() {
        downloadSalesOrders(() -> {
            Snackbar snackbar = SnackBarHelper.getSnackbar(findViewById(R.id.main_layout), getString(R.string.synchronization), 0, R.color.colorSuccess, R.color.white);
            snackbar.setDuration(4000);
            snackbar.show();
        });
    }

    private void downloadSalesOrders(final BaseSyncActivity.OnSyncFinishedListener listener) {
        // The preparing-download progress dialog is shown before the first step; it is dismissed
        // on error or replaced once the second step reports its size.
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        // First step: downloadInfo with the store sales orders type. Only its success starts the
        // second step.
        this.downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncError(String message) {
                ProgressHelper.dismiss();
                // A failed download shows a dialog that cannot be cancelled, and Accept closes the
                // screen.
                new AlertDialog.Builder(SaleOrderPackagesApprobationActivity.this).setIcon(SaleOrderPackagesApprobationActivity.this.getResources().getDrawable(R.drawable.ic_sync_black)).setTitle(R.string.app_name).setMessage(R.string.error_during_download_try_again).setCancelable(false).setPositiveButton(R.string.accept, (dialog, which) -> SaleOrderPackagesApprobationActivity.this.finish()).create().show();
            }

            @Override
            public void onSyncOk() {
                SaleOrderPackagesApprobationActivity.this.downloadSalesOrdersData(listener);
            }
        }, DownloadManager.DOWNLOADING_STORE_SALES_ORDERS);
    }

    private void downloadSalesOrdersData(final BaseSyncActivity.OnSyncFinishedListener listener) {
        this.downloadManager.downloadSalesOrdersForStore(new DownloadManager.OnSyncListenerWithProgress() {
            @Override
            public void onSyncProgressMax(int value, int downloadType) {
                // Each size report replaces the dialog: a download type of 1 shows the
                // loading-from-store label, and any other type shows the saving label, with value
                // as the maximum.
                ProgressHelper.dismiss();
                ProgressHelper.show(SaleOrderPackagesApprobationActivity.this, false, downloadType == 1 ? R.string.sync_loading_from_store : R.string.sync_saving, value);
            }

            @Override
            public void onSyncProgress(int value) {
                ProgressHelper.setProgress(value);
            }

            @Override
            public void onSyncOk() {
                // The completed URL list is cleared and the progress dialog dismissed before the
                // UI changes are queued.
                SaleOrderPackagesApprobationActivity.this.downloadManager.urlsCompleted.clear();
                ProgressHelper.dismiss();
                SaleOrderPackagesApprobationActivity.this.runOnUiThread(() -> {
                    // Resets the sync icon, empties the in-process set and reloads the list, so
                    // the screen starts empty after each successful download.
                    SaleOrderPackagesApprobationActivity.this.menu.findItem(R.id.item_sync).setIcon(R.drawable.ic_sync_white);
                    SaleOrderPackagesApprobationActivity.this.saleOrderManager.clearOrderPackagesInProcess();
                    SaleOrderPackagesApprobationActivity.this.reloadSaleOrderPackagesList();
                });
            }

            @Override
            public void onSyncError(String message) {
                ProgressHelper.dismiss();
                // The same closing dialog as a failure in the first step.
                new AlertDialog.Builder(SaleOrderPackagesApprobationActivity.this).setIcon(SaleOrderPackagesApprobationActivity.this.getResources().getDrawable(R.drawable.ic_sync_black)).setTitle(R.string.app_name).setMessage(R.string.error_during_download_try_again).setCancelable(false).setPositiveButton(R.string.accept, (dialog, which) -> SaleOrderPackagesApprobationActivity.this.finish()).create().show();
            }
        });
    }

    /**
     * Trigger presses and releases do nothing here; scans arrive only through onBarcodeListened.
     */
    @Override
    public void onTriggerPressed() {
    }

    @Override
    public void onTriggerReleased() {
    }

    @Override
    public void onItemDeleteClick(final String barcode, final int position) {
        // The package is removed only after the user confirms with Yes.
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_alert_confirm).setMessage(R.string.delete_box_confirm).setPositiveButton(R.string.yes, (dialog, which) -> removeSaleOrderPackage(barcode, position)).setNegativeButton(R.string.no, null).show();
    }

    private void removeSaleOrderPackage(String barcode, int position) {
        // The package is removed from both the manager and the adapter, the adapter by the tapped
        // row position; the count label is then read from the manager's map.
        this.saleOrderManager.removePackageToProcess(barcode);
        this.itemToSaleOrderPackageAdapter.removeItem(position);
        this.packagesTotal.setText(String.format(getString(R.string.packages_d), Integer.valueOf(this.saleOrderManager.getSaleOrderPackagesInProcess().size())));
    }
}
