package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.GroupPickingDetailAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Picking;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.enumerators.SGTIN_FILTER;
import com.fendatro.android.smartretail.helpers.SgtinHelper;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Group picking of the two pickings of store 1 (PK-0001 to the Centro store, PK-0002 to the Norte
 * store), by SKU and by store: a box label is read for a store, then the products go into it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPickingTest {
    private static final String GTIN_BLA = "8400000000017";
    private static final String GTIN_NEG = "8400000000048";
    private static final String BOX_EPC = "990000000000000000000001";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        storeLicence(context, new JSONObject()
                .put("ClientId", 2).put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        Application.STORE_ID = 1;
        downloadPickings();

        connectReader(context);
    }

    /** Stores the catalogue, the stores and store 1's pickings as the server sends them. */
    private void downloadPickings() throws Exception {
        UnitOfWork unitOfWork = new UnitOfWork(context);
        unitOfWork.getStoreRepository().save(new Store(new JSONObject("{Id:2,Code:'T02',Description:'Tienda Centro'}")));
        unitOfWork.getStoreRepository().save(new Store(new JSONObject("{Id:3,Code:'T03',Description:'Tienda Norte'}")));
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{Id:1,Code:'CAM01',Description:'Camiseta basica',GroupId:1}")));
        unitOfWork.getColorRepository().save(new Color(new JSONObject("{Id:1,Code:'BLA',Description:'Blanco'}")));
        unitOfWork.getColorRepository().save(new Color(new JSONObject("{Id:2,Code:'NEG',Description:'Negro'}")));
        unitOfWork.getSizeRepository().save(new Size(new JSONObject("{Id:1,Code:'S',Description:'Pequena'}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{Id:1,Code:'CAM01-BLA-S',ProductModelId:1,ColorId:1,SizeId:1,Gtin:'" + GTIN_BLA + "'}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{Id:4,Code:'CAM01-NEG-S',ProductModelId:1,ColorId:2,SizeId:1,Gtin:'" + GTIN_NEG + "'}")));
        unitOfWork.getPickingRepository().save(new Picking(new JSONObject("{Id:1,Code:'PK-0001',StoreId:1,DestinationStoreId:2,StateId:1}")));
        unitOfWork.getPickingRepository().save(new Picking(new JSONObject("{Id:2,Code:'PK-0002',StoreId:1,DestinationStoreId:3,StateId:1}")));
        unitOfWork.getPickingDetailRepository().save(new PickingDetail(new JSONObject(
                "{Id:1,PickingId:1,ProductId:1,ProductModelId:1,ColorId:1,SizeId:1,Quantity:2,StateId:1,Location:'A-01'}")));
        unitOfWork.getPickingDetailRepository().save(new PickingDetail(new JSONObject(
                "{Id:2,PickingId:1,ProductId:4,ProductModelId:1,ColorId:2,SizeId:1,Quantity:1,StateId:1,Location:'A-02'}")));
        unitOfWork.getPickingDetailRepository().save(new PickingDetail(new JSONObject(
                "{Id:3,PickingId:2,ProductId:1,ProductModelId:1,ColorId:1,SizeId:1,Quantity:1,StateId:1,Location:'A-01'}")));
    }

    private static String epc(String gtin, long serial) {
        return SgtinHelper.getEpc(gtin, serial, 7, SGTIN_FILTER.RETAIL_CONSUMER_TRADE_ITEM);
    }

    private String totals(int read, int total) {
        return context.getString(R.string.read_colon) + " " + read + " / " + total + " - "
                + context.getString(R.string.pending_colon) + " " + (total - read);
    }

    private static GroupPickingDetailAdapter rows(android.app.Activity activity) {
        return (GroupPickingDetailAdapter) ((RecyclerView) activity.findViewById(R.id.list_of_merchandise)).getAdapter();
    }

    @Test
    public void bySku_aReadProductOpensItsStoresAndItsEpcsGoIntoTheStoreBox() {
        GroupSKUPickingActivity skus = Robolectric.buildActivity(GroupSKUPickingActivity.class).setup().get();
        TextView skuTotals = skus.findViewById(R.id.supplierNameTextView);
        assertEquals(totals(0, 4), skuTotals.getText().toString());
        assertEquals(2, rows(skus).getItemCount());

        // A CAM01-BLA-S tag opens the stores that ask for it
        SimulatedReader.get().pressTrigger();
        skus.onEpcListened(epc(GTIN_BLA, 1), "0");
        Intent next = shadowOf(skus).getNextStartedActivity();
        assertEquals(GroupStorePickingDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1L, next.getLongExtra(GroupStorePickingDetailActivity.PRODUCT_ID, 0));

        GroupStorePickingDetailActivity stores = Robolectric.buildActivity(GroupStorePickingDetailActivity.class, next).setup().get();
        TextView storeTotals = stores.findViewById(R.id.supplierNameTextView);
        assertEquals(totals(0, 3), storeTotals.getText().toString());
        assertEquals("Tienda Centro", rows(stores).getItem(0).getCode());

        // Tienda Centro is chosen, its box label read, then two units of the SKU
        stores.onItemClick(0);
        stores.onEpcListened(BOX_EPC, "0");
        assertEquals("00000001", ((TextView) stores.findViewById(R.id.boxTextView)).getText().toString());
        stores.onEpcListened(epc(GTIN_BLA, 1), "0");
        stores.onEpcListened(epc(GTIN_BLA, 2), "0");
        SimulatedReader.get().releaseTrigger();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(totals(2, 3), storeTotals.getText().toString());
        assertEquals(2, rows(stores).getItem(0).getReaded());
        assertEquals(2, new UnitOfWork(context).getPickingEPCRepository().getByPackage(
                new UnitOfWork(context).getPickingPackageEPCRepository().getCurrentPickingPackage(1).getId()).size());

        // Picking PK-0001 asks for 2 units of the SKU, so a third is refused
        stores.onEpcListened(epc(GTIN_BLA, 3), "0");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(totals(2, 3), storeTotals.getText().toString());
    }

    @Test
    public void byStore_theBoxReadForAStoreOpensItsSkusAndTheirEpcsRaiseItsTotals() {
        GroupStorePickingActivity stores = Robolectric.buildActivity(GroupStorePickingActivity.class).setup().get();
        assertEquals(2, rows(stores).getItemCount());
        assertEquals(totals(0, 4), ((TextView) stores.findViewById(R.id.supplierNameTextView)).getText().toString());

        // Tienda Norte (PK-0002) is chosen and its box label read
        assertEquals("Tienda Norte", rows(stores).getItem(1).getCode());
        stores.onItemClick(1);
        SimulatedReader.get().pressTrigger();
        stores.onEpcListened(BOX_EPC, "0");
        Intent next = shadowOf(stores).getNextStartedActivity();
        assertEquals(GroupSKUPickingDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2L, next.getLongExtra(GroupSKUPickingDetailActivity.SELECTED_PICKING_ID, 0));

        GroupSKUPickingDetailActivity skus = Robolectric.buildActivity(GroupSKUPickingDetailActivity.class, next).setup().get();
        TextView totals = skus.findViewById(R.id.supplierNameTextView);
        assertEquals("Tienda Norte", skus.getTitle().toString());
        assertEquals(totals(0, 1), totals.getText().toString());

        // A SKU Tienda Norte does not ask for is refused; the one it asks for goes into its box
        skus.onEpcListened(epc(GTIN_NEG, 5), "0");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        skus.onEpcListened(epc(GTIN_BLA, 6), "0");
        SimulatedReader.get().releaseTrigger();

        assertEquals(totals(1, 1), totals.getText().toString());
        assertEquals(1, rows(skus).getItem(0).getReaded());
        assertEquals(BOX_EPC, new UnitOfWork(context).getPickingPackageEPCRepository().getCurrentPickingPackage(2).getEpc());
    }
}
