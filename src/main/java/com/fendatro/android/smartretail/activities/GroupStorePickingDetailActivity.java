/*
 * Runs group picking of one SKU across several stores. The product id arrives as an intent extra,
 * and the list shows one picking row per store, loaded from GroupPickingManager. Barcode and RFID
 * reads both end in onEpcListened. There a read is bound as the box when the manager reports no
 * current package, and otherwise is recorded as a product tag in that box. Each path runs a
 * validation chain that shows an error dialog and stops at the first failed check. Row clicks, the
 * onResume reset, box closing and pausing all read or write the selection state held by the
 * manager: selected picking id, current package and selected product.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.GroupPickingDetailAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.helpers.SnackBarHelper;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.SupplierReceptionCallback;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetail;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetailTotal;
import com.fendatro.android.smartretail.managers.GroupPickingManager;

import java.util.ArrayList;

public class GroupStorePickingDetailActivity extends BaseReceiverActivity implements BackActionHandler, EpcListener, SupplierReceptionCallback, BarcodeListener {

    /**
     * Intent extra key for the product to pick; when it is absent, productId stays 0 and no SKU
     * header is shown.
     */
    public static final String PRODUCT_ID = "productId";
    protected GroupPickingDetailAdapter mAdapter;
    protected GroupPickingManager pickingManager;
    protected TextView skuTextView;
    protected TextView boxTextView;
    protected Button instructionsButton;
    protected TextView pickingDetailTotalTextView;
    /**
     * Null until a row is tapped; pausePicking relies on this to know whether a store was chosen.
     */
    protected Integer itemPosition;
    private FloatingActionButton pauseButton;
    /**
     * Passed to every manager query for rows and totals, so it must be set in setSKUtoRead before
     * the first reload in onResume.
     */
    private long productId;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the overridable no-argument setContentView, so a subclass can supply
        // another layout with the same view ids.
        setContentView();

        mRecyclerView = findViewById(R.id.list_of_merchandise);

        // The read/pending totals are written into the view with id supplierNameTextView.
        pickingDetailTotalTextView = findViewById(R.id.supplierNameTextView);
        skuTextView = findViewById(R.id.skuTextView);
        boxTextView = findViewById(R.id.boxTextView);
        instructionsButton = findViewById(R.id.instructions_button);
        pauseButton = findViewById(R.id.pauseButton);

        pickingManager = new GroupPickingManager(this);

        pauseButton.setOnClickListener(v -> pausePicking());

        // setSKUtoRead fixes productId before any reload, and setRecyclerView creates mAdapter,
        // which onResume needs for clearSelectedRecords and reloadTextViews.
        setSKUtoRead();
        setRecyclerView();
    }

    protected void setContentView() {
        setContentView(R.layout.activity_group_store_picking_detail);
    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() does not return from onResume, so the reset and reload below still run once
        // before the activity closes.
        if (pickingManager.wasCurrentPackageDeleted()) {
            finish();
        }

        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.useBarcode();
        }

        // Every resume drops the row selection and the current package, so the user must tap a
        // store again before scanning.
        clearSelectedRecords();
        reloadTextViews();
    }

    private void clearSelectedRecords() {
        mAdapter.clearSelectedRecords();

        pickingManager.setSelectedPickingId(0);
        pickingManager.setCurrentPickingPackage(null);

        instructionsButton.setText(R.string.select_a_record);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_picking_package_list, menu);
        // Stored in the inherited menu field.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_change_box) {
            addNewPackage();
            return true;

        } else if (item.getItemId() == R.id.item_show_boxes) {
            showBoxes();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void addNewPackage() {
        // A selected picking id of 0 means no store row is selected.
        if (pickingManager.getSelectedPickingId() == 0) {
            showAlertDialogError(R.string.you_must_select_a_store);

        } else {
            validatePackageClosing();
        }
    }

    private void validatePackageClosing() {
        // A box can only be closed once it holds product reads.
        if (pickingManager.isCurrentPackageEmpty()) {
            showAlertDialogError(R.string.cant_close_a_box_without_content);

        } else {
            showNewPackageAlertDialog();
        }
    }

    private void showNewPackageAlertDialog() {
        // The box is closed only when Yes is chosen; No just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(R.string.title_close_box)
                .setMessage(R.string.title_close_box2)
                .setPositiveButton(R.string.yes, (dialog, which) -> closePackage())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void closePackage() {
        pickingManager.closePackage();

        // "-" marks that no box is bound, and the instruction text asks for a box scan next.
        boxTextView.setText("-");
        instructionsButton.setText(R.string.group_store_pickings_rfid_button);

        showSuccessMessageOnSnackbar();
    }

    private void setSKUtoRead() {
        productId = getIntent().getLongExtra(PRODUCT_ID, 0);

        // With no product id, the title, SKU text and pause button keep their layout defaults.
        // Otherwise the product looked up must exist, since getCode is called on it directly.
        if (productId != 0) {
            pickingManager.setSelectedProductId(productId);
            Product product = pickingManager.getProduct(productId);

            setTitle(getString(R.string.preparation_by_sku2));
            skuTextView.setText(product.getCode());

            skuTextView.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
        }
    }

    private void setPickingTotals() {
        ItemToPickingDetailTotal totals = pickingManager.getGroupStorePickingTotals(productId);
        // Example: readed 3, total 10, pending 7 gives "<read label> 3 / 10 - <pending label> 7".
        String text = getString(R.string.read_colon) + " " + totals.getReaded() + " / " + totals.getTotal()
                + " - " + getString(R.string.pending_colon) + " " + totals.getPending();

        pickingDetailTotalTextView.setText(text);
    }

    private void setRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), llm.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // The activity is passed for both constructor arguments; it receives row taps through its
        // onItemClick override.
        mAdapter = new GroupPickingDetailAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBarcodeListened(String barcode, int length) {
        // An 8-character barcode is taken as a box label: the package EPC header is prepended to
        // form a full box EPC. getBarcode later recovers the same 8 characters from its end.
        if (barcode.length() == 8) {
            onEpcListened(Application.EPC_INFO.getPackageEpcHeader() + barcode, "0");
            return;
        }

        // Any other length is looked up as a product barcode; an empty result means no such
        // product. Both paths pass "0" as the power.
        String dummyEpc = Application.EPC_INFO.getDummyEpc(barcode);
        if (dummyEpc.equals("")) {
            showAlertDialogError(getString(R.string.product_doesnt_exist) + " " + barcode);
            return;
        }

        onEpcListened(dummyEpc, "0");
    }

    @Override
    public void onEpcListened(final String epc, String power) {
        if (isActivityDestroyed) {
            return;
        }

        // Dialogs and view updates below run on the UI thread, whichever thread delivered the
        // read.
        runOnUiThread(() -> {
            // While no package is current, a read is treated as a box; once a box is bound, reads
            // are treated as product tags.
            if (pickingManager.missingCurrentPackaging()) {
                addPackageAsRead(epc);

            } else {
                addProductEpcAsRead(epc);
            }
        });
    }

    private void addProductEpcAsRead(String epc) {
        // The validator returns true on failure, in which case nothing is saved and no tone plays.
        if (validateProductToRead(epc)) {
            return;
        }

        pickingManager.saveProductEPC(epc);

        ToneHelper.playTagFoundSound();
        reloadTextViews();
    }

    /**
     * Returns true only when the box EPC passed every check and became the current package.
     */
    protected boolean addPackageAsRead(String epc) {
        if (validatePackageToRead(epc)) {
            return false;
        }

        pickingManager.setPackageToRead(epc);
        setBoxTextView(epc);

        ToneHelper.playTagFoundSound();
        instructionsButton.setText(R.string.group_sku_pickings_rfid_button);

        return true;
    }

    protected void setBoxTextView(String epc) {
        boxTextView.setVisibility(View.VISIBLE);
        boxTextView.setText(getBarcode(epc));
    }

    /**
     * Returns true when the box read must be rejected. Checks run in order: EPC format, a store
     * selected, box not closed, box not owned by another store, EPC not already assigned for the
     * selected store.
     */
    private boolean validatePackageToRead(String epc) {
        if (!Application.EPC_INFO.isValidPackageEpc(epc)) {
            showAlertDialogError(R.string.box_epc_read_is_invalid);
            return true;
        }

        if (pickingManager.getSelectedPickingId() == 0) {
            showAlertDialogError(R.string.you_must_select_a_store);
            return true;
        }

        if (pickingManager.isEPCFromClosedPackage(epc)) {
            showAlertDialogError(R.string.the_epc_read_corresponds_to_a_closed_box);
            return true;
        }

        if (pickingManager.isEPCFromAnotherStore(epc)) {
            showAlertDialogError(R.string.epc_of_package_read_belongs_to_another_store);
            return true;
        }

        if (pickingManager.anyPackageEpcAssignedForSelectedStore(epc)) {
            showAlertDialogError(R.string.epc_already_exists_for_the_selected_store);
            return true;
        }

        return false;
    }

    /**
     * Returns true when the product read must be rejected: invalid EPC, tag already read, tag of
     * another product, or the requested quantity already reached.
     */
    private boolean validateProductToRead(String epc) {
        if (!Application.EPC_INFO.isValidEpc(epc)) {
            showAlertDialogError(R.string.picking_detail_product_not_found);
            return true;
        }

        if (pickingManager.wasProductEPCRead(epc)) {
            showAlertDialogError(R.string.picking_detail_product_tag_prepared);
            return true;
        }

        if (!pickingManager.productEPCIsEqualToCurrentProduct(epc)) {
            showAlertDialogError(R.string.epc_read_corresponds_to_another_product);
            return true;
        }

        if (pickingManager.isMaximumQuantityExceeded()) {
            showAlertDialogError(R.string.maximum_amount_requested_has_already_been_read);
            return true;
        }

        return false;
    }

    private void showSuccessMessageOnSnackbar() {
        SnackBarHelper.getSnackbar(
                findViewById(R.id.main_layout),
                getString(R.string.box_closed_successfully),
                Snackbar.LENGTH_SHORT,
                R.color.colorSuccess,
                R.color.white)
                .show();
    }

    private void reloadTextViews() {
        // Rebuilds the whole list for the current product and then recomputes the totals line.
        ArrayList<ItemToPickingDetail> items = pickingManager.getGroupStorePickings(productId);
        mAdapter.setData(items);
        setPickingTotals();
    }

    @Override
    public void onItemClick(int position) {
        mAdapter.selectItemToRead(position);

        ItemToPickingDetail item = mAdapter.getItem(position);
        // The tapped row's id becomes the selected picking, which the box validation and
        // addNewPackage require to be non-zero.
        pickingManager.setSelectedPickingId(item.getId());

        if (pickingManager.anyAssignedPackageEpc(item.getId())) {
            instructionsButton.setText(R.string.group_sku_pickings_rfid_button);
            // This branch uses the manager's current package directly, without a null check.
            boxTextView.setText(getBarcode(pickingManager.getCurrentPickingPackage().getEpc()));

        } else {
            // Clearing the package means the next scan for this store is taken as a box.
            pickingManager.setCurrentPickingPackage(null);
            instructionsButton.setText(R.string.group_store_pickings_rfid_button);
            boxTextView.setText("-");
        }

        // Kept so the pause button can act on the last tapped row.
        itemPosition = position;
    }

    private void pausePicking() {
        if (itemPosition == null) {
            showAlertDialogError(R.string.you_must_select_a_store);

        } else {
            mAdapter.pauseItem(itemPosition);
            ItemToPickingDetail item = mAdapter.getItem(itemPosition);
            // Pauses the picking on the manager for this store row and product, after the adapter
            // marks the row as paused.
            pickingManager.pausePicking(item.getId(), productId);
        }
    }

    private String getBarcode(String epc) {
        // Returns the last 8 characters; for example, a 24-character EPC yields characters 16 to
        // 23. An EPC shorter than 8 characters would throw.
        return epc.substring(epc.length() - 8);
    }

    private void showBoxes() {
        Intent intent = new Intent(this, PickingPackagesActivity.class);
        // Opens the box list with a pickingId extra of 0.
        intent.putExtra("pickingId", 0);
        startActivity(intent);
    }
}
