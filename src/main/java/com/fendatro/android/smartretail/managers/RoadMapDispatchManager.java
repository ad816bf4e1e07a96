package com.fendatro.android.smartretail.managers;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.MailCompany;
import com.fendatro.android.smartretail.entities.RoadMapDispatch;
import com.fendatro.android.smartretail.entities.RoadMapDispatchEpc;
import com.fendatro.android.smartretail.entities.RoadMapDispatchPackage;
import com.fendatro.android.smartretail.enumerators.LOAD_MODE;
import com.fendatro.android.smartretail.listitems.ItemRoadMapDispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatch of road maps to a mail company: the user checks road maps of the company and reads the
 * labels of their packages. A read package EPC marks the package read; when the tenant completes
 * EPC reads, it also marks the package's garments read, and garment EPCs are read one by one (a
 * package whose garments are all read is read too).
 */
public class RoadMapDispatchManager {
    private final UnitOfWork unitOfWork;
    /**
     * Null until setAndGetMailCompany. Road maps are then shown and accepted only for this
     * company.
     */
    private MailCompany currentMailCompany;

    /** EPCs of the unread packages of the checked road maps, to their package */
    private final Map<String, RoadMapDispatchPackage> expectedPackages = new ConcurrentHashMap<>();
    /** EPCs of the unread garments of the checked road maps, to their EPC record */
    private final Map<String, RoadMapDispatchEpc> expectedEpcs = new ConcurrentHashMap<>();

    public RoadMapDispatchManager(Context context) {
        unitOfWork = new UnitOfWork(context);
    }

    /**
     * The mail companies that have road maps to dispatch, by id.
     */
    public List<MailCompany> getMailItems() {
        List<MailCompany> mailCompanies = new ArrayList<>();
        for (long mailCompanyId : unitOfWork.getRoadMapDispatchRepository().getMailCompanyIds()) {
            // A company missing from the downloaded list still appears, named by its id.
            mailCompanies.add(findMailCompany(mailCompanyId));
        }
        return mailCompanies;
    }

    public boolean isThereAnyDispatch() {
        return !unitOfWork.getRoadMapDispatchRepository().isEmpty();
    }

    public boolean areThereReadBoxes() {
        return unitOfWork.getRoadMapDispatchPackageRepository().anyRead();
    }

    public MailCompany setAndGetMailCompany(long mailCompanyId) {
        currentMailCompany = findMailCompany(mailCompanyId);
        return currentMailCompany;
    }

    /**
     * The chosen mail company; before any choice, that of the road maps already read (as after a
     * restart with reads), or 0.
     */
    public long getCurrentMailCompanyId() {
        if (currentMailCompany != null) {
            return currentMailCompany.getId();
        }
        // The first road map found with read packages decides. Ids whose road map no longer exists
        // are skipped.
        for (long roadMapDispatchId : unitOfWork.getRoadMapDispatchPackageRepository().getRoadMapDispatchIdsForReadPackages()) {
            RoadMapDispatch roadMapDispatch = unitOfWork.getRoadMapDispatchRepository().findById(roadMapDispatchId);
            if (roadMapDispatch != null) {
                return roadMapDispatch.getMailCompanyId();
            }
        }
        // 0 means no company was chosen and nothing has been read.
        return 0;
    }

    /**
     * Adds a road map of the current mail company to the screen by its id.
     *
     * @return the road map id, or 0 when no road map of the current mail company has that id
     */
    public long makeRoadMapVisible(int roadMapDispatchId) {
        RoadMapDispatch roadMapDispatch = unitOfWork.getRoadMapDispatchRepository().findById(roadMapDispatchId);
        // Rejects unknown ids, ids of other companies, and any id before a company is chosen.
        if (roadMapDispatch == null || currentMailCompany == null || roadMapDispatch.getMailCompanyId() != currentMailCompany.getId()) {
            return 0;
        }
        roadMapDispatch.setVisible(true);
        // Saved, so in manual mode the road map stays listed after a restart.
        unitOfWork.getRoadMapDispatchRepository().save(roadMapDispatch);
        return roadMapDispatch.getId();
    }

    /**
     * The road maps of the current mail company (only those added by barcode in manual load
     * mode). A road map is checked when its id is in checkedDispatchIds or it has reads.
     */
    public List<ItemRoadMapDispatch> getMailDispatches(List<Long> checkedDispatchIds) {
        List<ItemRoadMapDispatch> items = new ArrayList<>();
        if (currentMailCompany == null) {
            return items;
        }
        boolean manual = Application.ROAD_MAP_INFO.getDispatchLoadMode() == LOAD_MODE.MODE_MANUAL;
        boolean countsGarments = Tenant.roadMapDispatchCompletesEpcReads();
        for (RoadMapDispatch roadMapDispatch : unitOfWork.getRoadMapDispatchRepository().getByMailCompany(currentMailCompany.getId())) {
            // In manual mode, a road map is listed only after makeRoadMapVisible has accepted its
            // id.
            if (manual && !roadMapDispatch.isVisible()) {
                continue;
            }
            int packages = 0;
            int readPackages = 0;
            int garments = 0;
            int readGarments = 0;
            for (RoadMapDispatchPackage dispatchPackage : unitOfWork.getRoadMapDispatchPackageRepository().getAllPackages(roadMapDispatch.getId())) {
                packages++;
                if (dispatchPackage.isRead()) {
                    readPackages++;
                }
                // Garments are counted only when the tenant completes EPC reads. Otherwise
                // progress is measured in packages.
                if (countsGarments) {
                    for (RoadMapDispatchEpc dispatchEpc : unitOfWork.getRoadMapDispatchEpcRepository().getAllByPackage(dispatchPackage.getId())) {
                        garments++;
                        if (dispatchEpc.isRead()) {
                            readGarments++;
                        }
                    }
                }
            }
            int total = countsGarments ? garments : packages;
            int read = countsGarments ? readGarments : readPackages;
            // A road map with any read cannot show unchecked. clearDispatchReads is what lets it
            // be unchecked.
            boolean checked = checkedDispatchIds.contains(roadMapDispatch.getId()) || readPackages > 0 || readGarments > 0;
            // Package counts are always passed. Total and read are garments or packages, depending
            // on the tenant.
            items.add(new ItemRoadMapDispatch(roadMapDispatch.getId(), packages, readPackages, total, read, checked));
        }
        return items;
    }

    public List<Long> getCheckedDispatchIds(List<ItemRoadMapDispatch> items) {
        List<Long> ids = new ArrayList<>();
        for (ItemRoadMapDispatch item : items) {
            if (item.isChecked()) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    /**
     * Rebuilds the EPCs the reader looks for from the checked road maps.
     */
    public void refreshExpectedEpcs(List<ItemRoadMapDispatch> items) {
        // Cleared first, so unchecked road maps and reads made since the last refresh drop out.
        // The rebuild uses the read flags stored in the database.
        expectedPackages.clear();
        expectedEpcs.clear();
        boolean completesEpcReads = Tenant.roadMapDispatchCompletesEpcReads();
        for (long roadMapDispatchId : getCheckedDispatchIds(items)) {
            // Only unread packages are expected; read ones are never searched again.
            for (RoadMapDispatchPackage dispatchPackage : unitOfWork.getRoadMapDispatchPackageRepository().getAllPackagesByReadStatus(roadMapDispatchId, false)) {
                // A package without an EPC can become read only through its garments in
                // processEpc.
                if (dispatchPackage.getEpc() != null) {
                    expectedPackages.put(dispatchPackage.getEpc(), dispatchPackage);
                }
                if (completesEpcReads) {
                    for (RoadMapDispatchEpc dispatchEpc : unitOfWork.getRoadMapDispatchEpcRepository().getAllByPackage(dispatchPackage.getId())) {
                        if (!dispatchEpc.isRead()) {
                            // Garments already read inside an unread package are not expected
                            // again.
                            expectedEpcs.put(dispatchEpc.getEpc(), dispatchEpc);
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks read what the EPC belongs to.
     *
     * @return whether the EPC was expected and not read before
     */
    public synchronized boolean processEpc(String epc) {
        // Synchronized, and remove() consumes the EPC, so a second read of the same tag returns
        // false. The garment checks below also cannot interleave with another read.
        RoadMapDispatchPackage dispatchPackage = expectedPackages.remove(epc);
        if (dispatchPackage != null) {
            setPackageRead(dispatchPackage);
            if (Tenant.roadMapDispatchCompletesEpcReads()) {
                for (RoadMapDispatchEpc dispatchEpc : unitOfWork.getRoadMapDispatchEpcRepository().getAllByPackage(dispatchPackage.getId())) {
                    // A package read covers its garments: their EPCs stop being expected, and
                    // unread ones are saved as read.
                    expectedEpcs.remove(dispatchEpc.getEpc());
                    if (!dispatchEpc.isRead()) {
                        dispatchEpc.setRead(true);
                        unitOfWork.getRoadMapDispatchEpcRepository().save(dispatchEpc);
                    }
                }
            }
            // True even when the package has no garments.
            return true;
        }

        RoadMapDispatchEpc dispatchEpc = expectedEpcs.remove(epc);
        if (dispatchEpc == null) {
            return false;
        }
        dispatchEpc.setRead(true);
        unitOfWork.getRoadMapDispatchEpcRepository().save(dispatchEpc);

        // Recounted from the database, which already includes the garment saved just above.
        boolean allGarmentsRead = true;
        for (RoadMapDispatchEpc packageEpc : unitOfWork.getRoadMapDispatchEpcRepository().getAllByPackage(dispatchEpc.getRoadMapDispatchPackageId())) {
            allGarmentsRead &= packageEpc.isRead();
        }
        if (allGarmentsRead) {
            RoadMapDispatchPackage garmentsPackage = unitOfWork.getRoadMapDispatchPackageRepository().findById(dispatchEpc.getRoadMapDispatchPackageId());
            // A package already read is neither saved again nor looked for again.
            if (garmentsPackage != null && !garmentsPackage.isRead()) {
                if (garmentsPackage.getEpc() != null) {
                    // Once all its garments are read, the package label no longer needs reading.
                    expectedPackages.remove(garmentsPackage.getEpc());
                }
                setPackageRead(garmentsPackage);
            }
        }
        return true;
    }

    /**
     * Whether nothing of the checked road maps is left to read.
     */
    public boolean areReadsComplete() {
        // Also true when nothing is checked, and before refreshExpectedEpcs first runs.
        return expectedPackages.isEmpty() && expectedEpcs.isEmpty();
    }

    public void clearDispatchReads(long roadMapDispatchId) {
        // Undoes every read of the road map, packages and garments alike. The expected maps are
        // not rebuilt here; refreshExpectedEpcs does that.
        for (RoadMapDispatchPackage dispatchPackage : unitOfWork.getRoadMapDispatchPackageRepository().getAllPackages(roadMapDispatchId)) {
            if (dispatchPackage.isRead()) {
                dispatchPackage.setRead(false);
                unitOfWork.getRoadMapDispatchPackageRepository().save(dispatchPackage);
            }
            for (RoadMapDispatchEpc dispatchEpc : unitOfWork.getRoadMapDispatchEpcRepository().getAllByPackage(dispatchPackage.getId())) {
                if (dispatchEpc.isRead()) {
                    dispatchEpc.setRead(false);
                    unitOfWork.getRoadMapDispatchEpcRepository().save(dispatchEpc);
                }
            }
        }
    }

    public void clearDataFromTables() {
        unitOfWork.clearRoadMapDispatch();
    }

    private void setPackageRead(RoadMapDispatchPackage dispatchPackage) {
        dispatchPackage.setRead(true);
        unitOfWork.getRoadMapDispatchPackageRepository().save(dispatchPackage);
    }

    /**
     * The stored mail company, or one named by its id when the companies were not downloaded.
     */
    private MailCompany findMailCompany(long mailCompanyId) {
        MailCompany mailCompany = unitOfWork.getMailCompanyRepository().findById(mailCompanyId);
        // A placeholder that is never saved. Its description is the id as text, so id 42 shows as
        // "42".
        if (mailCompany == null) {
            mailCompany = new MailCompany();
            mailCompany.setId(mailCompanyId);
            mailCompany.setDescription(String.valueOf(mailCompanyId));
        }
        return mailCompany;
    }
}
