/*
 * Tests how AuditDetailRepository totals the expected units of an audit and matches EPC reads to
 * SKUs. setUp builds one group, one model and two products, then three detail lines under audit
 * header 7, one of them with a negative quantity. It also inserts three AuditEpc rows for product
 * 1 through raw SQL, bypassing the repository.
 */
package com.fendatro.android.smartretail.repositories;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.AuditDetail;
import com.fendatro.android.smartretail.entities.Group;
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
public class AuditDetailRepositoryTest {
    private AuditDetailRepository audit;

    @Before
    public void setUp() throws Exception {
        UnitOfWork unitOfWork = new UnitOfWork(RuntimeEnvironment.getApplication());
        audit = unitOfWork.getAuditDetailRepository();
        // The catalogue rows are saved first so the repository's per-SKU query has products and a
        // model to join against.
        unitOfWork.getGroupRepository().save(new Group(new JSONObject("{Id:1,Code:'10',Description:'Shirts'}")));
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{Id:1,Code:'M1',GroupId:1}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{Id:1,Code:'P1',ProductModelId:1,ColorId:1,SizeId:1}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{Id:2,Code:'P2',ProductModelId:1,ColorId:2,SizeId:1}")));
        audit.save(new AuditDetail(new JSONObject("{Id:1,AuditHeaderId:7,ProductId:1,ProductModelId:1,Quantity:2}")));
        audit.save(new AuditDetail(new JSONObject("{Id:2,AuditHeaderId:7,ProductId:2,ProductModelId:1,Quantity:1}")));
        // The -4 line is left out of the expected total: 2 + 1 = 3, not 2 + 1 - 4 = -1.
        audit.save(new AuditDetail(new JSONObject("{Id:3,AuditHeaderId:7,ProductId:2,ProductModelId:1,Quantity:-4}")));
        // three reads of P1 (one more than expected), none of P2
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String epc : new String[]{"E1", "E2", "E3"}) {
            // The epc is a bound parameter; every read points at header 7, detail 1, product 1,
            // model 1, colour 1 and size 1.
            db.execSQL("INSERT INTO \"AuditEpc\" (epc, audit_header_id, audit_detail_id, product_id, product_model_id, color_id, size_id) VALUES (?, 7, 1, 1, 1, 1, 1)", new Object[]{epc});
        }
    }

    @Test
    public void expectedUnitsIgnoreNonPositiveQuantities() {
        assertEquals(3, audit.getQuantityByAuditHeaderId(7));
        // A header with no lines gives 0.
        assertEquals(0, audit.getQuantityByAuditHeaderId(8));
    }

    @Test
    public void readsAreMatchedToTheirSku() {
        List<AuditDetailRepository.Quantities> quantities = audit.getValidForAuditBySku(7);
        // Three rows are expected although only two products exist; ids other than "1" and "2"
        // must carry zero total and zero reads.
        assertEquals(3, quantities.size());
        for (AuditDetailRepository.Quantities q : quantities) {
            // q.id is a String, so the cases compare text ids.
            switch (q.id) {
                // For product 1 the total is 2 from its single line and the read count is 3 from
                // the three AuditEpc rows, so reads may exceed the total.
                case "1": assertEquals(2, q.total); assertEquals(3, q.read); break;
                // For product 2 the positive line gives 1, the -4 line adds nothing, and there are
                // no reads.
                case "2": assertEquals(1, q.total); assertEquals(0, q.read); break;
                default: assertEquals(0, q.total); assertEquals(0, q.read);
            }
        }
    }
}
