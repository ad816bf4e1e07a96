/*
 * Lists SKU-level group pickings with their totals, and turns a scan or a row tap into opening
 * GroupStorePickingDetailActivity for one product. It reuses the parent's setup and reading flow.
 * It swaps in its own layout, menu, list rows and totals through the overridden hooks. It replaces
 * EPC handling, so a product scan opens the per-store detail instead of saving the tag. Barcodes
 * become EPCs in the same way as in the parent and are fed into onEpcListened.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.SupplierReceptionCallback;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetail;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetailTotal;

import java.util.ArrayList;

public class GroupSKUPickingActivity extends GroupSKUPickingDetailActivity implements
        BackActionHandler, SupplierReceptionCallback, EpcListener, BarcodeListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        // The parent's onCreate calls this before looking up its views, so this layout must still
        // contain the list, totals text, pause button and instructions button that the parent
        // finds.
        setContentView(R.layout.activity_group_sku_picking);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_picking_detail, menu);
        this.menu = menu;
        return true;
    }


    @Override
    public void onBarcodeListened(String code, int source) {
        // An 8-character code is taken as a box barcode and prefixed with the package EPC header.
        // Any other code is mapped to a dummy EPC, and an empty result is reported as an unknown
        // product.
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
        // Validation runs before the hop to the UI thread; a true result means the scan was
        // rejected and an error was already shown.
        if (isActivityDestroyed || validateProductToRead(epc))
            return;

        this.runOnUiThread(() -> {
            // An EPC with no product info is dropped silently; otherwise the product detail screen
            // opens.
            ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
            if (productInfo == null)
                return;

            goToGroupStorePickingActivity(productInfo);
        });
    }

    /**
     * Returns true at the first failed rule: unknown EPC, tag already read, or no picking detail
     * containing the EPC. Unlike the parent's check, it neither requires a selected store nor
     * tests the maximum quantity.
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

        if (!pickingManager.anyPickingDetailWith(epc)) {
            showAlertDialogError(R.string.product_read_does_not_correspond_to_any_picking);
            return true;
        }

        return false;
    }

    @Override
    protected ArrayList<ItemToPickingDetail> getListViewItems() {
        return pickingManager.getGroupSKUPickings();
    }

    @Override
    protected ItemToPickingDetailTotal getPickingTotals() {
        return pickingManager.getGroupSKUPickingTotals();
    }

    private void goToGroupStorePickingActivity(ProductInfo productInfo) {
        // The product is found by the code from the EPC, and its id is the only thing passed to
        // the next screen.
        Product product = pickingManager.getProduct(productInfo.getCode());
        Intent intent = new Intent(this, GroupStorePickingDetailActivity.class);
        intent.putExtra("productId", product.getId());
        startActivity(intent);
    }

    @Override
    public void onItemClick(int position) {
        // A tap opens the same detail screen as a scan, using the row's id as the product id.
        ItemToPickingDetail item = mAdapter.getItem(position);
        Intent intent = new Intent(this, GroupStorePickingDetailActivity.class);
        intent.putExtra("productId", item.getId());
        startActivity(intent);
    }

}
