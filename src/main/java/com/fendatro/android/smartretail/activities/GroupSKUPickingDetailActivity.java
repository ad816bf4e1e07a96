/*
 * Drives picking for one store: products are read into a box, and the list and read/pending totals
 * are refreshed after each accepted tag. onCreate binds the views, creates the
 * GroupPickingManager, applies the picking id and box EPC passed in the intent, and sets up the
 * list. Each barcode becomes an EPC and reaches onEpcListened. On the UI thread, that method
 * treats the tag as a box while no current package is set and as a product otherwise, validating
 * each before saving. The menu closes the current box or opens the box list, and subclasses
 * replace layout, rows and totals through the protected hooks.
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
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.GroupPickingDetailAdapter;
import com.fendatro.android.smartretail.core.Application;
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

public class GroupSKUPickingDetailActivity extends BaseReceiverActivity implements
        BackActionHandler, SupplierReceptionCallback, EpcListener, BarcodeListener {

    protected GroupPickingDetailAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private TextView pickingDetailTotalTextView;
    private TextView boxTextView;
    private Button instructionsButton;
    private FloatingActionButton pauseButton;
    /**
     * Null until a row is tapped; pausePicking refuses to run without it.
     */
    private Integer itemPosition;
    /**
     * Intent extra keys; GroupStorePickingActivity sets both when it opens this screen.
     */
    public static final String SELECTED_PICKING_ID = "selectedPickingId";
    public static final String PACKAGE_EPC = "packageEPC";
    /**
     * Stays 0 when the intent carries no picking id.
     */
    private long selectedPickingId;
    protected GroupPickingManager pickingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below; subclasses override it to change the layout.
        setContentView();

        mRecyclerView = findViewById(R.id.list_of_merchandise);
        pickingDetailTotalTextView = findViewById(R.id.supplierNameTextView);
        pauseButton = findViewById(R.id.pauseButton);
        instructionsButton = findViewById(R.id.instructions_button);

        // Created before setStoreToRead, which reads the store and package through it.
        pickingManager = new GroupPickingManager(this);
        pauseButton.setOnClickListener(view -> pausePicking());

        setStoreToRead();
        setRecyclerView();
    }

    protected void setContentView() {
        setContentView(R.layout.activity_group_sku_picking_detail);
    }

    private void setStoreToRead() {
        // A missing extra gives 0, meaning no store is selected. The title, box text and pause
        // button are then left as they are, and boxTextView is never looked up, so it stays null.
        long pickingId = getIntent().getLongExtra(SELECTED_PICKING_ID, 0);
        selectedPickingId = pickingId;
        if (pickingId != 0) {
            pickingManager.setSelectedPickingId(pickingId);
            String customerDescription = pickingManager.getStore().getDescription();
            setTitle(customerDescription);
            String packageEPC = getIntent().getStringExtra(PACKAGE_EPC);
            // Called even when the box EPC extra is absent, passing null; only the box text shown
            // depends on the value being non-null.
            pickingManager.setPackageToRead(packageEPC);

            pauseButton.setVisibility(View.VISIBLE);
            boxTextView = findViewById(R.id.boxTextView);
            boxTextView.setVisibility(View.VISIBLE);
            if (packageEPC != null)
                boxTextView.setText(getBarcode(packageEPC));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() does not end this method, so the list is still reloaded once before the screen
        // closes.
        if (pickingManager.wasCurrentPackageDeleted())
            finish();

        if (Application.DEVICE_HANDLER.isDeviceInValidState())
            Application.DEVICE_HANDLER.useBarcode();

        // Reloading on every resume picks up changes made in screens opened from here, such as the
        // box list.
        reloadTextViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_picking_package_list, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_change_box) {
            validatePackageClosing();
            return true;
        } else if (item.getItemId() == R.id.item_show_boxes) {
            showBoxes();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void validatePackageClosing() {
        // An empty box cannot be closed; otherwise the user must confirm before closePackage runs.
        if (pickingManager.isCurrentPackageEmpty())
            showAlertDialogError(R.string.cant_close_a_box_without_content);
        else
            showNewPackageAlertDialog();
    }

    private void showNewPackageAlertDialog() {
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
        // After closing, no box is shown and the instructions ask for a new box to be read.
        boxTextView.setText("-");
        instructionsButton.setText(R.string.group_store_pickings_rfid_button);
        showSuccessMessageOnSnackbar();
        // When nothing is pending, the screen is left through the back action.
        if (getPickingTotals().getPending() == 0)
            onBackPressed();
    }

    private void showSuccessMessageOnSnackbar() {
        SnackBarHelper.getSnackbar(
                findViewById(R.id.main_layout), getString(R.string.box_closed_successfully),
                BaseTransientBottomBar.LENGTH_SHORT, R.color.colorSuccess, R.color.white
        ).show();
    }

    private void setPickingTotals() {
        ItemToPickingDetailTotal totals = getPickingTotals();
        // With 3 read out of 10 and 7 pending, the text is the read label, "3 / 10", " - ", the
        // pending label and "7".
        String readedLabel = getString(R.string.read_colon) + " " + totals.getReaded() + " / " + totals.getTotal();
        String pendingLabel = " - " + getString(R.string.pending_colon) + " " + totals.getPending();
        String text = readedLabel + pendingLabel;
        pickingDetailTotalTextView.setText(text);
    }

    /**
     * Hook for subclasses; closePackage and setPickingTotals read totals only through this method.
     */
    protected ItemToPickingDetailTotal getPickingTotals() {
        return pickingManager.getGroupSKUPickingDetailTotals();
    }

    private void setRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                mRecyclerView.getContext(), mLayoutManager.getOrientation());
        mRecyclerView.addItemDecoration(itemDecoration);
        // The activity is passed as both context and click receiver, so taps come back through
        // onItemClick.
        mAdapter = new GroupPickingDetailAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBarcodeListened(String code, int source) {
        // An 8-character code is a box barcode: prefixed with the package EPC header, it becomes a
        // full package EPC whose last 8 characters getBarcode later shows. Other codes map to a
        // dummy EPC, and an empty result is reported as an unknown product with the code appended.
        if (code.length() == 8) {
            String epc = Application.EPC_INFO.getPackageEpcHeader() + code;
            onEpcListened(epc, "0");
            return;
        }

        String epc = Application.EPC_INFO.getDummyEpc(code);

        if (epc.equals("")) {
            String message = getString(R.string.product_doesnt_exist) + " " + code;
            showAlertDialogError(message);
        } else {
            onEpcListened(epc, "0");
        }
    }


    @Override
    public void onEpcListened(String epc, String version) {
        runOnUiThread(() -> {
            // The first tag after opening a store or closing a box must be a box; once a package
            // is current, tags are taken as products.
            boolean missingCurrentPackaging = pickingManager.missingCurrentPackaging();
            if (missingCurrentPackaging)
                addPackageAsRead(epc);
            else
                addProductEpcAsRead(epc);
        });
    }

    protected void addPackageAsRead(String epc) {
        // A rejected box leaves the current package unchanged, and its error has already been
        // shown.
        if (validatePackageToRead(epc))
            return;

        pickingManager.setPackageToRead(epc);
        setBoxTextView(epc);
        ToneHelper.playTagFoundSound();
        instructionsButton.setText(R.string.group_sku_pickings_rfid_button);
    }

    /**
     * Protected so a subclass can suppress the box display.
     */
    protected void setBoxTextView(String epc) {
        boxTextView.setVisibility(View.VISIBLE);
        boxTextView.setText(getBarcode(epc));
    }

    private boolean validatePackageToRead(String epc) {
        // Checks run in order and stop at the first failure, returning true after showing its
        // error. They test the box EPC format, that a store is selected (id 0 means none), that
        // the box is not closed, that it does not belong to another store, and that it is not
        // already assigned for this store. A false result means the box may be used.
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

    private void addProductEpcAsRead(String epc) {
        if (validateProductToRead(epc))
            return;

        // Saved only after validation; the list and totals are then rebuilt from the manager.
        pickingManager.saveProductEPC(epc);
        ToneHelper.playTagFoundSound();
        reloadTextViews();
    }

    private boolean validateProductToRead(String epc) {
        // Same stop-at-first-failure pattern: an invalid EPC, a tag already read (duplicates are
        // rejected), or a product not in the selected store. The last check takes no EPC and
        // depends only on the manager's state.
        if (!Application.EPC_INFO.isValidEpc(epc)) {
            showAlertDialogError(R.string.picking_detail_product_not_found);
            return true;
        }

        if (pickingManager.wasProductEPCRead(epc)) {
            showAlertDialogError(R.string.picking_detail_product_tag_prepared);
            return true;
        }

        if (!pickingManager.isProductEpcInSelectedStore(epc)) {
            showAlertDialogError(R.string.epc_read_corresponds_to_another_product);
            return true;
        }

        if (pickingManager.isMaximumQuantityExceeded()) {
            showAlertDialogError(R.string.maximum_amount_requested_has_already_been_read);
            return true;
        }

        return false;
    }

    private void reloadTextViews() {
        // Subclasses change what is shown by overriding getListViewItems and getPickingTotals.
        ArrayList<ItemToPickingDetail> items = getListViewItems();
        mAdapter.setData(items);
        setPickingTotals();
    }

    protected ArrayList<ItemToPickingDetail> getListViewItems() {
        return pickingManager.getGroupSKUDetailPickings();
    }

    @Override
    public void onItemClick(int position) {
        // Remembers the tapped row so the pause button knows which item to pause.
        mAdapter.selectItemToRead(position);
        itemPosition = position;
    }

    private void pausePicking() {
        // Without a tapped row, the pause is refused with the select-a-store message.
        if (itemPosition == null) {
            showAlertDialogError(R.string.you_must_select_a_store);
            return;
        }
        mAdapter.pauseItem(itemPosition);
        ItemToPickingDetail item = mAdapter.getItem(itemPosition);
        // The pause is recorded in the adapter row and also through the manager, for the stored
        // picking id and the row's id.
        pickingManager.pausePicking(selectedPickingId, item.getId());
    }

    private String getBarcode(String epc) {
        // Shows the last 8 characters, matching the 8-character box barcode; for a 24-character
        // EPC this is substring(16). An EPC shorter than 8 characters throws
        // StringIndexOutOfBoundsException.
        return epc.substring(epc.length() - 8);
    }

    private void showBoxes() {
        Intent intent = new Intent(this, PickingPackagesActivity.class);
        intent.putExtra("pickingId", 0);
        startActivity(intent);
    }

}
