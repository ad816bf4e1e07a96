/*
 * Tests the pending-upload flow for received delivery EPCs. setUp saves detail 40 of delivery 7
 * and inserts two EPC rows for it with backend_epc 0. The first test reads the pending rows,
 * derives their delivery and marks them as sent, expecting them to leave the pending list while
 * remaining stored.
 */
package com.fendatro.android.smartretail.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatro.android.smartretail.entities.DeliveryDetail;
import com.fendatro.android.smartretail.entities.DeliveryDetailEpc;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeliveryDetailEpcRepositoryTest {
    private DeliveryDetailEpcRepository repository;

    @Before
    public void setUp() throws Exception {
        DeliveryDetailRepository details = new DeliveryDetailRepository(RuntimeEnvironment.getApplication());
        details.save(new DeliveryDetail(new JSONObject(
                "{\"Id\":40,\"DeliveryId\":7,\"ProductId\":3,\"Quantity\":2}")));
        repository = new DeliveryDetailEpcRepository(RuntimeEnvironment.getApplication());
        // Received EPCs are written by the reception screen; here they go in as rows.
        repository.dao.executeRaw("INSERT INTO \"DeliveryDetailEpc\" (epc, delivery_detail_id, backend_epc) VALUES ('E1', 40, 0)");
        repository.dao.executeRaw("INSERT INTO \"DeliveryDetailEpc\" (epc, delivery_detail_id, backend_epc) VALUES ('E2', 40, 0)");
    }

    @Test
    public void pendingEpcsGiveTheirDeliveryAndAreSentOnce() {
        List<DeliveryDetailEpc> pending = repository.getAllBackendEpcInFalse();
        assertEquals(2, pending.size());
        // The delivery id is found through the rows' detail 40, which belongs to delivery 7.
        assertEquals(7, repository.getDeliveryId(pending));

        // Marking the rows as sent updates them in place: the pending list empties while count
        // stays 2.
        repository.uploadAllBackendEpcInTrue(pending);

        assertTrue(repository.getAllBackendEpcInFalse().isEmpty());
        assertEquals(2, repository.count());
    }

    @Test
    public void noPendingEpcsGiveNoDelivery() {
        // An empty list yields 0.
        assertEquals(0, repository.getDeliveryId(new ArrayList<>()));
    }
}
