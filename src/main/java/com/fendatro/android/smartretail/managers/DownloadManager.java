package com.fendatro.android.smartretail.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.SynchronizationInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.entities.Brand;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackage;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageDetail;
import com.fendatro.android.smartretail.entities.StoreWarehouse;
import com.fendatro.android.smartretail.exceptions.SyncDownloadException;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager extends BaseSyncManager {

    // region Constants
    private static final String PREF_SYNC_STATUS = "PREF_SYNC_STATUS";

    public static final int SYNC_STATUS_ERROR = 0;
    public static final int SYNC_STATUS_MAIN_ONGOING = 1;
    public static final int SYNC_STATUS_MAIN_OK = 2;
    public static final int SYNC_STATUS_MAIN_ERROR = 3;

    private static final int SYNC_STATUS_STORE_ONGOING = 4;
    public static final int SYNC_STATUS_STORE_OK = 5;
    private static final int SYNC_STATUS_STORE_ERROR = 6;

    public static final int DOWNLOADING_MAIN = 1;
    public static final int DOWNLOADING_STORE_AUDIT = 2;
    public static final int DOWNLOADING_STORE_EXHIBITED = 3;
    public static final int DOWNLOADING_STORE_PACKAGES = 4;
    public static final int DOWNLOADING_STORE_PICKUP_PACKAGES = 5;
    public static final int DOWNLOADING_STORE_PICKUPS = 6;
    public static final int DOWNLOADING_STORE_PICKINGS = 7;
    public static final int DOWNLOADING_STORE_SALES_ORDERS = 8;
    public static final int DOWNLOADING_DELIVERY = 9;
    public static final int DOWNLOADING_PICKUP_AUDIT_STORE_PACKAGES = 10;
    private static final int DOWNLOADING_PACKAGES_STORAGE = 11;
    private static final int DOWNLOADING_ROAD_MAP = 12;
    private static final int DOWNLOADING_ROAD_MAP_RECEPTION = 13;
    private static final int DOWNLOADING_ROAD_MAP_DISPATCH = 14;
    private static final int DOWNLOADING_PRE_PICKING = 15;
    private static final int DOWNLOADING_CD_PACKAGE_INVENTORY = 16;
    public static final int DOWNLOADING_INTERSTORE_SHIPMENT_PICKINGS = 17;
    public static final int UPDATING_MAIN = 18;
    public static final int UPDATES_QUANTITY = 19;
    public static final int DOWNLOAD_PICKING_GROUP = 20;
    private static final int DOWNLOADING_WITHOUT_SAVING = 21;
    private static final int UPDATING_PRODUCT = 22;
    public static final int DOWNLOADING_RECEPTION_WITHOUT_EXPEDITION = 25;
    public static final int DOWNLOADING_OUTBOUND_DESPATCH_NOTE = 26;
    public static final int DOWNLOADING_INTERMEDIATE_RECEPTION = 27;
    public static final int DOWNLOADING_EPC_PREVIOSLY_READ = 28;

    public static final int STEP_DOWNLOADING = 1;
    public static final int STEP_SAVING = 2;
    // endregion

    public long countId;

    public interface OnSyncListener{
        void onSyncOk();
        void onSyncError(String message);
    }

    public interface OnSyncListenerWithProgress extends OnSyncListener {
        void onSyncProgress(int total);
        void onSyncProgressMax(int total, int step);
    }

    private interface OnDownloadListener {
        void OnDownload(JSONArray response) throws JSONException;
        void OnDownloadError() throws SyncDownloadException;
    }

    private SynchronizationInfo synchronizationInfo;
    private final String auditProductModelService;
    private final String auditProductService;
    private final String auditGroupService;
    private String responseMessage = "";
    private final ArrayList<Long> productInStores = new ArrayList<>();
    private ArrayList<OutboundDespatchNotePackage> outboundDespatchNotesPackage =  new ArrayList<>();
    private ArrayList<OutboundDespatchNotePackageDetail> outboundDespatchNotePackageDetails = new ArrayList<>();

    public DownloadManager(Context context) {
        super(context);

        auditProductModelService = context.getResources().getString(R.string.get_audit_product_model_service);
        auditProductService = context.getResources().getString(R.string.get_audit_product_service);
        auditGroupService = context.getResources().getString(R.string.get_audit_group_service);
    }

    public int getSyncStatus() {
        return preferences.getInt(PREF_SYNC_STATUS, SYNC_STATUS_ERROR);
    }

    public SynchronizationInfo getSynchronizationInfo() {
        return synchronizationInfo;
    }

    public void clearUrls() {
        urlsCompleted.clear();
    }

    public void setSyncStatus(int syncStatus) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_SYNC_STATUS, syncStatus);
        editor.apply();
    }

    public void getUserToken(String user, String password, OnSyncListener listener) {

        setSyncStatus(SYNC_STATUS_MAIN_ONGOING);

        String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.login_service) +
                "/" + user + "/" + password;

        if (urlsCompleted.contains(url)) {
            listener.onSyncOk();
            return;
        }

        StringRequest request = (StringRequest) prepareRequest(
                new StringRequest(Request.Method.POST, url,
                        response -> {
                            // Response: token[$permissions[$stores[$expeditionStore]]]
                            if (response.contains("$")) {
                                String[] result = response.split("\\$");
                                accountManager.setUserToken(result[0]);
                                if (result.length > 1) {
                                    accountManager.setPermissions(result[1]);
                                }

                                if (result.length > 2) {
                                    accountManager.setStores(result[2]);
                                }

                                if (result.length > 3) {
                                    accountManager.setExpeditionStore(result[3]);
                                }
                            }
                            else {
                                accountManager.setUserToken(response);
                            }
                            accountManager.setUserName(user);

                            urlsCompleted.add(url);

                            new Handler(Looper.getMainLooper()).post(listener::onSyncOk);
                        }, error -> {
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                listener.onSyncError(context.getResources().getString(R.string.sync_user_unauthorized));
                            } else {
                                listener.onSyncError(context.getResources().getString(R.string.sync_user_error));
                            }
                            setSyncStatus(SYNC_STATUS_MAIN_ERROR);
                        }));

        getQueue().add(request);
    }

    // region Check downloaded data functions
    private void checkDownloadStatus(final OnSyncListenerWithProgress listener, final int downloadType) {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (progressMax <= 0 || progressMax <= progressCompleted || requestCancel) {
                if (requestCancel) {
                    requestCancel = false;

                    listener.onSyncError(context.getResources().getString(R.string.sync_error));

                    switch (downloadType) {
                        case DOWNLOADING_MAIN:
                        case UPDATING_MAIN:
                        case UPDATES_QUANTITY:
                            setSyncStatus(SYNC_STATUS_MAIN_ERROR);
                            break;

                        case DOWNLOADING_STORE_AUDIT:
                        case DOWNLOADING_STORE_EXHIBITED:
                        case DOWNLOADING_STORE_PACKAGES:
                        case DOWNLOADING_STORE_PICKUP_PACKAGES:
                        case DOWNLOADING_STORE_SALES_ORDERS:
                        case DOWNLOADING_STORE_PICKUPS:
                        case DOWNLOADING_DELIVERY:
                        case DOWNLOADING_PICKUP_AUDIT_STORE_PACKAGES:
                        case DOWNLOADING_PACKAGES_STORAGE:
                        case DOWNLOADING_ROAD_MAP:
                        case DOWNLOADING_ROAD_MAP_RECEPTION:
                        case DOWNLOADING_ROAD_MAP_DISPATCH:
                        case DOWNLOADING_PRE_PICKING:
                        case DOWNLOADING_CD_PACKAGE_INVENTORY:
                        case DOWNLOADING_WITHOUT_SAVING:
                        case DOWNLOADING_OUTBOUND_DESPATCH_NOTE:

                            setSyncStatus(SYNC_STATUS_STORE_ERROR);
                            break;
                    }

                } else {
                    listener.onSyncProgress(progressMax);
                    progressCompleted = 0;
                    progressMax = synchronizationInfo.getTotalPagesToUpdate();

                    listener.onSyncProgressMax(progressMax, STEP_SAVING);

                    new Thread(() -> {
                        switch (downloadType) {
                            case DOWNLOADING_MAIN:
                                saveMainData(listener);
                                setSyncStatus(SYNC_STATUS_MAIN_OK);
                                break;
                            case DOWNLOADING_STORE_AUDIT:
                                saveAuditForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);

                                break;
                            case DOWNLOADING_STORE_EXHIBITED:
                                saveExhibitedStockForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);

                                break;
                            case DOWNLOADING_STORE_PACKAGES:
                                savePackageForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);

                                break;
                            case DOWNLOADING_STORE_PICKUP_PACKAGES:
                                savePickUpPackageForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);

                                break;
                            case DOWNLOADING_STORE_PICKUPS:
                                savePickupsForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);
                                break;
                            case DOWNLOAD_PICKING_GROUP:
                            case DOWNLOADING_STORE_PICKINGS:
                                savePickingsForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);
                                urlsCompleted.clear();

                                break;
                            case DOWNLOADING_INTERSTORE_SHIPMENT_PICKINGS:
                                saveInterstoreShipmentPickingsForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);
                                urlsCompleted.clear();

                                break;
                            case DOWNLOADING_STORE_SALES_ORDERS:
                                saveSalesOrdersForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);

                                break;
                            case DOWNLOADING_DELIVERY:
                                saveDeliveryForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);
                                urlsCompleted.clear();

                                break;
                            case DOWNLOADING_PICKUP_AUDIT_STORE_PACKAGES:
                                savePickupAuditPackageForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);

                                break;
                            case DOWNLOADING_PACKAGES_STORAGE:
                                savePackageStorageForStore();
                                setSyncStatus(SYNC_STATUS_STORE_OK);

                                break;
                            case DOWNLOADING_ROAD_MAP:
                                saveMailCompanies();
                                saveRoadMap();
                                setSyncStatus(SYNC_STATUS_STORE_OK);

                                break;
                            case DOWNLOADING_ROAD_MAP_RECEPTION:
                                saveRoadMapReception();
                                setSyncStatus(SYNC_STATUS_STORE_OK);

                                break;
                            case DOWNLOADING_ROAD_MAP_DISPATCH:
                                saveMailCompanies();
                                saveRoadMapDispatches();
                                setSyncStatus(SYNC_STATUS_STORE_OK);

                                break;
                            case DOWNLOADING_PRE_PICKING:
                                savePrePickings();
                                setSyncStatus(SYNC_STATUS_STORE_OK);

                                break;
                            case DOWNLOADING_CD_PACKAGE_INVENTORY:
                                saveCDInventoryPackages();
                                setSyncStatus(SYNC_STATUS_STORE_OK);

                                break;
                            case UPDATING_MAIN:
                                saveMainDataUpdates(listener);
                                setSyncStatus(SYNC_STATUS_MAIN_OK);
                                break;
                            case UPDATING_PRODUCT:
                                saveProductUpdate(listener);
                                setSyncStatus(SYNC_STATUS_MAIN_OK);
                                break;
                            case DOWNLOADING_WITHOUT_SAVING:
                                setSyncStatus(SYNC_STATUS_STORE_OK);
                                break;
                            case DOWNLOADING_RECEPTION_WITHOUT_EXPEDITION:
                                saveReceptionWithoutExpedition(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);
                                break;
                            case DOWNLOADING_OUTBOUND_DESPATCH_NOTE:
                                saveOutboundDespatchNote(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);
                                break;
                            case DOWNLOADING_INTERMEDIATE_RECEPTION:
                                saveIntermediateReceptionForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);
                                break;
                        }
                        listener.onSyncOk();
                    }).start();
                }
            } else {
                checkDownloadStatus(listener, downloadType);
                listener.onSyncProgress(getProgress());
            }
        }, 100);
    }

    // endregion

    // region Download methods
    private JsonArrayRequest getDownloadRequest(String url, OnDownloadListener downloadListener) {
        return (JsonArrayRequest) prepareRequest(
                new JsonArrayRequest(url,
                        response -> {
                            try {
                                downloadListener.OnDownload(response);
                                progressCompleted++;
                                urlsCompleted.add(url);
                            } catch (JSONException e) {
                                Logger.getLogger(getClass().getName()).severe(e.toString());
                            }
                        }, error -> {
                            try {
                                downloadListener.OnDownloadError();
                            } catch (SyncDownloadException e) {
                                cancelQueue(e.getQueue());
                                Logger.getLogger(getClass().getName()).severe(e.toString());
                            }
                        }));
    }

    public boolean isThereAnyPackagePendingToUpload(boolean isReception) {
        return unitOfWork.getPackageRepository().isThereAnyPackagePendingUpload(isReception);
    }

    public void downloadInfo(final OnSyncListener listener, int downloadType) {

        String service;

        switch (downloadType) {
            case DOWNLOADING_MAIN:
                setSyncStatus(SYNC_STATUS_MAIN_ONGOING);
                service = context.getResources().getString(R.string.get_sync_info_service) +
                        "/" + accountManager.getUserToken();
                break;
            case DOWNLOADING_STORE_AUDIT:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_sync_audit_info_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
                break;
            case DOWNLOADING_STORE_EXHIBITED:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_sync_exhibited_stock_info_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
                break;
            case DOWNLOADING_STORE_PACKAGES:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_sync_package_info_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
                break;
            case DOWNLOADING_STORE_PICKUP_PACKAGES:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_sync_pick_up_package_info_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
                break;
            case DOWNLOADING_STORE_PICKUPS:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_sync_pickups_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
                break;
            case DOWNLOADING_STORE_PICKINGS:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_sync_pickings_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
                break;
            case DOWNLOADING_INTERSTORE_SHIPMENT_PICKINGS:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_sync_interstore_shipment_pickings_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
                break;
            case DOWNLOADING_STORE_SALES_ORDERS:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_sync_sales_orders_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
                break;
            case DOWNLOADING_DELIVERY:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_sync_delivery_info_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.PURCHASE_ORDER_NAME;
                break;
            case UPDATING_MAIN:
                String productLastUpdate = unitOfWork.getProductRepository().getLatestUpdateDate();
                String productModelLastUpdate = unitOfWork.getProductModelRepository().getLatestUpdateDate();

                setSyncStatus(SYNC_STATUS_MAIN_ONGOING);
                if (Tenant.downloadsCustomEpcs()) {
                    String customEpcLastUpdate = unitOfWork.getCustomEpcRepository().getLatestUpdateDate();

                    service = context.getResources().getString(R.string.get_sync_info_to_update_service) +
                            "/" + accountManager.getUserToken() +
                            "/" + productLastUpdate +
                            "/" + productModelLastUpdate +
                            "/" + customEpcLastUpdate;
                } else {
                    service = context.getResources().getString(R.string.get_sync_info_to_update_service) +
                            "/" + accountManager.getUserToken() +
                            "/" + productLastUpdate +
                            "/" + productModelLastUpdate;
                }

                break;
            case DOWNLOAD_PICKING_GROUP:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_sync_picking_group_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
                break;
            case DOWNLOADING_PICKUP_AUDIT_STORE_PACKAGES:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_sync_pickup_audit_package_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
                break;
            case DOWNLOADING_RECEPTION_WITHOUT_EXPEDITION:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_reception_without_expedition_info_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
                break;
            case DOWNLOADING_OUTBOUND_DESPATCH_NOTE:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_sync_outbound_despatch_note_info_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.PURCHASE_ORDER_NAME;
                break;
            case DOWNLOADING_EPC_PREVIOSLY_READ:
                setSyncStatus(SYNC_STATUS_STORE_ONGOING);
                service = context.getResources().getString(R.string.get_download_epc_previosly_read) +
                        "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
                break;
            default:
                service = "";
        }

        String url = Application.BASE_URL + "/" + service;

        if (urlsCompleted.contains(url)) {
            listener.onSyncOk();
            return;
        }

        synchronizationInfo = new SynchronizationInfo();

        JsonObjectRequest request = (JsonObjectRequest) prepareRequest(
                new JsonObjectRequest(Request.Method.GET, url, null,
                        response -> {
                            try {
                                if(response.has("AndroidErrorResponseDTO") && !response.isNull("AndroidErrorResponseDTO")) {
                                    String errorMessage = response.has("ErrorMessage") ? response.getString("ErrorMessage") : "";
                                    listener.onSyncError(errorMessage);
                                } else {
                                    synchronizationInfo.set(response);
                                    urlsCompleted.add(url);
                                    listener.onSyncOk();
                                }
                            } catch (JSONException e) {
                                Logger.getLogger(getClass().getName()).severe(e.toString());
                                listener.onSyncError(context.getResources().getString(R.string.sync_error));
                            }
                        }, error -> {
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                listener.onSyncError(context.getResources().getString(R.string.sync_user_session_expired));
                                setSyncStatus(SYNC_STATUS_MAIN_ERROR);
                                accountManager.setUserToken(null);
                                accountManager.setUserName(null);
                            } else {
                                switch (downloadType) {
                                    case DOWNLOADING_MAIN:
                                    case UPDATING_MAIN:
                                    case UPDATES_QUANTITY:
                                        setSyncStatus(SYNC_STATUS_MAIN_ERROR);
                                        break;
                                }
                            }
                        }));

        getQueue().add(request);

    }

    public void download(final OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();

        try {
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadProductModels(queue);
            downloadProducts(queue);
            downloadMainData(queue);
            if (Tenant.downloadsCustomEpcs()) {
                downloadCustomEpc(queue, null);
            }

            checkDownloadStatus(listener, DOWNLOADING_MAIN);
        } catch (Exception ex) {
            listener.onSyncError(ex.getMessage());
        }
    }

    private void downloadMainData(RequestQueue queue) {
        // Cancellation Reasons
        downloadCancellationReasons(queue);
        downloadBrands(queue);
        downloadStores(queue);
        downloadColors(queue);
        downloadSizes(queue);
        downloadGroups(queue);
        downloadPrinterLabels(queue);

        downloadStoreWarehouses(queue);

        if (Tenant.downloadsStockAdjustmentDiffMotive()) {
            downloadStockAdjustmentDiffMotive(queue);
        }

        downloadCheckpoints(queue);
    }


    public void updateMainData(final OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();

        try {
            synchronizationInfo.resetCountersForUpdateMain();
            progressMax = synchronizationInfo.getTotalPagesToUpdate();
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadLatestUpdatedProductModels(queue);
            downloadLatestUpdatedProducts(queue);
            downloadMainData(queue);
            if (Tenant.downloadsCustomEpcs()) {
                String customEpcLastUpdate = unitOfWork.getCustomEpcRepository().getLatestUpdateDate();

                downloadCustomEpc(queue, customEpcLastUpdate);
            }

            checkDownloadStatus(listener, UPDATING_MAIN);
        } catch (Exception ex) {
            listener.onSyncError(ex.getMessage());
        }
    }


    public void downloadProductsByIds(final OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();
        try {
            progressMax = synchronizationInfo.getTotalPagesForDownloadingProducts();
            synchronizationInfo.resetCountersForDownloadingProducts();
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadProductsByIds(queue);
            downloadProductModelsByIds(queue);
            downloadColorsByIds(queue);
            downloadSizesByIds(queue);
            downloadBrandsByIds(queue);
            downloadGroupsByIds(queue);

            checkDownloadStatus(listener, UPDATING_PRODUCT);
        } catch (Exception exception) {
            listener.onSyncError(exception.getMessage());
        }
    }

    // region Download Info Methods

    private void downloadBrands(RequestQueue queue) {
        int totalPages = synchronizationInfo.getBrandsTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String service = context.getResources().getString(R.string.get_brands_service) +
                    "/" + accountManager.getUserToken() + "/" + i + "/10000";
            String url = Application.BASE_URL + "/" + service;

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }

            queue.add(getDownloadRequest(url, new OnDownloadListener() {

                @Override
                public void OnDownload(JSONArray response) throws JSONException {
                    ArrayList<Brand> list = new ArrayList<>();

                    for (int j = 0; j < response.length(); j++) {
                        JSONObject jsonObject = (JSONObject) response.get(j);
                        list.add(new Brand(jsonObject));
                    }

                    synchronizationInfo.addBrands(list);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, "Error descargando marcas: " + url);
                }
            }));
        }
    }

    private void downloadStoreWarehouses(RequestQueue queue) {
        int totalPages = synchronizationInfo.getStoreWarehouseTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String service = context.getResources().getString(R.string.get_store_warehouses_service) +
                    "/" + accountManager.getUserToken() + "/" + i + "/10000";
            String url = Application.BASE_URL + "/" + service;

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }

            queue.add(getDownloadRequest(url, new OnDownloadListener() {

                @Override
                public void OnDownload(JSONArray response) throws JSONException {
                    ArrayList<StoreWarehouse> StoreWarehouses = new ArrayList<>();

                    for (int j = 0; j < response.length(); j++) {
                        JSONObject jsonObject = (JSONObject) response.get(j);
                        StoreWarehouses.add(new StoreWarehouse(jsonObject));
                    }

                    synchronizationInfo.addStoreWarehouses(StoreWarehouses);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, "Error descargando locales: " + url);
                }
            }));
        }
    }
}
