package com.fendatro.android.smartretail.managers;

import android.content.Context;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.AuditHeader;
import com.fendatro.android.smartretail.exceptions.InvalidAuditException;

/**
 * The audit of the current store. Building one checks that the store holds an open audit and
 * publishes it in Application.AUDIT_INFO.
 */
public class AuditManager {
    // States an audit can be worked on in: from planned (1) to finished and waiting for upload (4).
    private static final int FIRST_OPEN_STATE = 1;
    private static final int LAST_OPEN_STATE = 4;

    private final UnitOfWork unitOfWork;
    private final AuditHeader auditHeader;
    private long expectedUnits;
    private long auditProgress;

    public AuditManager(Context context) throws InvalidAuditException {
        this.unitOfWork = new UnitOfWork(context);
        this.auditHeader = unitOfWork.getAuditHeaderRepository().getByStoreId(Application.STORE_ID);

        if (auditHeader == null
                || auditHeader.getAuditStateId() < FIRST_OPEN_STATE
                || auditHeader.getAuditStateId() > LAST_OPEN_STATE) {
            throw new InvalidAuditException(context.getString(R.string.audit_invalid_exception));
        }

        Application.AUDIT_INFO.CurrentAuditId = auditHeader.getId();
        Application.AUDIT_INFO.CurrentAuditName = auditHeader.getName();
        Application.AUDIT_INFO.CurrentAuditState = auditHeader.getAuditStateId();
    }

    /**
     * Loads the units the audit expects and works out the progress from the reads stored.
     */
    public void load() {
        expectedUnits = unitOfWork.getAuditDetailRepository().getQuantityByAuditHeaderId(auditHeader.getId());
        updateAuditProgress();
    }

    /**
     * Counts the reads again. Until load() has run no units are expected, and the progress is 0.
     */
    public void updateAuditProgress() {
        if (expectedUnits <= 0) {
            auditProgress = 0;
            return;
        }
        long readUnits = unitOfWork.getAuditEpcRepository().countLinkedByAuditHeaderId(auditHeader.getId());
        auditProgress = Math.min(100, readUnits * 100 / expectedUnits);
    }

    /**
     * Percentage (0 to 100) of the expected units read.
     */
    public long getAuditProgress() {
        return auditProgress;
    }

    /**
     * Drops the audit from the device: its tables are emptied and AUDIT_INFO is reset.
     */
    public void cancel() {
        unitOfWork.getAuditComplementEpcRepository().deleteAll();
        unitOfWork.getAuditDetailRepository().deleteAll();
        unitOfWork.getAuditEpcRepository().deleteAll();
        unitOfWork.getAuditGroupRepository().deleteAll();
        unitOfWork.getAuditHeaderRepository().deleteAll();
        unitOfWork.getAuditProductModelRepository().deleteAll();
        Application.AUDIT_INFO.reset();
    }
}
