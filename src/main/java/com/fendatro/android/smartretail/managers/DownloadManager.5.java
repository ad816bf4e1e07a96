package com.fendatro.android.smartretail.managers;

import com.android.volley.RequestQueue;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.SynchronizationInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.entities.AuditGroup;
import com.fendatro.android.smartretail.entities.AuditProduct;
import com.fendatro.android.smartretail.entities.AuditProductModel;
import com.fendatro.android.smartretail.entities.ExhibitedStock;
import com.fendatro.android.smartretail.entities.ExpeditionPackageEpc;
import com.fendatro.android.smartretail.entities.InterstoreShipmentPicking;
import com.fendatro.android.smartretail.entities.Picking;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.Pickup;
import com.fendatro.android.smartretail.entities.PickupDetail;
import com.fendatro.android.smartretail.exceptions.SyncDownloadException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager extends BaseSyncManager {

    private SynchronizationInfo synchronizationInfo;
    /**
     * These service paths are resolved from resources when the object is constructed, so context
     * must already be set by then.
     */
    private final String auditProductModelService = context.getResources().getString(R.string.get_audit_product_model_service);
    private final String auditProductService = context.getResources().getString(R.string.get_audit_product_service);
    private final String auditGroupService = context.getResources().getString(R.string.get_audit_group_service);

    /**
     * Interface to implement synchronize callbacks with progress data.
     */
    public interface OnSyncListenerWithProgress extends OnSyncListener {
        /**
         * Called with the updated count as pages finish or are skipped.
         */
        void onSyncProgress(int progress);
        /**
         * Receives the total page count first and the initial value second; this class always
         * passes 1 as the initial value.
         */
        void onSyncProgressMax(int progress, int initial);
    }

    /**
     * Interface to handle the download callbacks.
     */
    private interface OnDownloadListener {
        /**
         * Receives one page's JSON array. A JSONException, such as a non-object element, aborts
         * the handling of that page.
         */
        void OnDownload(JSONArray response) throws JSONException;
        /**
         * Implementations throw SyncDownloadException with the queue and failing URL, so the
         * caller can stop the queue and report the page.
         */
        void OnDownloadError() throws SyncDownloadException;
    }


    /**
     * Run the audit product model download process.
     * @param queue The queue to run the request.
     */
    private void downloadAuditProductModels(final RequestQueue queue) {
        int auditProductModelTotalPages = synchronizationInfo.getAuditProductModelTotalPages();
        for (int currentPage = 1; currentPage <= auditProductModelTotalPages; currentPage++) {
            // Page URLs follow BASE_URL/service/token/storeId/page/pageSize, with pages numbered
            // from 1 and 10000 rows per page. For example, with 3 total pages this loop queues up
            // to 3 requests, ending in /1/10000, /2/10000 and /3/10000. A page count of zero or
            // less queues nothing.
            String pageUrl = Application.BASE_URL + "/" + auditProductModelService + "/" +
                    accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/10000";
            // A page whose URL is already in urlsCompleted is not requested again; it still counts
            // toward progressCompleted so the progress bar can reach progressMax. The URL embeds
            // the user token and store id, so a changed token makes every page look new.
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<AuditProductModel> auditProductModels = new ArrayList<>();
                        // An empty array adds an empty list, but the page still counts as
                        // downloaded.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject auditProductModelObject = (JSONObject) response.get(i);
                            AuditProductModel auditProductModel = new AuditProductModel(auditProductModelObject);
                            auditProductModels.add(auditProductModel);
                        }
                        // Each page is appended separately, so rows are stored in the order
                        // responses arrive, not in page order.
                        synchronizationInfo.addAuditProductModels(auditProductModels);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        // The error message includes the page URL. Since the URL contains the user
                        // token, the token is part of the message.
                        throw new SyncDownloadException(queue, context.getString(R.string.audit_masters_download_error, pageUrl));
                    }
                }));
            }
        }
    }

    /**
     * Run the audit product download process.
     * @param queue The queue to run the request.
     */
    private void downloadAuditProducts(final RequestQueue queue) {
        int auditProductTotalPages = synchronizationInfo.getAuditProductTotalPages();
        for (int currentPage = 1; currentPage <= auditProductTotalPages; currentPage++) {
            String pageUrl = Application.BASE_URL + "/" + auditProductService + "/" +
                    accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/10000";
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<AuditProduct> auditProducts = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject auditProductObject = (JSONObject) response.get(i);
                            AuditProduct auditProduct = new AuditProduct(auditProductObject);
                            auditProducts.add(auditProduct);
                        }
                        synchronizationInfo.addAuditProducts(auditProducts);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, context.getString(R.string.audit_masters_download_error, pageUrl));
                    }
                }));
            }
        }
    }

    /**
     * Run the audit excluded epcs download process.
     * @param queue The queue to run the request.
     */
    private void downloadAuditExcludedEpcs(final RequestQueue queue) {
        final int auditExcludedEpcsTotalPages = synchronizationInfo.getAuditExcludedEpcsTotalPages();
        // The set is shared by every page callback of this run, so duplicate EPCs are dropped
        // across pages as well as within one page. Only the first occurrence seen is kept, which
        // depends on the order in which responses arrive.
        final HashSet<String> uniqueEpcs = new HashSet<>();
        for (int currentPage = 1; currentPage <= auditExcludedEpcsTotalPages; currentPage++) {
            // This service uses a page size of 100000 instead of 10000. The page count from
            // synchronizationInfo has to be computed for that same size, or pages will be skipped
            // or fetched empty.
            String pageUrl = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_audit_excluded_epcs_service) + "/" +
                    accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/100000";
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<ExpeditionPackageEpc> excludedEpcs = new ArrayList<>();
                        int responseSize = response.length();
                        for (int i = 0; i < responseSize; i++) {
                            JSONObject excludedEpcObject = (JSONObject) response.get(i);
                            ExpeditionPackageEpc excludedEpc = new ExpeditionPackageEpc(excludedEpcObject);
                            String epcString = excludedEpc.getEpc();
                            //From all the received epcs only add unique epc values.
                            if (uniqueEpcs.add(epcString)) {
                                excludedEpcs.add(excludedEpc);
                            }
                        }
                        // Only EPCs not seen earlier in this run are passed on; a page made
                        // entirely of duplicates adds an empty list.
                        synchronizationInfo.addAuditExcludesEpcs(excludedEpcs);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        // The fixed Spanish message is shown to the user as-is through
                        // onSyncError.
                        throw new SyncDownloadException(queue, "Error descargando epcs excluidos de inventario: " + pageUrl);
                    }
                }));
            }
        }
    }

    /**
     * Run the audit group download process.
     * @param queue The queue to run the request.
     */
    private void downloadAuditGroups(final RequestQueue queue) {
        int auditGroupTotalPages = synchronizationInfo.getAuditGroupTotalPages();
        for (int currentPage = 1; currentPage <= auditGroupTotalPages; currentPage++) {
            String pageUrl = Application.BASE_URL + "/" + auditGroupService + "/" +
                    accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/10000";
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<AuditGroup> auditGroups = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject auditGroupObject = (JSONObject) response.get(i);
                            AuditGroup auditGroup= new AuditGroup(auditGroupObject);
                            auditGroups.add(auditGroup);
                        }
                        synchronizationInfo.addAuditGroups(auditGroups);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        // Group failures use the categories error string rather than the masters
                        // string.
                        throw new SyncDownloadException(queue, context.getString(R.string.audit_categories_download_error, pageUrl));
                    }
                }));
            }
        }
    }

    /**
     * Runs the download process of the group picking data for a given store.
     * @param listener The synchronization callbacks to notify the user about the synchronization progress.
     */
    public void downloadGroupPickingForStore(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();
        try {
            // The progress maximum is the total page count over all entities. It is set before any
            // request is queued, so pages already downloaded in an earlier attempt are added to
            // progressCompleted while the requests are being built.
            progressMax = synchronizationInfo.getTotalPages();
            // The counter is reset before queuing because the download methods increment it for
            // pages that are skipped.
            progressCompleted = 0;
            // The listener receives the maximum before any page is counted, so the progress bar
            // has its scale before the first update.
            listener.onSyncProgressMax(progressMax, 1);
            downloadGroupPicking(queue);
            downloadGroupPickingDetails(queue);
            if (Tenant.downloadsClientsOnPicking()) {
                // Clients are queued only when the tenant enables client downloads on picking.
                downloadClients(queue);
            }
            // checkDownloadStatus runs after all requests are queued; 20 is passed through to it
            // unchanged. Exceptions thrown while building or queuing requests end up in
            // onSyncError with only the exception message.
            checkDownloadStatus(listener, 20);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Run the group picking download process.
     * @param queue The queue to run the request.
     */
    private void downloadGroupPicking(final RequestQueue queue) {
        int pickingsTotalPages = synchronizationInfo.getPickingsTotalPages();
        for (int currentPage = 1; currentPage <= pickingsTotalPages; currentPage++) {
            String pageUrl = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_group_picking_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/10000";
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<Picking> pickings = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject pickingObject = (JSONObject) response.get(i);
                            Picking picking = new Picking(pickingObject);
                            // Every picking from the group picking service is stored with state id
                            // 2, whatever state the server sent. Pickings from the plain picking
                            // service keep their own state.
                            picking.setStateId(2L);
                            pickings.add(picking);
                        }
                        // Group pickings and plain pickings both go to addPickings, so they share
                        // the same storage.
                        synchronizationInfo.addPickings(pickings);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando pickings de las notas de ventas: " + pageUrl);
                    }
                }));
            }
        }
    }

    /**
     * Run the group picking details download process.
     * @param queue The queue to run the request.
     */
    private void downloadGroupPickingDetails(final RequestQueue queue) {
        int pickingDetailsTotalPages = synchronizationInfo.getPickingDetailsTotalPages();
        for (int currentPage = 1; currentPage <= pickingDetailsTotalPages; currentPage++) {
            String pageUrl = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_group_picking_details_service) + "/" +
                    accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/10000";
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<PickingDetail> pickingDetails = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject pickingDetailObject = (JSONObject) response.get(i);
                            PickingDetail pickingDetail = new PickingDetail(pickingDetailObject);
                            pickingDetails.add(pickingDetail);
                        }
                        synchronizationInfo.addPickingDetails(pickingDetails);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando picking detail de las notas de ventas: " + pageUrl);
                    }
                }));
            }
        }
    }

    /**
     * Runs the download process of the picking data for a given store.
     * @param listener The synchronization callbacks to notify the user about the synchronization progress.
     */
    public void downloadPickingForStore(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();
        try {
            // Progress setup here follows the same order as the group picking download: set the
            // maximum, reset the counter, notify the listener, then queue.
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, 1);
            downloadPickings(queue);
            downloadPickingDetails(queue);
            if (Tenant.downloadsClientsOnPicking()) {
                downloadClients(queue);
            }
            if (Tenant.downloadsCustomersOnPicking()) {
                downloadPickingCustomers(queue);
            }
            // Clients and customers are only queued when the tenant settings enable them, so the
            // number of queued pages depends on the tenant.
            checkDownloadStatus(listener, 7);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Run the picking download process.
     * @param queue The queue to run the request.
     */
    private void downloadPickings(final RequestQueue queue) {
        final int pickingsTotalPages = synchronizationInfo.getPickingsTotalPages();
        for (int currentPage = 1; currentPage <= pickingsTotalPages; currentPage++) {
            String pageUrl = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_pickings_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/10000";
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<Picking> pickings = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject pickingObject = (JSONObject) response.get(i);
                            Picking picking = new Picking(pickingObject);
                            pickings.add(picking);
                        }
                        synchronizationInfo.addPickings(pickings);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando pickings de las notas de ventas: " + pageUrl);
                    }
                }));
            }
        }
    }

    /**
     * Run the picking details download process.
     * @param queue The queue to run the request.
     */
    private void downloadPickingDetails(RequestQueue queue) {
        int pickingDetailsTotalPages = synchronizationInfo.getPickingDetailsTotalPages();
        for (int currentPage = 1; currentPage <= pickingDetailsTotalPages; currentPage++) {
            String pageUrl = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_pickings_details_service) + "/" +
                    accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/10000";
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<PickingDetail> pickingDetails = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject pickingDetailObject = (JSONObject) response.get(i);
                            PickingDetail pickingDetail = new PickingDetail(pickingDetailObject);
                            pickingDetails.add(pickingDetail);
                        }
                        synchronizationInfo.addPickingDetails(pickingDetails);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando picking detail de las notas de ventas: " + pageUrl);
                    }
                }));
            }
        }
    }

    /**
     * Runs the download process of the interstore shipment picking data for a given store.
     * @param listener The synchronization callbacks to notify the user about the synchronization progress.
     */
    public void downloadInterstoreShipmentPickingForStore(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();
        try {
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, 1);
            downloadInterstoreShipmentPickings(queue);
            downloadInterstoreShipmentPickingDetails(queue);
            if (Tenant.downloadsClientsOnPicking()) {
                downloadClients(queue);
            }
            // Interstore pickings reuse the picking and picking detail page counts from
            // synchronizationInfo, though they call different services.
            checkDownloadStatus(listener, 17);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Run the interstore shipment picking download process.
     * @param queue The queue to run the request.
     */
    private void downloadInterstoreShipmentPickings(final RequestQueue queue) {
        // The page count comes from getPickingsTotalPages, the same getter used by the other
        // picking downloads.
        int pickingsTotalPages = synchronizationInfo.getPickingsTotalPages();
        for (int currentPage = 1; currentPage <= pickingsTotalPages; currentPage++) {
            String pageUrl = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_interstore_shipment_pickings_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/10000";
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<InterstoreShipmentPicking> pickings = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject pickingObject = (JSONObject) response.get(i);
                            InterstoreShipmentPicking picking = new InterstoreShipmentPicking(pickingObject);
                            pickings.add(picking);
                        }
                        // Interstore pickings have their own store method, while their details go
                        // to addPickingDetails like the other picking details.
                        synchronizationInfo.addInterstoreShipmentPickings(pickings);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando pickings de las notas de ventas: " + pageUrl);
                    }
                }));
            }
        }
    }

    /**
     * Run the interstore shipment details download process.
     * @param queue The queue to run the request.
     */
    private void downloadInterstoreShipmentPickingDetails(RequestQueue queue) {
        int pickingDetailsTotalPages = synchronizationInfo.getPickingDetailsTotalPages();
        for (int currentPage = 1; currentPage <= pickingDetailsTotalPages; currentPage++) {
            String pageUrl = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_interstore_shipment_pickings_details_service) + "/" +
                    accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/10000";
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<PickingDetail> pickingDetails = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject pickingDetailObject = (JSONObject) response.get(i);
                            PickingDetail pickingDetail = new PickingDetail(pickingDetailObject);
                            pickingDetails.add(pickingDetail);
                        }
                        // These details share addPickingDetails with the plain and group picking
                        // downloads.
                        synchronizationInfo.addPickingDetails(pickingDetails);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando picking detail de las notas de ventas: " + pageUrl);
                    }
                }));
            }
        }
    }

    /**
     * Runs the download process of the pickups data for a given store.
     * @param listener The synchronization callbacks to notify the user about the synchronization progress.
     */
    public void downloadPickupsForStore(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();
        try {
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, 1);
            // Customers are queued before pickups and pickup details, so their requests are placed
            // on the queue first.
            downloadCustomers(queue);
            downloadPickups(queue);
            downloadPickupDetails(queue);
            // Local pickup packages are deleted while the downloads are still queued, not after
            // they complete. This means they are cleared even if a later page fails.
            resetPickupsPackages();
            // Status checking starts only after every request has been queued and packages have
            // been reset.
            checkDownloadStatus(listener, 6);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Deletes every locally stored pickup package through PickupManager, so none survive a new
     * pickups download.
     */
    private void resetPickupsPackages() {
        PickupManager pickupManager = new PickupManager(context);
        pickupManager.deletePickupsPackages();
    }

    /**
     * Run the pickup download process.
     * @param queue The queue to run the request.
     */
    private void downloadPickups(final RequestQueue queue) {
        final int pickupsTotalPages = synchronizationInfo.getPickupsTotalPages();
        for (int currentPage = 1; currentPage <= pickupsTotalPages; currentPage++) {
            String pageUrl = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_pickups_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/10000";
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<Pickup> pickups = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject pickupObject = (JSONObject) response.get(i);
                            Pickup pickup = new Pickup(pickupObject);
                            pickups.add(pickup);
                        }
                        // Each page of pickups is appended separately as it arrives.
                        synchronizationInfo.addPickups(pickups);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando preparación de entrega a cliente: " + pageUrl);
                    }
                }));
            }
        }
    }

    /**
     * Run the pickup details download process.
     * @param queue The queue to run the request.
     */
    private void downloadPickupDetails(RequestQueue queue) {
        int pickupDetailsTotalPages = synchronizationInfo.getPickupDetailsTotalPages();
        for (int currentPage = 1; currentPage <= pickupDetailsTotalPages; currentPage++) {
            String pageUrl = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_pickup_details_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/10000";
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<PickupDetail> pickupDetails = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject pickupDetailObject = (JSONObject) response.get(i);
                            PickupDetail pickupDetail = new PickupDetail(pickupDetailObject);
                            pickupDetails.add(pickupDetail);
                        }
                        synchronizationInfo.addPickupDetails(pickupDetails);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando preparación de entrega a cliente: " + pageUrl);
                    }
                }));
            }
        }
    }

    /**
     * Runs the download process of the exhibited stock data for a given store.
     * @param listener The synchronization callbacks to notify the user about the synchronization progress.
     */
    public void downloadExhibitedStockForStore(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();
        try {
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, 1);
            // Exhibited stock, its details and its detail products are queued in that order, all
            // sharing the same progress counter.
            downloadExhibitedStocks(queue);
            downloadExhibitedStockDetails(queue);
            downloadExhibitedStockDetailProducts(queue);
            // checkDownloadStatus receives 3 here; each entry point passes its own value.
            checkDownloadStatus(listener, 3);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Run the exhibited stock download process.
     * @param queue The queue to run the request.
     */
    private void downloadExhibitedStocks(final RequestQueue queue) {
        // A page count of zero skips exhibited stock entirely, and the detail downloads still run.
        int exhibitedStockTotalPages = synchronizationInfo.getExhibitedStockTotalPages();
        for (int currentPage = 1; currentPage <= exhibitedStockTotalPages; currentPage++) {
            String pageUrl = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_exhibited_stocks_service) + "/" +
                    accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/10000";
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<ExhibitedStock> exhibitedStockList = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject exhibitedStockObject = (JSONObject) response.get(i);
                            ExhibitedStock exhibitedStock = new ExhibitedStock(exhibitedStockObject);
                            exhibitedStockList.add(exhibitedStock);
                        }
                        synchronizationInfo.addExhibitedStocks(exhibitedStockList);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        // Uses the audit exhibition error string, with the page URL as its format
                        // argument.
                        throw new SyncDownloadException(queue, context.getString(R.string.audit_exhibition_download_error,pageUrl));
                    }
                }));
            }
        }
    }

}
