package com.fendatro.android.smartretail.managers;

import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.PickupAuditPackage;
import com.fendatro.android.smartretail.entities.PickupAuditPackageEpc;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickupAuditManagerTest {
    private Context context;
    private UnitOfWork unitOfWork;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        storeLicence(context, new JSONObject("{\"ClientId\":1,\"EpcHeader\":\"30\",\"PackageEpcHeader\":\"99\","
                + "\"ProductModelCharStart\":2,\"ProductModelCharEnd\":7,\"ColorCharStart\":8,\"ColorCharEnd\":10,"
                + "\"SizeCharStart\":11,\"SizeCharEnd\":13}"));
        Application.STORE_ID = 7;

        // Packages as downloaded (state 5): a plain one and a customer's one of this store, and
        // one of store 9
        unitOfWork = new UnitOfWork(context);
        addPackage("{\"Id\":1,\"Epc\":\"99PLAIN\",\"StoreId\":7}", "300000100020030000000001");
        addPackage("{\"Id\":2,\"Epc\":\"99CUSTOMER\",\"StoreId\":7,\"CustomerId\":33}", "300000100020030000000002");
        addPackage("{\"Id\":3,\"Epc\":\"99OTHER\",\"StoreId\":9}", "300000100020030000000003");
    }

    private void addPackage(String json, String epc) throws Exception {
        PickupAuditPackage auditPackage = new PickupAuditPackage(new JSONObject(json));
        auditPackage.setPackageStateId(5L);
        unitOfWork.getPickupAuditPackageRepository().save(auditPackage);
        long packageId = new JSONObject(json).getLong("Id");
        unitOfWork.getPickupAuditPackageEpcRepository().save(new PickupAuditPackageEpc(
                new JSONObject("{\"Id\":" + packageId + ",\"PackageId\":" + packageId + ",\"Epc\":\"" + epc + "\"}")));
    }

    @Test
    public void readsAreCheckedAgainstTheExpectedPackages() {
        PickupAuditManager manager = new PickupAuditManager(context);
        assertEquals(2, manager.getPendingPackageEpcCount());

        manager.processEpc("99PLAIN");
        manager.processEpc("300000100020030000000002");
        manager.processEpc("300000100020030000000003");
        manager.processEpc("300000100020030000000003");

        // The plain package by its own tag, the customer's one with its last item, the other
        // store's one as read in the wrong store
        assertEquals(3, unitOfWork.getPickupAuditPackageRepository().getAllReceived().size());
        assertEquals(1, unitOfWork.getPickupAuditPackageEpcRepository().getAllReceived().size());
        assertEquals(1, manager.getPendingPackageEpcCount());
        assertEquals(8, unitOfWork.getPickupAuditPackageRepository().findById(3).getPackageStateId());
        assertEquals(1, manager.getAllItemsWrong());
        assertEquals(3, manager.getItemsToAudit().size());
        assertEquals(1, manager.getCompletedQuantity(manager.getItemsToAudit()));
    }
}
