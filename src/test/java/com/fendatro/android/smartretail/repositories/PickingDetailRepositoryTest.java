/*
 * Tests PickingDetailRepository's totals, catalogue joins, filters, pause handling and a
 * client-specific ordering. setUp saves one group, one model, two colours, one size and two
 * products, plus pickings 10 and 11. Picking 10 gets two lines: detail 100 for product 1 at B2
 * with 3 units, and detail 101 for product 2 at A1 with 2 units. It also gets box BOX1 in state 1
 * holding reads E1 and E2 of detail 100. Picking 11 starts with no lines.
 */
package com.fendatro.android.smartretail.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Group;
import com.fendatro.android.smartretail.entities.Picking;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.PickingEPC;
import com.fendatro.android.smartretail.entities.PickingPackageEPC;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetail;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetailTotal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickingDetailRepositoryTest {
    private UnitOfWork unitOfWork;
    private PickingDetailRepository details;

    @Before
    public void setUp() throws Exception {
        unitOfWork = new UnitOfWork(RuntimeEnvironment.getApplication());
        details = unitOfWork.getPickingDetailRepository();
        unitOfWork.getGroupRepository().save(new Group(new JSONObject("{Id:1,Code:'10',Description:'Shirts'}")));
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{Id:1,Code:'M1',Description:'Oxford shirt',Model:'OX',GroupId:1}")));
        unitOfWork.getColorRepository().save(new Color(new JSONObject("{Id:1,Code:'BL',Description:'Blue'}")));
        unitOfWork.getColorRepository().save(new Color(new JSONObject("{Id:2,Code:'WH',Description:'White'}")));
        unitOfWork.getSizeRepository().save(new Size(new JSONObject("{Id:1,Code:'M',Description:'Medium'}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{Id:1,Code:'P1',ProductModelId:1,ColorId:1,SizeId:1}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{Id:2,Code:'P2',ProductModelId:1,ColorId:2,SizeId:1}")));
        unitOfWork.getPickingRepository().save(new Picking(new JSONObject("{Id:10,Code:'PK10',StoreId:1}")));
        unitOfWork.getPickingRepository().save(new Picking(new JSONObject("{Id:11,Code:'PK11',StoreId:1}")));
        // Detail 100 and detail 101 differ only in product, colour, quantity and location.
        details.save(new PickingDetail(new JSONObject("{Id:100,PickingId:10,ProductId:1,ProductModelId:1,ColorId:1,SizeId:1,Quantity:3,Location:'B2'}")));
        details.save(new PickingDetail(new JSONObject("{Id:101,PickingId:10,ProductId:2,ProductModelId:1,ColorId:2,SizeId:1,Quantity:2,Location:'A1'}")));

        PickingPackageEPC box = new PickingPackageEPC();
        box.setEpc("BOX1");
        box.setPickingId(10);
        box.setState(1L);
        // The box is saved before the loop, whose reads refer to it through box.getId().
        unitOfWork.getPickingPackageEPCRepository().save(box);
        for (String epc : new String[]{"E1", "E2"}) {
            PickingEPC read = new PickingEPC();
            read.setEpc(epc);
            // Both reads count for detail 100.
            read.setPickingDetailId(100);
            read.setPickingPackageEpcId(box.getId());
            unitOfWork.getPickingEPCRepository().save(read);
        }
    }

    @Test
    public void totalsCountOrderedUnitsAndReadEpcs() {
        ItemToPickingDetailTotal totals = details.getPickingTotals(10);
        // The total is 3 + 2 = 5 ordered units; the read count is the two EPCs.
        assertEquals(5, totals.getTotal());
        assertEquals(2, totals.getReaded());

        ItemToPickingDetailTotal empty = details.getPickingTotals(11);
        // A picking without details gives zero totals rather than null.
        assertEquals(0, empty.getTotal());
        assertEquals(0, empty.getReaded());
    }

    @Test
    public void detailsJoinTheCatalogueAndCountReadsPerDetail() {
        // A1 sorts before B2, so detail 101 comes first.
        List<ItemToPickingDetail> rows = details.getPickingDetails(10, 0);
        assertEquals(2, rows.size());
        // same state: ordered by location
        assertEquals(101, rows.get(0).getId());
        assertEquals("P2", rows.get(0).getCode());
        assertEquals(0, rows.get(0).getReaded());
        ItemToPickingDetail read = rows.get(1);
        assertEquals("P1", read.getCode());
        // Total is the detail's ordered quantity; readed counts the EPCs pointing at it.
        assertEquals(3, read.getTotal());
        assertEquals(2, read.getReaded());

        assertTrue(details.getPickingDetails(11, 0).isEmpty());
    }

    @Test
    public void filtersNarrowTheDetailsAndPauseTouchesOnlyPendingOnes() {
        // Null arguments impose no restriction, so both lines of picking 10 come back.
        assertEquals(2, details.getPickingDetailsBy(10, null, null, null, null).size());
        // The filter values 1L and 2L leave only detail 101, the line with colour 2.
        List<PickingDetail> white = details.getPickingDetailsBy(10, null, 1L, 2L, null);
        assertEquals(1, white.size());
        assertEquals(101, white.get(0).getId());

        // With false, the next detail is 101, the pending line first by location.
        assertEquals(101, details.getNextPickingDetail(10, false));
        // After pausing, no line is pending, so the false lookup gives 0. The true lookup also
        // considers paused lines and returns 101 again.
        details.pausePendingDetails(10);
        assertTrue(details.anyPickingDetailInPause(10));
        assertFalse(details.anyPickingDetailPending(10));
        assertEquals(0, details.getNextPickingDetail(10, false));
        assertEquals(101, details.getNextPickingDetail(10, true));
    }

    @Test
    public void client4OrdersByItsLocationKey() throws Exception {
        // Two lines on picking 11 whose locations differ only in A03 versus A01.
        details.save(new PickingDetail(new JSONObject("{Id:102,PickingId:11,ProductId:1,Quantity:1,Location:'C1A03X'}")));
        details.save(new PickingDetail(new JSONObject("{Id:103,PickingId:11,ProductId:2,Quantity:1,Location:'C1A01X'}")));
        // CLIENT_ID is static, so it is reset in finally to keep later tests on client 0 even when
        // an assertion fails.
        Application.CLIENT_ID = 4;
        try {
            // Under client 4, detail 103 at C1A01X is chosen before 102 at C1A03X by both lookups.
            assertEquals(103, details.getNextPickingDetail(11, false));
            assertEquals(103, details.getPickingDetailSelect(11).getId());
        } finally {
            Application.CLIENT_ID = 0;
        }
    }
}
