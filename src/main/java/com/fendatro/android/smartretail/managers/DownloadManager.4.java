package com.fendatro.android.smartretail.managers;
import android.util.Log;
import com.android.volley.RequestQueue;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.SynchronizationInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.entities.AuditDetail;
import com.fendatro.android.smartretail.entities.AuditHeader;
import com.fendatro.android.smartretail.entities.CDInventoryPackage;
import com.fendatro.android.smartretail.entities.MailCompany;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.RoadMapDispatch;
import com.fendatro.android.smartretail.entities.RoadMapDispatchEpc;
import com.fendatro.android.smartretail.entities.RoadMapDispatchGuide;
import com.fendatro.android.smartretail.entities.RoadMapDispatchPackage;
import com.fendatro.android.smartretail.entities.RoadMapEpc;
import com.fendatro.android.smartretail.entities.RoadMapPackage;
import com.fendatro.android.smartretail.entities.RoadMapPackageForRemoval;
import com.fendatro.android.smartretail.entities.RoadMapReception;
import com.fendatro.android.smartretail.entities.RoadMapReceptionPackage;
import com.fendatro.android.smartretail.entities.RoadMapReceptionPackageEpc;
import com.fendatro.android.smartretail.enumerators.OPERATING_MODE;
import com.fendatro.android.smartretail.exceptions.SyncDownloadException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager extends BaseSyncManager {

    private SynchronizationInfo synchronizationInfo;

    private void downloadSKUsToLocate(RequestQueue queue, final List<String> listOfSkusToLocate) {
        final String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.get_skus_to_locate_service) + "/" +
                accountManager.getUserToken() + "/" +
                Application.STORE_ID + "/";

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray values) throws JSONException {
                for (int i = 0; i < values.length(); i++) {
                    JSONObject value = (JSONObject) values.get(i);
                    // SKUs are appended to the caller's list, so entries already in it are kept,
                    // and duplicates from the server are not removed.
                    listOfSkusToLocate.add(value.getString("SKU"));
                }
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                throw new SyncDownloadException(queue, "Error descargando SKUs: " + url);
            }
        }));
    }

    public void downloadRoadMap(final OnSyncListenerWithProgress listener, final boolean shouldDownloadMailCompanies) {
        final RequestQueue queue = getQueue();

        synchronizationInfo = new SynchronizationInfo();

        try {
            // Progress starts at one step for the road map, and one more is added only when mail
            // companies are also fetched.
            progressMax = 1;
            progressCompleted = 0;

            // This reports the starting maximum before the optional step may raise progressMax.
            listener.onSyncProgressMax(progressMax, 1);

            if (shouldDownloadMailCompanies) {
                progressMax++;
                downloadMailCompanies(queue);
            }

            downloadRoadMap(queue);

            checkDownloadStatus(listener, 12);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    public void downloadEpcToLocate(final OnSyncListenerWithProgress listener, final LocationBySerialNumberManager manager) {
        final RequestQueue queue = getQueue();

        // A fresh SynchronizationInfo is made for each run so that data from an earlier sync does
        // not mix in.
        synchronizationInfo = new SynchronizationInfo();

        try {
            // Progress is preset to 1 of 2, so the single request that follows completes it.
            progressMax = 2;
            progressCompleted = 1;

            downloadEpcToLocate(queue, listener, manager);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    public void downloadEpcByLpn(final OnSyncListenerWithProgress listener, final PackageLocateManager manager) {
        final RequestQueue queue = getQueue();

        synchronizationInfo = new SynchronizationInfo();

        try {
            progressMax = 2;
            progressCompleted = 1;

            downloadEpcByLpn(queue, listener, manager);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    public void downloadRoadMapDispatch(final OnSyncListenerWithProgress listener) {
        final RequestQueue queue = getQueue();

        synchronizationInfo = new SynchronizationInfo();

        try {
            // There are two steps: the mail companies and the dispatch road maps.
            progressMax = 2;
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, 1);

            downloadMailCompanies(queue);

            downloadRoadMapDispatch(queue);

            checkDownloadStatus(listener, 14);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    public void downloadRoadMapReception(final OnSyncListenerWithProgress listener) {
        final RequestQueue queue = getQueue();

        synchronizationInfo = new SynchronizationInfo();

        try {
            progressMax = 1;
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, 1);

            downloadRoadMapReception(queue);

            checkDownloadStatus(listener, 13);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    public void downloadRoadMapPackagesForRemoval(final OnSyncListener listener) {
        final RequestQueue queue = getQueue();

        try {

            String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_road_map_packages_for_removal_service) + "/" +
                    accountManager.getUserToken();

            queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(JSONArray values) {
                    final List<RoadMapPackageForRemoval> toInsert = new ArrayList<>();
                    try {
                        for (int i = 0; i < values.length(); i++) {
                            JSONObject value = (JSONObject) values.get(i);
                            toInsert.add(new RoadMapPackageForRemoval(value));
                        }
                        // The old rows are replaced only after the whole response has parsed. A
                        // parse error leaves the stored rows untouched, while a failure in
                        // deleteAll or saveAll is reported through the same error message.
                        unitOfWork.getRoadMapPackageForRemovalRepository().deleteAll();
                        unitOfWork.getRoadMapPackageForRemovalRepository().saveAll(toInsert);

                        listener.onSyncOk();
                    } catch (Exception e) {
                        Log.e("DownloadManager", "Error en la descarga de RoadMapPackagesForRemoval", e);
                        listener.onSyncError("Error descargando cajas para quitar de hoja de ruta");
                    }
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    // The listener is told about the error before the exception is thrown, because
                    // this download is not tracked by checkDownloadStatus.
                    listener.onSyncError("Error descargando cajas para quitar de hoja de ruta");
                    throw new SyncDownloadException(queue, "Error descargando cajas para quitar de hoja de ruta: " + url);
                }
            }));
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    private void downloadMailCompanies(RequestQueue queue) {
        String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.get_mail_companies_service) + "/" +
                accountManager.getUserToken() + "/" +
                Application.STORE_ID + "/";

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray values) throws JSONException {
                List<MailCompany> toInsert = new ArrayList<>();

                for (int i = 0; i < values.length(); i++) {
                    JSONObject value = (JSONObject) values.get(i);
                    toInsert.add(new MailCompany(value));
                }

                // Mail companies are held in synchronizationInfo rather than saved here.
                synchronizationInfo.addMailCompanies(toInsert);
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                throw new SyncDownloadException(queue, "Error descargando Correos: " + url);
            }
        }));
    }

    private void downloadRoadMap(RequestQueue queue) {
        final String url = getRoadMapUrl();

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray values) throws JSONException {
                List<RoadMapDispatchGuide> guidesToInsert = new ArrayList<>();
                List<RoadMapPackage> packagesToInsert = new ArrayList<>();
                List<RoadMapEpc> epcsToInsert = new ArrayList<>();
                for (int i = 0; i < values.length(); i++) {
                    JSONObject guideJson = (JSONObject) values.get(i);
                    RoadMapDispatchGuide roadMapDispatchGuide = new RoadMapDispatchGuide(guideJson);

                    JSONArray packagesJson = guideJson.getJSONArray("RoadMapPackages");
                    for(int j = 0; j < packagesJson.length(); j++){
                        JSONObject packagesJsonObject = packagesJson.getJSONObject(j);
                        // Each package keeps both the guide id and the guide's dispatch guide
                        // value, and each EPC is linked to its package through getIdPackage.
                        RoadMapPackage roadMapPackage = new RoadMapPackage(packagesJsonObject, roadMapDispatchGuide.getId(), roadMapDispatchGuide.getDispatchGuide());
                        packagesToInsert.add(roadMapPackage);

                        JSONArray epcsJson = packagesJsonObject.getJSONArray("ProductsEpc");
                        for(int k = 0; k < epcsJson.length(); k++){
                            JSONObject epcsJsonObject = epcsJson.getJSONObject(k);
                            RoadMapEpc roadMapEpc = new RoadMapEpc(epcsJsonObject, roadMapPackage.getIdPackage());
                            epcsToInsert.add(roadMapEpc);
                        }
                    }
                    // The guide is added after its children are parsed. If any nested array is
                    // missing, the JSONException means none of this response reaches
                    // synchronizationInfo.
                    guidesToInsert.add(roadMapDispatchGuide);
                }

                // All three lists are handed over together only after the whole response has
                // parsed.
                synchronizationInfo.addRoadMapDispatchGuide(guidesToInsert);
                synchronizationInfo.addRoadMapPackages(packagesToInsert);
                synchronizationInfo.addRoadMapEpcs(epcsToInsert);
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                throw new SyncDownloadException(queue, "Error descargando Paquetes: " + url);
            }
        }));
    }

    private void downloadEpcToLocate(RequestQueue queue, final OnSyncListenerWithProgress listener, final LocationBySerialNumberManager locationBySerialNumberManager) {
        final String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.get_epc_service) + "/" +
                accountManager.getUserToken() + "/" +
                locationBySerialNumberManager.getSelectedProductId() + "/" +
                locationBySerialNumberManager.getSerialNumber() + "/" ;

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray values) throws JSONException {
                // When several EPCs come back, each one overwrites the last, so the manager ends
                // up holding the last one. On an empty array it is never set, yet onSyncOk is
                // still called.
                for (int i = 0; i < values.length(); i++) {
                    JSONObject value = (JSONObject) values.get(i);
                    locationBySerialNumberManager.setSearchedEpc(value.getString("Epc"));
                }

                // This download reports directly to the listener instead of through
                // checkDownloadStatus. The count starts at 1 of 2, and this step brings it to 2.
                progressCompleted++;
                listener.onSyncOk();
            }

            @Override
            public void OnDownloadError(){
                // Errors are sent to the listener here rather than thrown, unlike the queued sync
                // downloads.
                listener.onSyncError("Error al dercargar el EPC");
            }
        }));
    }

    private void downloadEpcByLpn(RequestQueue queue, final OnSyncListenerWithProgress listener, final PackageLocateManager locationBySerialNumberManager) {
        final String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.get_epc_by_lpn_service) + "/" +
                accountManager.getUserToken() + "/" +
                locationBySerialNumberManager.getLpn() + "/" ;

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray values) throws JSONException {
                for (int i = 0; i < values.length(); i++) {
                    JSONObject value = (JSONObject) values.get(i);
                    // The same overwrite rule applies: the last EPC in the array is the one kept.
                    locationBySerialNumberManager.setSearchedEpc(value.getString("Epc"));
                }

                progressCompleted++;
                listener.onSyncOk();
            }

            @Override
            public void OnDownloadError(){
                listener.onSyncError("Error al dercargar el EPC");
            }
        }));
    }

    private void downloadRoadMapDispatch(RequestQueue queue) {
        String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.get_road_map_dispatch_service) + "/" +
                accountManager.getUserToken() + "/" +
                Application.STORE_ID + "/" ;

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            // The ids already read, and the road maps already visible, are loaded from the local
            // store before parsing. The new entities are built with them, so local state carries
            // over into the freshly downloaded rows.
            @Override
            public void OnDownload(JSONArray values) throws JSONException {
                List<Long> readPackagesIds = unitOfWork.getRoadMapDispatchPackageRepository().getReadPackagesIds();
                List<Long> readDispatchEpcIds = unitOfWork.getRoadMapDispatchEpcRepository().getReadDispatchEpcIds();
                List<Long> alreadyDownloadedRoadMapIds = unitOfWork.getRoadMapDispatchRepository().getVisibleRoadMapIds();

                List<RoadMapDispatch> roadMapDispatchesToInsert = new ArrayList<>();
                List<RoadMapDispatchPackage> packagesToInsert = new ArrayList<>();
                List<RoadMapDispatchEpc> epcsToInsert = new ArrayList<>();
                for (int i = 0; i < values.length(); i++) {
                    JSONObject roadMapJson = (JSONObject) values.get(i);
                    // Each road map row is built first because its id is passed to every package
                    // under it, and each package id is passed to every EPC under it.
                    RoadMapDispatch roadMapDispatch = new RoadMapDispatch(roadMapJson, alreadyDownloadedRoadMapIds);

                    JSONArray packagesJson = roadMapJson.getJSONArray("RoadMapDispatchPackages");
                    for(int j = 0; j < packagesJson.length(); j++){
                        JSONObject packagesJsonObject = packagesJson.getJSONObject(j);
                        RoadMapDispatchPackage roadMapDispatchPackage = new RoadMapDispatchPackage(packagesJsonObject, roadMapDispatch.getId(), readPackagesIds);
                        packagesToInsert.add(roadMapDispatchPackage);

                        JSONArray epcsJson = packagesJsonObject.getJSONArray("ProductEpcs");
                        for(int k = 0; k < epcsJson.length(); k++){
                            JSONObject epcsJsonObject = epcsJson.getJSONObject(k);
                            // Nesting is road map, then packages under "RoadMapDispatchPackages",
                            // then EPCs under "ProductEpcs". A missing array throws JSONException.
                            RoadMapDispatchEpc roadMapDispatchEpc = new RoadMapDispatchEpc(epcsJsonObject, roadMapDispatchPackage.getId(), readDispatchEpcIds);
                            epcsToInsert.add(roadMapDispatchEpc);
                        }
                    }

                    roadMapDispatchesToInsert.add(roadMapDispatch);
                }

                synchronizationInfo.addRoadMapDispatches(roadMapDispatchesToInsert);
                synchronizationInfo.addRoadMapDispatchPackages(packagesToInsert);
                synchronizationInfo.addRoadMapDispatchEpcs(epcsToInsert);
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                throw new SyncDownloadException(queue, "Error descargando Paquetes: " + url);
            }
        }));
    }

    private void downloadRoadMapReception(RequestQueue queue) {
        String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.get_road_map_reception_service) + "/" +
                accountManager.getUserToken() + "/" +
                Application.STORE_ID + "/" ;

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray values) throws JSONException {
                // Progress is counted as soon as the response arrives, before parsing, so it
                // advances even if parsing then throws.
                progressCompleted++;

                List<RoadMapReception> roadMapReceptionsToInsert = new ArrayList<>();
                List<RoadMapReceptionPackage> packagesToInsert = new ArrayList<>();
                List<RoadMapReceptionPackageEpc> epcsToInsert = new ArrayList<>();
                for (int i = 0; i < values.length(); i++) {
                    JSONObject roadMapJson = (JSONObject) values.get(i);
                    RoadMapReception roadMapReception = new RoadMapReception(roadMapJson);

                    // Reception packages are read from "RoadMapPackages" and their EPCs from
                    // "ProductsEpc", the same keys the plain road map download uses.
                    JSONArray packagesJson = roadMapJson.getJSONArray("RoadMapPackages");
                    for(int j = 0; j < packagesJson.length(); j++){
                        JSONObject packagesJsonObject = packagesJson.getJSONObject(j);
                        RoadMapReceptionPackage roadMapReceptionPackage = new RoadMapReceptionPackage(packagesJsonObject, roadMapReception.getIdRoadMap());
                        packagesToInsert.add(roadMapReceptionPackage);

                        JSONArray epcsJson = packagesJsonObject.getJSONArray("ProductsEpc");
                        for(int k = 0; k < epcsJson.length(); k++){
                            JSONObject epcsJsonObject = epcsJson.getJSONObject(k);
                            // Reception EPCs carry both their package id and the road map id.
                            RoadMapReceptionPackageEpc roadMapDispatchEpc = new RoadMapReceptionPackageEpc(epcsJsonObject, roadMapReceptionPackage.getId(), roadMapReception.getIdRoadMap());
                            epcsToInsert.add(roadMapDispatchEpc);
                        }
                    }

                    roadMapReceptionsToInsert.add(roadMapReception);
                }

                synchronizationInfo.addRoadMapReceptions(roadMapReceptionsToInsert);
                synchronizationInfo.addRoadMapReceptionPackage(packagesToInsert);
                synchronizationInfo.addRoadMapReceptionPackageEpc(epcsToInsert);
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                throw new SyncDownloadException(queue, "Error descargando Paquetes: " + url);
            }
        }));
    }

    private String getRoadMapUrl() {
        // The service is chosen from the current operating mode: the RFID variant for MODE_RFID,
        // and the variant without RFID for every other mode.
        int urlResourceId = Application.ROAD_MAP_INFO.operatingMode == OPERATING_MODE.MODE_RFID ?
                R.string.get_road_map_service :
                R.string.get_road_map_without_rfid_service;

        return Application.BASE_URL + "/" +
                context.getResources().getString(urlResourceId) + "/" +
                accountManager.getUserToken() + "/" +
                Application.STORE_ID + "/";
    }

    public void downloadCDInventoryPackages(final OnSyncListenerWithProgress listener, long inventoryId) {
        RequestQueue queue = getQueue();
        synchronizationInfo = new SynchronizationInfo();

        try {
            // This starts at 1 of 2, so finishing the single package request completes it.
            progressMax = 2;
            progressCompleted = 1;

            listener.onSyncProgressMax(progressMax, 1);

            downloadCDInventoryPackages(queue, inventoryId);

            checkDownloadStatus(listener, 16);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    private void downloadCDInventoryPackages(RequestQueue queue, long inventoryId){
        // The service path ends with the token, then the fixed segments 22 and 1, then the
        // inventory id.
        String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.get_cd_Inventory_package_service) + "/" +
                accountManager.getUserToken() + "/" +
                22 + "/" +
                1 + "/" +
                inventoryId;

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray values) throws JSONException {
                List<CDInventoryPackage> toInsert = new ArrayList<>();

                for (int i = 0; i < values.length(); i++) {
                    JSONObject value = (JSONObject) values.get(i);
                    toInsert.add(new CDInventoryPackage(value));
                }

                synchronizationInfo.addCdInventoryPackages(toInsert);
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                throw new SyncDownloadException(queue, "Error descargando Paquetes: " + url);
            }
        }));
    }

     public void downloadAuditForStore(final OnSyncListenerWithProgress listener) {
        final RequestQueue queue = getQueue();

        try {
            // progressMax is read from an existing synchronizationInfo, which must already be set
            // by an earlier sync. Unlike the other entry points, this method does not create a new
            // one, so the audit data is added to that same instance.
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, 1);

            // All audit requests are only queued here. The order of these calls is the order they
            // are added to the queue, not the order their results arrive.
            downloadAuditHeaders(queue);
            downloadAuditDetails(queue);

            downloadAuditProductModels(queue);
            downloadAuditGroups(queue);
            downloadAuditProducts(queue);

            // Excluded EPCs are fetched only for tenants that enable them, and progressMax is not
            // increased for them here.
            if (Tenant.downloadsAuditExcludedEpcs()) {
                downloadAuditExcludedEpcs(queue);
            }

            // Every entry point that queues several requests leaves completion and error reporting
            // to checkDownloadStatus.
            checkDownloadStatus(listener, 2);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    private void downloadAuditHeaders(RequestQueue queue) {
        int pages = synchronizationInfo.getAuditHeaderTotalPages();
        for (int page = 1; page <= pages; page++) {
            final String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_audit_headers_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    Application.STORE_ID + "/" +
                    page + "/10000";

            // A page URL already listed in urlsCompleted is not requested again, but it still
            // counts toward progress. This keeps progressCompleted able to reach progressMax when
            // a sync is run again.
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(url, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray values) throws JSONException {
                        List<AuditHeader> toInsert = new ArrayList<>();
                        for (int i = 0; i < values.length(); i++) {
                            JSONObject value = (JSONObject) values.get(i);
                            AuditHeader auditHeader = null;
                            try {
                                auditHeader = new AuditHeader(value);
                            } catch (ParseException e) {
                                Logger.getLogger(getClass().getName()).severe(e.toString());
                            }
                            toInsert.add(auditHeader);
                        }

                        synchronizationInfo.addAuditHeaders(toInsert);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, context.getString(R.string.audit_download_error, url));
                    }
                }));
            }
        }
    }

    private void downloadAuditDetails(RequestQueue queue) {
        int pages = synchronizationInfo.getAuditDetailTotalPages();
        for (int page = 1; page <= pages; page++) {
            final String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_audit_details_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    Application.STORE_ID + "/" +
                    page + "/10000";

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(url, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray values) throws JSONException {
                        List<AuditDetail> toInsert = new ArrayList<>();
                        for (int i = 0; i < values.length(); i++) {
                            JSONObject value = (JSONObject) values.get(i);
                            // Each row becomes an AuditDetail first; only its product id and
                            // quantity decide what happens next, so rows the server sends with no
                            // product id take the lookup below.
                            AuditDetail item = new AuditDetail(value);

                            // Details without product id are resolved by model, color and size
                            if (item.getProductId() == 0) {
                                // These three keys must be present on rows with product id 0,
                                // because getLong throws JSONException when a key is missing and
                                // that ends this page's whole callback.
                                long modelId = value.getLong("ProductModelId");
                                long colorId = value.getLong("ColorId");
                                long sizeId = value.getLong("SizeId");

                                List<Product> products = unitOfWork.getProductRepository().findAllByParts(modelId, colorId, sizeId);
                                // When several products share the same model, color and size, the
                                // first one returned is used. When none match, the product id
                                // stays 0 and the row is still kept if its quantity is positive.
                                if (products != null && !products.isEmpty()) {
                                    item.setProductId(products.get(0).getId());
                                }
                            }

                            // Rows with zero or negative quantity are dropped here, after the
                            // product lookup, so they never reach synchronizationInfo.
                            if (item.getQuantity() > 0) {
                                toInsert.add(item);
                            }
                        }

                        synchronizationInfo.addAuditDetails(toInsert);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, context.getString(R.string.audit_details_download_error, url));
                    }
                }));
            }
        }
    }

    /**
     * These are the callbacks for a single queued request. OnDownload receives the response array,
     * and OnDownloadError signals failure by throwing SyncDownloadException, which carries the
     * queue.
     */
    private interface OnDownloadListener {

        void OnDownload(JSONArray values) throws JSONException;

        void OnDownloadError() throws SyncDownloadException;

    }

    public interface OnSyncListener {
        void onSyncOk();

        void onSyncError(String error);
    }

    /**
     * This listener adds progress reporting: the overall maximum with a step value, and updates of
     * the current progress.
     */
    public interface OnSyncListenerWithProgress extends OnSyncListener {
        void onSyncProgress(int progress);

        void onSyncProgressMax(int progressMax, int step);
    }
}
