package com.fendatro.android.smartretail.managers;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.SynchronizationInfo;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetail;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetailProduct;
import com.fendatro.android.smartretail.entities.OutboundDespatchNote;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackage;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageDetail;
import com.fendatro.android.smartretail.entities.PackageEpc;
import com.fendatro.android.smartretail.exceptions.SyncDownloadException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the sync state and page counts for the download steps; each paged download is driven by
 * the totals in synchronizationInfo, so the matching totals request has to fill it first.
 */
public class DownloadManager extends BaseSyncManager {

    private SynchronizationInfo synchronizationInfo;
    private String responseMessage = "";
    /**
     * Running sequence number for PackageEpc entries. It goes back to 1 at the start of each
     * package detail download and keeps counting across every page of that run.
     */
    public long countId;

    //region Audit

    private void downloadExhibitedStockDetails(final RequestQueue queue) {
        // Page count comes from the totals already loaded into synchronizationInfo; with zero
        // pages no request is queued.
        int pages = synchronizationInfo.getExhibitedStockDetailTotalPages();

        // Pages are numbered from 1 and each asks for up to 10000 rows, as the last two URL
        // segments.
        for (int i = 1; i <= pages; i++){
            String url = Application.BASE_URL + "/"
                    + context.getResources().getString(R.string.get_exhibited_stock_details_service)
                    + "/" + accountManager.getUserToken()
                    + "/" + Application.STORE_ID
                    + "/" + i
                    + "/10000";

            // A page already fetched in an earlier attempt is not requested again, but it still
            // counts towards progress so the total can reach progressMax.
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                JsonArrayRequest downloadRequest = getDownloadRequest(
                        url,
                        new OnDownloadListener() {
                            @Override
                            public void OnDownload(JSONArray response) throws JSONException {
                                List<ExhibitedStockDetail> exhibitedStockDetails = new ArrayList<>();

                                for (int j = 0; j < response.length(); j++) {
                                    JSONObject jsonObject = (JSONObject) response.get(j);
                                    exhibitedStockDetails.add(new ExhibitedStockDetail(jsonObject));
                                }

                                synchronizationInfo.addExhibitedStockDetails(exhibitedStockDetails);

                            }

                            @Override
                            public void OnDownloadError() throws SyncDownloadException {
                                // Throwing carries the queue so the handler can stop the other
                                // pending pages of this batch.
                                throw new SyncDownloadException(
                                        queue,
                                        context.getString(
                                                R.string.audit_exhibition_details_download_error,
                                                url
                                        )
                                );
                            }
                        }
                );

                queue.add(downloadRequest);
            }
        }
    }

    private void downloadExhibitedStockDetailProducts(final RequestQueue queue) {
        // Same paging and skip rules as the exhibited stock details download.
        int pages = synchronizationInfo.getExhibitedStockDetailProductsTotalPages();

        for (int i = 1; i <= pages; i++){
            String url = Application.BASE_URL + "/"
                    + context.getResources().getString(R.string.get_exhibited_stock_detail_products_service)
                    + "/" + accountManager.getUserToken()
                    + "/" + Application.STORE_ID
                    + "/" + i
                    + "/10000";

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                JsonArrayRequest downloadRequest = getDownloadRequest(
                        url,
                        new OnDownloadListener() {
                            @Override
                            public void OnDownload(JSONArray response) throws JSONException {
                                List<ExhibitedStockDetailProduct> exhibitedStockDetailProducts = new ArrayList<>();

                                for (int j = 0; j < response.length(); j++) {
                                    JSONObject jsonObject = (JSONObject) response.get(j);
                                    exhibitedStockDetailProducts.add(new ExhibitedStockDetailProduct(jsonObject));
                                }

                                synchronizationInfo.addExhibitedStockDetailProducts(exhibitedStockDetailProducts);

                            }

                            @Override
                            public void OnDownloadError() throws SyncDownloadException {
                                throw new SyncDownloadException(
                                        queue,
                                        context.getString(
                                                R.string.audit_exhibition_detail_products_download_error,
                                                url
                                        )
                                );
                            }
                        }
                );

                queue.add(downloadRequest);
            }
        }
    }
    //endregion

    //region Reception Without Expedition Previous Reading

    public void downloadReceptionPreviousReadingWithoutExpedition(OnSyncListenerWithProgress listener, ArrayList<String> lpns){
        // Follows the same steps as downloadReceptionWithoutExpedition, but the page requests are
        // POSTs that carry the expected LPNs.
        RequestQueue queue = getQueue();

        try {
            // Número total de páginas a descargar
            progressMax = synchronizationInfo.getTotalPagesForReceptionWithoutExpedition();
            // Progress starts again at zero on every call, so pages counted by an earlier run are
            // not carried over.
            progressCompleted = 0;

            // Any exception here, including one from a null lpns list, reaches the catch below and
            // is passed to onSyncError.
            JSONObject jsonObject = getLpnsJSONObject(lpns);

            // Both the packages and the package detail downloads share this progress bar, each
            // finished page adding 1.
            listener.onSyncProgressMax(progressMax, 1);

            // Realizamos las llamadas
            downloadPackagesPreviousReadingWithoutExpedition(queue, jsonObject);
            // Packages and details are queued together and may finish in any order;
            // checkDownloadStatus watches for the end of both.
            downloadPackageDetailPreviousReadingWithoutExpedition(queue, jsonObject);

            // Controlamos el estado de todas las llamadas
            checkDownloadStatus(listener, 25);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Loads the expected totals for the given LPNs. It has to succeed before
     * downloadReceptionPreviousReadingWithoutExpedition, whose page counts come from these totals.
     */
    public void downloadTotalPreviousReadingWithoutExpedition(OnSyncListener listener, ArrayList<String> lpns) {
        String postUrl = context.getResources().getString(R.string.get_package_detail_without_expedition_previous_reading_info_service)
                + "/"
                + accountManager.getUserToken()
                + "/"
                + Application.STORE_ID;
        String service = Application.BASE_URL + "/" + postUrl;

        // Not inside a try: a null lpns list throws straight to the caller instead of reaching
        // onSyncError.
        JSONObject jsonObject = getLpnsJSONObject(lpns);

        final RequestQueue queue = getQueue();

        // Replaces any earlier totals, so values from a previous sync are not mixed in.
        synchronizationInfo = new SynchronizationInfo();

        queue.add(
                getPostWithErrorRequest(
                        service,
                        jsonObject,
                        new OnPostResultWithErrorListener() {
                            @Override
                            public void OnSuccess(String url, JSONObject response) throws JSONException {

                                JSONObject info = response.getJSONObject("TotalInfoExpected");
                                synchronizationInfo.set(info);
                                // Marks the totals URL as done so later steps can tell it has been
                                // fetched.
                                urlsCompleted.add(url);
                                listener.onSyncOk();
                            }

                            @Override
                            public void OnError(String message) {
                                // On failure the queue is cancelled so no later request for this
                                // sync is still running.
                                cancelQueue(queue);
                                listener.onSyncError(message);
                            }
                        }
                )
        );
    }

    /**
     * Builds the request body {"ExpectedLPNs": [...]} with the LPNs in list order. An empty list
     * gives an empty array.
     */
    private JSONObject getLpnsJSONObject(ArrayList<String> lpns) {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray array = new JSONArray();

            for (String lpn : lpns) {
                array.put(lpn);
            }

            jsonObject.put("ExpectedLPNs", array);
        } catch (JSONException e) {
            // If building the array fails, the error is only logged and the object is returned
            // without the ExpectedLPNs key.
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }

        return jsonObject;
    }

    private void downloadPackagesPreviousReadingWithoutExpedition(final RequestQueue queue, final JSONObject jsonObject) {
        // These pages do not check urlsCompleted; every page is requested on every call.
        int pages = synchronizationInfo.getPackageTotalPages();

        for(int i = 1; i <= pages; i++){


            String url = Application.BASE_URL + "/"
                    + context.getResources().getString(R.string.get_packages_without_expedition_Previous_Reading_service)
                    + "/" + accountManager.getUserToken()
                    + "/" + Application.STORE_ID
                    + "/" + i
                    + "/10000";

            JsonObjectRequest postAuditPackagesRequest = getPostRequestWithResponse(
                    url,jsonObject,
                    new OnPostWithResponseListener() {
                        @Override
                        public void OnSuccess(String url, JSONObject response) throws JSONException {
                            JSONArray array = response.getJSONArray("Packages");
                            List<com.fendatro.android.smartretail.entities.Package> packages = new ArrayList<>();

                            for (int j = 0; j < array.length(); j++) {
                                JSONObject jsonObject = (JSONObject) array.get(j);
                                com.fendatro.android.smartretail.entities.Package p = new com.fendatro.android.smartretail.entities.Package(jsonObject);
                                // Barcode is cleared and the state is set to 1 for every package
                                // received here, whatever the server sent.
                                p.setBarcode(null);
                                p.setPackageStateId(1L);
                                packages.add(p);
                            }

                            synchronizationInfo.addPackages(packages);
                            // Progress grows only when a page succeeds, so a failed page leaves
                            // the count short of progressMax.
                            progressCompleted++;
                        }

                        @Override
                        public void OnError() throws SyncDownloadException {
                            throw new SyncDownloadException(
                                    queue,
                                    context.getString(R.string.audit_packages_download_error, url)
                            );
                        }
                    }
            );

            queue.add(postAuditPackagesRequest);
        }
    }

    private void downloadPackageDetailPreviousReadingWithoutExpedition(final RequestQueue queue, final JSONObject jsonObject) {

        int pages = synchronizationInfo.getPackageDetailTotalPages();
        // Numbering starts again at 1 on every run. Pages finish in whatever order responses
        // arrive, so which entry gets which id depends on that order.
        countId = 1;
        for (int i = 1; i <= pages; i++) {

            String url = Application.BASE_URL + "/"
                    + context.getResources().getString(R.string.get_package_detail_without_expedition_Previous_Reading_service)
                    + "/" + accountManager.getUserToken()
                    + "/" + Application.STORE_ID
                    + "/" + i
                    + "/10000";

            JsonObjectRequest postAuditPackageDetailRequest = getPostRequestWithResponse(
                    url,
                    jsonObject,
                    new OnPostWithResponseListener() {
                        @Override
                        public void OnSuccess(String url, JSONObject response) throws JSONException {
                            JSONArray array = response.getJSONArray("PackagesEpc");
                            List<PackageEpc> packageEpcs = new ArrayList<>();

                            for (int j = 0; j < array.length(); j++) {
                                JSONObject jsonObject = (JSONObject) array.get(j);
                                // One row becomes Quantity entries. A quantity of 0 or less adds
                                // none; 3 adds three entries with ids such as 5, 6 and 7.
                                long quantity = jsonObject.getLong("Quantity");

                                // Una entrada por cada unidad, con identificador correlativo
                                for ( int pos = 0; pos < quantity; pos++) {

                                    packageEpcs.add(new PackageEpc(jsonObject, countId));

                                    countId ++;

                                }

                            }

                            // Each page's entries are added as a batch once the whole page has
                            // been parsed.
                            synchronizationInfo.addPackageEpcs(packageEpcs);
                            // Counted here, on success, because these pages are never skipped
                            // through urlsCompleted.
                            progressCompleted++;

                        }

                        @Override
                        public void OnError() throws SyncDownloadException {
                            throw new SyncDownloadException(
                                    queue,
                                    context.getString(R.string.audit_package_details_download_error, url)
                            );
                        }
                    }
            );

            queue.add(postAuditPackageDetailRequest);
        }

    }
    //endregion

    //region Reception Without Expedition

    public int getTotalPagesForReceptionWithoutExpedition() {
        return synchronizationInfo.getTotalPagesForReceptionWithoutExpedition();
    }

    /**
     * Needs the reception totals already loaded into synchronizationInfo; the pages then add to
     * it.
     */
    public void downloadReceptionWithoutExpedition(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();

        try {
            // Número total de páginas a descargar
            progressMax = synchronizationInfo.getTotalPagesForReceptionWithoutExpedition();
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, 1);

            // Realizamos las llamadas
            downloadPackagesWithoutExpedition(queue);
            // Details come from a separate endpoint from packages. The shared countId numbering
            // restarts inside this call.
            downloadPackageDetailWithoutExpedition(queue);

            // Controlamos el estado de todas las llamadas
            checkDownloadStatus(listener, 25);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    private void downloadPackagesWithoutExpedition(final RequestQueue queue) {
        int pages = synchronizationInfo.getPackageTotalPages();

        for(int i = 1; i <= pages; i++){
            String url = Application.BASE_URL + "/"
                    + context.getResources().getString(R.string.get_packages_without_expedition_service)
                    + "/" + accountManager.getUserToken()
                    + "/" + Application.STORE_ID
                    + "/" + i
                    + "/10000";


            // Pages fetched in an earlier attempt are skipped and counted as done, so a retry only
            // asks for what is still missing.
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                JsonArrayRequest downloadPackagesRequest = getDownloadRequest(
                        url,
                        new OnDownloadListener() {
                            @Override
                            public void OnDownload(JSONArray response) throws JSONException {
                                List<com.fendatro.android.smartretail.entities.Package> packages = new ArrayList<>();

                                for (int j = 0; j < response.length(); j++) {
                                    JSONObject jsonObject = (JSONObject) response.get(j);
                                    com.fendatro.android.smartretail.entities.Package p = new com.fendatro.android.smartretail.entities.Package(jsonObject);
                                    // Same normalisation as in the previous reading flow: no
                                    // barcode and state 1.
                                    p.setBarcode(null);
                                    p.setPackageStateId(1L);
                                    packages.add(p);
                                }

                                synchronizationInfo.addPackages(packages);
                            }

                            @Override
                            public void OnDownloadError() throws SyncDownloadException {
                                throw new SyncDownloadException(
                                        queue,
                                        context.getString(R.string.audit_packages_download_error, url)
                                );
                            }
                        }
                );

                queue.add(downloadPackagesRequest);
            }
        }
    }

    private void downloadPackageDetailWithoutExpedition(final RequestQueue queue) {

        int pages = synchronizationInfo.getPackageDetailTotalPages();

        // Skipped pages still see countId start again at 1, so ids from a retry are not guaranteed
        // to continue from the earlier run's numbering.
        countId = 1;
        for (int i = 1; i <= pages; i++) {

            String url = Application.BASE_URL + "/"
                    + context.getResources().getString(R.string.get_package_detail_without_expedition_service)
                    + "/" + accountManager.getUserToken()
                    + "/" + Application.STORE_ID
                    + "/" + i
                    + "/10000";

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {

                JsonArrayRequest downloadPackageDetailRequest = getDownloadRequest(
                        url,
                        new OnDownloadListener() {
                            @Override
                            public void OnDownload(JSONArray response) throws JSONException {
                                List<PackageEpc> packageEpcs = new ArrayList<>();

                                for (int j = 0; j < response.length(); j++) {
                                    JSONObject jsonObject = (JSONObject) response.get(j);
                                    long quantity = jsonObject.getLong("Quantity");
                                    // Expands each row into Quantity entries, each with the next
                                    // countId.
                                    for ( int pos = 0; pos < quantity; pos++) {

                                        packageEpcs.add(new PackageEpc(jsonObject, countId));

                                        countId ++;
                                    }
                                }

                                synchronizationInfo.addPackageEpcs(packageEpcs);
                            }

                            @Override
                            public void OnDownloadError() throws SyncDownloadException {
                                throw new SyncDownloadException(
                                        queue,
                                        context.getString(R.string.audit_package_details_download_error, url)
                                );
                            }
                        }
                );
                queue.add(downloadPackageDetailRequest);
            }
        }
    }
    //endregion

    //region Outbound Despatch Notes

    public void downloadPackageForStore(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();

        try {
            // Uses the overall page total, not a per-endpoint count, for this progress bar.
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, 1);

            downloadPackages(queue);
            downloadPackageEpcs(queue);

            // The second argument is passed on unchanged to checkDownloadStatus; each flow uses
            // its own value.
            checkDownloadStatus(listener, 4);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    public void downloadOutboundDespatchNote(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();

        try {
            // Progress maximum is the despatch note detail page total.
            progressMax = synchronizationInfo.getDespatchNoteDetailCountTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, 1);

            downloadOutboundDespatchNote(queue);

            checkDownloadStatus(listener, 26);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Fetches one box by EPC and stores it locally as a new despatch note, with one package and
     * that package's detail lines.
     */
    public void downloadOutboundDespatchNoteByBox(OnSyncListener listener,String epc) {

        String url =Application.BASE_URL + "/"
                + context.getResources().getString(R.string.get_sync_outbound_despatch_note_by_Epc_info_service)
                + "/" + accountManager.getUserToken()
                + "/" + epc;

        final RequestQueue queue = getQueue();
        queue.add(
                prepareRequest(getPostWithErrorRequest(
                        url,
                        new JSONObject(),
                        new OnPostResultWithErrorListener() {
                            @Override
                            public void OnSuccess(String url, JSONObject response) throws JSONException {
                                JSONArray jsonItems = response.getJSONArray("value");
                                List<OutboundDespatchNotePackageDetail> despatchNotePackageDetailList = new ArrayList<>();
                                OutboundDespatchNotePackage outboundDespatchNotePackage = new OutboundDespatchNotePackage();

                                // Identificador siguiente al mayor de los albaranes guardados
                                long idTempNotePackage = 1;
                                // Local id is one more than the highest saved despatch note id.
                                // With no notes it stays 1, e.g. ids 3 and 7 stored give 8.
                                try{
                                    List<OutboundDespatchNote> rows = unitOfWork.getOutboundDespatchNoteRepository().getAll();
                                    if (rows != null && !rows.isEmpty() ){
                                        long maxId = 0;
                                        for (OutboundDespatchNote item : rows) {
                                            if (item != null && item.getId()  > maxId) {
                                                maxId = item.getId();
                                            }
                                        }
                                        idTempNotePackage = (maxId+ 1);
                                    }
                                }catch (Exception ex){
                                    // A failed read is only logged; the id then stays 1, whatever
                                    // notes are already stored.
                                    Log.w("DownloadManager", "Error descargando la caja desde downloadOutboundDespatchNoteByEpcQueue", ex);
                                }

                                outboundDespatchNotePackage.setEpc(epc);
                                // The same value is used as the package id, the package's note
                                // reference and the note id, which keeps the three records linked.
                                outboundDespatchNotePackage.setId(idTempNotePackage);
                                outboundDespatchNotePackage.setIdOutboundDespatchNote(idTempNotePackage);

                                String expeditionNumber = "";
                                for (int i = 0; i < jsonItems.length(); i++) {
                                    JSONObject item = jsonItems.getJSONObject(i);
                                    OutboundDespatchNotePackageDetail entity = new OutboundDespatchNotePackageDetail();
                                    entity.setTempEpc(epc);
                                    // Store id is always 0 for lines created from this service.
                                    entity.setIdStore(0);
                                    entity.setIdProduct(item.getString("PartNo"));
                                    entity.setQuantity(item.getInt("QtyOnhand"));
                                    entity.setIdOutboundDespatchNotePackage(idTempNotePackage);

                                    // The expedition number is the first non-empty Cf_Cust_Po_No
                                    // among the items. If every value is empty, or there are no
                                    // items, the empty string is saved.
                                    if (expeditionNumber.isEmpty()){
                                        String expeditionNumberFromService = item.getString("Cf_Cust_Po_No");
                                        if (!expeditionNumberFromService.isEmpty()){
                                            expeditionNumber = expeditionNumberFromService;
                                        }
                                    }

                                    despatchNotePackageDetailList.add(entity);
                                }

                                OutboundDespatchNote entityDispatch = new OutboundDespatchNote();
                                entityDispatch.setId(idTempNotePackage);
                                entityDispatch.setExpeditionNumber(expeditionNumber);

                                // Saved as note, then package, then details, so each record is
                                // written after the one it points to.
                                unitOfWork.getOutboundDespatchNoteRepository().save(entityDispatch);
                                unitOfWork.getOutboundDespatchNotePackageRepository().save(outboundDespatchNotePackage);
                                unitOfWork.getOutboundDespatchNotePackageDetailRepository().saveAll(despatchNotePackageDetailList);
                                // Recorded as done only after all three saves succeed.
                                urlsCompleted.add(url);
                                listener.onSyncOk();
                            }

                            @Override
                            public void OnError(String message) {
                                cancelQueue(queue);
                                // The last error message is kept in responseMessage as well as
                                // passed to the listener.
                                responseMessage = message;
                                listener.onSyncError(responseMessage);
                            }
                        }
                ))
        );

    }

    //endregion

    //region Pick Up

    public void downloadPickUpForStore(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();

        try {
            // Uses the same overall page total as downloadPackageForStore.
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, 1);

            downloadPickUpPackages(queue);
            downloadCustomers(queue);

            checkDownloadStatus(listener, 5);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Shared by the store flow. Unlike the reception variants, the barcode received from the
     * server is kept.
     */
    private void downloadPackages(final RequestQueue queue) {
        int pages = synchronizationInfo.getPackageTotalPages();

        for(int i = 1; i <= pages; i++){
            String url = Application.BASE_URL + "/"
                    + context.getResources().getString(R.string.get_packages_service)
                    + "/" + accountManager.getUserToken()
                    + "/" + Application.STORE_ID
                    + "/" + i
                    + "/10000";

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                JsonArrayRequest downloadPackagesRequest = getDownloadRequest(
                        url,
                        new OnDownloadListener() {
                            @Override
                            public void OnDownload(JSONArray response) throws JSONException {
                                List<com.fendatro.android.smartretail.entities.Package> packages = new ArrayList<>();

                                for (int j = 0; j < response.length(); j++) {
                                    JSONObject jsonObject = (JSONObject) response.get(j);
                                    com.fendatro.android.smartretail.entities.Package p = new com.fendatro.android.smartretail.entities.Package(jsonObject);
                                    // Every package is stored with state 1.
                                    p.setPackageStateId(1L);
                                    packages.add(p);
                                }

                                synchronizationInfo.addPackages(packages);
                            }

                            @Override
                            public void OnDownloadError() throws SyncDownloadException {
                                throw new SyncDownloadException(
                                        queue,
                                        context.getString(R.string.audit_packages_download_error, url)
                                );
                            }
                        }
                );

                queue.add(downloadPackagesRequest);
            }
        }
    }

    //endregion

    public interface OnSyncListener {
        void onSyncOk();
        void onSyncError(String message);
    }

    public interface OnSyncListenerWithProgress extends OnSyncListener {
        /**
         * increment is the step size for each finished page; every call here passes 1.
         */
        void onSyncProgressMax(int max, int increment);
        void onSyncProgress(int progress);
    }

    private interface OnPostResultWithErrorListener {
        void OnSuccess(String url, JSONObject response) throws JSONException;

        void OnError(String message);
    }

    private interface OnPostWithResponseListener {
        void OnSuccess(String url, JSONObject response) throws JSONException;
        /**
         * Throwing SyncDownloadException from the error callback is how a failed page stops the
         * batch.
         */
        void OnError() throws SyncDownloadException;
    }

    private interface OnDownloadListener {
        void OnDownload(JSONArray response) throws JSONException;
        void OnDownloadError() throws SyncDownloadException;
    }
}
