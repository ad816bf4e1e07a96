package com.fendatro.android.smartretail.managers;

import android.util.Log;

import com.fendatro.android.smartretail.core.SynchronizationInfo;
import com.fendatro.android.smartretail.entities.MailCompany;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackage;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageDetail;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.exceptions.SyncDownloadException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies the data held in synchronizationInfo into the local repositories reached through
 * unitOfWork. Large collections are written one page range at a time through savePaged, so the
 * listener can report progress. Small ones go in a single saveAll call.
 */
public class DownloadManager extends BaseSyncManager {

    /**
     * This is the source for every save method below. Each method reads the collection and its
     * page count from here at call time, so the field must be set before any save runs.
     */
    private SynchronizationInfo synchronizationInfo;
    /**
     * These two lists are exposed by the getters at the end of the region. The mapping step reads
     * its packages and details from synchronizationInfo, not from these fields.
     */
    private ArrayList<OutboundDespatchNotePackage> outboundDespatchNotesPackage = new ArrayList<>();
    private ArrayList<OutboundDespatchNotePackageDetail> outboundDespatchNotePackageDetails = new ArrayList<>();

    //region Save Repository Data

    private void saveProductBarcodes() {
        unitOfWork.getProductBarcodeRepository().saveAll(synchronizationInfo.getProductBarcodes());
    }

    /**
     * Products here go through createAll, not saveAll. Use saveProductsData when existing rows may
     * already be present.
     */
    private void saveProducts(OnSyncListenerWithProgress syncListener) {
        int totalPages = synchronizationInfo.getProductTotalPages();
        int totalObjects = synchronizationInfo.getProducts().size();

        // Barcodes are written in one call before any product page, so they are stored even if a
        // later page fails.
        saveProductBarcodes();
        // The server-side page count and the local list size are passed separately. The saver's
        // start and end go straight into subList, so they must satisfy 0 <= start <= end <= size,
        // with end exclusive.
        savePaged(totalPages, totalObjects, syncListener,
                (start, end) -> unitOfWork.getProductRepository().createAll(synchronizationInfo.getProducts().subList(start, end))
        );
    }

    /**
     * Same sequence as saveProducts, but each product page is written with saveAll instead of
     * createAll.
     */
    private void saveProductsData(OnSyncListenerWithProgress syncListener) {
        int totalPages = synchronizationInfo.getProductTotalPages();
        int totalObjects = synchronizationInfo.getProducts().size();

        saveProductBarcodes();
        savePaged(totalPages, totalObjects, syncListener,
                (start, end) -> unitOfWork.getProductRepository().saveAll(synchronizationInfo.getProducts().subList(start, end))
        );
    }

    /**
     * Applies an incremental update. Changed products are saved first, then deleted ones are
     * removed by id, each with its own page count and progress reporting.
     */
    private void saveLatestUpdatedProducts(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getProductsToUpdateCountTotalPages();
        final int pTotalResults = synchronizationInfo.getProducts().size();

        final int dTotalPages = synchronizationInfo.getLatestUpdatedDeletedProductCountTotalPages();
        // The delete count comes from getProductsToDelete, but the pages slice
        // getProductIdsToDelete. Both lists must have the same length, or subList will throw.
        final int dTotalResults = synchronizationInfo.getProductsToDelete().size();

        saveProductBarcodes();

        // Saves run before deletes. An id that appears in both lists therefore ends up deleted.
        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getProductRepository().saveAll(synchronizationInfo.getProducts().subList(start, end))
        );

        // The pages index into the id list using the size taken from getProductsToDelete.
        savePaged(dTotalPages, dTotalResults, syncListener,
                (start, end) -> unitOfWork.getProductRepository().deleteAllWithIds(synchronizationInfo.getProductIdsToDelete().subList(start, end))
        );
    }

    //ProductModel
    private void saveLatestUpdatedProductModels(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getProductModelToUpdateCountTotalPages();
        final int pTotalResults = synchronizationInfo.getProductModels().size();

        final int dTotalPages = synchronizationInfo.getLatestUpdatedDeletedProductModelCountTotalPages();
        // As with products, the size comes from getProductModelsToDelete while pages slice
        // getProductModelsIdsToDelete, so the two lists must be the same length.
        final int dTotalResults = synchronizationInfo.getProductModelsToDelete().size();

        // Updates are written before deletions, so an id present in both lists is removed.
        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getProductModelRepository().saveAll(synchronizationInfo.getProductModels().subList(start, end))
        );

        savePaged(dTotalPages, dTotalResults, syncListener,
                (start, end) -> unitOfWork.getProductModelRepository().deleteAllWithIds(synchronizationInfo.getProductModelsIdsToDelete().subList(start, end))
        );
    }

    private void savePrinterLabels(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPrinterLabelsTotalPages();
        final int pTotalResults = synchronizationInfo.getPrinterLabels().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPrinterLabelRepository().createAll(synchronizationInfo.getPrinterLabels().subList(start, end))
        );
    }

    private void saveAuditHeaders(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getAuditHeaderTotalPages();
        final int pTotalResults = synchronizationInfo.getAuditHeaders().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getAuditHeaderRepository().saveAll(synchronizationInfo.getAuditHeaders().subList(start, end))
        );
    }

    private void saveAuditDetails(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getAuditDetailTotalPages();
        final int pTotalResults = synchronizationInfo.getAuditDetails().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getAuditDetailRepository().saveAll(synchronizationInfo.getAuditDetails().subList(start, end))
        );
    }

    private void saveAuditExcludedEpcs(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getAuditExcludedEpcsTotalPages();
        final int pTotalResults = synchronizationInfo.getAuditExcludedEpcs().size();

        // This goes through the saveAuditExcludedEpcs overload that takes a page count, a size, a
        // listener and a saver, not through savePaged. The rows are written into the expedition
        // package EPC repository with createAll.
        saveAuditExcludedEpcs(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getExpeditionPackageEpcRepository().createAll(synchronizationInfo.getAuditExcludedEpcs().subList(start, end))
        );
    }

    private void saveAuditProductModels(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getAuditProductModelTotalPages();
        final int pTotalResults = synchronizationInfo.getAuditProductModels().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getAuditProductModelRepository().saveAll(synchronizationInfo.getAuditProductModels().subList(start, end))
        );
    }

    private void saveAuditProducts(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getAuditProductTotalPages();
        final int pTotalResults = synchronizationInfo.getAuditProducts().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getAuditProductRepository().saveAll(synchronizationInfo.getAuditProducts().subList(start, end))
        );
    }

    private void saveAuditGroups(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getAuditGroupTotalPages();
        final int pTotalResults = synchronizationInfo.getAuditGroups().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getAuditGroupRepository().saveAll(synchronizationInfo.getAuditGroups().subList(start, end))
        );
    }

    private void saveOutboundDespatchNotes(OnSyncListenerWithProgress syncListener) {
        // The page count comes from the despatch note detail count, while the pages slice the
        // despatch note list.
        final int pTotalPages = synchronizationInfo.getDespatchNoteDetailCountTotalPages();
        final int pTotalResults = synchronizationInfo.getOutboundDespatchNotes().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getOutboundDespatchNoteRepository().saveAll(synchronizationInfo.getOutboundDespatchNotes().subList(start, end))
        );
    }

    /**
     * The packages are saved without progress reporting. Their ids are what the detail mapping
     * below copies onto each detail.
     */
    private void saveOutboundDespatchNotesPackage() {
        unitOfWork.getOutboundDespatchNotePackageRepository().saveAll(synchronizationInfo.getOutboundDespatchNotesPackage());
    }

    // Links each package detail to its package id through the package EPC, then saves the details
    private void saveOutboundDespatchNotesPackageDetailsMapped() {
        // Any exception is logged and swallowed, and the caller carries on as if the step had
        // succeeded. If it is thrown before saveAll, no details are stored at all.
        try {
            ArrayList<OutboundDespatchNotePackage> packages = synchronizationInfo.getOutboundDespatchNotesPackage();
            Map<String, Long> map = new HashMap<>();
            int mapped = 0;

            // Null lists are logged as size 0, but the loops below still iterate them. A null list
            // therefore throws, and the catch block ends the method.
            Log.i("DownloadManager", "Mapping details -> packages=" + (packages != null ? packages.size() : 0) + ", details=" + (synchronizationInfo.getOutboundDespatchNotePackageDetails() != null ? synchronizationInfo.getOutboundDespatchNotePackageDetails().size() : 0));

            // The map is keyed by package EPC. If two packages share an EPC, the one later in the
            // list wins. Packages with a null EPC cannot be matched.
            for (OutboundDespatchNotePackage p : packages) {
                if (p.getEpc() != null) {
                    // If a package's id is null, the map holds null for that EPC. The detail then
                    // receives null even though the key matched and it was counted as mapped.
                    map.put(p.getEpc(), p.getId());
                }
            }

            ArrayList<OutboundDespatchNotePackageDetail> details = synchronizationInfo.getOutboundDespatchNotePackageDetails();
            int unmapped = 0;
            for (OutboundDespatchNotePackageDetail d : details) {
                // A detail is linked only when its temporary EPC matches a package EPC exactly.
                // For example, with 3 packages and 5 details of which 4 match, the log reads
                // mapped=4, unmapped=1.
                if (d.getTempEpc() != null && map.containsKey(d.getTempEpc())) {
                    d.setIdOutboundDespatchNotePackage(map.get(d.getTempEpc()));
                    mapped++;
                } else {
                    // An unmapped detail keeps whatever package id it already had and is still
                    // saved below.
                    unmapped++;
                }
            }
            Log.i("DownloadManager", "Mapped details=" + mapped + ", unmapped=" + unmapped);

            // All details are saved, mapped or not, in one call with no paging or progress
            // reporting.
            unitOfWork.getOutboundDespatchNotePackageDetailRepository().saveAll(details);
        } catch (Exception e) {
            Log.e("DownloadManager", "Error mapping package details", e);
        }
    }

    /**
     * This uses getOutboundDespatchNotesPackageEpc, which is a different collection from the
     * despatch note package list.
     */
    private void saveOutboundDespatchNotesPackageEpc() {
        unitOfWork.getOutboundDespatchNotePackageEpcRepository().saveAll(synchronizationInfo.getOutboundDespatchNotesPackageEpc());
    }

    private void saveExhibitedStock(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getExhibitedStockTotalPages();
        final int pTotalResults = synchronizationInfo.getExhibitedStocks().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getExhibitedStockRepository().saveAll(synchronizationInfo.getExhibitedStocks().subList(start, end))
        );
    }

    private void saveExhibitedStockDetail(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getExhibitedStockDetailTotalPages();
        final int pTotalResults = synchronizationInfo.getExhibitedStockDetails().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getExhibitedStockDetailRepository().saveAll(synchronizationInfo.getExhibitedStockDetails().subList(start, end))
        );
    }

    private void saveExhibitedStockDetailProducts(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getExhibitedStockDetailProductsTotalPages();
        final int pTotalResults = synchronizationInfo.getExhibitedStockDetailProducts().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getExhibitedStockDetailProductRepository().saveAll(synchronizationInfo.getExhibitedStockDetailProducts().subList(start, end))
        );
    }


    private void savePackages(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPackageTotalPages();
        final int pTotalResults = synchronizationInfo.getPackages().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPackageRepository().saveAll(synchronizationInfo.getPackages().subList(start, end))
        );
    }

    private void saveIntermediateReceptionPackages(OnSyncListenerWithProgress syncListener) {
        // The page count is shared with savePackages, while the pages slice the intermediate
        // reception package list.
        final int pTotalPages = synchronizationInfo.getPackageTotalPages();
        final int pTotalResults = synchronizationInfo.getIntermediateReceptionPackages().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getIntermediateReceptionRepository().saveAll(synchronizationInfo.getIntermediateReceptionPackages().subList(start, end))
        );
    }

    private void savePickupAuditPackage(OnSyncListenerWithProgress syncListener) {
        // The page count is shared with savePackages, while the pages slice the pickup audit
        // package list.
        final int pTotalPages = synchronizationInfo.getPackageTotalPages();
        final int pTotalResults = synchronizationInfo.getPickupAuditPackages().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPickupAuditPackageRepository().saveAll(synchronizationInfo.getPickupAuditPackages().subList(start, end))
        );
    }

    private void savePackageStorage() {
        unitOfWork.getPackageStorageRepository().saveAll(synchronizationInfo.getPackageStorages());
    }

    //ROADMAP

    private void saveRoadMapPackage() {
        unitOfWork.getRoadMapPackageRepository().saveAll(synchronizationInfo.getRoadMapPackages());
    }

    private void saveRoadMapReceptionPackage() {
        unitOfWork.getRoadMapReceptionPackageRepository().saveAll(synchronizationInfo.getRoadMapReceptionPackages());
    }

    private void saveRoadMapEpc() {
        unitOfWork.getRoadMapEpcRepository().saveAll(synchronizationInfo.getRoadMapEpcs());
    }

    private void saveRoadMapReceptionPackageEpc() {
        unitOfWork.getRoadMapReceptionPackageEpcRepository().saveAll(synchronizationInfo.getRoadMapReceptionPackageEpc());
    }

    private void saveRoadMapDispatchGuide() {
        unitOfWork.getRoadMapDispatchGuideRepository().saveAll(synchronizationInfo.getRoadMapDispatchGuide());
    }

    private void saveRoadMapReception1() {
        unitOfWork.getRoadMapReceptionRepository().saveAll(synchronizationInfo.getRoadMapReception());
    }

    private void saveRoadMapDispatch() {
        unitOfWork.getRoadMapDispatchRepository().saveAll(synchronizationInfo.getRoadMapDispatches());
    }

    private void savePrePicking() {
        unitOfWork.getPrePickingRepository().saveAll(synchronizationInfo.getPrePickings());
    }

    private void saveRoadMapDispatchPackage() {
        unitOfWork.getRoadMapDispatchPackageRepository().saveAll(synchronizationInfo.getRoadMapDispatchPackages());
    }

    private void saveRoadMapDispatchEpc() {
        unitOfWork.getRoadMapDispatchEpcRepository().saveAll(synchronizationInfo.getRoadMapDispatchEpcs());
    }


    //DELIVERIES

    private void saveDeliveries(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getDeliveryCountTotalPages();
        final int pTotalResults = synchronizationInfo.getDeliveries().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getDeliveryRepository().saveAll(synchronizationInfo.getDeliveries().subList(start, end))
        );
    }

    private void savePackageEpcs(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPackageEpcTotalPages();
        final int pTotalResults = synchronizationInfo.getPackageEpcs().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPackageEpcRepository().saveAll(synchronizationInfo.getPackageEpcs().subList(start, end))
        );
    }

    private void savePickupAuditPackageEpc(OnSyncListenerWithProgress syncListener) {
        // The page count is shared with savePackageEpcs, while the pages slice the pickup audit
        // package EPC list.
        final int pTotalPages = synchronizationInfo.getPackageEpcTotalPages();
        final int pTotalResults = synchronizationInfo.getPickupAuditPackageEpcs().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPickupAuditPackageEpcRepository().saveAll(synchronizationInfo.getPickupAuditPackageEpcs().subList(start, end))
        );
    }

    private void saveDeliveryDetail(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getDeliveryDetailCountTotalPages();
        final int pTotalResults = synchronizationInfo.getDeliveryDetail().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getDeliveryDetailRepository().saveAll(synchronizationInfo.getDeliveryDetail().subList(start, end))
        );
    }

    private void savePickingPackages(OnSyncListenerWithProgress syncListener) {
        // Pickup packages are written into the same package repository as savePackages.
        final int pTotalPages = synchronizationInfo.getPickupPackagesTotalPages();
        final int pTotalResults = synchronizationInfo.getPickUpPackages().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPackageRepository().saveAll(synchronizationInfo.getPickUpPackages().subList(start, end))
        );

    }

    private void savePickups(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPickupsTotalPages();
        final int pTotalResults = synchronizationInfo.getPickups().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPickupRepository().saveAll(synchronizationInfo.getPickups().subList(start, end))
        );

    }

    private void savePickings(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPickingsTotalPages();
        final int pTotalResults = synchronizationInfo.getPickings().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPickingRepository().saveAll(synchronizationInfo.getPickings().subList(start, end))
        );
    }

    private void saveInterstoreShipmentPickings(OnSyncListenerWithProgress syncListener) {
        // The page count is shared with savePickings, while the pages slice the interstore
        // shipment picking list.
        final int pTotalPages = synchronizationInfo.getPickingsTotalPages();
        final int pTotalResults = synchronizationInfo.getInterstoreShipmentPickings().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getInterstoreShipmentPickingRepository().saveAll(synchronizationInfo.getInterstoreShipmentPickings().subList(start, end))
        );
    }

    private void saveSalesOrders(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getSalesOrdersTotalPages();
        final int pTotalResults = synchronizationInfo.getSalesOrders().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getSaleOrderRepository().saveAll(synchronizationInfo.getSalesOrders().subList(start, end))
        );
    }

    private void saveClients() {
        unitOfWork.getClientRepository().saveAll(synchronizationInfo.getClients());
    }

    /**
     * This overload writes all customers in one call. The overload that takes a listener writes
     * them page by page.
     */
    private void saveCustomers() {
        unitOfWork.getCustomerRepository().saveAll(synchronizationInfo.getCustomers());
    }

    private void saveSaleOrderPackages() {
        unitOfWork.getSaleOrderPackageRepository().saveAll(synchronizationInfo.getSaleOrderPackages());
    }

    private void savePickingDetails(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPickingDetailsTotalPages();
        final int pTotalResults = synchronizationInfo.getPickingDetails().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPickingDetailRepository().saveAll(synchronizationInfo.getPickingDetails().subList(start, end))
        );
    }

    private void savePickupDetails(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPickupDetailsTotalPages();
        final int pTotalResults = synchronizationInfo.getPickupDetails().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPickupDetailRepository().saveAll(synchronizationInfo.getPickupDetails().subList(start, end))
        );

    }

    private void saveCustomers(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getCustomersTotalPages();
        final int pTotalResults = synchronizationInfo.getCustomers().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getCustomerRepository().saveAll(synchronizationInfo.getCustomers().subList(start, end))
        );

    }

    private void saveBrands(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getBrandsTotalPages();
        final int pTotalResults = synchronizationInfo.getBrands().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getBrandRepository().saveAll(synchronizationInfo.getBrands().subList(start, end))
        );

    }

    private void saveBrandsData(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getBrandsTotalPages();
        final int pTotalResults = synchronizationInfo.getBrands().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getBrandRepository().saveAll(synchronizationInfo.getBrands().subList(start, end))
        );

    }

    /**
     * Each page is written with saveAll. insertCustomEpcs writes the same list with
     * saveAllWithErrorControl.
     */
    private void saveCustomEpcs(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getCustomEpcTotalPages();
        final int pTotalResults = synchronizationInfo.getCustomEpcs().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getCustomEpcRepository().saveAll(synchronizationInfo.getCustomEpcs().subList(start, end)));


    }

    private void insertCustomEpcs(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getCustomEpcTotalPages();
        final int pTotalResults = synchronizationInfo.getCustomEpcs().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getCustomEpcRepository().saveAllWithErrorControl(synchronizationInfo.getCustomEpcs().subList(start, end))
        );

    }

    private void saveStockAdjustmentDiffMotives(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getStockAdjustmentDiffMotiveTotalPages();
        final int pTotalResults = synchronizationInfo.getStockAdjustmentDiffMotives().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getStockAdjustmentDiffMotiveRepository().saveAll(synchronizationInfo.getStockAdjustmentDiffMotives().subList(start, end))
        );

    }

    private void saveCheckpoints(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getCheckpointTotalPages();
        final int pTotalResults = synchronizationInfo.getCheckpoints().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getCheckpointRepository().saveAll(synchronizationInfo.getCheckpoints().subList(start, end))
        );
    }

    /**
     * Returns the field itself, not a copy, so callers can change the list this manager holds.
     */
    public ArrayList<OutboundDespatchNotePackage> getOutboundDespatchNotesPackage() {
        return outboundDespatchNotesPackage;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public ArrayList<OutboundDespatchNotePackageDetail> getOutboundDespatchNotePackageDetails() {
        return outboundDespatchNotePackageDetails;
    }

    //endregion

    //region Interfaces

    public interface OnSyncListener {
        void onSyncOk();

        void onSyncError(String error);
    }

    /**
     * Here onSyncProgressMax takes only the maximum, unlike the two-argument form in
     * OnSyncListenerWithProgress.
     */
    public interface OnSyncListenerWithError extends OnSyncListener {
        void onFinishing();

        void onSyncProgress(int index);

        void onSyncProgressMax(int max);
    }

    /**
     * This is the listener type every paged save receives.
     */
    public interface OnSyncListenerWithProgress extends OnSyncListener {
        void onSyncProgress(int index);

        /**
         * Takes a starting index together with the maximum.
         */
        void onSyncProgressMax(int index, int max);
    }

    public interface OnSyncListenerWithProgressAndError extends OnSyncListener {
        @Override
        void onSyncError(String error);
    }

    /**
     * Callbacks for download responses that arrive as a JSON array. JSON parsing errors and
     * download failures are thrown back to the caller.
     */
    private interface OnDownloadListener {
        void OnDownload(JSONArray response) throws JSONException;

        void OnDownloadError() throws SyncDownloadException;
    }

    /**
     * OnSuccess receives an error message alongside the data, so a call can succeed at the
     * transport level and still carry an error text.
     */
    private interface OnPostResultWithErrorListener {
        void OnSuccess(String errorMessage, JSONObject data) throws JSONException;

        void OnError(String errorMessage);
    }

    private interface OnPostWithResponseListener {
        void OnSuccess(String responseStr, JSONObject response) throws JSONException;

        void OnError() throws SyncDownloadException;
    }

    private interface OnDownloadObjectListener {
        void OnDownload(JSONObject response) throws JSONException;

        void OnDownloadError() throws SyncDownloadException;
    }

    public interface MailsAndStoresCallback {
        void onSuccess(List<Store> stores, List<MailCompany> mailCompanies);

        void onError(String error);
    }

    /**
     * Receives a half-open range [start, end) that is passed straight to List.subList. The range
     * must lie within the list, or subList throws IndexOutOfBoundsException.
     */
    private interface PagedSaver {
        void save(int start, int end);
    }

    //endregion
}
