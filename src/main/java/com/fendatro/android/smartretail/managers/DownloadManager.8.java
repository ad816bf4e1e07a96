package com.fendatro.android.smartretail.managers;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.SynchronizationInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.entities.MailCompany;
import com.fendatro.android.smartretail.entities.RoadMapDispatch;
import com.fendatro.android.smartretail.entities.RoadMapDispatchPackage;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.exceptions.SyncDownloadException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager extends BaseSyncManager {
    public interface OnSyncListener {
        void onSyncOk();
        void onSyncError(String message);
    }
    public interface OnSyncListenerWithProgress extends  OnSyncListener {
        void onSyncProgress(int progress);
        void onSyncProgressMax(int totalUpdates, int currentUpdate);
    }

    private SynchronizationInfo synchronizationInfo;
    private static final int PAGED_ITEMS_COUNT = 10000;
    private static final int EXCLUDED_PAGED_ITEMS_COUNT = 100000;
    public interface MailsAndStoresCallback {
        void onSuccess(List<Store> stores, List<MailCompany> mailCompanies);
        void onError(String message);
    }

    private interface PagedSaver {
        void save(int start, int end);
    }

    private interface OnDownloadListener {
        void OnDownload(JSONArray result) throws JSONException;
        void OnDownloadError() throws SyncDownloadException;
    }

    private interface OnDownloadObjectListener {
        void OnDownload(JSONObject result) throws JSONException;
        void OnDownloadError() throws SyncDownloadException;
    }

    /**
     * Fetches stores and mail companies in one GET keyed by the user token. On success it notifies
     * listener and then callback. Either of them may be null.
     */
    public void downloadMailCompaniesAndStores(OnSyncListener listener,
                                                    MailsAndStoresCallback callback) {
        RequestQueue requestQueue = getQueue();
        String url = Application.BASE_URL + "/"
                + context.getResources().getString(R.string.get_mail_and_store_of_road_map_service)
                + "/" + accountManager.getUserToken();
        requestQueue.add(getDownloadRequest(Request.Method.GET, url, null, new OnDownloadObjectListener() {
            @Override
            public void OnDownload(JSONObject response) throws JSONException {
                List<Store> stores = new ArrayList<>();
                List<MailCompany> mailCompanies = new ArrayList<>();

                // Both arrays are optional in the response. A missing key, or a non-object
                // element, is skipped rather than failing. Within an element, however, getLong and
                // getString throw on a missing field, and that sends the whole download to
                // OnDownloadError.
                JSONArray jsonStores = response.optJSONArray("Stores");
                if (jsonStores != null) {
                    for (int i = 0; i < jsonStores.length(); i++) {
                        JSONObject jsonStore = jsonStores.optJSONObject(i);
                        if (jsonStore != null) {
                            Store store = new Store();
                            store.setId(jsonStore.getLong("Id"));
                            store.setCode(jsonStore.getString("Code"));
                            store.setDescription(jsonStore.getString("Description"));
                            stores.add(store);
                        }
                    }
                }

                JSONArray jsonMailCompanies = response.optJSONArray("MailCompanies");
                if (jsonMailCompanies != null) {
                    for (int i = 0; i < jsonMailCompanies.length(); i++) {
                        JSONObject jsonMail = jsonMailCompanies.optJSONObject(i);
                        if (jsonMail != null) {
                            MailCompany mailCompany = new MailCompany();
                            mailCompany.setId(jsonMail.getLong("Id"));
                            mailCompany.setDescription(jsonMail.getString("Description"));
                            mailCompanies.add(mailCompany);
                        }
                    }
                }

                // The listener is told of success before the callback receives the lists, so a
                // caller cannot rely on the data being delivered at the time onSyncOk runs.
                if (listener != null) {
                    listener.onSyncOk();
                }
                if (callback != null) {
                    callback.onSuccess(stores, mailCompanies);
                }
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                if (listener != null) {
                    // Both receivers get an empty message. The URL appears only in the thrown
                    // exception, and the request wrapper discards that exception.
                    listener.onSyncError("");
                }
                if (callback != null) {
                    callback.onError("");
                }
                throw new SyncDownloadException(requestQueue, "Error descargando tiendas y empresas de correo " + url);
            }
        }));
    }

    /**
     * Wraps a JSON-array request so that every failure ends in listener.OnDownloadError(), whether
     * it is a network error or an exception thrown while parsing the response. The
     * SyncDownloadException that OnDownloadError may throw is swallowed in both paths, so it never
     * reaches Volley's callback thread. Note that this overload takes an OnDownloadListener
     * (array), while downloadMailCompaniesAndStores passes an OnDownloadObjectListener.
     */
    private JsonArrayRequest getDownloadRequest(int requestMethod, String url, JSONObject jsonData, OnDownloadListener listener) {
        // The third constructor argument is null, so the request body comes only from the getBody
        // override below, which sends jsonData.
        return new JsonArrayRequest(requestMethod, url, null, response -> {
            try {
                listener.OnDownload(response);
            } catch (Exception ex) {
                try {
                    listener.OnDownloadError();
                } catch (SyncDownloadException e) {
                    //*ignore
                }
            }

        }, error -> {
            try {
                listener.OnDownloadError();
            } catch (SyncDownloadException e) {
                //*ignore
            }

        }) {
            @Override
            public byte[] getBody() {
                // With no payload (for example a plain GET) no body is sent at all, rather than
                // the text "null".
                if (jsonData == null) {
                    return null;
                }
                return jsonData.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                // A new header map is built for every call, so the Accept and Content-Type values
                // stay fixed for each attempt.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
    }

    /**
     * Downloads road-map dispatches and their packages for the given store and mail-company ids
     * with a single POST. It resets synchronizationInfo first, so any data collected by an earlier
     * sync is dropped.
     */
    public void downloadRoadMapDispatchInfoEquus(OnSyncListenerWithProgress listener, List<Integer> storeIds, List<Integer> mailCompanyIds) {
        RequestQueue requestQueue = getQueue();
        synchronizationInfo = new SynchronizationInfo();
        // The progress maximum is read from a freshly created SynchronizationInfo and clamped to
        // at least 1, so the progress bar never gets a zero or negative maximum.
        progressMax = synchronizationInfo.getDeliveryDetailCountTotalPages();
        if (progressMax < 1) {
            progressMax = 1;
        }
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax, 1);

        String url = Application.BASE_URL + "/"
                + context.getResources().getString(R.string.get_packages_ecommerce) + "/" + accountManager.getUserToken();
        // A URL already in urlsCompleted counts as done before the request is sent. If that same
        // URL then succeeds again, progress is incremented a second time.
        if (urlsCompleted.contains(url)) progressCompleted++;
        requestQueue.add(prepareRequest(
                getDownloadRequest(Request.Method.POST, url, getStoreAndMailCompanyIdsJSONObject(storeIds, mailCompanyIds), new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray response) throws JSONException {
                // The ids of read packages and visible road maps are read from local storage
                // before the response is parsed. The new entities receive them, so a resync
                // carries over the read and visible state already kept on the device.
                List<Long> readPackagesIds = unitOfWork.getRoadMapDispatchPackageRepository().getReadPackagesIds();
                List<Long> visibleRoadMapIds = unitOfWork.getRoadMapDispatchRepository().getVisibleRoadMapIds();

                ArrayList<RoadMapDispatch> roadMapDispatches = new ArrayList<>();
                ArrayList<RoadMapDispatchPackage> roadMapDispatchPackages = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    // getJSONObject and getJSONArray throw if an element or its
                    // "RoadMapDispatchPackages" array is missing. That aborts the whole batch
                    // before anything is added to synchronizationInfo.
                    JSONObject jsonRoadMapDispatch = response.getJSONObject(i);
                    RoadMapDispatch roadMapDispatch = new RoadMapDispatch(jsonRoadMapDispatch, visibleRoadMapIds);
                    JSONArray jsonRoadMapDispatchPackages = jsonRoadMapDispatch.getJSONArray("RoadMapDispatchPackages");
                    for (int j = 0; j < jsonRoadMapDispatchPackages.length(); j++) {
                        JSONObject jsonRoadMapDispatchPackage = jsonRoadMapDispatchPackages.getJSONObject(j);
                        // Each package is linked to its parent through roadMapDispatch.getId().
                        // For that reason the dispatch is built before its packages.
                        RoadMapDispatchPackage roadMapDispatchPackage = new RoadMapDispatchPackage(jsonRoadMapDispatchPackage, roadMapDispatch.getId(), readPackagesIds);
                        roadMapDispatchPackages.add(roadMapDispatchPackage);
                    }
                    roadMapDispatches.add(roadMapDispatch);
                }
                synchronizationInfo.addRoadMapDispatches(roadMapDispatches);
                synchronizationInfo.addRoadMapDispatchPackages(roadMapDispatchPackages);

                // The URL is recorded as completed only after both lists have been stored, so a
                // failed parse never marks it done.
                urlsCompleted.add(url);
                progressCompleted++;
                listener.onSyncProgress(progressCompleted);
                checkDownloadStatus(listener, 14);
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                // The queue is cancelled before the exception is thrown, so the other pending
                // requests stop. The exception itself is swallowed by getDownloadRequest.
                cancelQueue(requestQueue);
                throw new SyncDownloadException(requestQueue, "Error descargando hoja de ruta " + url);
            }
        })));
    }

    /**
     * Builds {"StoreIds":[...],"MailCompanyIds":[...]}. A JSONException is only logged, and in
     * that case the object may be returned partly filled or empty.
     */
    private JSONObject getStoreAndMailCompanyIdsJSONObject(List<Integer> storeIds, List<Integer> mailCompanyIds) {
        JSONObject result = new JSONObject();

        try {
            JSONArray jsStoreIds = new JSONArray();
            JSONArray jsMailCompanyIds = new JSONArray();
            for (Integer storeId : storeIds) {
                jsStoreIds.put(storeId);
            }
            for (Integer mailCompanyId : mailCompanyIds) {
                jsMailCompanyIds.put(mailCompanyId);
            }
            result.put("StoreIds", jsStoreIds);
            result.put("MailCompanyIds", jsMailCompanyIds);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }

        return result;
    }

    /**
     * All products, product models and custom EPCs are deleted first, and then the non-updatable
     * tables are rebuilt. Models are saved before products, and products before EPCs.
     */
    private void saveMainData(OnSyncListenerWithProgress listener) {
        unitOfWork.getProductRepository().deleteAll();
        unitOfWork.getProductModelRepository().deleteAll();
        unitOfWork.getCustomEpcRepository().deleteAll();

        saveMainDataNotUpdatable(listener);

        saveProductModels(listener);

        saveProducts(listener);

        saveCustomEpcs(listener);
    }

    /**
     * Every reference table is cleared before any of them is refilled. The refill order starts
     * with brands and stores and ends with checkpoints.
     */
    private void saveMainDataNotUpdatable(OnSyncListenerWithProgress listener) {
        unitOfWork.getGroupRepository().deleteAll();
        unitOfWork.getColorRepository().deleteAll();
        unitOfWork.getSizeRepository().deleteAll();
        unitOfWork.getStoreRepository().deleteAll();
        unitOfWork.getPrinterLabelRepository().deleteAll();
        unitOfWork.getCancellationReasonsRepository().deleteAll();
        unitOfWork.getStoreWarehouseRepository().deleteAll();
        unitOfWork.getBrandRepository().deleteAll();
        unitOfWork.getStockAdjustmentDiffMotiveRepository().deleteAll();
        unitOfWork.getCheckpointRepository().deleteAll();

        saveBrands(listener);

        saveStores(listener);

        saveSizes(listener);

        saveColors(listener);

        saveGroups(listener);

        savePrinterLabels(listener);

        saveCancellationReasons(listener);

        saveStoreWarehouses(listener);

        saveStockAdjustmentDiffMotives(listener);

        saveCheckpoints(listener);
    }

    /**
     * Uses saveAll instead of createAll and deletes nothing beforehand, so it updates the existing
     * rows in place.
     */
    private void saveProductUpdate(OnSyncListenerWithProgress listener) {
        saveProductModelsData(listener);

        saveProductsData(listener);

        saveBrandsData(listener);

        saveSizesData(listener);

        saveColorsData(listener);

        saveGroupsData(listener);
    }

    /**
     * Rebuilds the non-updatable tables, then applies only the product and model changes and
     * inserts custom EPCs. Existing products are not deleted here.
     */
    private void saveMainDataUpdates(OnSyncListenerWithProgress listener) {
        saveMainDataNotUpdatable(listener);

        saveLatestUpdatedProducts(listener);

        saveLatestUpdatedProductModels(listener);

        insertCustomEpcs(listener);
    }

    private void saveAuditForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getAuditEpcRepository().deleteAll();
        unitOfWork.getAuditComplementEpcRepository().deleteAll();
        unitOfWork.getAuditProductModelRepository().deleteAll();
        unitOfWork.getAuditProductRepository().deleteAll();
        unitOfWork.getAuditGroupRepository().deleteAll();
        unitOfWork.getAuditDetailRepository().deleteAll();
        unitOfWork.getAuditHeaderRepository().deleteAll();
        // Only the excluded audit EPCs are removed from the expedition package EPCs. Other
        // expedition EPCs are kept.
        unitOfWork.getExpeditionPackageEpcRepository().deleteExcludedAuditEpcs();

        saveAuditHeaders(listener);

        saveAuditProductModels(listener);

        saveAuditGroups(listener);

        saveAuditDetails(listener);

        saveAuditExcludedEpcs(listener);

        saveAuditProducts(listener);
    }

    private void saveOutboundDespatchNote(OnSyncListenerWithProgress listener) {
        unitOfWork.getOutboundDespatchNoteRepository().deleteAll();
        unitOfWork.getOutboundDespatchNotePackageRepository().deleteAll();
        unitOfWork.getOutboundDespatchNotePackageDetailRepository().deleteAll();
        unitOfWork.getOutboundDespatchNotePackageEpcRepository().deleteAll();

        saveOutboundDespatchNotes(listener);

        saveOutboundDespatchNotesPackage();

        saveOutboundDespatchNotesPackageDetailsMapped();

        saveOutboundDespatchNotesPackageEpc();
    }

    private void saveExhibitedStockForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getExhibitedStockRepository().deleteAll();
        unitOfWork.getExhibitedStockDetailRepository().deleteAll();
        unitOfWork.getExhibitedStockDetailProductRepository().deleteAll();
        unitOfWork.getExhibitedStockResultRepository().deleteAll();
        unitOfWork.getExhibitedStockResultEpcRepository().deleteAll();

        saveExhibitedStock(listener);

        saveExhibitedStockDetail(listener);

        saveExhibitedStockDetailProducts(listener);
    }

    private void savePackageForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getPackageEpcRepository().deleteAll();
        unitOfWork.getPackageRepository().deleteAll();

        savePackages(listener);

        savePackageEpcs(listener);
    }

    private void saveIntermediateReceptionForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getIntermediateReceptionRepository().deleteAll();

        saveIntermediateReceptionPackages(listener);
    }

    private void saveReceptionWithoutExpedition(OnSyncListenerWithProgress listener) {
        unitOfWork.getPackageRepository().deleteAll();
        unitOfWork.getPackageEpcRepository().deleteAll();

        savePackages(listener);

        savePackageEpcs(listener);
    }

    private void savePickupAuditPackageForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getPickupAuditPackageEpcRepository().deleteAll();
        unitOfWork.getPickupAuditPackageRepository().deleteAll();

        savePickupAuditPackage(listener);

        savePickupAuditPackageEpc(listener);
    }

    private void savePackageStorageForStore() {
        unitOfWork.getPackageStorageRepository().deleteAll();

        savePackageStorage();
    }

    private void saveMailCompanies() {
        unitOfWork.getMailCompanyRepository().deleteAll();
        unitOfWork.getMailCompanyRepository().saveAll(synchronizationInfo.getMailCompanies());
    }

    private void saveRoadMap() {
        unitOfWork.getRoadMapDispatchGuideRepository().deleteAll();
        unitOfWork.getRoadMapPackageRepository().deleteAll();
        unitOfWork.getRoadMapEpcRepository().deleteAll();

        saveRoadMapDispatchGuide();

        saveRoadMapPackage();

        saveRoadMapEpc();
    }

    private void saveCDInventoryPackages() {
        unitOfWork.getCDInventoryPackageRepository().deleteAll();
        unitOfWork.getCDInventoryPackageRepository().saveAll(synchronizationInfo.getCDInventoryPackages());
    }

    private void saveRoadMapDispatches() {
        unitOfWork.getRoadMapDispatchRepository().deleteAll();
        unitOfWork.getRoadMapDispatchPackageRepository().deleteAll();
        unitOfWork.getRoadMapDispatchEpcRepository().deleteAll();

        saveRoadMapDispatch();

        saveRoadMapDispatchPackage();

        saveRoadMapDispatchEpc();
    }

    private void savePrePickings() {
        unitOfWork.getPrePickingRepository().deleteAll();
        unitOfWork.getPrePickingEpcRepository().deleteAll();

        savePrePicking();
    }

    private void saveRoadMapReception() {
        unitOfWork.getRoadMapReceptionRepository().deleteAll();
        unitOfWork.getRoadMapReceptionPackageRepository().deleteAll();
        unitOfWork.getRoadMapReceptionPackageEpcRepository().deleteAll();

        saveRoadMapReception1();

        saveRoadMapReceptionPackage();

        saveRoadMapReceptionPackageEpc();
    }

    private void saveDeliveryForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getDeliveryRepository().deleteAll();
        unitOfWork.getDeliveryDetailRepository().deleteAll();
        unitOfWork.getDeliveryDetailEpcRepository().deleteAll();

        saveDeliveries(listener);

        saveDeliveryDetail(listener);
    }

    private void savePickUpPackageForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getCustomerRepository().deleteAll();
        // Existing pickup details are reset to pending instead of being deleted, so they survive
        // this download. Customers, by contrast, are fully replaced.
        unitOfWork.getPickupDetailRepository().resetStatesToPending();

        savePickingPackages(listener);
        saveCustomers(listener);
    }

    private void savePickupsForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getPickupRepository().deleteAll();
        unitOfWork.getPickupDetailRepository().deleteAll();
        unitOfWork.getCustomerRepository().deleteAll();
        unitOfWork.getPackageRepository().deleteAllWithPickupId();

        savePickups(listener);

        savePickupDetails(listener);

        saveCustomers(listener);
    }

    private void savePickingsForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getPickingRepository().deleteAll();
        unitOfWork.getInterstoreShipmentPickingRepository().deleteAll();
        unitOfWork.getPickingDetailRepository().deleteAll();
        unitOfWork.getPickingEPCRepository().deleteAll();
        unitOfWork.getPickingPackageEPCRepository().deleteAll();

        savePickings(listener);

        savePickingDetails(listener);

        // Clients and customers are replaced only when the tenant enables downloading them during
        // picking. Otherwise the local rows are left untouched.
        if (Tenant.downloadsClientsOnPicking()) {
            unitOfWork.getClientRepository().deleteAll();

            saveClients();
        }

        if (Tenant.downloadsCustomersOnPicking()) {
            unitOfWork.getCustomerRepository().deleteAll();

            saveCustomers();
        }
    }

    private void saveInterstoreShipmentPickingsForStore(OnSyncListenerWithProgress listener) {
        // Uses the same five deletions as savePickingsForStore. Saving interstore shipments
        // therefore also wipes regular pickings.
        unitOfWork.getPickingRepository().deleteAll();
        unitOfWork.getInterstoreShipmentPickingRepository().deleteAll();
        unitOfWork.getPickingDetailRepository().deleteAll();
        unitOfWork.getPickingEPCRepository().deleteAll();
        unitOfWork.getPickingPackageEPCRepository().deleteAll();

        saveInterstoreShipmentPickings(listener);

        savePickingDetails(listener);
    }

    private void saveSalesOrdersForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getClientRepository().deleteAll();
        unitOfWork.getSaleOrderRepository().deleteAll();
        unitOfWork.getSaleOrderPackageRepository().deleteAll();

        saveClients();

        saveSalesOrders(listener);

        saveSaleOrderPackages();
    }

    /**
     * Pages use EXCLUDED_PAGED_ITEMS_COUNT (100000). For example, 250000 EPCs in 3 pages gives
     * [0,100000), [100000,200000) and [200000,250000).
     */
    private void saveAuditExcludedEpcs(int pageCount, int totalExcludedEpcs, OnSyncListenerWithProgress listener, PagedSaver pagedSaver) {
        for (int i = 0; i < pageCount; i++) {
            int start = i * EXCLUDED_PAGED_ITEMS_COUNT;
            int end = Math.min(start + EXCLUDED_PAGED_ITEMS_COUNT, totalExcludedEpcs);
            // Pages past the item count are skipped and do not advance progress. If pageCount is
            // too small, the trailing items are never saved.
            if (end > start) {
                pagedSaver.save(start, end);
                progressCompleted++;
                listener.onSyncProgress(getProgress());
            }
        }
    }

    /**
     * Saves items in slices of PAGED_ITEMS_COUNT (10000). For example, 25000 items in 3 pages
     * gives [0,10000), [10000,20000) and [20000,25000). Progress advances once per non-empty
     * slice.
     */
    private void savePaged(int pageCount, int itemsCount, OnSyncListenerWithProgress listener, PagedSaver pagedSaver) {
        for (int i = 0; i < pageCount; i++) {
            int start = i * PAGED_ITEMS_COUNT;
            int end = Math.min(start + PAGED_ITEMS_COUNT, itemsCount);
            if (end > start) {
                pagedSaver.save(start, end);
                progressCompleted++;
                listener.onSyncProgress(getProgress());
            }
        }
    }

    private void saveStores(OnSyncListenerWithProgress listener) {
        // subList views are passed directly to the repository. The store list must not change
        // while paging is in progress.
        savePaged(synchronizationInfo.getStoreTotalPages(), synchronizationInfo.getStores().size(), listener, (start, end) -> unitOfWork.getStoreRepository().createAll(synchronizationInfo.getStores().subList(start, end)));
    }

    private void saveStoreWarehouses(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getStoreWarehouseTotalPages(), synchronizationInfo.getStoreWarehouses().size(), listener, (start, end) -> unitOfWork.getStoreWarehouseRepository().createAll(synchronizationInfo.getStoreWarehouses().subList(start, end)));
    }

    private void saveCancellationReasons(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getCancellationReasonsTotalPages(), synchronizationInfo.getCancellationReasons().size(), listener, (start, end) -> unitOfWork.getCancellationReasonsRepository().createAll(synchronizationInfo.getCancellationReasons().subList(start, end)));
    }

    private void saveSizes(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getSizeTotalPages(), synchronizationInfo.getSizes().size(), listener, (start, end) -> unitOfWork.getSizeRepository().createAll(synchronizationInfo.getSizes().subList(start, end)));
    }

    /**
     * Updates sizes via saveAll over the same pages that saveSizes inserts with createAll.
     */
    private void saveSizesData(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getSizeTotalPages(), synchronizationInfo.getSizes().size(), listener, (start, end) -> unitOfWork.getSizeRepository().saveAll(synchronizationInfo.getSizes().subList(start, end)));
    }

    private void saveColors(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getColorTotalPages(), synchronizationInfo.getColors().size(), listener, (start, end) -> unitOfWork.getColorRepository().createAll(synchronizationInfo.getColors().subList(start, end)));
    }

    private void saveColorsData(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getColorTotalPages(), synchronizationInfo.getColors().size(), listener, (start, end) -> unitOfWork.getColorRepository().saveAll(synchronizationInfo.getColors().subList(start, end)));
    }

    private void saveGroups(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getGroupTotalPages(), synchronizationInfo.getGroups().size(), listener, (start, end) -> unitOfWork.getGroupRepository().createAll(synchronizationInfo.getGroups().subList(start, end)));
    }

    private void saveGroupsData(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getGroupTotalPages(), synchronizationInfo.getGroups().size(), listener, (start, end) -> unitOfWork.getGroupRepository().saveAll(synchronizationInfo.getGroups().subList(start, end)));
    }

    private void saveProductModels(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getProductModelTotalPages(), synchronizationInfo.getProductModels().size(), listener, (start, end) -> unitOfWork.getProductModelRepository().createAll(synchronizationInfo.getProductModels().subList(start, end)));
    }

    private void saveProductModelsData(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getProductModelTotalPages(), synchronizationInfo.getProductModels().size(), listener, (start, end) -> unitOfWork.getProductModelRepository().saveAll(synchronizationInfo.getProductModels().subList(start, end)));
    }

}
