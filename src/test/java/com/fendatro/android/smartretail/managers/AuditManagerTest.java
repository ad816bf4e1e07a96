package com.fendatro.android.smartretail.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.AuditDetail;
import com.fendatro.android.smartretail.entities.AuditHeader;
import com.fendatro.android.smartretail.exceptions.InvalidAuditException;
import com.fendatro.android.smartretail.repositories.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuditManagerTest {
    private Context context;
    private UnitOfWork unitOfWork;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        unitOfWork = new UnitOfWork(context);
        Application.STORE_ID = 1;
        Application.AUDIT_INFO.reset();
    }

    private void saveAudit(int state) throws Exception {
        unitOfWork.getAuditHeaderRepository().save(new AuditHeader(new JSONObject(
                "{Id:5,Name:'Inventario enero',StoreId:1,StartDate:'2024-01-20T09:00:00',FinishDate:null,AuditTime:0,AuditStateId:" + state + "}")));
    }

    @Test
    public void noAuditForTheStoreIsInvalid() throws Exception {
        assertThrows(InvalidAuditException.class, () -> new AuditManager(context));
        saveAudit(1);
        Application.STORE_ID = 2;
        assertThrows(InvalidAuditException.class, () -> new AuditManager(context));
    }

    @Test
    public void closedAuditIsInvalid() throws Exception {
        saveAudit(5);
        assertThrows(InvalidAuditException.class, () -> new AuditManager(context));
    }

    @Test
    public void progressIsTheShareOfExpectedUnitsRead() throws Exception {
        saveAudit(1);
        unitOfWork.getAuditDetailRepository().save(new AuditDetail(new JSONObject("{Id:1,AuditHeaderId:5,ProductId:1,ProductModelId:1,Quantity:5}")));
        unitOfWork.getAuditDetailRepository().save(new AuditDetail(new JSONObject("{Id:2,AuditHeaderId:5,ProductId:2,ProductModelId:1,Quantity:3}")));
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // three reads that match a detail, one that matches none
        String sql = "INSERT INTO \"AuditEpc\" (epc, audit_header_id, audit_detail_id, product_id, product_model_id, color_id, size_id) VALUES (?, 5, ?, 1, 1, 1, 1)";
        db.execSQL(sql, new Object[]{"E1", 1});
        db.execSQL(sql, new Object[]{"E2", 1});
        db.execSQL(sql, new Object[]{"E3", 2});
        db.execSQL(sql, new Object[]{"E4", 0});

        AuditManager auditManager = new AuditManager(context);
        assertEquals(5, Application.AUDIT_INFO.CurrentAuditId);
        assertEquals("Inventario enero", Application.AUDIT_INFO.CurrentAuditName);

        // as MainActivity does: no progress until the audit is loaded
        auditManager.updateAuditProgress();
        assertEquals(0, auditManager.getAuditProgress());
        auditManager.load();
        assertEquals(37, auditManager.getAuditProgress());

        db.execSQL(sql, new Object[]{"E5", 2});
        auditManager.updateAuditProgress();
        assertEquals(50, auditManager.getAuditProgress());
    }

    @Test
    public void cancelDropsTheAudit() throws Exception {
        saveAudit(4);
        new AuditManager(context).cancel();
        assertEquals(0, Application.AUDIT_INFO.CurrentAuditId);
        assertThrows(InvalidAuditException.class, () -> new AuditManager(context));
    }
}
