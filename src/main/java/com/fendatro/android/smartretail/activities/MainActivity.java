/*
 * Serves as the main menu screen: it builds a grid of buttons, shows only those whose module the
 * user has permission for, and sends each click to the matching screen. On creation it starts the
 * upload service, checks for a newer app version and offers a master table sync if the update
 * period has passed. Each time the screen resumes, a background thread checks the current audit
 * and then posts its name and progress back to the UI thread. The exit menu lets the user change
 * store, log out or close the app; the first two clear the store and process data before leaving.
 */
package com.fendatro.android.smartretail.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.dialogs.ExitDialog;
import com.fendatro.android.smartretail.enumerators.SYSTEM_MODULE;
import com.fendatro.android.smartretail.exceptions.InvalidAuditException;
import com.fendatro.android.smartretail.helpers.UpdateMasterTablesHelper;
import com.fendatro.android.smartretail.helpers.VersionHelper;
import com.fendatro.android.smartretail.listitems.ItemToPicking;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.managers.AuditManager;
import com.fendatro.android.smartretail.managers.LicenseManager;
import com.fendatro.android.smartretail.managers.PickingManager;
import com.fendatro.android.smartretail.managers.PickupManager;
import com.fendatro.android.smartretail.managers.StoreManager;
import com.fendatro.android.smartretail.services.UploadResultsService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BaseSyncActivity {

    /**
     * Starts as true, so the audit button works before the first background check finishes;
     * validateCurrentAudit sets it on its own thread and goToAuditActivity reads it.
     */
    private boolean validAudit = true;
    private LicenseManager licenseManager;
    private AccountManager accountManager;
    private StoreManager storeManager;
    /**
     * Assigned only by validateCurrentAudit; if the AuditManager constructor throws, this keeps
     * whatever value it had before, which is null on the first run.
     */
    private AuditManager auditManager;
    private PickingManager pickingManager;
    private TextView auditStatusText;
    private ProgressBar progressBar;
    private UnitOfWork unitOfWork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The redirect returns before setContentView, so none of the views or managers below are
        // set up on this path.
        if (Application.useNewMenu()) {
            startActivity(new Intent(this, MainMenuActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // The managers and unit of work are built before setTitle, the menu setup and the exit
        // actions, all of which use them.
        licenseManager = new LicenseManager(this);
        accountManager = new AccountManager(this);
        storeManager = new StoreManager(this);
        pickingManager = new PickingManager(this);
        unitOfWork = new UnitOfWork(this);
        setTitle(storeManager.getStoreName());

        auditStatusText = findViewById(R.id.text_audit_status);

        TextView text = findViewById(R.id.text_user_name);
        text.setText(String.format(getString(R.string.logged_in_as), Application.USER_NAME));
        ImageView imageClient = findViewById(R.id.image_client);
        imageClient.setImageResource(Tenant.getImageLogo());

        // Buttons must be hidden or shown before the user sees the layout, so this runs right
        // after the views are available.
        enableMenus();
        enableAlarms();

        progressBar = findViewById(R.id.progress_bar);

        UploadResultsService.startUpload(this);

        validateCurrentVersion();

        validateMasterTableUpdates();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // With a client ID of -1 the screen closes instead of starting the audit check.
        if (Application.CLIENT_ID == -1) {
            finish();
            return;
        }

        // The audit check runs off the main thread, and it runs again on every resume, so the
        // progress text is refreshed each time the user comes back to this screen.
        Thread threadAudit = new Thread(this::validateCurrentAudit);
        threadAudit.start();
    }

    /**
     * Validates if the current version is the latest one available, if not, shows a message to update the app.
     * It's done automatically on onCreate().
     */
    private void validateCurrentVersion() {
        // The callback passed to VersionHelper builds and shows the update dialog; it runs only
        // when the helper reports that a newer version exists.
        VersionHelper versionHelper = new VersionHelper(this, () ->
            new AlertDialog.Builder(this).setIcon(R.drawable.ic_alert_confirm).setTitle(getString(R.string.app_name))
            .setMessage(R.string.new_version_available_on_play_store)
            .setPositiveButton(R.string.accept, (dialog, which) -> {
                final String appName = getPackageName();
                try {
                    // The store-app link is tried first; if no installed activity can handle that
                    // scheme, ActivityNotFoundException falls through to the web page for the same
                    // package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .show());
        // Nothing happens after execute here; the dialog appears only through the callback above.
        versionHelper.execute();
    }

    private void validateMasterTableUpdates() {
        // The master table prompt appears only when the helper reports that the update period has
        // expired; otherwise the screen opens with no dialog.
        if (new UpdateMasterTablesHelper(getApplicationContext()).haveTheDaysExpired()) {
            showMasterTableUpdatesAlertDialog();
        }
    }

    private void showMasterTableUpdatesAlertDialog() {
        // Accepting starts the sync from BaseSyncActivity with an empty completion callback, so
        // nothing follows the sync. Declining dismisses the dialog, and setCanceledOnTouchOutside
        // is applied to the dialog returned by show, so tapping outside it does not close it.
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_alert_confirm).setTitle(getString(R.string.app_name))
                .setMessage(R.string.master_table_updates)
                .setPositiveButton(R.string.validate_master_table_updates, (dialog, id) ->
                        performMainSyncInfo(() -> { }))
                .setNegativeButton(R.string.download_later_master_table, null)
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Runs on a worker thread: it rebuilds the AuditManager, and a failed constructor marks the
     * audit invalid. Every view update is posted through runOnUiThread.
     */
    private void validateCurrentAudit() {
        try {
            auditManager = new AuditManager(this);
            validAudit = true;

        } catch (InvalidAuditException iae) {
            validAudit = false;
        }

        if (validAudit) {
            // Progress is refreshed before it is read. A value of exactly 0 triggers one full load
            // and a second read, so an audit that has no data loaded yet is not shown as 0 by
            // mistake.
            auditManager.updateAuditProgress();
            long progress = auditManager.getAuditProgress();

            if (progress == 0){
                auditManager.load();
                progress = auditManager.getAuditProgress();
            }

            // The lambda can only capture an effectively final variable, hence this copy of the
            // possibly reassigned progress.
            final long finalProgress = progress;
            runOnUiThread(() -> {
                auditStatusText.setText(String.format(getString(R.string.current_audit), Application.AUDIT_INFO.CurrentAuditName, finalProgress));
                // The bar reads getAuditProgress again on the UI thread rather than using
                // finalProgress, and it casts the long to int.
                progressBar.setProgress((int)auditManager.getAuditProgress());
            });
        } else {
            // When the audit is invalid, only the status text changes; the progress bar keeps its
            // last value.
            runOnUiThread(() -> auditStatusText.setText(getResources().getString(R.string.current_audit_invalid)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the three exit choices has its own callback: change store and log out both show
        // their own confirmation dialog first, while app exit closes this screen straight away.
        if (item.getItemId() == R.id.item_exit) {

            new ExitDialog(this, new ExitDialog.OnExitListener() {
                @Override
                public void OnChangeStore() {
                    goToStoreSelectionActivity();
                }

                @Override
                public void OnSessionClose() {
                    logout();
                }

                @Override
                public void OnAppExit() {
                    finish();
                }
            }).show();

            // Returning true marks the item as handled; any other item falls through to the
            // superclass.
            return true;
        } else if (item.getItemId() == R.id.item_info) {
            showInfoDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared click handler for every menu button, which dispatches on the view ID. The list is
     * created on each click, but only the three reception buttons fill it. Some branches call
     * setDemoHeaders before navigating, with "BE" for audit, locate and exhibition, and "AE" for
     * expedition, reception and expedition control.
     */
    public void click(View v) {
        ArrayList<String> packetFilterList = new ArrayList<>();
        int viewId = v.getId();
        if (viewId == R.id.button_audit) {
            setDemoHeaders("BE");
            // The audit button does not open the screen directly; goToAuditActivity first checks
            // validAudit and may run a master table download.
            goToAuditActivity();

        } else if (viewId == R.id.button_settings) {
            goToSettingsDetailActivity();

        } else if (viewId == R.id.button_sync) {
            goToActivity(SyncDefaultActivity.class);

        } else if (viewId == R.id.button_client_audit) {
            goToActivity(ClientAuditActivity.class);

        } else if (viewId == R.id.button_locate) {
            setDemoHeaders("BE");
            goToActivity(LocateActivity.class);

        } else if (viewId == R.id.button_locate_product) {
            setDemoHeaders("BE");
            goToActivity(ProductLocateActivity.class);

        } else if (viewId == R.id.button_locate_product_multiple) {
            goToActivity(LocateMultipleActivity.class);

        } else if (viewId == R.id.button_exhibited_stock) {
            setDemoHeaders("BE");
            goToActivity(ExhibitedStockActivity.class);

        } else if (viewId == R.id.button_expedition) {
            setDemoHeaders("AE");
            goToActivity(ExpeditionActivity.class);

        } else if (viewId == R.id.button_reception) {
            setDemoHeaders("AE");
            goToActivity(ReceptionActivity.class);

        } else if (viewId == R.id.button_expedition_control) {
            setDemoHeaders("AE");
            goToActivity(ExpeditionControlActivity.class);

        } else if (viewId == R.id.button_print_price_tag) {
            goToActivity(PricePrintActivity.class);

        } else if (viewId == R.id.button_write_tag) {
            goToActivity(WriteTagActivity.class);

        } else if (viewId == R.id.button_clone_tag) {
            goToActivity(CloneTagActivity.class);

        } else if (viewId == R.id.button_write_for_exhibition) {
            goToActivity(WriteForExhibitionActivity.class);

        } else if (viewId == R.id.button_quick_read) {
            goToActivity(QuickReadActivity.class);

        } else if (viewId == R.id.button_control_read) {
            goToActivity(ControlReadActivity.class);

        } else if (viewId == R.id.button_delivery_packages_to_customer) {
            goToActivity(DeliveryPackagesToCustomerActivity.class);

        } else if (viewId == R.id.button_ecommerce_egress) {
            goToActivity(EcommerceEgressActivity.class);

        } else if (viewId == R.id.button_pickup) {
            goToActivity(PickupActivity.class);

        } else if (viewId == R.id.button_pre_pickin) {
            goToActivity(PrePickingActivity.class);

        } else if (viewId == R.id.button_location_by_serial_number) {
            goToActivity(LocationBySerialNumberActivity.class);

        } else if (viewId == R.id.button_expedition_to_cd) {
            goToActivity(ExpeditionToCDActivity.class);

        } else if (viewId == R.id.button_picking) {
            goToActivity(PickingActivity.class);
        } else if (viewId == R.id.button_sale_order_packages_cancelation) {
            goToActivity(SalesOrderPackagesCancellationActivity.class);
        } else if (viewId == R.id.button_sale_order_packages_approbation) {
            goToActivity(SaleOrderPackagesApprobationActivity.class);

        } else if (viewId == R.id.button_tag_validation) {
            goToActivity(TagValidationActivity.class);

        } else if (viewId == R.id.button_inventory_allocation) {
            goToActivity(InventoryAllocationPackageActivity.class);
        } else if (viewId == R.id.button_supplier_reception) {
            goToActivity(SupplierReceptionActivity.class);
        } else if (viewId == R.id.button_free_picking) {
            goToActivity(FreePickingMainActivity.class);
        } else if (viewId == R.id.button_pickup_audit) {
            goToActivity(PickupAuditActivity.class);
        } else if (viewId == R.id.button_shop_reception) {
            // Shop, e-commerce and distribution center reception all open ReceptionActivity, each
            // with a different set of filter strings taken from resources.
            packetFilterList.add(getString(R.string.receive_adapter_interlocal));
            goToReceptionActivity(packetFilterList);
        } else if (viewId == R.id.button_ecommerce_reception) {
            packetFilterList.add(getString(R.string.receive_adapter_ecommerce));
            packetFilterList.add(getString(R.string.receive_adapter_ecommerce_canceled));
            packetFilterList.add(getString(R.string.receive_adapter_ecommerce_anticipated));
            goToReceptionActivity(packetFilterList);
        } else if (viewId == R.id.button_cd_reception) {
            packetFilterList.add(getString(R.string.receive_adapter_center_of_distribution1));
            packetFilterList.add(getString(R.string.receive_adapter_center_of_distribution2));
            goToReceptionActivity(packetFilterList);
        } else if (viewId == R.id.button_inventory_package) {
            goToActivity(InventoryPackageActivity.class);
        } else if (viewId == R.id.button_package_storage) {
            goToActivity(PackageStorageActivity.class);

        } else if (viewId == R.id.button_cd_package_inventory) {
            goToCDPackageInventory();

        } else if (viewId == R.id.button_road_map) {
            // A tenant setting picks the mail-based road map screen; otherwise the standard one
            // opens.
            if (Tenant.useRoadMapByMail()) {
                goToActivity(RoadMapByMailActivity.class);
            } else {
                goToActivity(RoadMapActivity.class);
            }

        } else if (viewId == R.id.button_road_map_dispatch) {
            goToActivity(RoadMapDispatchByMailActivity.class);
        } else if (viewId == R.id.button_road_map_reception) {
            goToActivity(RoadMapReceptionActivity.class);

        } else if (viewId == R.id.button_locate_box) {
            goToActivity(PackageLocateActivity.class);
        } else if (viewId == R.id.button_epc_validation) {
            goToActivity(EpcValidationActivity.class);
        }
    }

    /**
     * An empty distribution center package repository sends the user to the warehouse inventory
     * screen; if the repository holds any records, the package inventory screen opens instead.
     */
    private void goToCDPackageInventory() {
        if (unitOfWork.getCDInventoryPackageRepository().isEmpty()) {
            goToActivity(WarehouseInventoryActivity.class);
        } else {
            goToActivity(CDPackageInventoryActivity.class);
        }
    }

    /**
     * The list is passed as a Serializable extra under the key "packetFilterList", so any reader
     * must use that same key.
     */
    private void goToReceptionActivity(ArrayList<String> packetFilterList) {
        Intent intent = new Intent(this, ReceptionActivity.class);
        intent.putExtra("packetFilterList", packetFilterList);
        startActivity(intent);
    }

    /**
     * Changes the EPC header and rebuilds its regex only when CLIENT_ID is 0; for any other client
     * this does nothing. The header must be set before setEpcRegex is called.
     */
    private void setDemoHeaders(String processHeader) {
        if (Application.CLIENT_ID == 0) {
            Application.EPC_INFO.setEpcHeader(processHeader);
            Application.EPC_INFO.setEpcRegex();
        }
    }

    private void goToActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    /**
     * Before going to the audit, download the master tables if they have expired.
     */
    private void goToAuditActivity() {
        // A Snackbar on the main layout reports an invalid audit, and the method returns before
        // any download or navigation starts.
        if (!validAudit) {
            Snackbar.make(findViewById(R.id.main_layout), R.string.audit_invalid_exception, Snackbar.LENGTH_LONG).show();
            return;
        }
        // The audit screen opens only through the callback, after downloadMastersIfAreExpired from
        // the base class has done its work.
        downloadMastersIfAreExpired(() -> goToActivity(AuditActivity.class));
    }

    private void goToSettingsDetailActivity() {
        Intent intent = new Intent(this, SettingsDetailActivity.class);
        // With SINGLE_TOP, if a SettingsDetailActivity is already at the top of the task it gets
        // the intent again instead of a new copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The settings item ID of 0 is sent as the initial selection.
        intent.putExtra("settingItemId", 0);
        startActivity(intent);
    }

    private void goToStoreSelectionActivity() {
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_alert_confirm).setTitle(R.string.swap_store)
                .setMessage(R.string.swap_store_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // Once the user confirms, the store is reset, the local URL is cleared and all
                    // processes are wiped before the store selection screen opens. This screen
                    // then finishes, so pressing back does not return to the old store's menu.
                    storeManager.reset();
                    licenseManager.setLocalUrl("");
                    unitOfWork.clearAllProcesses();
                    startActivity(new Intent(this, StoreSelectionActivity.class));
                    finish();
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void logout() {
        // Both picking lists are read before any dialog is shown, and they decide whether logout
        // is allowed at all.
        List<ItemToPicking> pickingList = pickingManager.getPreparedPickings();
        List<ItemToPicking> freePickingList = pickingManager.getPendingPickings();

        // Logout is blocked when the prepared list is null, or when it is empty while the pending
        // list has entries. For example, 0 prepared and 2 pending shows the warning and returns,
        // while 1 prepared and 2 pending goes on to the logout confirmation.
        if (pickingList == null || (pickingList.size() <= 0 && freePickingList != null && freePickingList.size() > 0)) {
            new AlertDialog.Builder(this).setIcon(R.drawable.ic_alert_confirm).setTitle(getString(R.string.app_name))
                    .setMessage(R.string.picking_finish_validation)
                    .setPositiveButton(R.string.accept, (dialog, which) -> { })
                    .show();
            return;
        }

        new AlertDialog.Builder(this).setIcon(R.drawable.ic_alert_confirm).setTitle(getString(R.string.logout))
                .setMessage(R.string.logout_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // Logout resets the account as well as the store, which changing store does
                    // not do, and then it returns to the login screen and finishes this one.
                    storeManager.reset();
                    accountManager.reset();
                    unitOfWork.clearAllProcesses();
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * The version name comes from the installed package info, and the year from the device clock
     * at the moment the dialog opens. If the package lookup fails, the stack trace is printed and
     * no dialog appears.
     */
    private void showInfoDialog() {
        try {
            //Get version name from manifest
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String versionName = info.versionName;
            String appName= this.getResources().getString(R.string.app_name);
            String currentYearTag = "© " + Calendar.getInstance().get(Calendar.YEAR);
            String message="App: " + appName+ "\nVersion: " + versionName +
                    "\nExample Labs\n"+currentYearTag;
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.app_info);
            alertDialog.setMessage(message);
            alertDialog.show();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each button is tied to one system module, and some modules cover several buttons; LOCATE,
     * for example, controls three. The client-specific check comes after all the enableMenu calls,
     * so it hides the locate button for client 999999 even when permission would have shown it.
     */
    private void enableMenus() {
        enableMenu(R.id.button_client_audit, SYSTEM_MODULE.CLIENT_AUDIT);
        enableMenu(R.id.button_locate, SYSTEM_MODULE.LOCATE);
        enableMenu(R.id.button_locate_product, SYSTEM_MODULE.LOCATE);
        enableMenu(R.id.button_locate_product_multiple, SYSTEM_MODULE.LOCATE);
        enableMenu(R.id.button_exhibited_stock, SYSTEM_MODULE.EXHIBITION);
        enableMenu(R.id.button_expedition, SYSTEM_MODULE.EXPEDITION);
        enableMenu(R.id.button_picking, SYSTEM_MODULE.PICKING);
        enableMenu(R.id.button_reception, SYSTEM_MODULE.RECEPTION);
        enableMenu(R.id.button_pickup, SYSTEM_MODULE.PICKUP);
        enableMenu(R.id.button_pre_pickin, SYSTEM_MODULE.PRE_PICKING);
        enableMenu(R.id.button_location_by_serial_number, SYSTEM_MODULE.LOCATION_BY_SERIAL_NUMBER);
        enableMenu(R.id.button_expedition_to_cd, SYSTEM_MODULE.EXPEDITION_TO_CD);
        enableMenu(R.id.button_delivery_packages_to_customer,SYSTEM_MODULE.DELIVER_PICKUP);
        enableMenu(R.id.button_write_tag, SYSTEM_MODULE.WRITE_TAG);
        enableMenu(R.id.button_clone_tag, SYSTEM_MODULE.CLONE_TAG);
        enableMenu(R.id.button_write_for_exhibition, SYSTEM_MODULE.WRITE_FOR_EXHIBITION);
        enableMenu(R.id.button_quick_read, SYSTEM_MODULE.QUICK_READ);
        enableMenu(R.id.button_control_read, SYSTEM_MODULE.CONTROL_READ);
        enableMenu(R.id.button_sale_order_packages_approbation, SYSTEM_MODULE.SALE_ORDER_PACKAGES_APPROBATION);
        enableMenu(R.id.button_sale_order_packages_cancelation, SYSTEM_MODULE.SALE_ORDER_PACKAGES_CANCELLATION);
        enableMenu(R.id.button_tag_validation, SYSTEM_MODULE.TAG_VALIDATION);
        enableMenu(R.id.button_inventory_allocation, SYSTEM_MODULE.INVENTORY_ALLOCATION);
        enableMenu(R.id.button_print_price_tag, SYSTEM_MODULE.PRINT_PRICE_TAG);
        enableMenu(R.id.button_supplier_reception, SYSTEM_MODULE.SUPPLIER_RECEPTION);
        enableMenu(R.id.button_free_picking, SYSTEM_MODULE.FREE_PICKING);
        enableMenu(R.id.button_pickup_audit, SYSTEM_MODULE.ECOMMERCE_AUDIT);
        enableMenu(R.id.button_shop_reception, SYSTEM_MODULE.RECEPTION_INTERSTORE);
        enableMenu(R.id.button_ecommerce_reception, SYSTEM_MODULE.RECEPTION_ECOMMERCE);
        enableMenu(R.id.button_cd_reception, SYSTEM_MODULE.RECEPTION_CD);
        enableMenu(R.id.button_expedition_control, SYSTEM_MODULE.EXPEDITION_CONTROL);
        enableMenu(R.id.button_inventory_package, SYSTEM_MODULE.INVENTORY_PACKAGE);
        enableMenu(R.id.button_package_storage, SYSTEM_MODULE.PACKAGE_STORAGE);
        enableMenu(R.id.button_cd_package_inventory, SYSTEM_MODULE.CD_PACKAGE_INVENTORY);
        enableMenu(R.id.button_road_map, SYSTEM_MODULE.ROAD_MAP);
        enableMenu(R.id.button_road_map_dispatch, SYSTEM_MODULE.ROAD_MAP_DISPATCH);
        enableMenu(R.id.button_road_map_reception, SYSTEM_MODULE.ROAD_MAP_RECEPTION);
        enableMenu(R.id.button_ecommerce_egress, SYSTEM_MODULE.ECOMMERCE_EGRESS);
        enableMenu(R.id.button_locate_box, SYSTEM_MODULE.PACKAGE_LOCATE);
        enableMenu(R.id.button_epc_validation, SYSTEM_MODULE.EPC_VALIDATION);
        //Here we can enable or disable menus for specific customers
        if (Application.CLIENT_ID == 999999)
            findViewById(R.id.button_locate).setVisibility(View.GONE);
    }

    /**
     * Hides the view first and shows it again only when the permission exists, so a button left
     * visible by the layout does not stay visible without that permission.
     */
    private void enableMenu(int viewId, SYSTEM_MODULE systemModule) {
        final View view = findViewById(viewId);
        view.setVisibility(View.GONE);

        if (Application.PERMISSIONS.hasPermission(systemModule))
            view.setVisibility(View.VISIBLE);
    }

    /**
     * The pickup check is scheduled only when the user has the PICKUP permission; without it,
     * nothing is scheduled from this screen.
     */
    private void enableAlarms() {
        if (Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.PICKUP))
            new PickupManager(this).scheduleCheckForNewPickups();
    }
}
