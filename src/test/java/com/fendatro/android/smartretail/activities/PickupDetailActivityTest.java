package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Pickup;
import com.fendatro.android.smartretail.entities.PickupDetail;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.enumerators.SGTIN_FILTER;
import com.fendatro.android.smartretail.helpers.SgtinHelper;
import com.fendatro.android.smartretail.listitems.ItemToPickupDetail;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A pickup as downloaded from the server is prepared by reading its products' tags: each new EPC
 * of an ordered product adds one prepared unit, and a full pickup can be finished.
 */
@RunWith(RobolectricTestRunner.class)
public class PickupDetailActivityTest {
    private static final String GTIN_BLA = "8400000000017";
    private static final String GTIN_NEG = "8400000000048";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        storeLicence(context, new JSONObject()
                .put("ClientId", 2).put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        Application.STORE_ID = 1;
        downloadPickup();

        connectReader(context);
    }

    /** Stores the catalogue and store 1's pickup PED-0001 as the server sends them. */
    private void downloadPickup() throws Exception {
        UnitOfWork unitOfWork = new UnitOfWork(context);
        unitOfWork.getStoreRepository().save(new Store(new JSONObject("{Id:1,Code:'T01',Description:'Tienda Principal'}")));
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{Id:1,Code:'CAM01',Description:'Camiseta basica',GroupId:1,IsRfid:true}")));
        unitOfWork.getColorRepository().save(new Color(new JSONObject("{Id:1,Code:'BLA',Description:'Blanco'}")));
        unitOfWork.getColorRepository().save(new Color(new JSONObject("{Id:2,Code:'NEG',Description:'Negro'}")));
        unitOfWork.getSizeRepository().save(new Size(new JSONObject("{Id:1,Code:'S',Description:'Pequena'}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{Id:1,Code:'CAM01-BLA-S',ProductModelId:1,ColorId:1,SizeId:1,Gtin:'" + GTIN_BLA + "'}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{Id:4,Code:'CAM01-NEG-S',ProductModelId:1,ColorId:2,SizeId:1,Gtin:'" + GTIN_NEG + "'}")));
        unitOfWork.getPickupRepository().save(new Pickup(new JSONObject(
                "{Id:1,OrderNote:'PED-0001',StoreId:1,StateId:1,Date:'2024-05-02T10:00:00'}")));
        unitOfWork.getPickupDetailRepository().save(new PickupDetail(new JSONObject("{Id:1,PickupId:1,ProductId:1,Quantity:2}")));
        unitOfWork.getPickupDetailRepository().save(new PickupDetail(new JSONObject("{Id:2,PickupId:1,ProductId:4,Quantity:1}")));
    }

    private static String epc(String gtin, long serial) {
        return SgtinHelper.getEpc(gtin, serial, 7, SGTIN_FILTER.RETAIL_CONSUMER_TRADE_ITEM);
    }

    @Test
    public void readProductEpcsRaiseThePreparedQuantitiesUntilThePickupCanFinish() {
        Intent intent = new Intent(context, PickupDetailActivity.class)
                .putExtra(PickupDetailActivity.PICKUP_ID, 1L).putExtra(PickupDetailActivity.ORDER_NOTE, "PED-0001");
        ActivityController<PickupDetailActivity> controller = Robolectric.buildActivity(PickupDetailActivity.class, intent).setup();
        PickupDetailActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.list_pickup_detail);
        assertEquals(2, list.getAdapter().getCount());

        // The same tag read twice in one trigger press counts once
        activity.onTriggerPressed();
        activity.onEpcListened(epc(GTIN_BLA, 1), "");
        activity.onEpcListened(epc(GTIN_BLA, 1), "");
        activity.onEpcListened(epc(GTIN_BLA, 2), "");
        activity.onEpcListened(epc(GTIN_NEG, 3), "");
        activity.onTriggerReleased();
        waitFor(() -> prepared(list, 1) == 1);

        assertEquals(2, prepared(list, 0));
        assertEquals(1, prepared(list, 1));
        UnitOfWork unitOfWork = new UnitOfWork(context);
        assertEquals(2, unitOfWork.getPickupDetailRepository().getProductInDetail(1, 1).getPreparedQuantity());
        assertEquals(3, unitOfWork.getPackageEpcRepository().count());
        assertEquals(context.getString(R.string.pickup_detail_finish_button),
                ((Button) activity.findViewById(R.id.pickup_detail_button)).getText().toString());

        controller.pause().stop().destroy();
    }

    private static int prepared(ListView list, int position) {
        return ((ItemToPickupDetail) list.getAdapter().getItem(position)).getPreparedQuantity();
    }
}
