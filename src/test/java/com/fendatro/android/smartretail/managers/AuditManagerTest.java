/*
 * Checks how AuditManager treats the stored audit header of the current store. A header in state 5
 * makes the constructor throw InvalidAuditException. A header in state 4 can be opened, and cancel
 * resets the current audit id to 0, after which opening fails. setUp points the static store id at
 * 1 and resets AUDIT_INFO, so no audit from another test remains.
 */
package com.fendatro.android.smartretail.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.AuditHeader;
import com.fendatro.android.smartretail.exceptions.InvalidAuditException;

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
        // The saved header belongs to store 1, so the static store id must match it.
        Application.STORE_ID = 1;
        Application.AUDIT_INFO.reset();
    }

    private void saveAudit(int state) throws Exception {
        // Always saves audit 5 for store 1; only the AuditStateId varies, spliced into the JSON
        // text.
        unitOfWork.getAuditHeaderRepository().save(new AuditHeader(new JSONObject(
                "{Id:5,Name:'Inventario enero',StoreId:1,StartDate:'2024-01-20T09:00:00',FinishDate:null,AuditTime:0,AuditStateId:" + state + "}")));
    }

    @Test
    public void closedAuditIsInvalid() throws Exception {
        saveAudit(5);
        // State 5 makes construction itself throw.
        assertThrows(InvalidAuditException.class, () -> new AuditManager(context));
    }

    @Test
    public void cancelDropsTheAudit() throws Exception {
        saveAudit(4);
        new AuditManager(context).cancel();
        assertEquals(0, Application.AUDIT_INFO.CurrentAuditId);
        // After cancel, no valid audit remains, so a new manager cannot be built.
        assertThrows(InvalidAuditException.class, () -> new AuditManager(context));
    }
}
