package com.fendatro.android.smartretail.managers;

import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.ExhibitedStock;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetail;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetailProduct;
import com.fendatro.android.smartretail.entities.ExhibitedStockResultEpc;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExhibitedStockManagerTest {
    // Header 30, model 000010, colour 002, size 003, then the serial
    private static final String SHOWN = "300000100020030000000001";
    private static final String SHOWN_AGAIN = "300000100020030000000002";
    private static final String NOT_SHOWN = "300000100020040000000001";

    private Context context;
    private UnitOfWork unitOfWork;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        storeLicence(context, new JSONObject("{\"ClientId\":1,\"EpcHeader\":\"30\","
                + "\"ProductModelCharStart\":2,\"ProductModelCharEnd\":7,\"ColorCharStart\":8,\"ColorCharEnd\":10,"
                + "\"SizeCharStart\":11,\"SizeCharEnd\":13}"));
        Application.STORE_ID = 7;
        Application.EXHIBITED_INFO.reset();

        // An exhibited stock as downloaded: one detail of the store that shows one unit of product 100
        unitOfWork = new UnitOfWork(context);
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{\"Id\":16,\"Code\":\"M16\",\"GroupId\":1}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":100,\"Code\":\"P100\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":3}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":101,\"Code\":\"P101\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":4}")));
        unitOfWork.getExhibitedStockRepository().save(new ExhibitedStock(new JSONObject("{\"Id\":5,\"StoreId\":7}")));
        unitOfWork.getExhibitedStockDetailRepository().save(new ExhibitedStockDetail(new JSONObject(
                "{\"Id\":50,\"ExhibitedStockId\":5,\"Code\":\"D50\",\"Description\":\"Window\",\"MinStock\":1,\"StockQuantity\":1}")));
        unitOfWork.getExhibitedStockDetailProductRepository().save(new ExhibitedStockDetailProduct(new JSONObject(
                "{\"ExhibitedStockDetailId\":50,\"ProductId\":100}")));
    }

    @Test
    public void readsFillTheExhibitionAndTheResultIsSaved() throws Exception {
        ExhibitedStockManager manager = new ExhibitedStockManager(context);
        manager.start();
        assertEquals(1, manager.getItemToExhibitedStockForList().size());

        manager.handleEpcRead(NOT_SHOWN);
        manager.handleEpcRead(SHOWN);
        manager.handleEpcRead(SHOWN_AGAIN);
        manager.saveReadEPCsToDatabase();
        manager.saveStockTime();
        manager.finish();

        List<ExhibitedStockResultEpc> epcs = unitOfWork.getExhibitedStockResultEpcRepository().getAll();
        assertEquals(1, epcs.size());
        assertEquals(SHOWN, epcs.get(0).getEpc());
        assertEquals(50, epcs.get(0).getExhibitedStockDetailId());
        assertEquals(1, epcs.get(0).getExhibitedStockResultStatusId());
        assertNotNull(unitOfWork.getExhibitedStockResultRepository().getByExhibitedStockId(5).getFinishDate());
        assertTrue(manager.getItemToExhibitedStockForList().isEmpty());
    }
}
