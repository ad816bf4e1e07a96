package com.fendatro.android.smartretail.managers;

import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Expedition;
import com.fendatro.android.smartretail.entities.ExpeditionPackage;
import com.fendatro.android.smartretail.entities.ExpeditionPackageEpc;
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
public class ExpeditionManagerTest {
    // Header 30, model 000010, colour 002, size 003, then the serial
    private static final String FIRST = "300000100020030000000001";
    private static final String SECOND = "300000100020030000000002";

    private Context context;
    private UnitOfWork unitOfWork;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        storeLicence(context, new JSONObject("{\"ClientId\":1,\"EpcHeader\":\"30\","
                + "\"ProductModelCharStart\":2,\"ProductModelCharEnd\":7,\"ColorCharStart\":8,\"ColorCharEnd\":10,"
                + "\"SizeCharStart\":11,\"SizeCharEnd\":13}"));
        Application.STORE_ID = 7;
        Application.EXPEDITION_INFO.packages.clear();

        unitOfWork = new UnitOfWork(context);
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{\"Id\":16,\"Code\":\"M16\",\"Description\":\"Shirt\",\"GroupId\":1}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":100,\"Code\":\"P100\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":3}")));
    }

    @Test
    public void aPackageOfReadTagsBecomesAnExpedition() {
        ExpeditionManager manager = new ExpeditionManager(context, "STORE");
        manager.setIdStoreDestination(9);
        manager.setPackageTag("PKG1");
        manager.addProductInPackage(FIRST);
        manager.addProductInPackage(SECOND);
        manager.addProductInPackage(FIRST);

        assertEquals(1, manager.getProductsForListView().size());
        assertEquals(2, manager.getProductsForListView().get(0).getQuantity());

        manager.savePackage();
        assertTrue(manager.isBeingUsedPackageTag("PKG1"));
        assertTrue(manager.getProductsInPackage().isEmpty());
        manager.finishPackages("fragile", "2024-05-02");

        List<Expedition> expeditions = unitOfWork.getExpeditionRepository().getAllExpedition("STORE");
        assertEquals(1, expeditions.size());
        assertEquals(7, expeditions.get(0).getOriginStoreId());
        assertEquals(9, expeditions.get(0).getDestinationStoreId());
        ExpeditionPackage expeditionPackage = unitOfWork.getExpeditionPackageRepository().getByEpc("PKG1");
        assertEquals(expeditions.get(0).getId(), expeditionPackage.getExpeditionId());
        List<ExpeditionPackageEpc> epcs = unitOfWork.getExpeditionPackageEpcRepository().getAllByPackage(expeditionPackage.getId());
        assertEquals(2, epcs.size());
        assertEquals(100, epcs.get(0).getProductId());
    }
}
