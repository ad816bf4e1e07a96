package com.fendatro.android.smartretail.managers;

import android.content.Context;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.AuditEpc;
import com.fendatro.android.smartretail.entities.AuditHeader;
import com.fendatro.android.smartretail.entities.Group;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.enumerators.GROUP_METHOD;
import com.fendatro.android.smartretail.exceptions.InvalidAuditException;
import com.fendatro.android.smartretail.repositories.AuditDetailRepository;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The audit of the current store. Building one checks that the store holds an open audit and
 * publishes it in Application.AUDIT_INFO.
 */
public class AuditManager {
    // The lists of the audit screen
    public static final int PENDING = 0;
    /**
     * These values are passed as the list argument of getGroups, getProductModels and getProducts.
     * Any value other than PENDING or VALID falls through to the surplus lists.
     */
    public static final int VALID = 1;
    public static final int SURPLUS = 2;

    // States an audit can be worked on in: from planned (1) to finished and waiting for upload (4).
    private static final int FIRST_OPEN_STATE = 1;
    /**
     * finish() stores this same state, so a finished audit still passes the constructor's check
     * and can be opened again.
     */
    private static final int LAST_OPEN_STATE = 4;

    private final UnitOfWork unitOfWork;
    private final AuditHeader auditHeader;
    private long expectedUnits;
    private long auditProgress;
    /**
     * This set is built on the first saveEpc call and is only touched inside that synchronized
     * method.
     */
    private Set<String> readEpcs;

    public AuditManager(Context context) throws InvalidAuditException {
        this.unitOfWork = new UnitOfWork(context);
        this.auditHeader = unitOfWork.getAuditHeaderRepository().getByStoreId(Application.STORE_ID);

        // The constructor fails when the store has no audit or when its state is outside 1..4. In
        // that case AUDIT_INFO is left as it was.
        if (auditHeader == null
                || auditHeader.getAuditStateId() < FIRST_OPEN_STATE
                || auditHeader.getAuditStateId() > LAST_OPEN_STATE) {
            throw new InvalidAuditException(context.getString(R.string.audit_invalid_exception));
        }

        // AUDIT_INFO is published only after the check has passed.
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
        // This guard avoids dividing by zero. expectedUnits stays 0 before load() runs and when
        // the audit expects no units.
        if (expectedUnits <= 0) {
            auditProgress = 0;
            return;
        }
        long readUnits = unitOfWork.getAuditEpcRepository().countLinkedByAuditHeaderId(auditHeader.getId());
        // Integer division truncates, so 1 read of 3 gives 33. More reads than expected are
        // capped: 150 of 120 would give 125 and is stored as 100.
        auditProgress = Math.min(100, readUnits * 100 / expectedUnits);
    }

    /**
     * Percentage (0 to 100) of the expected units read.
     */
    public long getAuditProgress() {
        return auditProgress;
    }

    /**
     * Percentage (0 to 100) of the expected units read, counted per entry of the grouping: reads
     * beyond an entry's total don't make up for another entry's missing units.
     */
    public long getAuditProgress(GROUP_METHOD groupMethod) {
        AuditDetailRepository details = unitOfWork.getAuditDetailRepository();
        List<AuditDetailRepository.Quantities> quantities;
        switch (groupMethod) {
            case SKU:
                quantities = details.getValidForAuditBySku(auditHeader.getId());
                break;
            case PRODUCT_MODEL:
                quantities = details.getValidForAuditByProductModel(auditHeader.getId());
                break;
            case PRODUCT_MODEL_AND_COLOR:
                quantities = details.getValidForAuditByProductModelAndColor(auditHeader.getId());
                break;
            // Any other grouping, null excepted (a switch on a null enum throws), is counted by
            // product model and size.
            default:
                quantities = details.getValidForAuditByProductModelAndSize(auditHeader.getId());
        }
        long read = 0;
        long total = 0;
        for (AuditDetailRepository.Quantities entry : quantities) {
            // Each entry counts at most its own total. With entries (read 5, total 3) and (read 0,
            // total 3), read is 3 of 6, giving 50. A plain sum would give 5 of 6, which is 83.
            read += Math.min(entry.read, entry.total);
            total += entry.total;
        }
        // With no entries, or only empty ones, the result is 0 instead of dividing by zero.
        return total == 0 ? 0 : read * 100 / total;
    }

    /**
     * Saves a read of the audit, with the product its EPC decodes to (none: all ids 0) and the
     * audit line it belongs to (none: 0). Returns false for an EPC already read.
     */
    public synchronized boolean saveEpc(String epc) {
        // The first call loads the EPCs already stored for this audit. That way, reads saved in an
        // earlier session are still refused as duplicates.
        if (readEpcs == null) {
            readEpcs = new HashSet<>();
            for (AuditEpc auditEpc : unitOfWork.getAuditEpcRepository().getEpcByAuditHeaderIdForUpload(auditHeader.getId(), false)) {
                readEpcs.add(auditEpc.getEpc());
            }
        }
        // Set.add returns false for an EPC already present, so each EPC is saved at most once per
        // manager.
        if (!readEpcs.add(epc)) {
            return false;
        }
        // A null result means the EPC doesn't decode to a known product.
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
        AuditEpc auditEpc = productInfo == null ?
                new AuditEpc(epc, auditHeader.getId(), 0, 0, 0, 0) :
                new AuditEpc(epc, auditHeader.getId(), productInfo.getId(), productInfo.getProductModelId(), productInfo.getColorId(), productInfo.getSizeId());
        // The line lookup needs the product ids filled in just above; it gives 0 when no audit
        // line matches.
        auditEpc.setAuditDetailId(unitOfWork.getAuditDetailRepository().getIdByEpc(auditHeader.getId(), auditEpc));
        unitOfWork.getAuditEpcRepository().save(auditEpc);
        return true;
    }

    /**
     * Units per group of one of the lists (PENDING, VALID, SURPLUS).
     */
    public Map<Group, Long> getGroups(int list, String filter, GROUP_METHOD groupMethod) {
        AuditDetailRepository details = unitOfWork.getAuditDetailRepository();
        switch (list) {
            case PENDING:
                return details.getPendingGroupsForAudit(auditHeader.getId(), filter, groupMethod);
            case VALID:
                return details.getValidGroupsForAudit(auditHeader.getId(), filter, groupMethod);
            default:
                return details.getSurplusGroupsForAudit(auditHeader.getId(), filter, groupMethod);
        }
    }

    public Map<ProductModel, Long> getProductModels(int list, long groupId, String filter, GROUP_METHOD groupMethod) {
        AuditDetailRepository details = unitOfWork.getAuditDetailRepository();
        switch (list) {
            case PENDING:
                return details.getPendingProductModelsForAuditAndGroup(auditHeader.getId(), groupId, filter, groupMethod);
            case VALID:
                return details.getValidProductModelsForAuditAndGroup(auditHeader.getId(), groupId, filter, groupMethod);
            default:
                return details.getSurplusProductModelsForAuditAndGroup(auditHeader.getId(), groupId, filter, groupMethod);
        }
    }

    public Map<Product, Long> getProducts(int list, long productModelId) {
        AuditDetailRepository details = unitOfWork.getAuditDetailRepository();
        switch (list) {
            case PENDING:
                return details.getPendingProductsForAuditAndProductModel(auditHeader.getId(), productModelId);
            case VALID:
                return details.getValidProductsForAuditAndProductModel(auditHeader.getId(), productModelId);
            default:
                return details.getSurplusProductsForAuditAndProductModel(auditHeader.getId(), productModelId);
        }
    }

    /**
     * Closes the reading: the audit is finished now and waits for its upload, which sends its
     * finish date and state.
     */
    public void finish() {
        // The header's finish date and state are saved together, and the in-memory state is
        // updated to match the stored header.
        auditHeader.setFinishDate(new Date());
        auditHeader.setAuditStateId(LAST_OPEN_STATE);
        unitOfWork.getAuditHeaderRepository().save(auditHeader);
        Application.AUDIT_INFO.CurrentAuditState = LAST_OPEN_STATE;
    }

    /**
     * Drops the audit from the device: its tables are emptied and AUDIT_INFO is reset.
     */
    public void cancel() {
        // deleteAll empties each whole table, not just the rows of this audit's id. This instance
        // still holds its header and read set in memory afterwards.
        unitOfWork.getAuditComplementEpcRepository().deleteAll();
        unitOfWork.getAuditDetailRepository().deleteAll();
        unitOfWork.getAuditEpcRepository().deleteAll();
        unitOfWork.getAuditGroupRepository().deleteAll();
        unitOfWork.getAuditHeaderRepository().deleteAll();
        unitOfWork.getAuditProductModelRepository().deleteAll();
        Application.AUDIT_INFO.reset();
    }
}
