/*
 * Builds an expedition to a chosen store package by package, with an ExpeditionManager that holds
 * the open package, the saved packages and the reading type. Tags and barcodes are routed through
 * read, which does nothing until a destination store is picked. Read then either opens a package
 * from a package tag or adds a product to the open package. addProduct applies the manager's
 * checks in a fixed order: duplicate tag, tag in another package, unknown product, reading type,
 * then cloth roll mixing. Saving a package clears the reading type. Finishing turns all saved
 * packages into one expedition and starts the upload. After every change reloadPackage redraws the
 * package label and the product list from the manager.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.ExpeditionPackageEpc;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.listitems.ItemToExpedition;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.managers.ExpeditionManager;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Shipping to another store: the destination store is chosen, then each package's tag is read
 * followed by its products (tags or barcodes); saved packages are finished as one expedition and
 * uploaded.
 */
public class ExpeditionActivity extends BaseReceiverActivity implements EpcListener, BarcodeListener, TriggerListener, BackActionHandler {
    // The shipping type that UploadManager.uploadAllExpedition sends to the expeditions service
    private static final String SHIPPING_TYPE = "ACTIVIDAD DE ENVIO";

    private ExpeditionManager expeditionManager;
    private SearchableSpinner storeSpinner;
    private TextView packageText;
    private ArrayAdapter<String> productsAdapter;
    /**
     * Kept in the same order as the adapter's rows, both built in reloadPackage, so a long-pressed
     * position indexes this list.
     */
    private List<ItemToExpedition> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expedition);
        setUpReadingModeSwitch();

        storeSpinner = findViewById(R.id.expedition_spinner_store);
        packageText = findViewById(R.id.text_package);
        ListView productsList = findViewById(R.id.list_expedition_products);

        // The shipping type comes from getShippingType, which subclasses override. Because this
        // call runs in onCreate, the override is already in effect.
        expeditionManager = new ExpeditionManager(this, getShippingType());
        expeditionManager.runActivateBeeperForNewTags();

        // The destination list leaves out the store returned as the account's expedition store.
        List<Store> stores = new UnitOfWork(this).getStoreRepository().getAllSortedExceptCurrent(new AccountManager(this).getExpeditionStore());
        storeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, stores));
        storeSpinner.setTitle(getString(R.string.expedition_select_store));
        storeSpinner.setPositiveButton(getString(R.string.close));
        storeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Setting the destination is what lets read accept tags, since read returns early
                // while the id is 0 or less.
                long storeId = ((Store) parent.getItemAtPosition(position)).getId();
                expeditionManager.setIdStoreDestination(storeId);
                expeditionManager.marketBrandInStore();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setSubtitle(expeditionManager.getStoreType(storeId));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        productsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        productsList.setAdapter(productsAdapter);
        // Returning true consumes the long press, so no click event follows it.
        productsList.setOnItemLongClickListener((parent, view, position, id) -> {
            confirmRemoveProduct(products.get(position));
            return true;
        });

        reloadPackage();
    }

    protected String getShippingType() {
        return SHIPPING_TYPE;
    }

    @Override
    public void onResume() {
        super.onResume();

        useReadingMode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_expedition, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_save_package) {
            savePackage();
        } else if (item.getItemId() == R.id.item_cancel_package) {
            // Cancelling also clears the reading type, so the next package can set its own type
            // from its first product.
            expeditionManager.cancelPackage();
            expeditionManager.clearReadingType();
            reloadPackage();
        } else if (item.getItemId() == R.id.item_finish) {
            showFinishDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        saveEPCsInTxt(epc);
        if (!isActivityDestroyed) {
            runOnUiThread(() -> read(epc));
        }
    }

    @Override
    public void onBarcodeListened(String barcode, int symbology) {
        if (barcode == null || barcode.isEmpty() || isActivityDestroyed) {
            return;
        }
        // A product code, or a code that decodes as a product, goes into the open package; any other
        // opens a package
        boolean isProduct = !Application.BARCODE_INFO.isPackage(barcode)
                || Application.EPC_INFO.getProductInfo("BARCODE" + barcode) != null;
        // For example, a barcode that BARCODE_INFO reports as a package and that has no product
        // info for "BARCODE" plus the code is turned into a package tag by
        // getPackageEpcFromBarcode. Any other barcode is passed on as "BARCODE" plus the code.
        runOnUiThread(() -> read(isProduct
                ? "BARCODE" + barcode : Application.EPC_INFO.getPackageEpcFromBarcode(barcode)));
    }

    /**
     * With no package open a package tag opens one; with a package open the products read go into
     * it.
     */
    private void read(String epc) {
        // Reads are dropped until a destination store has been selected.
        if (expeditionManager.getIdStoreDestination() <= 0) {
            return;
        }
        String packageTag = expeditionManager.getPackageTag();
        // A null or empty package tag both mean no package is open, and only a valid package tag
        // can open one.
        if (packageTag == null || packageTag.isEmpty()) {
            if (Application.EPC_INFO.isValidPackageEpc(epc)) {
                openPackage(epc);
            }
        } else if (Application.EPC_INFO.isValidEpc(epc)) {
            addProduct(epc);
        }
    }

    private void openPackage(String packageTag) {
        // A tag not in use opens the package at once. A tag used by a package still in getPackages
        // is refused.
        if (!expeditionManager.isBeingUsedPackageTag(packageTag)) {
            expeditionManager.setPackageTag(packageTag);
            reloadPackage();
        } else if (expeditionManager.getPackages().containsKey(packageTag)) {
            showAlertDialogError(R.string.expedition_package_tag_in_use);
        } else {
            // The tag belongs to a package already finished and not uploaded
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_alert_confirm)
                    .setMessage(R.string.expedition_delete_finished_package)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        expeditionManager.deletePackage(packageTag);
                        expeditionManager.setPackageTag(packageTag);
                        reloadPackage();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    private void addProduct(String epc) {
        // A tag goes into a package once; barcode reads count each time
        if (!epc.startsWith("BARCODE") && expeditionManager.getProductsInPackage().containsKey(epc)) {
            return;
        }
        if (expeditionManager.isTagInAnotherPackage(expeditionManager.getPackageTag(), epc)) {
            showAlertDialogError(R.string.epc_has_already_been_assigned_to_another_package);
            return;
        }
        // Reads that the tag data cannot resolve to a product are ignored without any message.
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
        if (productInfo == null) {
            return;
        }
        // The first product sets the package's reading type from its product model, and every
        // later product must match that type. For example, if the first read fixes model A, a read
        // of model B is refused with an error.
        boolean emptyPackage = expeditionManager.getProductsInPackage().isEmpty();
        if (emptyPackage) {
            expeditionManager.setReadingType(productInfo.getProductModelId());
        } else if (!expeditionManager.isTypeOfReadingCorrect(productInfo.getProductModelId())) {
            showAlertDialogError(R.string.expedition_reading_type_incorrect);
            return;
        }
        // Cloth rolls and other products are not mixed in one package
        if (Tenant.hasShipmentsOfClothRoll() && !emptyPackage
                && expeditionManager.isClothRoll(epc) != expeditionManager.anyClothRollInPackage()) {
            showAlertDialogError(R.string.expedition_cloth_roll_mixed);
            return;
        }
        expeditionManager.addProductInPackage(epc);
        reloadPackage();
    }

    private void confirmRemoveProduct(ItemToExpedition item) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setMessage(R.string.expedition_remove_product_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // Only the first entry found with the row's product id is removed. So one
                    // confirmation takes away one read of that product, not the whole row.
                    for (ExpeditionPackageEpc packageEpc : expeditionManager.getProductsInPackage().values()) {
                        if (packageEpc.getProductId() == item.getProductId()) {
                            expeditionManager.removeProductInPackage(packageEpc.getEpc());
                            break;
                        }
                    }
                    reloadPackage();
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void savePackage() {
        // A package cannot be saved empty.
        if (expeditionManager.getProductsInPackage().isEmpty()) {
            showAlertDialogError(R.string.cant_close_a_box_without_content);
            return;
        }
        expeditionManager.savePackage();
        // Clearing the reading type after saving lets the next package start with any product
        // model.
        expeditionManager.clearReadingType();
        reloadPackage();
    }

    private void showFinishDialog() {
        if (expeditionManager.getPackages().isEmpty()) {
            showAlertDialogError(R.string.road_map_no_package_exists_message);
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_expedition_finish, null);
        EditText remark = view.findViewById(R.id.edit_remark);
        EditText deliveryDate = view.findViewById(R.id.edit_delivery_date);
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_finish)
                .setView(view)
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    // The remark and delivery date are passed as typed, without validation. The
                    // packages are finished and cleared locally, and the screen is redrawn, before
                    // the upload starts. The uploaded alert appears only from the upload's
                    // callback.
                    expeditionManager.finishPackages(remark.getText().toString(), deliveryDate.getText().toString());
                    expeditionManager.cancelPackages();
                    reloadPackage();
                    uploadAllExpedition(() -> showUploadedAlert(R.string.package_sync_ok_to_server));
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void reloadPackage() {
        String packageTag = expeditionManager.getPackageTag();
        // The prompt to read a package tag is shown while no package is open.
        packageText.setText(packageTag == null || packageTag.isEmpty()
                ? getString(R.string.expedition_read_package_tag) : packageTag);

        products = expeditionManager.getProductsForListView();
        List<String> rows = new ArrayList<>();
        for (ItemToExpedition item : products) {
            String row = item.getCode() + " - " + item.getDescription() + ": " + item.getQuantity();
            // Rows whose product has a tag in another package get a second line naming that
            // package.
            if (item.getAnotherPackageEpc() != null) {
                row += "\n" + getString(R.string.epc_belongs_to_box, item.getAnotherPackageEpc());
            }
            rows.add(row);
        }
        productsAdapter.clear();
        productsAdapter.addAll(rows);
    }
}
