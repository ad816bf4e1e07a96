/*
 * Runs the main menu screen: a grid of modules, two levels deep, where tapping a group swaps in
 * its children and tapping a leaf starts the screen mapped to its id. Some targets depend on
 * tenant flags, the client id or whether a repository has rows. On creation it starts a results
 * upload and checks the app version, how old the master tables are, when saved EPC text expires
 * and storage permission, then asks Google Play for an in-app update. Each resume finishes the
 * screen when no client is set, turns on pickup push notifications through a store-specific
 * Firebase topic and re-checks the current audit on a worker thread. The exit menu offers changing
 * store, logging out or leaving the app.
 */
package com.fendatro.android.smartretail.activities;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.HomeMenuGridItemAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.dialogs.ExitDialog;
import com.fendatro.android.smartretail.enumerators.SYSTEM_MODULE;
import com.fendatro.android.smartretail.exceptions.InvalidAuditException;
import com.fendatro.android.smartretail.helpers.DevicePermissionsHelper;
import com.fendatro.android.smartretail.helpers.FileHelper;
import com.fendatro.android.smartretail.helpers.UpdateMasterTablesHelper;
import com.fendatro.android.smartretail.helpers.VersionHelper;
import com.fendatro.android.smartretail.listitems.ItemGridHome;
import com.fendatro.android.smartretail.listitems.ItemToPicking;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.managers.AuditManager;
import com.fendatro.android.smartretail.managers.LicenseManager;
import com.fendatro.android.smartretail.managers.PickingManager;
import com.fendatro.android.smartretail.managers.StoreManager;
import com.fendatro.android.smartretail.services.UploadResultsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MainMenuActivity extends BaseSyncActivity implements HomeMenuGridItemAdapter.ItemClickListener {
    /**
     * Shown only while a group's children fill the grid; onBackPressed hides it again when the
     * home items return.
     */
    ConstraintLayout backBtn;
    RecyclerView recyclerView;
    private HomeMenuGridItemAdapter adapter;
    private UnitOfWork unitOfWork;
    private LicenseManager licenseManager;
    private AccountManager accountManager;
    private StoreManager storeManager;
    private PickingManager pickingManager;
    private AppUpdateManager appUpdateManager;
    /**
     * Request code passed to both the immediate and the flexible update flow starts.
     */
    private static final int RC_APP_UPDATE = 1003;
    /**
     * Kept in a field so onDestroy can unregister the same instance that configureUpdates
     * registered.
     */
    private InstallStateUpdatedListener installStateUpdatedListener;
    /**
     * Holds the dialog that offers to install a downloaded update. It lets a repeated DOWNLOADED
     * state skip building a second dialog, and lets install end or destroy close it.
     */
    private AlertDialog updateReadyDialog;
    /**
     * Result of the latest audit check; it starts true, so the audit entry stays open until the
     * background check in onResume has finished and written false. goToAuditActivity reads it on
     * the UI thread.
     */
    private boolean validAudit = true;
    /**
     * True while the adapter shows a group's children rather than the home items; onBackPressed
     * uses it to choose between going back to the home grid and the default back action.
     */
    private boolean innerMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        
        // The managers and the unit of work are built before any view setup because storeManager
        // supplies the title right below and the others are used later by navigation, logout and
        // store change.
        licenseManager = new LicenseManager(this);
        accountManager = new AccountManager(this);
        storeManager = new StoreManager(this);
        pickingManager = new PickingManager(this);
        unitOfWork = new UnitOfWork(this);

        // Initialize components
        setTitle(storeManager.getStoreName());
        TextView sessionInfo = findViewById(R.id.text_user_name);
        // Fills the logged_in_as format string with the user name held statically on Application.
        sessionInfo.setText(String.format(getString(R.string.logged_in_as), Application.USER_NAME));
        ImageView tenantLogo = findViewById(R.id.img_logo_client);
        tenantLogo.setImageResource(Tenant.getImageLogo());

        // data to populate the RecyclerView with
        List<ItemGridHome> gridItems = getHomeItems();

        // set up the RecyclerView
        recyclerView = findViewById(R.id.recycler_view);
        // Three columns; the same layout manager serves the home list and every child list, since
        // only the adapter's data is swapped.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new HomeMenuGridItemAdapter(this, gridItems);
        // Routes grid taps back to onItemClick in this activity.
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        backBtn = findViewById(R.id.btn_back);

        // Runs on every creation of the menu, so pending results are pushed each time the user
        // lands here after login or store selection.
        UploadResultsService.startUpload(this);

        // The lambda only builds and shows the dialog that points to the app's store page;
        // VersionHelper decides whether and when it runs.
        validateCurrentVersion();
        // Only raises a prompt when the helper reports the update interval has passed; nothing is
        // synced unless the user accepts.
        validateMasterTableUpdates();
        // Checked on every creation, but the files are deleted only once the stored expiry has
        // passed, because deleteSavingEpcsInTxt then records a new expiry.
        validateExpirationDateOfSavingEpcsInTxt();
        DevicePermissionsHelper.checkStoragePermissionGranted(this);

        // Runs last so the version, master table and EPC checks have already been queued when the
        // update query begins.
        configureUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A CLIENT_ID of -1 closes the menu at once; the return keeps notification setup and the
        // audit check from running on a finishing activity.
        if (Application.CLIENT_ID == -1) {
            finish();
            return;
        }

        // Runs on every resume, so the topic subscription and channel creation repeat; creating a
        // channel with an id that already exists does not create a duplicate channel.
        enablePickupNotifications();
        // The AuditManager constructor runs off the UI thread, and validAudit changes only when it
        // finishes, so a tap on the audit entry right after resume can still see the previous
        // result.
        new Thread(this::validateCurrentAudit).start();

        DevicePermissionsHelper.checkBluetoothPermissionGranted(this);
    }

    private void validateCurrentVersion() {
        // Tries the market scheme first so the store app opens; if no activity handles it,
        // ActivityNotFoundException falls back to the web page for the same package. Cancel just
        // closes the dialog.
        VersionHelper versionHelper = new VersionHelper(this, () -> new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.new_version_available_on_play_store)
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException exc) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show());

        versionHelper.execute();
    }

    private void validateExpirationDateOfSavingEpcsInTxt() {
        UpdateMasterTablesHelper updateMasterTablesHelper = new UpdateMasterTablesHelper(getApplicationContext());
        // The expiry is kept by UpdateMasterTablesHelper; when it has not passed, nothing is
        // touched.
        if (updateMasterTablesHelper.haveTheSaveOfEpcsInTxtExpired()) {
            deleteSavingEpcsInTxt();
        }
    }

    private void deleteSavingEpcsInTxt() {
        // Files are deleted before the new expiry is saved; with the order reversed, a failure
        // during deletion would leave a fresh date and postpone the cleanup by a full period.
        FileHelper.deleteSavingEpcsInTxt();
        UpdateMasterTablesHelper updateMasterTablesHelper = new UpdateMasterTablesHelper(getApplicationContext());
        updateMasterTablesHelper.saveExpirationDateOfSavingEpcsInTxt();
    }

    private void validateMasterTableUpdates() {
        UpdateMasterTablesHelper updateMasterTablesHelper = new UpdateMasterTablesHelper(getApplicationContext());

        // haveTheDaysExpired only controls whether the prompt appears; the sync itself is started
        // from the dialog.
        if (updateMasterTablesHelper.haveTheDaysExpired()) {
            showMasterTableUpdatesAlertDialog();
        }
    }

    private void showMasterTableUpdatesAlertDialog() {
        // Accepting starts performMainSyncInfo from the base sync activity with an empty
        // completion callback; the negative button postpones. A touch outside cannot dismiss the
        // dialog, though the back key still can.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.master_table_updates)
                .setPositiveButton(R.string.validate_master_table_updates, (dialog, which) -> performMainSyncInfo(() -> { }))
                .setNegativeButton(R.string.download_later_master_table, null)
                .show()
                .setCanceledOnTouchOutside(false);
    }

    private void validateCurrentAudit() {
        try {
            // Building an AuditManager is the check itself: an InvalidAuditException from the
            // constructor marks the audit invalid, and the created object is thrown away. Only
            // that exception is caught here.
            new AuditManager(this);
            validAudit = true;
        } catch (InvalidAuditException iae) {
            validAudit = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_main; returning true makes the menu display.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.item_exit) {
            // ExitDialog reports the user's choice through three callbacks, each mapped to one of
            // this activity's exit paths.
            new ExitDialog(this, new ExitDialog.OnExitListener() {
                @Override
                public void OnChangeStore() {
                    // Asks for confirmation before any store state is reset.
                    goToStoreSelectionActivity();
                }

                @Override
                public void OnSessionClose() {
                    // logout may refuse and show a message instead, depending on the picking
                    // lists.
                    logout();
                }

                @Override
                public void OnAppExit() {
                    // Finishes only this activity; no session or store data is cleared.
                    finish();
                }
            }).show();

            return true;
        } else if(id == R.id.item_info){
            showInfoDialog();
            return true;
        }

        // Items not handled here go to the superclass, which returns false for ids it does not
        // know.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes whatever list the adapter currently holds, either the home items or
        // one group's children.
        ItemGridHome item = adapter.getItem(position);

        // A non-null children list marks a group, which is opened in place; a null one marks a
        // leaf, whose resource id goes to navigateToActivity.
        if (item.getChildren() != null) {
            recyclerView.invalidate();
            // The transition has to begin before the list changes so that the resulting layout
            // change is animated with ChangeBounds.
            TransitionManager.beginDelayedTransition(recyclerView, new ChangeBounds());
            backBtn.setVisibility(View.VISIBLE);
            adapter.updateList(item.getChildren());
            // Set after the swap so the next back press restores the home list rather than leaving
            // the screen.
            innerMenu = true;
        } else {
            navigateToActivity(item.getId());
        }
    }

    @Override
    public void onBackPressed() {
        // Only one level of nesting exists, so a single back press from any child list returns to
        // the home grid.
        if (innerMenu) {
            recyclerView.invalidate();
            TransitionManager.beginDelayedTransition(recyclerView, new Slide());
            backBtn.setVisibility(View.GONE);
            // getHomeItems builds a fresh tree on every call; nothing from the child list is kept.
            adapter.updateList(getHomeItems());
            innerMenu = false;
        } else {
            // On the home grid the default back handling runs.
            super.onBackPressed();
        }
    }

    private List<ItemGridHome> getHomeItems() {
        // Builds the two-level menu tree. Each top item either carries a child list, which makes
        // it a group, or a SYSTEM_MODULE, which makes it a leaf; children are always leaves. Each
        // leaf id here has a matching branch in navigateToActivity, so new entries need a branch
        // there too or their tap does nothing. Three locate entries share SYSTEM_MODULE.LOCATE and
        // differ only by id. The lists come from Arrays.asList, so they are fixed in size.
        return Arrays.asList(
            new ItemGridHome(R.id.home_audit, R.string.menu_item_home_audit, R.drawable.ic_home_audit, Arrays.asList(
                new ItemGridHome(R.id.audit_main, R.string.menu_item_audit_main, R.drawable.ic_audit_main, SYSTEM_MODULE.AUDIT),
                new ItemGridHome(R.id.audit_join, R.string.menu_item_audit_join, R.drawable.ic_audit_join, SYSTEM_MODULE.CLIENT_AUDIT),
                new ItemGridHome(R.id.audit_cd,R.string.menu_item_audit_cd,R.drawable.ic_audit_cd, SYSTEM_MODULE.INVENTORY_PACKAGE),
                new ItemGridHome(R.id.audit_exhibition,R.string.menu_item_audit_exhibition,R.drawable.ic_audit_exhibition, SYSTEM_MODULE.EXHIBITION),
                new ItemGridHome(R.id.pickup_audit, R.string.menu_item_pickup_audit, R.drawable.ic_pickup_audit, SYSTEM_MODULE.ECOMMERCE_AUDIT),
                new ItemGridHome(R.id.cd_package_inventory,R.string.menu_cd_package_inventory,R.drawable.ic_audit_main, SYSTEM_MODULE.CD_PACKAGE_INVENTORY),
                new ItemGridHome(R.id.tag_reactivation,R.string.menu_tag_reactivation,R.drawable.ic_expedition_control, SYSTEM_MODULE.TAG_REACTIVATION),
                new ItemGridHome(R.id.stock_adjustment,R.string.menu_item_stock_adjustment,R.drawable.ic_audit_main, SYSTEM_MODULE.STOCK_ADJUSTMENT),
                new ItemGridHome(R.id.tag_blokcking,R.string.menu_tag_blocking,R.drawable.ic_expedition_cancel, SYSTEM_MODULE.TAG_BLOCKING)
            )),
            new ItemGridHome(R.id.settings, R.string.menu_item_settings, R.drawable.ic_settings, SYSTEM_MODULE.ADVANCED_CONFIGURATION),
            new ItemGridHome(R.id.sync, R.string.menu_item_sync, R.drawable.ic_sync, SYSTEM_MODULE.SYNCHRONIZATION),
            new ItemGridHome(R.id.home_reception, R.string.menu_item_home_reception, R.drawable.ic_home_reception, Arrays.asList(
                new ItemGridHome(R.id.reception_main, R.string.menu_item_reception_main, R.drawable.ic_reception_main, SYSTEM_MODULE.RECEPTION),
                new ItemGridHome(R.id.reception_lpn, R.string.menu_item_reception_lpn, R.drawable.ic_reception_main, SYSTEM_MODULE.RECEPTION_LPN),
                new ItemGridHome(R.id.reception_cd,R.string.menu_item_reception_cd,R.drawable.ic_reception_cd, SYSTEM_MODULE.RECEPTION_CD),
                new ItemGridHome(R.id.reception_ecommerce,R.string.menu_item_reception_ecommerce,R.drawable.ic_reception_ecommerce, SYSTEM_MODULE.RECEPTION_ECOMMERCE),
                new ItemGridHome(R.id.reception_interstore,R.string.menu_item_reception_interstore,R.drawable.ic_reception_interstore, SYSTEM_MODULE.RECEPTION_INTERSTORE),
                new ItemGridHome(R.id.intermediate_reception,R.string.menu_item_intermediate_reception,R.drawable.ic_home_reception, SYSTEM_MODULE.INTERMEDIATE_RECEPTION),
                new ItemGridHome(R.id.reception_suppliers,R.string.menu_item_reception_suppliers,R.drawable.ic_reception_suppliers, SYSTEM_MODULE.SUPPLIER_RECEPTION)
            )),
            new ItemGridHome(R.id.home_expedition, R.string.menu_item_home_expedition, R.drawable.ic_home_expedition, Arrays.asList(
                new ItemGridHome(R.id.expedition_shipping, R.string.menu_item_expedition_shipping, R.drawable.ic_expedition_shipping, SYSTEM_MODULE.EXPEDITION),
                new ItemGridHome(R.id.expedition_approve, R.string.menu_item_expedition_approve, R.drawable.ic_expedition_approve, SYSTEM_MODULE.SALE_ORDER_PACKAGES_APPROBATION),
                new ItemGridHome(R.id.expedition_cancel, R.string.menu_item_expedition_cancel, R.drawable.ic_expedition_cancel, SYSTEM_MODULE.SALE_ORDER_PACKAGES_CANCELLATION),
                new ItemGridHome(R.id.expedition_roadmap, R.string.menu_item_expedition_roadmap, R.drawable.ic_expedition_roadmap, SYSTEM_MODULE.ROAD_MAP),
                new ItemGridHome(R.id.expedition_roadmap_dispatch, R.string.menu_item_expedition_roadmap_dispatch, R.drawable.ic_roadmap_dispatch, SYSTEM_MODULE.ROAD_MAP_DISPATCH),
                new ItemGridHome(R.id.expedition_roadmap_reception, R.string.menu_item_expedition_roadmap_reception, R.drawable.ic_expedition_roadmap, SYSTEM_MODULE.ROAD_MAP_RECEPTION),
                new ItemGridHome(R.id.expedition_control, R.string.menu_item_expedition_control, R.drawable.ic_expedition_control, SYSTEM_MODULE.EXPEDITION_CONTROL),
                new ItemGridHome(R.id.expedition_to_cd, R.string.menu_item_expedition_to_cd, R.drawable.ic_home_expedition, SYSTEM_MODULE.EXPEDITION_TO_CD),
                new ItemGridHome(R.id.interstore_shipment_picking, R.string.menu_item_interstore_shipment_picking, R.drawable.ic_picking_free, SYSTEM_MODULE.INTERSTORE_SHIPMENT_PICKING),
                new ItemGridHome(R.id.lpn_rfid_package, R.string.menu_lpn_rfid_package, R.drawable.ic_locate_box, SYSTEM_MODULE.LPN_RFID_PACKAGE),
                new ItemGridHome(R.id.road_map_unload_packages, R.string.menu_item_road_map_unload_packages, R.drawable.ic_road_map_unload_packages, SYSTEM_MODULE.ROAD_MAP_UNLOAD_PACKAGES),
                new ItemGridHome(R.id.delivery_store, R.string.menu_item_delivery_store, R.drawable.ic_audit_main, SYSTEM_MODULE.DELIVERY_TO_STORES)
            )),
            new ItemGridHome(R.id.home_storage, R.string.menu_item_home_storage, R.drawable.ic_home_storage, Arrays.asList(
                new ItemGridHome(R.id.storage_ecommerce, R.string.menu_item_storage_ecommerce, R.drawable.ic_storage_ecommerce, SYSTEM_MODULE.INVENTORY_ALLOCATION),
                new ItemGridHome(R.id.storage_package, R.string.menu_item_storage_package, R.drawable.ic_storage_package, SYSTEM_MODULE.PACKAGE_STORAGE)
            )),
            new ItemGridHome(R.id.home_locate, R.string.menu_item_home_locate, R.drawable.ic_home_locate, Arrays.asList(
                new ItemGridHome(R.id.locate_list, R.string.menu_item_locate_list, R.drawable.ic_locate_list, SYSTEM_MODULE.LOCATE),
                new ItemGridHome(R.id.locate_product, R.string.menu_item_locate_product, R.drawable.ic_locate_product, SYSTEM_MODULE.LOCATE),
                new ItemGridHome(R.id.locate_multiple_products, R.string.menu_item_locate_multiple_products, R.drawable.ic_locate_product_multiple, SYSTEM_MODULE.LOCATE),
                new ItemGridHome(R.id.locate_box, R.string.menu_item_locate_box, R.drawable.ic_locate_box, SYSTEM_MODULE.PACKAGE_LOCATE),
                new ItemGridHome(R.id.location_by_serial_number, R.string.menu_item_location_by_serial_number, R.drawable.ic_home_locate, SYSTEM_MODULE.LOCATION_BY_SERIAL_NUMBER)
            )),
            new ItemGridHome(R.id.home_picking, R.string.menu_item_home_picking, R.drawable.ic_home_picking, Arrays.asList(
                new ItemGridHome(R.id.picking_main, R.string.menu_item_picking_main, R.drawable.ic_picking_main, SYSTEM_MODULE.PICKING),
                new ItemGridHome(R.id.picking_free, R.string.menu_item_picking_free, R.drawable.ic_picking_free, SYSTEM_MODULE.FREE_PICKING),
                new ItemGridHome(R.id.package_concatenation, R.string.menu_item_package_concatenation, R.drawable.ic_reception_main, SYSTEM_MODULE.PACKET_CONCATENATION)

            )),
            new ItemGridHome(R.id.home_write, R.string.menu_item_home_write, R.drawable.ic_home_write, Arrays.asList(
                new ItemGridHome(R.id.write_main, R.string.menu_item_write_main, R.drawable.ic_write_main, SYSTEM_MODULE.WRITE_TAG),
                new ItemGridHome(R.id.write_exhibition, R.string.menu_item_write_exhibition, R.drawable.ic_write_exhibition, SYSTEM_MODULE.WRITE_FOR_EXHIBITION),
                new ItemGridHome(R.id.write_clone, R.string.menu_item_write_clone, R.drawable.ic_write_clone, SYSTEM_MODULE.CLONE_TAG),
                new ItemGridHome(R.id.write_associate, R.string.menu_item_write_associate, R.drawable.ic_write_main, SYSTEM_MODULE.WRITE_ASSOCIATE_TAGS)
            )),
            new ItemGridHome(R.id.home_pickup, R.string.menu_item_home_pickup, R.drawable.ic_home_pickup, Arrays.asList(
                new ItemGridHome(R.id.pickup_prepare, R.string.menu_item_pickup_prepare, R.drawable.ic_pickup_prepare, SYSTEM_MODULE.PICKUP),
                new ItemGridHome(R.id.pre_picking, R.string.menu_item_pre_picking, R.drawable.ic_pickup_prepare, SYSTEM_MODULE.PRE_PICKING),
                new ItemGridHome(R.id.pickup_deliver, R.string.menu_item_pickup_deliver, R.drawable.ic_pickup_deliver, SYSTEM_MODULE.DELIVER_PICKUP),
                new ItemGridHome(R.id.pickup_egress, R.string.menu_item_pickup_egress, R.drawable.ic_pickup_egress, SYSTEM_MODULE.ECOMMERCE_EGRESS)
            )),
            new ItemGridHome(R.id.home_print, R.string.menu_item_home_print, R.drawable.ic_home_print, SYSTEM_MODULE.PRINT_PRICE_TAG),            
            new ItemGridHome(R.id.home_control, R.string.menu_item_home_control, R.drawable.ic_home_control, Arrays.asList(
                new ItemGridHome(R.id.control_quick, R.string.menu_item_control_quick, R.drawable.ic_control_quick, SYSTEM_MODULE.QUICK_READ),
                new ItemGridHome(R.id.control_box, R.string.menu_item_control_box, R.drawable.ic_control_box, SYSTEM_MODULE.BOX_READ),
                new ItemGridHome(R.id.control_read, R.string.menu_item_control_read, R.drawable.ic_control_read, SYSTEM_MODULE.CONTROL_READ),
                new ItemGridHome(R.id.control_validation, R.string.menu_item_control_validation, R.drawable.ic_control_validation, SYSTEM_MODULE.TAG_VALIDATION),
                new ItemGridHome(R.id.control_epc, R.string.menu_item_control_epc, R.drawable.ic_control_epc, SYSTEM_MODULE.EPC_VALIDATION)
            ))
        );
    }

    /**
     * Takes a View so its signature fits a layout onClick handler; it behaves exactly like the
     * hardware back key.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * Maps a leaf id to the screen to start, through one if-else chain; an id with no branch falls
     * through and does nothing. The filter list is created on every call but only the CD,
     * ecommerce and interstore reception branches fill it. Branches that call setDemoHeaders do so
     * before starting their screen, so the EPC header is already set when that screen opens.
     */
    public void navigateToActivity(int itemId) {
        ArrayList<String> packetFilterList = new ArrayList<>();

        if(itemId == R.id.audit_main) {
            // The header is set before the audit check, so it changes even when the check then
            // blocks the audit screen.
            setDemoHeaders("BE");
            goToAuditActivity();
        } else if(itemId == R.id.audit_join) {
            goToActivity(ClientAuditActivity.class);
        } else if(itemId == R.id.audit_cd){
            goToActivity(InventoryPackageActivity.class);
        } else if(itemId == R.id.cd_package_inventory){
            goToCDPackageInventory();
        } else if(itemId == R.id.tag_reactivation){
            goToActivity(TagReactivationActivity.class);
        } else if(itemId == R.id.tag_blokcking) {
            goToActivity(TagBlockingActivity.class);
        } else if(itemId == R.id.audit_exhibition){
            setDemoHeaders("BE");
            // The exhibited stock repository decides: when it allows it, the user goes straight to
            // the stock screen; otherwise they start at the lookup screen.
            if (unitOfWork.getExhibitedStockResultRepository().CanGoToExhibitedStockActivity()) {
                goToActivity(ExhibitedStockActivity.class);
            } else {
                goToActivity(ExhibitedStockLookupActivity.class);
            }
        } else if (itemId==R.id.stock_adjustment) {
            setDemoHeaders("BE");
            goToActivity(StockAdjustmentActivity.class);
        } else if(itemId == R.id.reception_main) {
            setDemoHeaders("AE");
            // A CLIENT_ID of 26 gets its own reception screen; all other clients get the shared
            // reception screen with the RECEPTION module and no packet filter.
            if(Application.CLIENT_ID == 26){
                goToActivity(ReceptionCadonActivity.class);
            } else {
                goToReceptionActivity(null, SYSTEM_MODULE.RECEPTION);
            }
        } else if(itemId == R.id.reception_lpn) {
            setDemoHeaders("AE");
            // LPN reception starts at the barcode reading screen with a null filter list.
            goToReceptionPreviousReadingBarcode(null, SYSTEM_MODULE.RECEPTION_LPN);
        } else if(itemId == R.id.expedition_control) {
            setDemoHeaders("AE");
            goToActivity(ExpeditionControlActivity.class);
        } else if(itemId == R.id.expedition_to_cd) {
            goToActivity(ExpeditionToCDActivity.class);
        } else if(itemId == R.id.reception_cd) {
            // Two resource strings become the packet filters that the reception screen receives
            // under the packetFilterList extra, together with the RECEPTION_CD module.
            packetFilterList.add(getString(R.string.receive_adapter_center_of_distribution1));
            packetFilterList.add(getString(R.string.receive_adapter_center_of_distribution2));

            goToReceptionActivity(packetFilterList, SYSTEM_MODULE.RECEPTION_CD);
        } else if(itemId == R.id.reception_ecommerce) {
            // Three filters here, against two for CD and one for interstore; each branch only
            // appends to the list created at the top of this method.
            packetFilterList.add(getString(R.string.receive_adapter_ecommerce));
            packetFilterList.add(getString(R.string.receive_adapter_ecommerce_canceled));
            packetFilterList.add(getString(R.string.receive_adapter_ecommerce_anticipated));

            goToReceptionActivity(packetFilterList, SYSTEM_MODULE.RECEPTION_ECOMMERCE);
        } else if(itemId == R.id.reception_interstore) {
            packetFilterList.add(getString(R.string.receive_adapter_interlocal));

            goToReceptionActivity(packetFilterList, SYSTEM_MODULE.RECEPTION_INTERSTORE);
        } else if(itemId == R.id.reception_suppliers) {
            goToActivity(SupplierReceptionActivity.class);
        } else if(itemId == R.id.intermediate_reception) {
            goToIntermediateReceptionActivity();
        } else if(itemId == R.id.expedition_shipping) {
            setDemoHeaders("AE");
            goToActivity(ExpeditionActivity.class);
        } else if(itemId == R.id.expedition_approve) {
            goToActivity(SaleOrderPackagesApprobationActivity.class);
        } else if(itemId == R.id.expedition_cancel) {
            goToActivity(SalesOrderPackagesCancellationActivity.class);
        } else if(itemId == R.id.expedition_roadmap) {
            // The tenant flag picks the mail-based road map screen over the standard one.
            if (Tenant.useRoadMapByMail()) {
                goToActivity(RoadMapByMailActivity.class);
            } else {
                goToActivity(RoadMapActivity.class);
            }

        } else if(itemId == R.id.expedition_roadmap_dispatch) {
            goToActivity(RoadMapDispatchByMailActivity.class);
        } else if(itemId == R.id.expedition_roadmap_reception) {
            goToActivity(RoadMapReceptionActivity.class);
        } else if(itemId==R.id.lpn_rfid_package) {
            goToActivity(LpnRfidPackageActivity.class);
        } else if(itemId == R.id.package_concatenation) {
            goToActivity(PackageConcatenationActivity.class);
        } else if(itemId == R.id.road_map_unload_packages) {
            goToActivity(PortalSelectionActivity.class);
        } else if(itemId == R.id.delivery_store) {
            // The tenant flag chooses between going straight to process details and starting from
            // the search screen.
            if (Tenant.useDeliveryToStoreEpcSearch()) {
                goToActivity(DeliveryToStoreProcessDetailsActivity.class);
            } else {
                goToActivity(DeliveryToStoreSearchActivity.class);
            }
        } else if(itemId == R.id.storage_ecommerce) {
            goToActivity(InventoryAllocationPackageActivity.class);
        } else if(itemId == R.id.storage_package) {
            goToActivity(PackageStorageActivity.class);
        } else if(itemId == R.id.locate_list) {
            setDemoHeaders("BE");
            goToActivity(LocateActivity.class);
        } else if(itemId == R.id.locate_product) {
            setDemoHeaders("BE");
            goToActivity(ProductLocateActivity.class);
        } else if(itemId == R.id.locate_multiple_products) {
            goToActivity(LocateMultipleActivity.class);
        } else if(itemId == R.id.locate_box) {
            // Tenants that can localize by LPN start at the location selection screen; the rest go
            // straight to package location.
            if (Tenant.canLocalizeByLpn()) {
                goToActivity(PackageLocationSelectionActivity.class);
            } else {
                goToActivity(PackageLocateActivity.class);
            }
        } else if(itemId == R.id.location_by_serial_number) {
            goToActivity(LocationBySerialNumberActivity.class);
        } else if(itemId == R.id.picking_main) {
            goToPickingActivity();
        } else if(itemId == R.id.interstore_shipment_picking) {
            goToActivity(InterstoreShipmentPickingActivity.class);
        } else if(itemId == R.id.picking_free) {
            goToActivity(FreePickingMainActivity.class);
        } else if(itemId == R.id.write_main) {
            goToActivity(WriteTagActivity.class);
        } else if(itemId == R.id.write_exhibition) {
            goToActivity(WriteForExhibitionActivity.class);
        } else if(itemId == R.id.write_clone) {
            goToActivity(CloneTagActivity.class);
        } else if(itemId == R.id.write_associate) {
            goToActivity(WriteAssociateTagActivity.class);
        } else if(itemId == R.id.pickup_prepare) {
            goToActivity(PickupActivity.class);
        } else if(itemId == R.id.pre_picking) {
            goToActivity(PrePickingActivity.class);
        } else if(itemId == R.id.pickup_deliver) {
            goToActivity(DeliveryPackagesToCustomerActivity.class);
        } else if(itemId == R.id.pickup_audit) {
            goToActivity(PickupAuditActivity.class);
        } else if(itemId == R.id.pickup_egress){
            goToActivity(EcommerceEgressActivity.class);
        } else if(itemId == R.id.control_quick) {
            goToActivity(QuickReadActivity.class);
        } else if(itemId == R.id.control_box) {
            goToActivity(BoxReadActivity.class);
        } else if(itemId == R.id.control_read) {
            // A CLIENT_ID of 13 gets its own control read screen; every other client gets the
            // shared one.
            if (Application.CLIENT_ID==13) {
                goToActivity(ControlReadGrupoAlasActivity.class);
            } else {
                goToActivity(ControlReadActivity.class);
            }
        } else if(itemId == R.id.control_validation) {
            goToActivity(TagValidationActivity.class);
        } else if(itemId == R.id.control_epc) {
            goToActivity(EpcValidationActivity.class);
        } else if(itemId == R.id.home_print) {      
            goToActivity(PricePrintActivity.class);      
        } else if(itemId == R.id.settings) {
            goToSettingsDetailActivity();
        } else if(itemId == R.id.sync) {
            goToActivity(SyncActivity.class);
        }

    }

    private void goToPickingActivity(){
        // A CLIENT_ID of 18 gets group picking; every other client gets the standard picking
        // screen.
        if(Application.CLIENT_ID == 18) {
            goToActivity(GroupPickingActivity.class);
        } else {
            goToActivity(PickingActivity.class);
        }
    }

    private void goToReceptionActivity(ArrayList<String> packetFilterList, SYSTEM_MODULE module){
        // The module enum travels under the SYSTEM_MODULE key and the filter list under
        // packetFilterList. A null list is still put in, so the reception screen must handle a
        // missing filter.
        Intent mIntent = new Intent(this, ReceptionActivity.class);
        mIntent.putExtra("SYSTEM_MODULE", module);
        mIntent.putExtra("packetFilterList", packetFilterList);
        startActivity(mIntent);
    }

    private void goToReceptionPreviousReadingBarcode(ArrayList<String> packetFilterList, SYSTEM_MODULE module){
        // Uses the same extra keys as goToReceptionActivity, so both targets can read them the
        // same way.
        Intent mIntent = new Intent(this, ReceptionPreviousReadingBarcode.class);
        mIntent.putExtra("SYSTEM_MODULE", module);
        mIntent.putExtra("packetFilterList", packetFilterList);
        startActivity(mIntent);
    }

    private void goToReceptionWithoutExpeditionActivity(ArrayList<String> packetFilterList, SYSTEM_MODULE module){
        // Same extra keys and layout as the other reception launchers, pointed at
        // ReceptionWithoutExpeditionActivity.
        Intent mIntent = new Intent(this, ReceptionWithoutExpeditionActivity.class);
        mIntent.putExtra("SYSTEM_MODULE", module);
        mIntent.putExtra("packetFilterList", packetFilterList);
        startActivity(mIntent);
    }

    private void setDemoHeaders(String header){
        // Applies only when CLIENT_ID is 0; for any other client the EPC settings are left as they
        // are. setEpcRegex takes no argument, so it is called after the header is set in order to
        // pick up the new value.
        if(Application.CLIENT_ID == 0) {
            Application.EPC_INFO.setEpcHeader(header);
            Application.EPC_INFO.setEpcRegex();
        }
    }

    private void goToActivity(Class<?> gotoClass) {
        // A plain launch with no extras or flags; the menu stays below the new screen on the back
        // stack.
        Intent mIntent = new Intent(this, gotoClass);
        startActivity(mIntent);
    }

    private void goToAuditActivity(){
        // An invalid audit shows the error and starts nothing. Otherwise
        // downloadMastersIfAreExpired from the base class runs first, and AuditActivity starts
        // only from its callback.
        if(!validAudit){
            showAlertDialogError(getString(R.string.audit_invalid_exception));
            return;
        }

        downloadMastersIfAreExpired(() -> goToActivity(AuditActivity.class));
    }

    private void goToCDPackageInventory(){
        // An empty CD inventory package repository sends the user to WarehouseInventoryActivity;
        // any stored rows send them to CDPackageInventoryActivity instead.
        if(unitOfWork.getCDInventoryPackageRepository().isEmpty()){
            goToActivity(WarehouseInventoryActivity.class);
        } else {
            goToActivity(CDPackageInventoryActivity.class);
        }
    }

    private void goToIntermediateReceptionActivity(){
        // Same rule as the CD inventory: no stored intermediate reception rows means store
        // selection first; otherwise the reception screen opens directly.
        if(unitOfWork.getIntermediateReceptionRepository().isEmpty()) {
            goToActivity(IntermediateReceptionStoreSelectionActivity.class);
        } else {
            goToActivity(IntermediateReceptionActivity.class);
        }
    }

    private void goToSettingsDetailActivity() {
        Intent mIntent = new Intent(this, SettingsDetailActivity.class);
        // With FLAG_ACTIVITY_SINGLE_TOP, an instance of the settings screen already on top is
        // reused rather than stacked; settingItemId 0 is passed as the starting item.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra("settingItemId", 0);
        startActivity(mIntent);
    }

    private void goToStoreSelectionActivity() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(R.string.swap_store)
                .setMessage(R.string.swap_store_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // The unsubscribe runs first because the topic name is built from
                    // Application.STORE_ID at that moment, before the store state is reset. Then
                    // the local URL is blanked and stored processes are cleared, and finish keeps
                    // back from returning to a menu tied to the old store. Unlike logout, the
                    // account is kept.
                    unsubscribeFromAllTopics();
                    storeManager.reset();
                    licenseManager.setLocalUrl("");
                    unitOfWork.clearAllProcesses();
                    Intent intent = new Intent(this, StoreSelectionActivity.class);
                    startActivity(intent);
                    finish();
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void logout() {
        // The dialog is chosen by this condition. Prepared null means the block message always.
        // Prepared with 1 entry means confirm, whatever the pending list holds. Prepared empty and
        // pending null or empty means confirm. Prepared empty and pending with 2 entries means the
        // block message.
        List<ItemToPicking> preparedPickings = pickingManager.getPreparedPickings();
        List<ItemToPicking> pendingPickings = pickingManager.getPendingPickings();

        if(preparedPickings != null && (preparedPickings.size() > 0 || pendingPickings == null || pendingPickings.size() <= 0)) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_alert_confirm)
                    .setTitle(getString(R.string.logout))
                    .setMessage(R.string.logout_confirm)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        // Same cleanup as a store change plus accountManager.reset, but the
                        // license local URL is left unchanged; LoginActivity then starts and this
                        // screen finishes.
                        unsubscribeFromAllTopics();
                        storeManager.reset();
                        accountManager.reset();
                        unitOfWork.clearAllProcesses();
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            // The picking_finish_validation message shows, and Accept only closes it, so the
            // session stays open.
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_alert_confirm)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.picking_finish_validation)
                    .setPositiveButton(R.string.accept, (dialog, which) -> {
                    })
                    .show();
        }

    }

    private void showInfoDialog(){
        try {
            PackageInfo info;
            // Flags 0 ask only for basic package data, which is enough for versionName; the
            // NameNotFoundException for the app's own package is only printed, and no dialog is
            // shown.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);

            // The year comes from the device clock each time the dialog opens.
            String description = "App: " + getResources().getString(R.string.app_name) + "\n" +
                    "Version: " + info.versionName + "\n" +
                    "Sample Software Co.\n© " + Calendar.getInstance().get(Calendar.YEAR);

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.app_info);

            alertDialog.setMessage(description);
            alertDialog.show();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // FIREBASE
    private void unsubscribeFromAllTopics() {
        // The pickup topic is the only subscription this class makes, so it is the only one
        // dropped before a store or session change.
        unsubscribeFromPickupTopic();
    }

    private void createNotificationChannel(String id, String name,  String description) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel is created with IMPORTANCE_HIGH; the pickup_messages id passed in by
        // enablePickupNotifications is the channel that incoming pickup notifications use.
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        notificationManager.createNotificationChannel(channel);
    }

    private void askNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices subscribe
        // directly. On newer ones a granted permission subscribes at once; otherwise the launcher
        // asks, and its callback decides.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                subscribeToPickupTopic();
            } else {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            subscribeToPickupTopic();
        }
    }

    private String getCurrentPickupTopic() {
        // Joins the tenant's topic with the current store, for example "pickups" and store 12 give
        // "pickups_12", so each store's devices get only their own pickups.
        return Tenant.getPickupTopic() + "_" + Application.STORE_ID;
    }

    private void unsubscribeFromPickupTopic() {
        // The unsubscribe is not awaited; the token reset starts right after it.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(getCurrentPickupTopic());
        resetFirebaseToken();
    }

    private void resetFirebaseToken() {
        // A new token is requested only when the delete succeeds; the token itself is not used
        // here.
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
            if(task.isSuccessful()) {
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(fcm -> { });
            }
        });
    }

    private void enablePickupNotifications() {
        // Both the PICKUP module permission and the RECEIVE_PICKUP_NOTIFICATIONS setting must
        // hold; otherwise neither the permission request nor the channel happens.
        if(Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.PICKUP) &&
           Application.CONFIG_INFO.RECEIVE_PICKUP_NOTIFICATIONS) {

                askNotificationPermission();
                // The channel is created right after the permission request has been started,
                // without waiting for the answer, so it exists whether or not the user grants it.
                createNotificationChannel(
                        "pickup_messages",
                        getString(R.string.new_pickups_notification_channel_name),
                        getString(R.string.new_pickups_notification_channel_description));
        }
    }

    private void subscribeToPickupTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic(getCurrentPickupTopic()).addOnCompleteListener(task -> {
            // Shows a toast whether or not the subscription succeeded, picking the online or the
            // offline message from the task result.
            String msg = getString(R.string.notifications_online);

            if(!task.isSuccessful()) {
                msg = getString(R.string.error_notifications_offline);
            }

            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        });
    }

    // Permissions
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if(isGranted) {
                    subscribeToPickupTopic();
                } else {
                    // A denial switches off both the pickup and the interstore shipment picking
                    // notification settings, so enablePickupNotifications stops asking on later
                    // resumes while the setting stays false.
                    Application.CONFIG_INFO.setReceivePickupNotifications(false);
                    Application.CONFIG_INFO.setReceiveInterstoreShipmentPickingNotifications(false);
                    Toast.makeText(this, getString(R.string.error_notifications_offline), Toast.LENGTH_SHORT).show();
                }
            });

    // App updates
    private void configureUpdates() {
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Only DOWNLOADED and the INSTALLED, FAILED and CANCELED states are acted on: the first
        // shows the install prompt and the others close it. Pending, downloading and other states
        // are ignored.
        installStateUpdatedListener = state -> {
            int status = state.installStatus();
            if (status == InstallStatus.INSTALLED || status == InstallStatus.FAILED || status == InstallStatus.CANCELED) {
                dismissUpdateReadyDialog();
            } else if (status == InstallStatus.DOWNLOADED) {
                showUpdateReadyDialog();
            }
        };
        // The listener is registered before the info query so that no state change from a flow
        // started by that query is missed.
        appUpdateManager.registerListener(installStateUpdatedListener);

        // Only the success path is handled, so a failed query does nothing. With an update
        // available the order is immediate, then flexible, then the store page; for example, when
        // both types are allowed the immediate flow wins.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            boolean updateAvailable = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
            boolean immediateAllowed = info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
            boolean flexibleAllowed = info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);

            if (!updateAvailable) return;

            if (immediateAllowed) {
                startImmediate(info);
            } else if (flexibleAllowed) {
                startFlexible(info);
            } else {
                openPlayStorePage();
            }
        });
    }

    private void startImmediate(AppUpdateInfo info) {
        try {
            // Also catches any other exception, so a failed start of the immediate flow is printed
            // and the menu stays open.
            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, RC_APP_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startFlexible(AppUpdateInfo info) {
        try {
            // Only SendIntentException is caught here. A flexible download then reports through
            // installStateUpdatedListener, which shows the install prompt when it reaches
            // DOWNLOADED.
            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, this, RC_APP_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same listener instance so the update manager no longer calls into a
        // destroyed activity.
        if (installStateUpdatedListener != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }

        // Closed before super.onDestroy so the dialog does not outlive the activity's window.
        dismissUpdateReadyDialog();

        super.onDestroy();
    }

    private void showUpdateReadyDialog() {
        // A prompt already on screen is kept, so repeated DOWNLOADED events do not stack dialogs.
        if (updateReadyDialog != null && updateReadyDialog.isShowing()) return;

        // The dialog cannot be cancelled, so only its buttons close it. The positive button calls
        // completeUpdate, which installs the downloaded update and restarts the app. The negative
        // button closes it but leaves the reference set; a later DOWNLOADED finds isShowing false
        // and builds a new one.
        updateReadyDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.update_ready_title)
                .setMessage(R.string.update_ready_message)
                .setCancelable(false)
                .setPositiveButton(R.string.update_ready_positive, (dialog, which) -> appUpdateManager.completeUpdate())
                .setNegativeButton(R.string.update_ready_negative, (dialog, which) -> dialog.dismiss())
                .create();

        updateReadyDialog.show();
    }

    private void dismissUpdateReadyDialog() {
        // The field is set to null after dismissing so the next showUpdateReadyDialog builds a new
        // dialog, and a second call here does nothing.
        if (updateReadyDialog != null) {
            updateReadyDialog.dismiss();
            updateReadyDialog = null;
        }
    }

    private void openPlayStorePage() {
        // Same fallback as validateCurrentVersion: the market scheme first, then the web page when
        // no store app handles it.
        String packageName = getPackageName();

        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
