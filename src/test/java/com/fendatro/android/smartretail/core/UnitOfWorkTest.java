/*
 * Checks that UnitOfWork.clearAllProcesses empties the picking work and resets the current audit
 * id to 0, while the store catalogue keeps its rows.
 */
package com.fendatro.android.smartretail.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendatro.android.smartretail.entities.Picking;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitOfWorkTest {

    @Test
    public void clearAllProcessesEmptiesTheWorkAndKeepsTheCatalogue() throws Exception {
        UnitOfWork unitOfWork = new UnitOfWork(RuntimeEnvironment.getApplication());
        // The JSON uses unquoted keys and single quotes, which the org.json parser accepts.
        unitOfWork.getStoreRepository().save(new Store(new JSONObject("{Id:1,Code:'S1',Description:'Centre'}")));
        unitOfWork.getPickingRepository().save(new Picking(new JSONObject("{Id:10,Code:'PK10',StoreId:1}")));
        unitOfWork.getPickingDetailRepository().save(new PickingDetail(new JSONObject("{Id:100,PickingId:10,ProductId:1,Quantity:3}")));
        Application.AUDIT_INFO.CurrentAuditId = 7;
        // Records the state before clearing: with a store, a picking with a detail, and audit id 7
        // saved, missing required info is still reported.
        assertTrue(unitOfWork.isMissingRequiredInfo());

        unitOfWork.clearAllProcesses();

        assertTrue(unitOfWork.getPickingRepository().isEmpty());
        assertTrue(unitOfWork.getPickingDetailRepository().isEmpty());
        // Exactly the one store saved above survives the clear.
        assertEquals(1, unitOfWork.getStoreRepository().count());
        assertEquals(0, Application.AUDIT_INFO.CurrentAuditId);
        assertFalse(unitOfWork.getStoreRepository().isEmpty());
    }
}
