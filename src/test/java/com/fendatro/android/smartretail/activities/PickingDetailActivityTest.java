package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.idle;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Picking;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.enumerators.SGTIN_FILTER;
import com.fendatro.android.smartretail.helpers.SgtinHelper;
import com.fendatro.android.smartretail.stubs.server.RetailServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A picking as downloaded from the server is read into a package and finished: the product EPCs go
 * into the open package, the totals rise and a package barcode closes the package with them.
 */
@RunWith(RobolectricTestRunner.class)
public class PickingDetailActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl())
                .put("ClientId", 2).put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        Application.STORE_ID = 1;
        downloadPickings();

        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Stores the catalogue and store 1's picking PK-0001 as the server sends them. */
    private void downloadPickings() throws Exception {
        UnitOfWork unitOfWork = new UnitOfWork(context);
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{Id:1,Code:'CAM01',Description:'Camiseta basica',GroupId:1}")));
        unitOfWork.getColorRepository().save(new Color(new JSONObject("{Id:1,Code:'BLA',Description:'Blanco'}")));
        unitOfWork.getColorRepository().save(new Color(new JSONObject("{Id:2,Code:'NEG',Description:'Negro'}")));
        unitOfWork.getSizeRepository().save(new Size(new JSONObject("{Id:1,Code:'S',Description:'Pequena'}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{Id:1,Code:'CAM01-BLA-S',ProductModelId:1,ColorId:1,SizeId:1,Gtin:'8400000000017'}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{Id:4,Code:'CAM01-NEG-S',ProductModelId:1,ColorId:2,SizeId:1,Gtin:'8400000000048'}")));
        unitOfWork.getPickingRepository().save(new Picking(new JSONObject("{Id:1,Code:'PK-0001',StoreId:1,DestinationStoreId:2,StateId:1}")));
        unitOfWork.getPickingDetailRepository().save(new PickingDetail(new JSONObject(
                "{Id:1,PickingId:1,ProductId:1,ProductModelId:1,ColorId:1,SizeId:1,Quantity:2,StateId:1,Location:'A-01'}")));
        unitOfWork.getPickingDetailRepository().save(new PickingDetail(new JSONObject(
                "{Id:2,PickingId:1,ProductId:4,ProductModelId:1,ColorId:2,SizeId:1,Quantity:1,StateId:1,Location:'A-02'}")));
    }

    private static String epc(String gtin, long serial) {
        return SgtinHelper.getEpc(gtin, serial, 7, SGTIN_FILTER.RETAIL_CONSUMER_TRADE_ITEM);
    }

    @Test
    public void productEpcsAreReadIntoThePackageAndThePickingIsFinished() throws Exception {
        // Picking PK-0001: 2 x CAM01-BLA-S (GTIN ...017) and 1 x CAM01-NEG-S (GTIN ...048)
        Intent intent = new Intent(context, PickingDetailActivity.class)
                .putExtra("pickingId", 1L).putExtra("pickingCode", "PK-0001").putExtra("pickingWarehouse", "");
        PickingDetailActivity activity = Robolectric.buildActivity(PickingDetailActivity.class, intent).setup().get();
        TextView totals = activity.findViewById(R.id.text_pickings_totals);
        String read = context.getString(R.string.read_colon);
        assertTrue(totals.getText().toString(), totals.getText().toString().startsWith(read + " 0 / 3"));

        activity.onTriggerPressed();
        activity.onEpcListened(epc("8400000000017", 1), "0");
        activity.onEpcListened(epc("8400000000017", 2), "0");
        activity.onEpcListened(epc("8400000000017", 2), "0");
        activity.onEpcListened(epc("8400000000048", 3), "0");
        activity.onTriggerReleased();
        waitFor(() -> totals.getText().toString().startsWith(read + " 3 / 3"));
        assertTrue(totals.getText().toString(), totals.getText().toString().startsWith(read + " 3 / 3"));
        UnitOfWork unitOfWork = new UnitOfWork(context);
        assertEquals(3, unitOfWork.getPickingEPCRepository().count());

        // The package barcode closes the open package with the three EPCs
        ((BottomNavigationView) activity.findViewById(R.id.picking_detail_navigation)).setSelectedItemId(R.id.action_barcode);
        activity.onBarcodeListened("00000001", 0);
        idle();
        assertEquals(1, unitOfWork.getPickingPackageEPCRepository().getPickingPackagesPrepared(1).size());

        // Every detail is prepared, so nothing is left pending before finishing
        assertTrue(!unitOfWork.getPickingDetailRepository().anyPickingDetailPending(1));
    }
}
