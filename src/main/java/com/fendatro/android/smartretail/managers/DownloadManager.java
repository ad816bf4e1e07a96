/*
 * Pulls catalogue and per-store data from the server through Volley, gathers it in one
 * SynchronizationInfo, and then writes it to the local repositories reached through unitOfWork.
 * First an info request such as downloadInfo replaces synchronizationInfo and fills its page
 * totals. Then a download method queues one request per page, and checkDownloadStatus polls every
 * 100 ms until progressCompleted reaches progressMax, after which it saves on a background thread.
 * URLs that succeeded stay in urlsCompleted, so a repeated run skips those pages. A few calls,
 * such as login and the despatch note by box, answer their listener directly.
 */
package com.fendatro.android.smartretail.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.SynchronizationInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.entities.AuditDetail;
import com.fendatro.android.smartretail.entities.AuditGroup;
import com.fendatro.android.smartretail.entities.AuditHeader;
import com.fendatro.android.smartretail.entities.AuditProduct;
import com.fendatro.android.smartretail.entities.AuditProductModel;
import com.fendatro.android.smartretail.entities.Brand;
import com.fendatro.android.smartretail.entities.CDInventoryPackage;
import com.fendatro.android.smartretail.entities.CancellationReasons;
import com.fendatro.android.smartretail.entities.Checkpoint;
import com.fendatro.android.smartretail.entities.Client;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.CustomEpc;
import com.fendatro.android.smartretail.entities.Customer;
import com.fendatro.android.smartretail.entities.Delivery;
import com.fendatro.android.smartretail.entities.DeliveryDetail;
import com.fendatro.android.smartretail.entities.ExhibitedStock;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetail;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetailProduct;
import com.fendatro.android.smartretail.entities.ExpeditionPackageEpc;
import com.fendatro.android.smartretail.entities.Group;
import com.fendatro.android.smartretail.entities.IntermediateReceptionPackage;
import com.fendatro.android.smartretail.entities.InterstoreShipmentPicking;
import com.fendatro.android.smartretail.entities.MailCompany;
import com.fendatro.android.smartretail.entities.OutboundDespatchNote;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackage;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageDetail;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageEpc;
import com.fendatro.android.smartretail.entities.PackageEpc;
import com.fendatro.android.smartretail.entities.PackageStorage;
import com.fendatro.android.smartretail.entities.Picking;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.Pickup;
import com.fendatro.android.smartretail.entities.PickupAuditPackage;
import com.fendatro.android.smartretail.entities.PickupAuditPackageEpc;
import com.fendatro.android.smartretail.entities.PickupDetail;
import com.fendatro.android.smartretail.entities.PrePicking;
import com.fendatro.android.smartretail.entities.PrinterLabel;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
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
import com.fendatro.android.smartretail.entities.SaleOrder;
import com.fendatro.android.smartretail.entities.SaleOrderPackage;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.entities.StockAdjustmentDiffMotive;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.entities.StoreWarehouse;
import com.fendatro.android.smartretail.enumerators.OPERATING_MODE;
import com.fendatro.android.smartretail.exceptions.SyncDownloadException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads catalogue data page by page and uploads reception data. Progress goes into the shared
 * urlsCompleted and progressCompleted fields, so an interrupted sync can skip the pages it already
 * finished.
 *
 * Keeps the sync state and page counts for the download steps; each paged download is driven by
 * the totals in synchronizationInfo, so the matching totals request has to fill it first.
 *
 * Downloads paged sync data into one SynchronizationInfo and reports progress and errors through
 * the listeners below.
 *
 * Copies the data held in synchronizationInfo into the local repositories reached through
 * unitOfWork. Large collections are written one page range at a time through savePaged, so the
 * listener can report progress. Small ones go in a single saveAll call.
 */
public class DownloadManager extends BaseSyncManager {

    // region Constants
    private static final String PREF_SYNC_STATUS = "PREF_SYNC_STATUS";

    /**
     * Values stored under PREF_SYNC_STATUS. The main values cover the catalogue download and
     * update, and the store values cover the per-store downloads. getSyncStatus falls back to
     * SYNC_STATUS_ERROR when nothing has been stored yet.
     */
    public static final int SYNC_STATUS_ERROR = 0;
    public static final int SYNC_STATUS_MAIN_ONGOING = 1;
    public static final int SYNC_STATUS_MAIN_OK = 2;
    public static final int SYNC_STATUS_MAIN_ERROR = 3;

    /**
     * The ongoing and error store states are private, so only this class refers to them by name;
     * outside code can compare only against SYNC_STATUS_STORE_OK.
     */
    private static final int SYNC_STATUS_STORE_ONGOING = 4;
    public static final int SYNC_STATUS_STORE_OK = 5;
    private static final int SYNC_STATUS_STORE_ERROR = 6;

    /**
     * Download types passed to downloadInfo and checkDownloadStatus. Each one picks the info
     * service in downloadInfo and the save routine once paging ends. They are a separate numeric
     * space from the sync states, so DOWNLOADING_MAIN and SYNC_STATUS_MAIN_ONGOING both being 1
     * links them in no way. The private types are used only by download methods inside this class.
     */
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
    /**
     * UPDATING_MAIN and UPDATES_QUANTITY share the main error handling in checkDownloadStatus and
     * downloadInfo. Only UPDATING_MAIN has a service in downloadInfo and a save branch.
     */
    public static final int UPDATING_MAIN = 18;
    public static final int UPDATES_QUANTITY = 19;
    public static final int DOWNLOAD_PICKING_GROUP = 20;
    private static final int DOWNLOADING_WITHOUT_SAVING = 21;
    private static final int UPDATING_PRODUCT = 22;
    public static final int DOWNLOADING_RECEPTION_WITHOUT_EXPEDITION = 25;
    public static final int DOWNLOADING_OUTBOUND_DESPATCH_NOTE = 26;
    public static final int DOWNLOADING_INTERMEDIATE_RECEPTION = 27;
    public static final int DOWNLOADING_EPC_PREVIOSLY_READ = 28;
    private static final int DOWNLOADING_ROAD_MAP_DISPATCH_ECOMMERCE = 29;

    /**
     * Second argument of onSyncProgressMax. A run's first call announces how many pages will be
     * downloaded, and the call in checkDownloadStatus announces how many pages will be saved.
     */
    public static final int STEP_DOWNLOADING = 1;
    public static final int STEP_SAVING = 2;
    // endregion

    /**
     * Running sequence number for PackageEpc entries. It is reset at the start of each package
     * detail download, to 1 or to one past the entries already held, and keeps counting across
     * every page of that run.
     */
    public long countId;

    /**
     * Completion callback. Depending on the path it is called from a Volley callback, from a
     * runnable posted to the main looper, or from the saving thread started by
     * checkDownloadStatus, so implementations cannot assume one thread.
     */
    public interface OnSyncListener{
        void onSyncOk();
        void onSyncError(String message);
    }

    /**
     * Adds progress reporting. onSyncProgressMax sets the range for one step and onSyncProgress
     * reports the current value. During saving, both the progress calls and the final onSyncOk
     * come from the background thread.
     */
    public interface OnSyncListenerWithProgress extends OnSyncListener {
        void onSyncProgress(int progress);

        void onSyncProgressMax(int progressMax, int step);
    }

    /**
     * Interface to handle the download callbacks.
     */
    private interface OnDownloadListener {
        /**
         * Receives one page as a JSON array. If this throws JSONException, getDownloadRequest
         * neither counts the page nor records its URL.
         */
        void OnDownload(JSONArray response) throws JSONException;
        /**
         * Called on a Volley error. Implementations throw SyncDownloadException carrying the
         * queue, and getDownloadRequest catches it and passes that queue to cancelQueue.
         */
        void OnDownloadError() throws SyncDownloadException;
    }

    /**
     * Holds everything downloaded in the current run plus the page totals from the last info
     * request. Info requests and some download entry points replace it, per-page callbacks append
     * to it, and save routines read from it. A resumed run whose info request was skipped
     * therefore still has the earlier pages' data.
     */
    private SynchronizationInfo synchronizationInfo;
    /**
     * Audit service names, read from resources once in the constructor and reused for every audit
     * page URL.
     */
    private final String auditProductModelService;
    private final String auditProductService;
    private final String auditGroupService;
    /**
     * Last error text passed to the listener by downloadOutboundDespatchNoteByBox.
     */
    private String responseMessage = "";
    /**
     * Filled by downloadProductInStore. The list is final and never cleared in this class, so
     * numbers from successive calls accumulate.
     */
    private final ArrayList<Long> productInStores = new ArrayList<>();
    /**
     * Exposed through the getters near the end of the class. The paged despatch note download
     * writes its packages into synchronizationInfo, not into these lists.
     */
    private ArrayList<OutboundDespatchNotePackage> outboundDespatchNotesPackage = new ArrayList<>();
    private ArrayList<OutboundDespatchNotePackageDetail> outboundDespatchNotePackageDetails = new ArrayList<>();

    /**
     * Only the three audit service names are resolved here. The queue, preferences, account
     * manager, repositories and progress counters used throughout are inherited from
     * BaseSyncManager.
     */
    public DownloadManager(Context context) {
        super(context);

        auditProductModelService = context.getResources().getString(R.string.get_audit_product_model_service);
        auditProductService = context.getResources().getString(R.string.get_audit_product_service);
        auditGroupService = context.getResources().getString(R.string.get_audit_group_service);
    }

    /**
     * Reads the stored state. A missing key reports SYNC_STATUS_ERROR, the same value as a real
     * error.
     */
    public int getSyncStatus() {
        return preferences.getInt(PREF_SYNC_STATUS, SYNC_STATUS_ERROR);
    }

    /**
     * Null until an info request or one of the methods that create a fresh instance has run,
     * because the field has no initializer.
     */
    public SynchronizationInfo getSynchronizationInfo() {
        return synchronizationInfo;
    }

    /**
     * Forgets every completed URL, so the next run requests all pages again instead of counting
     * them as done.
     */
    public void clearUrls() {
        urlsCompleted.clear();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * getSyncStatus call right after this already sees the new value.
     */
    public void setSyncStatus(int syncStatus) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_SYNC_STATUS, syncStatus);
        editor.apply();
    }

    /**
     * Logs in with a POST whose user and password travel as URL path segments. Uri.encode escapes
     * characters such as '/' or '$' so each value stays inside one segment.
     */
    public void getUserToken(String user, String password, OnSyncListener listener) {

        // Marked ongoing before the request. Only the error path changes the state again here, so
        // after a successful login it stays ongoing until a later download sets it.
        setSyncStatus(SYNC_STATUS_MAIN_ONGOING);

        String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.login_service) +
                "/" + Uri.encode(user) + "/" + Uri.encode(password);

        // A login URL that already succeeded is not sent again until urlsCompleted is cleared. The
        // listener is told at once and the stored token is not refreshed.
        if (urlsCompleted.contains(url)) {
            listener.onSyncOk();
            return;
        }

        // The response listener below handles any successful body; the error listener separates a
        // 401 from every other failure.
        StringRequest request = (StringRequest) prepareRequest(
                new StringRequest(Request.Method.POST, url,
                        response -> {
                            // Response: token[$permissions[$stores[$expeditionStore]]]
                            if (response.contains("$")) {
                                // split takes a regular expression, hence the escaped '$'.
                                // Example: "tok$P$1,2$9" gives four parts, which fill the token,
                                // permissions, stores and expedition store; "tok$P" gives two and
                                // does not set stores. Trailing empty parts are dropped, so "tok$"
                                // yields only the token.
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
                                // A body without '$' is taken whole as the token, and permissions,
                                // stores and expedition store are not set by this response.
                                accountManager.setUserToken(response);
                            }
                            // The user name is stored only on success and only after the token.
                            accountManager.setUserName(user);

                            // Recorded only on success, so a failed login is sent again by the
                            // next call.
                            urlsCompleted.add(url);

                            // Success is posted to the main looper. The error listener below calls
                            // the listener directly on the thread Volley delivers errors on.
                            new Handler(Looper.getMainLooper()).post(listener::onSyncOk);
                        }, error -> {
                            // A 401 means the server rejected the credentials. Any other failure
                            // gets the generic text, including one without a networkResponse, such
                            // as a timeout or no connection.
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                listener.onSyncError(context.getResources().getString(R.string.sync_user_unauthorized));
                            } else {
                                listener.onSyncError(context.getResources().getString(R.string.sync_user_error));
                            }
                            // Set after the listener ran, so a listener that reads getSyncStatus
                            // inside onSyncError still sees the ongoing state.
                            setSyncStatus(SYNC_STATUS_MAIN_ERROR);
                        }));

        getQueue().add(request);
    }

    // region Check downloaded data functions
    private void checkDownloadStatus(final OnSyncListenerWithProgress listener, final int downloadType) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. Each recursive tick is posted to that same looper.
        Handler handler = new Handler();
        // Polls every 100 ms. Each tick either finishes the run, or schedules the next tick and
        // reports progress. A run finishes when there are no pages, when every page is counted, or
        // when requestCancel is set.
        handler.postDelayed(() -> {
            // Example: progressMax 12 with progressCompleted 12 ends polling. progressMax 0, as in
            // a run with no pages, ends on the first tick without waiting for any response. A
            // counter above the maximum also ends it.
            if (progressMax <= 0 || progressMax <= progressCompleted || requestCancel) {
                // The flag is cleared first so the next run is not cancelled on its first tick.
                if (requestCancel) {
                    requestCancel = false;

                    listener.onSyncError(context.getResources().getString(R.string.sync_error));

                    // Only the listed types get an error state on cancel. Pickings, group
                    // pickings, interstore pickings, product update, reception without expedition,
                    // intermediate reception and EPCs previously read leave the stored state
                    // unchanged.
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
                        case DOWNLOADING_ROAD_MAP_DISPATCH_ECOMMERCE:
                        case DOWNLOADING_PRE_PICKING:
                        case DOWNLOADING_CD_PACKAGE_INVENTORY:
                        case DOWNLOADING_WITHOUT_SAVING:
                        case DOWNLOADING_OUTBOUND_DESPATCH_NOTE:

                            setSyncStatus(SYNC_STATUS_STORE_ERROR);
                            break;
                    }

                } else {
                    // The download progress is pushed to its maximum before the range switches to
                    // the saving step.
                    listener.onSyncProgress(progressMax);
                    // Counters are reset so savePaged can count saved slices against the new
                    // maximum taken from getTotalPagesToUpdate.
                    progressCompleted = 0;
                    progressMax = synchronizationInfo.getTotalPagesToUpdate();

                    listener.onSyncProgressMax(progressMax, STEP_SAVING);

                    // Saving runs on a new thread, so the save routines' onSyncProgress calls and
                    // the final onSyncOk arrive off the polling thread.
                    new Thread(() -> {
                        switch (downloadType) {
                            case DOWNLOADING_MAIN:
                                // Each case saves first and only then stores the success state. An
                                // exception thrown while saving ends this thread before the state
                                // is set and before onSyncOk is called, and the listener is not
                                // told.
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
                            // Group pickings and plain pickings share one save routine. Afterwards
                            // urlsCompleted is cleared, so the next picking download fetches every
                            // page again.
                            case DOWNLOAD_PICKING_GROUP:
                            case DOWNLOADING_STORE_PICKINGS:
                                savePickingsForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);
                                urlsCompleted.clear();

                                break;
                            // Interstore pickings also clear urlsCompleted after saving. For types
                            // that do not clear it, a later run of the same type keeps skipping
                            // the pages it already recorded.
                            case DOWNLOADING_INTERSTORE_SHIPMENT_PICKINGS:
                                saveInterstoreShipmentPickingsForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);
                                urlsCompleted.clear();

                                break;
                            case DOWNLOADING_STORE_SALES_ORDERS:
                                saveSalesOrdersForStore(listener);
                                setSyncStatus(SYNC_STATUS_STORE_OK);

                                break;
                            // Deliveries clear urlsCompleted as well, so the next delivery
                            // download requests every page again.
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
                            // Mail companies are saved on every road map run, whether or not
                            // downloadRoadMap queued their download. The stored list is replaced
                            // by whatever synchronizationInfo holds.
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
                            // The e-commerce dispatch run saves dispatches only and leaves the
                            // stored mail companies as they are.
                            case DOWNLOADING_ROAD_MAP_DISPATCH_ECOMMERCE:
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
                            // Nothing is written. The SKU list was already filled, during the
                            // download, in the list the caller passed in.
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
                        // Reached for every type after the switch. A type the switch does not
                        // list, such as DOWNLOADING_EPC_PREVIOSLY_READ, saves nothing, leaves the
                        // state as it was, and still reports success.
                        listener.onSyncOk();
                    }).start();
                }
            } else {
                // The next tick is scheduled before progress is reported. The value comes from the
                // inherited getProgress.
                checkDownloadStatus(listener, downloadType);
                listener.onSyncProgress(getProgress());
            }
        }, 100);
    }

    // endregion

    // region Download methods
    private JsonArrayRequest getDownloadRequest(String url, OnDownloadListener downloadListener) {
        // Wraps a GET for one page. This wrapper, not the listener, counts the page and records
        // its URL, and only after OnDownload returned without a JSONException. On a network error
        // the listener's SyncDownloadException is caught here, and the queue it carries goes to
        // cancelQueue.
        return (JsonArrayRequest) prepareRequest(
                new JsonArrayRequest(url,
                        response -> {
                            try {
                                downloadListener.OnDownload(response);
                                // Counted after parsing, so checkDownloadStatus finishes only once
                                // every page's data has been appended to synchronizationInfo.
                                progressCompleted++;
                                // Remembered for resume. A later run that builds the same URL
                                // skips the request and counts the page straight away.
                                urlsCompleted.add(url);
                            } catch (JSONException e) {
                                // After a parse failure the page stays uncounted and unrecorded,
                                // so this page never raises progressCompleted toward progressMax.
                                Logger.getLogger(getClass().getName()).severe(e.toString());
                            }
                        }, error -> {
                            try {
                                downloadListener.OnDownloadError();
                            } catch (SyncDownloadException e) {
                                // The exception carries the queue the page was added to. That can
                                // be a queue other than getQueue(), as in downloadProductInStore.
                                cancelQueue(e.getQueue());
                                Logger.getLogger(getClass().getName()).severe(e.toString());
                            }
                        }));
    }

    /**
     * Delegates to the package repository. isReception chooses which kind of pending upload is
     * checked.
     */
    public boolean isThereAnyPackagePendingToUpload(boolean isReception) {
        return unitOfWork.getPackageRepository().isThereAnyPackagePendingUpload(isReception);
    }

    /**
     * Asks the server for the totals of one download type and stores them in a fresh
     * SynchronizationInfo. The matching download method then reads these totals to know how many
     * pages to request. The URL joins a service resource, the user token and, per type, the store
     * id or the purchase order name.
     */
    public void downloadInfo(final OnSyncListener listener, int downloadType) {

        String service;

        // Every case marks its state as ongoing before the request is built, main for catalogue
        // types and store for the rest.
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
                // Deliveries are keyed by Application.PURCHASE_ORDER_NAME instead of the store id,
                // as are the outbound despatch notes below.
                service = context.getResources().getString(R.string.get_sync_delivery_info_service) +
                        "/" + accountManager.getUserToken() + "/" + Application.PURCHASE_ORDER_NAME;
                break;
            case UPDATING_MAIN:
                // Read from the repositories filled by an earlier full download and placed in the
                // URL. A missing earlier download leaves whatever these getters return.
                String productLastUpdate = unitOfWork.getProductRepository().getLatestUpdateDate();
                String productModelLastUpdate = unitOfWork.getProductModelRepository().getLatestUpdateDate();

                setSyncStatus(SYNC_STATUS_MAIN_ONGOING);
                // The custom EPC date is added only when the tenant downloads custom EPCs. This
                // matches the optional downloadCustomEpc call in updateMainData.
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
                // Any type without a case, such as UPDATES_QUANTITY or the road map types, leaves
                // the service empty, so the request goes to BASE_URL followed by a slash.
                service = "";
        }

        String url = Application.BASE_URL + "/" + service;

        // If the totals for this exact URL were already fetched, synchronizationInfo is kept as it
        // is. A retried run then resumes with the data and totals it already holds.
        if (urlsCompleted.contains(url)) {
            listener.onSyncOk();
            return;
        }

        // Replaced only when the request is really going to be sent. From here on the earlier
        // run's downloaded data is gone.
        synchronizationInfo = new SynchronizationInfo();

        JsonObjectRequest request = (JsonObjectRequest) prepareRequest(
                new JsonObjectRequest(Request.Method.GET, url, null,
                        response -> {
                            try {
                                // The server can answer with a body carrying an error object. Its
                                // ErrorMessage, or an empty string when missing, goes to the
                                // listener; the URL is not recorded and the state stays ongoing.
                                if(response.has("AndroidErrorResponseDTO") && !response.isNull("AndroidErrorResponseDTO")) {
                                    String errorMessage = response.has("ErrorMessage") ? response.getString("ErrorMessage") : "";
                                    listener.onSyncError(errorMessage);
                                } else {
                                    // SynchronizationInfo.set parses the totals, and the URL is
                                    // recorded only after that succeeded.
                                    synchronizationInfo.set(response);
                                    urlsCompleted.add(url);
                                    listener.onSyncOk();
                                }
                            } catch (JSONException e) {
                                // A malformed body is reported with the generic sync error, and
                                // the ongoing state is left in place.
                                Logger.getLogger(getClass().getName()).severe(e.toString());
                                listener.onSyncError(context.getResources().getString(R.string.sync_error));
                            }
                        }, error -> {
                            // A 401 means the session expired. The state becomes main error
                            // whatever the type, and the stored token and user name are cleared.
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                listener.onSyncError(context.getResources().getString(R.string.sync_user_session_expired));
                                setSyncStatus(SYNC_STATUS_MAIN_ERROR);
                                accountManager.setUserToken(null);
                                accountManager.setUserName(null);
                            } else {
                                // Other failures set the main or the store error state, depending
                                // on the type, before the listener is told.
                                switch (downloadType) {
                                    case DOWNLOADING_MAIN:
                                    case UPDATING_MAIN:
                                    case UPDATES_QUANTITY:
                                        setSyncStatus(SYNC_STATUS_MAIN_ERROR);
                                        break;
                                    default:
                                        setSyncStatus(SYNC_STATUS_STORE_ERROR);
                                        break;
                                }
                                listener.onSyncError(context.getResources().getString(R.string.sync_error));
                            }
                        }));

        getQueue().add(request);

    }

    /**
     * Full catalogue download. It reads the page total, queues every catalogue page and leaves
     * completion to checkDownloadStatus with DOWNLOADING_MAIN. It needs
     * downloadInfo(DOWNLOADING_MAIN) first; if synchronizationInfo is still null, the
     * NullPointerException is caught below and its message, possibly null, is reported.
     */
    public void download(final OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();

        try {
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            // Requests are only queued here, so their responses can arrive in any order and pages
            // of different kinds interleave in synchronizationInfo.
            downloadProductModels(queue);
            downloadProducts(queue);
            downloadMainData(queue);
            // Custom EPCs are fetched only for tenants that use them. The null start date is
            // written into the URL as the text "null".
            if (Tenant.downloadsCustomEpcs()) {
                downloadCustomEpc(queue, null);
            }

            checkDownloadStatus(listener, DOWNLOADING_MAIN);
        } catch (Exception ex) {
            listener.onSyncError(ex.getMessage());
        }
    }

    /**
     * Queues the reference tables used by both the full download and the update. Each table only
     * appends to its own list, so the call order affects only the queue order.
     */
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

        // Queued only for tenants that use stock adjustment motives. saveMainDataNotUpdatable
        // saves this list in every case.
        if (Tenant.downloadsStockAdjustmentDiffMotive()) {
            downloadStockAdjustmentDiffMotive(queue);
        }

        downloadCheckpoints(queue);
    }

    /**
     * Incremental catalogue update. Product models and products come from the latest-updated
     * services, while the reference tables are downloaded in full again through downloadMainData.
     * It needs downloadInfo(UPDATING_MAIN) first, and resetCountersForUpdateMain runs before
     * getTotalPagesToUpdate is read.
     */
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
                // The newest custom EPC date held locally is sent as the start date. It is read
                // again here, after downloadInfo already put the same date in the info URL.
                String customEpcLastUpdate = unitOfWork.getCustomEpcRepository().getLatestUpdateDate();

                downloadCustomEpc(queue, customEpcLastUpdate);
            }

            checkDownloadStatus(listener, UPDATING_MAIN);
        } catch (Exception ex) {
            listener.onSyncError(ex.getMessage());
        }
    }

    /**
     * Downloads full records for the ids collected by downloadProductDataInfo, POSTing each page's
     * slice of ids. The total is read before resetCountersForDownloadingProducts runs, so
     * progressMax uses the counters as they stood after the info request.
     */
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

            // UPDATING_PRODUCT saves with saveAll, merging into the stored catalogue without
            // deleting anything first.
            checkDownloadStatus(listener, UPDATING_PRODUCT);
        } catch (Exception exception) {
            listener.onSyncError(exception.getMessage());
        }
    }

    // region Download Info Methods

    private void downloadBrands(RequestQueue queue) {
        // Each page URL ends with the page number and 10000, the same count as PAGED_ITEMS_COUNT,
        // which later slices these brands when they are saved. A total of 0 queues nothing.
        int totalPages = synchronizationInfo.getBrandsTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String service = context.getResources().getString(R.string.get_brands_service) +
                    "/" + accountManager.getUserToken() + "/" + i + "/10000";
            String url = Application.BASE_URL + "/" + service;

            // Pages finished in an earlier attempt are counted as done without a request. Their
            // brands are still in synchronizationInfo, because the info request of a resumed run
            // keeps it.
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }

            queue.add(getDownloadRequest(url, new OnDownloadListener() {

                @Override
                public void OnDownload(JSONArray response) throws JSONException {
                    // The whole page is built before it is added, so a JSONException midway adds
                    // nothing from this page.
                    ArrayList<Brand> list = new ArrayList<>();

                    for (int j = 0; j < response.length(); j++) {
                        JSONObject jsonObject = (JSONObject) response.get(j);
                        list.add(new Brand(jsonObject));
                    }

                    synchronizationInfo.addBrands(list);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    // The message names the failing URL. getDownloadRequest logs it and cancels
                    // the queue the exception carries.
                    throw new SyncDownloadException(queue, "Error descargando marcas: " + url);
                }
            }));
        }
    }

    /**
     * Same paging pattern as the brands. Its error text is the one the store download also uses,
     * so the log message alone does not tell the two apart.
     */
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
                    // The page's warehouses are appended in one call, after every entry parsed.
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

    /**
     * Callback for the POSTs built by getPostRequestWithResponse. That wrapper neither counts
     * pages nor records URLs, so implementations do both themselves when they need resume and
     * progress.
     */
    private interface OnPostWithResponseListener {
        void OnSuccess(String url, JSONObject response) throws JSONException;
        void OnError() throws SyncDownloadException;
    }

    //region descarga general
    private void downloadCustomEpc(final RequestQueue queue,
                                   String startDate) {
        // startDate is the last path segment. updateMainData passes the newest local date and
        // download passes null, which string concatenation writes as "null".
        int totalPages = synchronizationInfo.getCustomEpcTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            final String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_customepc_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    i + "/" +
                    "10000" + "/" +
                    startDate;
            // A custom EPC page already completed with the same start date counts as done. A
            // different date builds a different URL, so the page is requested again.
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }

            queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(JSONArray response) throws JSONException {
                    ArrayList<CustomEpc> customEpcs = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject json = (JSONObject) response.get(i);
                        CustomEpc customEpc = new CustomEpc(json);
                        customEpcs.add(customEpc);
                    }
                    // All custom EPCs of the page are appended together, after every entry parsed.
                    synchronizationInfo.addCustomEpc(customEpcs);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, "Error descargando CustomEpc: " + url);
                }
            }));
        }
    }

    /**
     * Returns the live list, not a copy. It holds the numbers from every downloadProductInStore
     * call so far.
     */
    public ArrayList<Long> GetProductInStores(){
        return this.productInStores;
    }

    /**
     * Queries the product in the current store on a queue created here, not the shared one.
     * Numbers are appended to productInStores when the response arrives, after this method has
     * returned, and no listener reports it.
     */
    public void downloadProductInStore(long productId){

        final RequestQueue queue = Volley.newRequestQueue(context);
        final String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.get_productInStore_service) + "/" +
                accountManager.getUserToken() + "/" +
                Application.STORE_ID + "/" +
                productId;

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray response) {
                // The array is parsed from its text. "[12,34]" becomes "12,34" and then the tokens
                // 12 and 34; "[]" leaves no tokens and adds nothing.
                String cleanup = response.toString().replace("[","").replace("]","");
                StringTokenizer stringTokenizer = new StringTokenizer(cleanup, ",");
                String[] arrayConValores = new String[stringTokenizer.countTokens()];
                int i = 0;
                while (stringTokenizer.hasMoreTokens()) {
                    arrayConValores[i] = stringTokenizer.nextToken();
                    i++;
                }
                // Each token must be a plain integer for parseLong. Tokens parsed before a failing
                // one stay in the list.
                for (String a : arrayConValores){
                    productInStores.add(Long.parseLong(a));
                }
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                // Cancels only the private queue created above, leaving the shared queue alone.
                throw new SyncDownloadException(queue, "Error descargando ProductInStore: " + url);
            }
        }));
    }

    /**
     * The store pages carry no store id, so every user token downloads the full store list.
     */
    private void downloadStores(final RequestQueue queue) {
        int totalPages = synchronizationInfo.getStoreTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_stores_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    i + "/" +
                    "10000";
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }
            queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(JSONArray response) throws JSONException {
                    ArrayList<Store> stores = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject json = (JSONObject) response.get(i);
                        Store store = new Store(json);
                        stores.add(store);
                    }
                    // Stores from all pages accumulate in one list, which saveStores later slices
                    // by 10000.
                    synchronizationInfo.addStores(stores);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, "Error descargando locales: " + url);
                }
            }));
        }
    }

    /**
     * Cancellation reasons are paged the same way. Its error message reuses the text of the store
     * download.
     */
    private void downloadCancellationReasons(final RequestQueue queue) {
        int totalPages = synchronizationInfo.getCancellationReasonsTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_cancellation_reasons_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    i + "/" +
                    "10000";
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }
            queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(JSONArray response) throws JSONException {
                    ArrayList<CancellationReasons> reasons = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject json = (JSONObject) response.get(i);
                        CancellationReasons cr = new CancellationReasons(json);
                        reasons.add(cr);
                    }
                    // Appended after the page parsed completely.
                    synchronizationInfo.addCancellationReasons(reasons);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, "Error descargando locales: " + url);
                }
            }));
        }
    }
    /**
     * Colors, sizes and groups follow the same pattern. Each one's page total comes from its own
     * counter in synchronizationInfo.
     */
    private void downloadColors(final RequestQueue queue) {
        int totalPages = synchronizationInfo.getColorTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_colors_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    i + "/" +
                    "10000";
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }
            queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(JSONArray response) throws JSONException {
                    ArrayList<Color> colors = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject json = (JSONObject) response.get(i);
                        Color color = new Color(json);
                        colors.add(color);
                    }
                    // The colors of one page are appended together, so partial pages never reach
                    // synchronizationInfo.
                    synchronizationInfo.addColors(colors);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, "Error descargando colores: " + url);
                }
            }));
        }
    }
    /**
     * Sizes use getSizeTotalPages; downloadSizesByIds reuses that counter for its id pages.
     */
    private void downloadSizes(final RequestQueue queue) {
        int totalPages = synchronizationInfo.getSizeTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_sizes_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    i + "/" +
                    "10000";
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }
            queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(JSONArray response) throws JSONException {
                    ArrayList<Size> sizes = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject json = (JSONObject) response.get(i);
                        Size size = new Size(json);
                        sizes.add(size);
                    }
                    synchronizationInfo.addSizes(sizes);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, "Error descargando talles: " + url);
                }
            }));
        }
    }
    /**
     * Groups use getGroupTotalPages, which downloadGroupsByIds also reads.
     */
    private void downloadGroups(final RequestQueue queue) {
        int totalPages = synchronizationInfo.getGroupTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_groups_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    i + "/" +
                    "10000";
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }
            queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(JSONArray response) throws JSONException {
                    ArrayList<Group> groups = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject json = (JSONObject) response.get(i);
                        Group group = new Group(json);
                        groups.add(group);
                    }
                    synchronizationInfo.addGroups(groups);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, "Error descargando grupos: " + url);
                }
            }));
        }
    }
    /**
     * Product models and products are paged like the other tables, but each request gets its own
     * retry policy before it is queued.
     */
    private void downloadProductModels(final RequestQueue queue) {
        int totalPages = synchronizationInfo.getProductModelTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_product_models_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    i + "/" +
    "10000";
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }
            // Built first and queued after, so the retry policy can be set on it.
            JsonArrayRequest request = getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(JSONArray response) throws JSONException {
                    ArrayList<ProductModel> productModels = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject json = (JSONObject) response.get(i);
                        ProductModel productModel = new ProductModel(json);
                        productModels.add(productModel);
                    }
                    synchronizationInfo.addProductModels(productModels);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, "Error descargando artículos: " + url);
                }
            });
            // 10 s initial timeout and up to five retries. With a backoff multiplier of 1, Volley
            // doubles the timeout on each retry: 10, 20, 40, 80, 160 and 320 s.
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 5, 1));
            queue.add(request);
        }
    }
    private void downloadProducts(final RequestQueue queue) {
        int totalPages = synchronizationInfo.getProductTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_products_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    i + "/" +
                    "10000";
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }
            JsonArrayRequest request = getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(JSONArray response) throws JSONException {
                    ArrayList<Product> products = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject json = (JSONObject) response.get(i);
                        Product product = new Product(json);
                        products.add(product);
                        // Barcodes are gathered from each product while parsing, only for tenants
                        // that use them. saveProducts writes them in one call before the products.
                        if (Tenant.downloadsProductBarcodes())
                            synchronizationInfo.addProductBarcodes(product.getProductBarcodes());
                    }
                    synchronizationInfo.addProducts(products);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, "Error descargando productos: " + url);
                }
            });
            // Same retry policy as the product models.
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 5, 1));
            queue.add(request);
        }
    }

    //region esperando response
    public void downloadProductDataInfo(final OnSyncListener listener, List<Long> ids){
        // Info request for a product-by-id download. It POSTs the ids and stores the returned
        // totals in a fresh SynchronizationInfo, whose id lists downloadProductsByIds then pages
        // through. The fixed segments 1 and 2 are sent as they stand.
        setSyncStatus(SYNC_STATUS_MAIN_ONGOING);
        final String serviceUrl = context.getResources().getString(R.string.get_product_download_info_service) + "/" +
                accountManager.getUserToken() + "/" +
                "1" + "/" +
                "2";
        final String url = Application.BASE_URL + "/" + serviceUrl;
        // The key joins the URL with the ids' text form, for example ".../2/[5, 9]" for an
        // ArrayList. The same URL with other ids therefore counts as a new request.
        final String completedKey = url + "/" + ids;
        // If this info request has already completed for the same ids, the method returns without
        // calling the listener and without replacing synchronizationInfo. Callers waiting on
        // onSyncOk will not be notified in that case.
        if (urlsCompleted.contains(completedKey)) {
            progressCompleted++;
            return;
        }
        synchronizationInfo = new SynchronizationInfo();
        RequestQueue queue = getQueue();
        // The body is {"ProductIds":[...]} from getIdsJSONObject, and the request goes through
        // prepareRequest like the login and info requests.
        queue.add((JsonObjectRequest)prepareRequest(getPostRequestWithResponse(url,
                getIdsJSONObject(ids),
                new OnPostWithResponseListener() {
                    @Override
                    public void OnSuccess(String url, JSONObject response) {
                        // The URL key is recorded only after set has parsed the response.
                        synchronizationInfo.set(response);
                        urlsCompleted.add(completedKey);
                        listener.onSyncOk();
                    }

                    @Override
                    public void OnError() {
                        // Every failure reaches the listener with an empty message. This OnError
                        // does not throw, so the queue is not cancelled, and the state stays
                        // ongoing.
                        listener.onSyncError("");
                    }
                })));
    }
    //endregion

    //region Subir recepcion
    public void uploadReceptionInfo(final OnSyncListener listener, String externalCode, long storeId, List<String> epcs) throws JSONException {
        // Uploads the EPCs read for one reception, identified by its external code and store.
        // JSONException can come only from building the body, before anything is sent. The main
        // state is marked ongoing here and nothing in this method sets it back.
        setSyncStatus(SYNC_STATUS_MAIN_ONGOING);
        final String serviceUrl = context.getResources().getString(R.string.set_reception_cardon) + "/" +
                accountManager.getUserToken();
        final String url = Application.BASE_URL + "/" + serviceUrl;
        // If the URL is already in urlsCompleted, the call counts one page and returns without
        // sending anything and without calling the listener.
        if (urlsCompleted.contains(url)) {
            progressCompleted++;
            return;
        }
        // The earlier run's downloaded data is discarded, although this upload does not fill the
        // new instance.
        synchronizationInfo = new SynchronizationInfo();
        RequestQueue queue = getQueue();
        JSONObject parameters = new JSONObject();
        // Body example: {"ExternalCode":"A1","StoreId":3,"Epcs":["E1","E2"]}. An empty epcs list
        // still sends an empty array.
        parameters.put("ExternalCode",externalCode);
        parameters.put("StoreId",storeId);
        JSONArray jsArray = new JSONArray();
        for(String s: epcs)
            jsArray.put(s);
        parameters.put("Epcs",jsArray);
        queue.add((JsonObjectRequest)prepareRequest(getPostRequestWithResponse(url,
                parameters,
                new OnPostWithResponseListener() {
                    @Override
                    public void OnSuccess(String url, JSONObject response) {
                        // The response body is ignored, and the URL is not recorded, so calling
                        // again uploads again.
                        listener.onSyncOk();
                    }

                    @Override
                    public void OnError() {
                        // Any failure, network or parsing, is reported with an empty message.
                        listener.onSyncError("");
                    }
                })));
    }
    //endregion

    //region ids lists

    private void downloadProductsByIds(final RequestQueue queue) {
        // Uses the product page total from the info request. Page i POSTs the ids from (i−1)×10000
        // up to i×10000; for example, 25000 ids give three pages, the last carrying 5000 ids.
        int totalPages = synchronizationInfo.getProductTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_products_to_download_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    i + "/" +
                    "10000";
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }
            // Each page builds its own JSON body from a subList view of the id list.
            JsonObjectRequest request = getPostRequestWithResponse(url,
                    getIdsJSONObject(getIdsForDownloadProducts(i, synchronizationInfo.getProductIds())),
                    new OnPostWithResponseListener() {
                        @Override
                        public void OnSuccess(String url, JSONObject response) throws JSONException {
                            JSONArray jsonArray = response.getJSONArray("ProductDTO");
                            ArrayList<Product> products = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = (JSONObject) jsonArray.get(i);
                                Product product = new Product(json);
                                // The stamp is cleared on every product fetched by id; products
                                // from the full download keep what was parsed.
                                product.setStamp(null);
                                products.add(product);
                                if (Tenant.downloadsProductBarcodes())
                                    synchronizationInfo.addProductBarcodes(product.getProductBarcodes());
                            }
                            synchronizationInfo.addProducts(products);
                            // This POST wrapper does not record or count pages, so both happen
                            // here, after the page's products were added.
                            urlsCompleted.add(url);
                            progressCompleted++;
                        }

                        @Override
                        public void OnError() throws SyncDownloadException {
                            // The thrown exception is caught by getPostRequestWithResponse, which
                            // cancels the queue it carries.
                            throw new SyncDownloadException(queue, "Error descargando artículos: " + url);
                        }
                    });
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 5, 1));
            queue.add(request);
        }
    }
    /**
     * Returns the slice of ids sent for a given 1-based page, 10000 ids per page: "from" is the
     * inclusive start index and "to" the exclusive end index. Example: page 3 with 25000 ids gives
     * subList(20000, 25000). The page count must match the id list size,
     * since a page whose first index is past ids.size() makes subList throw.
     */
    private List<Long> getIdsForDownloadProducts(int page, List<Long> ids){
        int from = PAGED_ITEMS_COUNT * (page - 1);
        int to = Math.min(from + PAGED_ITEMS_COUNT, ids.size());
        return ids.subList(from,to);
    }

    /**
     * Same slicing as products, over getProductModelIds and the product model page total. The
     * answer carries its list under ProductModelDTO instead of being a bare array.
     */
    private void downloadProductModelsByIds(final RequestQueue queue) {
        int totalPages = synchronizationInfo.getProductModelTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_product_models_to_download_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    i + "/" +
                    "10000";
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }
            JsonObjectRequest request = getPostRequestWithResponse(url,
                    getIdsJSONObject(getIdsForDownloadProducts(i, synchronizationInfo.getProductModelIds())),
                    new OnPostWithResponseListener() {
                        @Override
                        public void OnSuccess(String url, JSONObject response) throws JSONException {
                            JSONArray jsonArray = response.getJSONArray("ProductModelDTO");
                            ArrayList<ProductModel> products = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = (JSONObject) jsonArray.get(i);
                                ProductModel product = new ProductModel(json);
                                // Stamps are cleared here too, as for products fetched by id.
                                product.setStamp(null);
                                products.add(product);
                            }
                            synchronizationInfo.addProductModels(products);
                            urlsCompleted.add(url);
                            progressCompleted++;
                        }

                        @Override
                        public void OnError() throws SyncDownloadException {
                            throw new SyncDownloadException(queue, "Error descargando artículos: " + url);
                        }
                    });
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 5, 1));
            queue.add(request);
        }
    }
    /**
     * Colors fetched by id, sliced from getColorIds and read from the ColorDTO key of the answer.
     */
    private void downloadColorsByIds(final RequestQueue queue) {
        int totalPages = synchronizationInfo.getColorTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_colors_to_download_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    i + "/" +
                    "10000";
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }
            JsonObjectRequest request = getPostRequestWithResponse(url,
                    getIdsJSONObject(getIdsForDownloadProducts(i, synchronizationInfo.getColorIds())),
                    new OnPostWithResponseListener() {
                        @Override
                        public void OnSuccess(String url, JSONObject response) throws JSONException {
                            JSONArray jsonArray = response.getJSONArray("ColorDTO");
                            ArrayList<Color> colorList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = (JSONObject) jsonArray.get(i);
                                Color color = new Color(json);
                                colorList.add(color);
                            }
                            synchronizationInfo.addColors(colorList);
                            urlsCompleted.add(url);
                            progressCompleted++;
                        }

                        @Override
                        public void OnError() throws SyncDownloadException {
                            throw new SyncDownloadException(queue, "Error descargando artículos: " + url);
                        }
                    });
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 5, 1));
            queue.add(request);
        }
    }
    /**
     * Sizes fetched by id, sliced from getSizeIds and read from SizeDTO.
     */
    private void downloadSizesByIds(final RequestQueue queue) {
        int totalPages = synchronizationInfo.getSizeTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_sizes_to_download_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    i + "/" +
                    "10000";
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
                continue;
            }
            JsonObjectRequest request = getPostRequestWithResponse(url,
                    getIdsJSONObject(getIdsForDownloadProducts(i, synchronizationInfo.getSizeIds())),
                    new OnPostWithResponseListener() {
                        @Override
                        public void OnSuccess(String url, JSONObject response) throws JSONException {
                            JSONArray jsonArray = response.getJSONArray("SizeDTO");
                            ArrayList<Size> sizeList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = (JSONObject) jsonArray.get(i);
                                Size size = new Size(json);
                                sizeList.add(size);
                            }
                            synchronizationInfo.addSizes(sizeList);
                            urlsCompleted.add(url);
                            progressCompleted++;
                        }

                        @Override
                        public void OnError() throws SyncDownloadException {
                            throw new SyncDownloadException(queue, "Error descargando talles: " + url);
                        }
                    });
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 5, 1));
            queue.add(request);
        }
    }

    //endregion
    //endregion

    private interface OnPostResultWithErrorListener {
        /**
         * Receives the response only when it reported Success true.
         */
        void OnSuccess(String url, JSONObject response) throws JSONException;

        /**
         * Receives a text ready to show: the server's ErrorMessage, the generic sync error or the
         * connection error.
         */
        void OnError(String message);
    }

    /**
     * Brands fetched by id. Here the OnSuccess url parameter, named resourceId, is the same page
     * URL, and it is what gets recorded.
     */
    private void downloadBrandsByIds(final RequestQueue queue) {
        int brandsTotalPages = synchronizationInfo.getBrandsTotalPages();

        for (int page = 1; page <= brandsTotalPages; page++) {
            // Built as final because the anonymous listener's error text refers to it.
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_brands_to_download_service) + "/" + accountManager.getUserToken() + "/" + page + "/10000";

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                JsonObjectRequest postRequestWithResponse;
                postRequestWithResponse = getPostRequestWithResponse(url, getIdsJSONObject(this.getIdsForDownloadProducts(page, synchronizationInfo.getBrandIds())), new OnPostWithResponseListener() {
                    @Override
                    public void OnSuccess(String resourceId, JSONObject response) throws JSONException {
                        JSONArray dtoList = response.getJSONArray("BrandDTO");
                        List<Brand> brands = new ArrayList<Brand>();

                        for (int i = 0; i < dtoList.length(); i++) {
                            JSONObject dto = (JSONObject) dtoList.get(i);
                            brands.add(new Brand(dto));
                        }

                        synchronizationInfo.addBrands(brands);
                        urlsCompleted.add(resourceId);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando artículos: " + url);
                    }
                });

                postRequestWithResponse.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 5, 1));

                queue.add(postRequestWithResponse);
            }
        }
    }

    /**
     * Groups fetched by id, read from GroupDTO, with the same retry policy as the other id pages.
     */
    private void downloadGroupsByIds(final RequestQueue queue) {
        int groupTotalPages = synchronizationInfo.getGroupTotalPages();

        for (int page = 1; page <= groupTotalPages; page++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_groups_to_download_service) + "/" + accountManager.getUserToken() + "/" + page + "/10000";

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                JsonObjectRequest postRequestWithResponse;
                postRequestWithResponse = getPostRequestWithResponse(url, getIdsJSONObject(this.getIdsForDownloadProducts(page, synchronizationInfo.getGroupIds())), new OnPostWithResponseListener() {
                    @Override
                    public void OnSuccess(String resourceId, JSONObject response) throws JSONException {
                        JSONArray dtoList = response.getJSONArray("GroupDTO");
                        List<Group> groups = new ArrayList<Group>();

                        for (int i = 0; i < dtoList.length(); i++) {
                            JSONObject dto = (JSONObject) dtoList.get(i);
                            groups.add(new Group(dto));
                        }

                        synchronizationInfo.addGroups(groups);
                        urlsCompleted.add(resourceId);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando artículos: " + url);
                    }
                });

                postRequestWithResponse.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 5, 1));

                queue.add(postRequestWithResponse);
            }
        }
    }

    /**
     * Builds {"ProductIds":[...]} for every id download, so colors, sizes, brands and groups also
     * send their ids under this key. Example: [4, 7] becomes {"ProductIds":[4,7]}; an empty list
     * sends an empty array.
     */
    private JSONObject getIdsJSONObject(List<Long> ids) {
        JSONObject result = new JSONObject();

        try {
            JSONArray idsJSONArray = new JSONArray();

            for (Long id : ids) {
                idsJSONArray.put(id);
            }

            result.put("ProductIds", idsJSONArray);
        } catch (JSONException exception) {
            Logger.getLogger(getClass().getName()).severe(exception.toString());
        }

        return result;

    }

    /**
     * Builds a POST whose body must report Success true; every other outcome is turned into a
     * displayable text before OnError. Stored response errors are cleared when the request is
     * built, not when it answers.
     */
    private JsonObjectRequest getPostWithErrorRequest(final String url, JSONObject body, final OnPostResultWithErrorListener listener) {
        unitOfWork.getResponseErrorRepository().deleteAll();

        return new JsonObjectRequest(Request.Method.POST, url, body, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A body without Success, or with Success false, is a failure even though the
                    // HTTP call succeeded.
                    if (response.has("Success") && response.getBoolean("Success")) {
                        listener.OnSuccess(url, response);
                    } else {
                        // The failure path passes on ErrorMessage when AndroidErrorResponseDTO is
                        // present and not null. Any other unsuccessful body is reported through
                        // OnError with the generic sync error text. A missing ErrorMessage is
                        // passed on as an empty string.
                        if (response.has("AndroidErrorResponseDTO") && !response.isNull("AndroidErrorResponseDTO")) {
                            String errorBody = response.has("ErrorMessage") ? response.getString("ErrorMessage") : "";

                            listener.OnError(errorBody);
                        } else {
                            listener.OnError(context.getString(R.string.sync_error));
                        }
                    }
                } catch (JSONException exception) {
                    // A JSONException from the checks above or from OnSuccess itself is reported
                    // with the connection error text.
                    Logger.getLogger(DownloadManager.this.getClass().getName()).severe(exception.toString());

                    listener.OnError(context.getString(R.string.connection_error));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Every Volley failure, HTTP error codes included, is reported with the connection
                // error text.
                Log.e("VOLLEY", "ERROR", e);

                listener.OnError(context.getString(R.string.connection_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // No extra headers are added. The JSON content type comes from the request's body
                // content type.
                return new HashMap<>();
            }
        };
    }

    /**
     * Bridges Volley callbacks to OnPostWithResponseListener. A JSONException from parsing is
     * logged and routed to OnError, like a network failure. A SyncDownloadException
     * raised by OnError cancels its queue and is logged, so it never escapes.
     */
    private JsonObjectRequest getPostRequestWithResponse(final String url, JSONObject body, final OnPostWithResponseListener listener) {
        // The response body is handed over as is; the listener decides what counts as success.
        return new JsonObjectRequest(Request.Method.POST, url, body, response -> {
            try {
                listener.OnSuccess(url, response);
            } catch (JSONException e) {
                Logger.getLogger(getClass().getName()).severe(e.toString());
                try {
                    listener.OnError();
                } catch (SyncDownloadException exception) {
                    cancelQueue(exception.getQueue());
                    Logger.getLogger(getClass().getName()).severe(exception.toString());
                }
            }
        }, error -> {
            try {
                listener.OnError();
            } catch (SyncDownloadException exception) {
                cancelQueue(exception.getQueue());
                Logger.getLogger(getClass().getName()).severe(exception.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Sends no extra headers, the same as getPostWithErrorRequest.
                return new HashMap<>();
            }
        };
    }

    /**
     * The page count adds the updated and the deleted product totals, because both kinds come back
     * through the same paged service. Entries whose code is DELETED are routed to the delete list.
     */
    private void downloadLatestUpdatedProducts(final RequestQueue queue) {
        // Read once before the loop, so every page URL carries the same date.
        String latestUpdateDate = unitOfWork.getProductRepository().getLatestUpdateDate();
        int downloadProductsCountTotalPages = synchronizationInfo.getProductsToUpdateCountTotalPages() + synchronizationInfo.getLatestUpdatedDeletedProductCountTotalPages();

        for (int page = 1; page <= downloadProductsCountTotalPages; page++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_latest_updated_products_service) + "/" + accountManager.getUserToken() + "/" + page + "/10000" + "/" + Application.STORE_ID + "/" + latestUpdateDate;

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                JsonArrayRequest downloadRequest = getDownloadRequest(url, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        List<Product> products = new ArrayList<Product>();
                        List<Product> productsToDelete = new ArrayList<>();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject dto = (JSONObject) response.get(i);
                            Product product = new Product(dto);

                            // A DELETED code marks a removal. When saving, only its id is used,
                            // through getProductIdsToDelete, and its barcodes are not collected.
                            if (product.getCode().equals("DELETED")) {
                                productsToDelete.add(product);
                            } else {
                                products.add(product);

                                if(Tenant.downloadsProductBarcodes()) {
                                    synchronizationInfo.addProductBarcodes(product.getProductBarcodes());
                                }
                            }
                        }

                        synchronizationInfo.addProducts(products);
                        // Both lists are appended per page, so the products and the deletions of
                        // one page arrive together.
                        synchronizationInfo.addProductsToDelete(productsToDelete);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando productos: " + url);
                    }
                });

                downloadRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 5, 1));

                queue.add(downloadRequest);
            }
        }
    }

    /**
     * Same split as for products: models coded DELETED are queued for removal, and the rest are
     * merged when saving.
     */
    private void downloadLatestUpdatedProductModels(final RequestQueue queue) {
        String latestUpdateDate = unitOfWork.getProductModelRepository().getLatestUpdateDate();
        // Update pages plus deleted pages, both taken from the counters filled by
        // downloadInfo(UPDATING_MAIN).
        int productModelToUpdate = synchronizationInfo.getProductModelToUpdateCountTotalPages() + synchronizationInfo.getLatestUpdatedDeletedProductModelCountTotalPages();

        for (int page = 1; page <= productModelToUpdate; page++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_latest_updated_product_models_service) + "/" + accountManager.getUserToken() + "/" + page + "/10000" + "/" + Application.STORE_ID + "/" + latestUpdateDate;

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                JsonArrayRequest downloadRequest = getDownloadRequest(url, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        List<ProductModel> productModels = new ArrayList<ProductModel>();
                        List<ProductModel> productModelsToDelete = new ArrayList<>();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject dto = (JSONObject) response.get(i);
                            ProductModel productModel = new ProductModel(dto);

                            if (productModel.getCode().equals("DELETED")) {
                                productModelsToDelete.add(productModel);
                            } else {
                                productModels.add(productModel);
                            }
                        }

                        synchronizationInfo.addProductModels(productModels);
                        synchronizationInfo.addProductModelsToDelete(productModelsToDelete);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando artículos: " + url);
                    }
                });

                downloadRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 5, 1));

                queue.add(downloadRequest);
            }
        }
    }

    /**
     * Printer labels are paged like the other reference tables. Their error message names ZPLs.
     */
    private void downloadPrinterLabels(final RequestQueue queue) {
        int printerLabelsTotalPages = synchronizationInfo.getPrinterLabelsTotalPages();

        for (int page = 1; page <= printerLabelsTotalPages; page++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_printer_labels_service) + "/" + accountManager.getUserToken() + "/" + page + "/10000";

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(url, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        List<PrinterLabel> printerLabels = new ArrayList<PrinterLabel>();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject dto = (JSONObject) response.get(i);
                            printerLabels.add(new PrinterLabel(dto));
                        }

                        synchronizationInfo.addPrinterLabels(printerLabels);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando ZPLs: " + url);
                    }
                }));
            }
        }
    }

    /**
     * Stock adjustment motives, paged like the reference tables. Their error text reuses the store
     * message.
     */
    private void downloadStockAdjustmentDiffMotive(final RequestQueue queue) {
        int stockAdjustmentTotalPages = synchronizationInfo.getStockAdjustmentDiffMotiveTotalPages();

        for (int page = 1; page <= stockAdjustmentTotalPages; page++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_stockAdjustmentDiffMotive_service) + "/" + accountManager.getUserToken() + "/" + page + "/10000";

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(url, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        List<StockAdjustmentDiffMotive> adjustmentDiffMotives = new ArrayList<StockAdjustmentDiffMotive>();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject dto = (JSONObject) response.get(i);
                            adjustmentDiffMotives.add(new StockAdjustmentDiffMotive(dto));
                        }

                        // The repository-facing name is spelled as SynchronizationInfo declares
                        // it.
                        synchronizationInfo.addStockAdjustementDiffMotives(adjustmentDiffMotives);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando locales: " + url);
                    }
                }));
            }
        }
    }

    /**
     * Checkpoints, paged like the reference tables, and saved last by saveMainDataNotUpdatable.
     */
    private void downloadCheckpoints(final RequestQueue queue) {
        int checkpointTotalPages = synchronizationInfo.getCheckpointTotalPages();

        for (int page = 1; page <= checkpointTotalPages; page++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_checkpoints) + "/" + accountManager.getUserToken() + "/" + page + "/10000";

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(url, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject dto = (JSONObject) response.get(i);
                            checkpoints.add(new Checkpoint(dto));
                        }

                        synchronizationInfo.addCheckpoints(checkpoints);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando checkpoints: " + url);
                    }
                }));
            }
        }
    }
    /**
     * Downloads clients and sales orders for the current store. It needs
     * downloadInfo(DOWNLOADING_STORE_SALES_ORDERS) first for the page totals, and completion saves
     * through saveSalesOrdersForStore.
     */
    public void downloadSalesOrdersForStore(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();

        try {
            progressMax = synchronizationInfo.getTotalPages();//  numero de paginas por cada dto
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadClients(queue);
            downloadSalesOrders(queue);
            checkDownloadStatus(listener, DOWNLOADING_STORE_SALES_ORDERS);
        } catch (Exception exception) {
            listener.onSyncError(exception.getMessage());
        }
    }

    /**
     * Also used by the picking downloads for tenants that download clients with pickings, so
     * clients land in the same list either way. Page URLs put the store id before the page number.
     */
    private void downloadClients(final RequestQueue queue) {
        int clientsTotalPages = synchronizationInfo.getClientsTotalPages();

        for (int page = 1; page <= clientsTotalPages; page++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_clients_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + page + "/10000";

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(url, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        List<Client> clients = new ArrayList<>();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject dto = (JSONObject) response.get(i);
                            clients.add(new Client(dto));
                        }

                        synchronizationInfo.addClients(clients);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando inventarios: " + url);
                    }
                }));
            }
        }
    }

    private void downloadSalesOrders(final RequestQueue queue) {
        // Page URLs carry the store id before the page number, like the clients.
        int slesOrdersTotalPages = synchronizationInfo.getSalesOrdersTotalPages();
        for (int page = 1; page <= slesOrdersTotalPages; page++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_sales_orders_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + page + "/10000";

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(url, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        List<SaleOrder> saleOrders = new ArrayList<SaleOrder>();
                        List<SaleOrderPackage> saleOrderPackages = new ArrayList<SaleOrderPackage>();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject dto = (JSONObject) response.get(i);
                            SaleOrder saleOrder = new SaleOrder(dto);

                            // Each sale order's packages are nested in its JSON and tied to it by
                            // the order id passed to their constructor. A missing
                            // SaleOrderPackages array throws, and the whole page is dropped.
                            JSONArray saleOrderPackagesJson = dto.getJSONArray("SaleOrderPackages");
                            for (int y = 0; y < saleOrderPackagesJson.length(); y ++){
                                JSONObject saleOrderPackagesJsonObject = saleOrderPackagesJson.getJSONObject(y);
                                saleOrderPackages.add(new SaleOrderPackage(saleOrderPackagesJsonObject,saleOrder.getId()));

                            }

                            saleOrders.add(saleOrder);
                        }
                        // Orders and their packages are appended in the same call, so they always
                        // arrive together.
                        synchronizationInfo.addSalesOrders(saleOrders);
                        synchronizationInfo.addSaleOrderPackages(saleOrderPackages);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        throw new SyncDownloadException(queue, "Error descargando auditorias: " + url);
                    }
                }));
            }
        }
    }

    /**
     * Single request without paging. progressMax is fixed at 1 and a fresh SynchronizationInfo is
     * created here, so no info request is needed first.
     */
    public void downloadPackageStorage(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();

        synchronizationInfo = new SynchronizationInfo();

        try {
            progressMax = 1;
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadPackagesStorage(queue);

            checkDownloadStatus(listener, DOWNLOADING_PACKAGES_STORAGE);
        } catch (Exception exception) {
            listener.onSyncError(exception.getMessage());
        }
    }

    private void downloadPackagesStorage(final RequestQueue queue) {
        // The URL ends with the store id and a trailing slash, and carries no page.
        final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_package_storage_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/";

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray response) throws JSONException {
                // The page is counted here and again by getDownloadRequest after OnDownload
                // returns, so one response takes progressCompleted from 0 to 2, which still ends
                // polling.
                progressCompleted++;

                List<PackageStorage> packageStorage = new ArrayList<PackageStorage>();

                for (int i = 0; i < response.length(); i++) {
                    JSONObject dto = (JSONObject) response.get(i);
                    packageStorage.add(new PackageStorage(dto));
                }

                synchronizationInfo.addPackageStorage(packageStorage);
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                throw new SyncDownloadException(queue, "Error descargando Paquetes: " + url);
            }
        }));
    }

    /**
     * Single request for the device's pre-pickings. The ANDROID_ID read here is sent as the last
     * URL segment.
     */
    public void downloadPrePicking(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();
        synchronizationInfo = new SynchronizationInfo();

        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            progressMax = 1;
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadPrePicking(queue, deviceId);

            checkDownloadStatus(listener, DOWNLOADING_PRE_PICKING);
        } catch (Exception exception) {
            listener.onSyncError(exception.getMessage());
        }
    }

    /**
     * 22 and 1 are fixed path segments, sent as they stand, followed by the store and the serial
     * number.
     */
    private void downloadPrePicking(final RequestQueue queue, String serialNumber) {
        final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_pre_picking_service)
                + "/" + accountManager.getUserToken()
                + "/" + 22
                + "/" + 1
                + "/" + Application.STORE_ID
                + "/" + serialNumber;

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray response) throws JSONException {
                List<PrePicking> prePicking = new ArrayList<PrePicking>();

                for (int i = 0; i < response.length(); i++) {
                    JSONObject dto = (JSONObject) response.get(i);
                    // Each detail becomes one PrePicking carrying its parent's BatchNumber and
                    // ExpirationTime, so the parent is not stored on its own. Example: two parents
                    // with three and two details give five entries.
                    long batchNumber = dto.getLong("BatchNumber");
                    double expirationTime = dto.getDouble("ExpirationTime");
                    JSONArray prePickingDetailsJson = dto.getJSONArray("PrePickingDetails");
                    for (int y = 0; y < prePickingDetailsJson.length(); y ++){
                        JSONObject prePickingJsonObject = prePickingDetailsJson.getJSONObject(y);
                        prePicking.add(new PrePicking(batchNumber,expirationTime,prePickingJsonObject));
                    }
                }

                synchronizationInfo.addPrePicking(prePicking);
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                throw new SyncDownloadException(queue, "Error descargando Paquetes: " + url);
            }
        }));
    }

    /**
     * Fills the caller's list in place when the response arrives, then finishes through
     * DOWNLOADING_WITHOUT_SAVING, which saves nothing. The list is complete only once onSyncOk is
     * called.
     */
    public void downloadSKUsToLocate(OnSyncListenerWithProgress listener, List<String> listOfSkusToLocate) {
        RequestQueue queue = getQueue();

        synchronizationInfo = new SynchronizationInfo();

        try {
            progressMax = 1;
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadSKUsToLocate(queue, listOfSkusToLocate);

            checkDownloadStatus(listener, DOWNLOADING_WITHOUT_SAVING);
        } catch (Exception exception) {
            listener.onSyncError(exception.getMessage());
        }
    }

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
                    // Each entry contributes its SKU text. Entries are appended to whatever the
                    // list already held.
                    listOfSkusToLocate.add(value.getString("SKU"));
                }
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                throw new SyncDownloadException(queue, "Error descargando SKUs: " + url);
            }
        }));
    }

    /**
     * progressMax starts at 1 for the road map request and goes up by one when mail companies are
     * queued too, so both responses must arrive before saving. onSyncProgressMax is called before
     * that increment and so announces 1 even when two requests follow.
     */
    public void downloadRoadMap(final OnSyncListenerWithProgress listener, final boolean shouldDownloadMailCompanies) {
        final RequestQueue queue = getQueue();

        synchronizationInfo = new SynchronizationInfo();

        try {
            progressMax = 1;
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            if (shouldDownloadMailCompanies) {
                progressMax++;
                downloadMailCompanies(queue);
            }

            downloadRoadMap(queue);

            checkDownloadStatus(listener, DOWNLOADING_ROAD_MAP);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Starts half done, with progressMax 2 and one step already completed, and never polls. The
     * request's own callbacks tell the listener, and onSyncProgressMax is not called here.
     */
    public void downloadEpcToLocate(final OnSyncListenerWithProgress listener, final LocationBySerialNumberManager manager) {
        final RequestQueue queue = getQueue();

        synchronizationInfo = new SynchronizationInfo();

        try {
            progressMax = 2;
            progressCompleted = 1;

            downloadEpcToLocate(queue, listener, manager);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Same half-done start as downloadEpcToLocate, looking up by LPN instead of product and serial
     * number.
     */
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

    /**
     * Two requests, mail companies and dispatches, match progressMax 2. Both are counted by
     * getDownloadRequest.
     */
    public void downloadRoadMapDispatch(final OnSyncListenerWithProgress listener) {
        final RequestQueue queue = getQueue();

        synchronizationInfo = new SynchronizationInfo();

        try {
            progressMax = 2;
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadMailCompanies(queue);

            downloadRoadMapDispatch(queue);

            checkDownloadStatus(listener, DOWNLOADING_ROAD_MAP_DISPATCH);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Single request for the store's road map receptions, saved through saveRoadMapReception.
     */
    public void downloadRoadMapReception(final OnSyncListenerWithProgress listener) {
        final RequestQueue queue = getQueue();

        synchronizationInfo = new SynchronizationInfo();

        try {
            progressMax = 1;
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadRoadMapReception(queue);

            checkDownloadStatus(listener, DOWNLOADING_ROAD_MAP_RECEPTION);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Saves inside the response callback and calls the listener itself. There is no progress
     * polling, no fresh SynchronizationInfo and no urlsCompleted check before sending.
     */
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
                        // The old rows are deleted only after the whole response parsed, so a
                        // malformed body leaves the stored packages untouched.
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
                    // The listener is told before the exception is thrown, because
                    // getDownloadRequest only logs the exception and cancels the queue.
                    listener.onSyncError("Error descargando cajas para quitar de hoja de ruta");
                    throw new SyncDownloadException(queue, "Error descargando cajas para quitar de hoja de ruta: " + url);
                }
            }));
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * One request without paging for the store's mail companies. DOWNLOADING_ROAD_MAP and
     * DOWNLOADING_ROAD_MAP_DISPATCH save them with saveMailCompanies.
     */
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

                synchronizationInfo.addMailCompanies(toInsert);
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                throw new SyncDownloadException(queue, "Error descargando Correos: " + url);
            }
        }));
    }

    private void downloadRoadMap(RequestQueue queue) {
        // The service depends on the road map operating mode, read when the request is built.
        final String url = getRoadMapUrl();

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray values) throws JSONException {
                List<RoadMapDispatchGuide> guidesToInsert = new ArrayList<>();
                List<RoadMapPackage> packagesToInsert = new ArrayList<>();
                List<RoadMapEpc> epcsToInsert = new ArrayList<>();
                for (int i = 0; i < values.length(); i++) {
                    // Flattens guides, their packages and each package's EPCs into three lists.
                    // Each package keeps its guide's id and dispatch guide, and each EPC keeps its
                    // package's id.
                    JSONObject guideJson = (JSONObject) values.get(i);
                    RoadMapDispatchGuide roadMapDispatchGuide = new RoadMapDispatchGuide(guideJson);

                    JSONArray packagesJson = guideJson.getJSONArray("RoadMapPackages");
                    for(int j = 0; j < packagesJson.length(); j++){
                        JSONObject packagesJsonObject = packagesJson.getJSONObject(j);
                        RoadMapPackage roadMapPackage = new RoadMapPackage(packagesJsonObject, roadMapDispatchGuide.getId(), roadMapDispatchGuide.getDispatchGuide());
                        packagesToInsert.add(roadMapPackage);

                        JSONArray epcsJson = packagesJsonObject.getJSONArray("ProductsEpc");
                        for(int k = 0; k < epcsJson.length(); k++){
                            JSONObject epcsJsonObject = epcsJson.getJSONObject(k);
                            RoadMapEpc roadMapEpc = new RoadMapEpc(epcsJsonObject, roadMapPackage.getIdPackage());
                            epcsToInsert.add(roadMapEpc);
                        }
                    }
                    guidesToInsert.add(roadMapDispatchGuide);
                }

                // All three lists are appended together, after every guide parsed.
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

    /**
     * The URL is built from the manager's selected product and serial number at call time.
     */
    private void downloadEpcToLocate(RequestQueue queue, final OnSyncListenerWithProgress listener, final LocationBySerialNumberManager locationBySerialNumberManager) {
        final String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.get_epc_service) + "/" +
                accountManager.getUserToken() + "/" +
                locationBySerialNumberManager.getSelectedProductId() + "/" +
                locationBySerialNumberManager.getSerialNumber() + "/" ;

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray values) throws JSONException {
                // setSearchedEpc is called once per entry, so with several entries the manager
                // ends with the last one. With none it is never called, but the listener still
                // gets onSyncOk.
                for (int i = 0; i < values.length(); i++) {
                    JSONObject value = (JSONObject) values.get(i);
                    locationBySerialNumberManager.setSearchedEpc(value.getString("Epc"));
                }

                progressCompleted++;
                listener.onSyncOk();
            }

            // Errors do not throw, so the shared queue is not cancelled for this lookup.
            @Override
            public void OnDownloadError(){
                listener.onSyncError("Error al dercargar el EPC");
            }
        }));
    }

    /**
     * The parameter is a PackageLocateManager despite its name; the URL uses its LPN.
     */
    private void downloadEpcByLpn(RequestQueue queue, final OnSyncListenerWithProgress listener, final PackageLocateManager locationBySerialNumberManager) {
        final String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.get_epc_by_lpn_service) + "/" +
                accountManager.getUserToken() + "/" +
                locationBySerialNumberManager.getLpn() + "/" ;

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray values) throws JSONException {
                // As in downloadEpcToLocate, the last entry wins and an empty answer still reports
                // success.
                for (int i = 0; i < values.length(); i++) {
                    JSONObject value = (JSONObject) values.get(i);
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
            @Override
            public void OnDownload(JSONArray values) throws JSONException {
                // The locally read package ids, read EPC ids and visible road map ids are fetched
                // before parsing and handed to the entity constructors. The new entries can thus
                // carry state from rows that saveRoadMapDispatches deletes before writing.
                List<Long> readPackagesIds = unitOfWork.getRoadMapDispatchPackageRepository().getReadPackagesIds();
                List<Long> readDispatchEpcIds = unitOfWork.getRoadMapDispatchEpcRepository().getReadDispatchEpcIds();
                List<Long> alreadyDownloadedRoadMapIds = unitOfWork.getRoadMapDispatchRepository().getVisibleRoadMapIds();

                List<RoadMapDispatch> roadMapDispatchesToInsert = new ArrayList<>();
                List<RoadMapDispatchPackage> packagesToInsert = new ArrayList<>();
                List<RoadMapDispatchEpc> epcsToInsert = new ArrayList<>();
                for (int i = 0; i < values.length(); i++) {
                    JSONObject roadMapJson = (JSONObject) values.get(i);
                    RoadMapDispatch roadMapDispatch = new RoadMapDispatch(roadMapJson, alreadyDownloadedRoadMapIds);

                    JSONArray packagesJson = roadMapJson.getJSONArray("RoadMapDispatchPackages");
                    for(int j = 0; j < packagesJson.length(); j++){
                        JSONObject packagesJsonObject = packagesJson.getJSONObject(j);
                        // Each package gets its dispatch's id and each EPC its package's id, so
                        // the flat lists can be joined after saving.
                        RoadMapDispatchPackage roadMapDispatchPackage = new RoadMapDispatchPackage(packagesJsonObject, roadMapDispatch.getId(), readPackagesIds);
                        packagesToInsert.add(roadMapDispatchPackage);

                        JSONArray epcsJson = packagesJsonObject.getJSONArray("ProductEpcs");
                        for(int k = 0; k < epcsJson.length(); k++){
                            JSONObject epcsJsonObject = epcsJson.getJSONObject(k);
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

    /**
     * Single request for the store's road map receptions, flattened into receptions, packages and
     * EPCs.
     */
    private void downloadRoadMapReception(RequestQueue queue) {
        String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.get_road_map_reception_service) + "/" +
                accountManager.getUserToken() + "/" +
                Application.STORE_ID + "/" ;

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray values) throws JSONException {
                // Counted here and again by getDownloadRequest, so the single response takes the
                // counter from 0 to 2.
                progressCompleted++;

                List<RoadMapReception> roadMapReceptionsToInsert = new ArrayList<>();
                List<RoadMapReceptionPackage> packagesToInsert = new ArrayList<>();
                List<RoadMapReceptionPackageEpc> epcsToInsert = new ArrayList<>();
                for (int i = 0; i < values.length(); i++) {
                    JSONObject roadMapJson = (JSONObject) values.get(i);
                    RoadMapReception roadMapReception = new RoadMapReception(roadMapJson);

                    JSONArray packagesJson = roadMapJson.getJSONArray("RoadMapPackages");
                    for(int j = 0; j < packagesJson.length(); j++){
                        JSONObject packagesJsonObject = packagesJson.getJSONObject(j);
                        RoadMapReceptionPackage roadMapReceptionPackage = new RoadMapReceptionPackage(packagesJsonObject, roadMapReception.getIdRoadMap());
                        packagesToInsert.add(roadMapReceptionPackage);

                        JSONArray epcsJson = packagesJsonObject.getJSONArray("ProductsEpc");
                        for(int k = 0; k < epcsJson.length(); k++){
                            JSONObject epcsJsonObject = epcsJson.getJSONObject(k);
                            // Each EPC stores both its package id and the road map id.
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

    /**
     * RFID mode uses the road map service and any other operating mode uses the variant without
     * RFID. Both take the same token and store segments.
     */
    private String getRoadMapUrl() {
        int urlResourceId = Application.ROAD_MAP_INFO.operatingMode == OPERATING_MODE.MODE_RFID ?
                R.string.get_road_map_service :
                R.string.get_road_map_without_rfid_service;

        return Application.BASE_URL + "/" +
                context.getResources().getString(urlResourceId) + "/" +
                accountManager.getUserToken() + "/" +
                Application.STORE_ID + "/";
    }

    /**
     * Starts with one of two steps done, so the single response completes the run when
     * getDownloadRequest counts it.
     */
    public void downloadCDInventoryPackages(final OnSyncListenerWithProgress listener, long inventoryId) {
        RequestQueue queue = getQueue();
        synchronizationInfo = new SynchronizationInfo();

        try {
            progressMax = 2;
            progressCompleted = 1;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadCDInventoryPackages(queue, inventoryId);

            checkDownloadStatus(listener, DOWNLOADING_CD_PACKAGE_INVENTORY);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * 22 and 1 are fixed path segments; the inventory id goes last.
     */
    private void downloadCDInventoryPackages(RequestQueue queue, long inventoryId){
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

     /**
      * Needs downloadInfo(DOWNLOADING_STORE_AUDIT) first. Headers, details, masters and groups are
      * queued in that order, but their responses can arrive in any order.
      */
     public void downloadAuditForStore(final OnSyncListenerWithProgress listener) {
        final RequestQueue queue = getQueue();

        try {
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadAuditHeaders(queue);
            downloadAuditDetails(queue);

            downloadAuditProductModels(queue);
            downloadAuditGroups(queue);
            downloadAuditProducts(queue);

            // Excluded EPCs are queued only for tenants that use them, and saveAuditForStore saves
            // them in either case.
            if (Tenant.downloadsAuditExcludedEpcs()) {
                downloadAuditExcludedEpcs(queue);
            }

            checkDownloadStatus(listener, DOWNLOADING_STORE_AUDIT);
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

            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(url, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray values) throws JSONException {
                        List<AuditHeader> toInsert = new ArrayList<>();
                        for (int i = 0; i < values.length(); i++) {
                            JSONObject value = (JSONObject) values.get(i);
                            // A header whose dates fail to parse is logged and skipped, while the
                            // rest of the page is kept.
                            AuditHeader auditHeader = null;
                            try {
                                auditHeader = new AuditHeader(value);
                            } catch (ParseException e) {
                                Logger.getLogger(getClass().getName()).severe(e.toString());
                            }
                            if (auditHeader != null) {
                                toInsert.add(auditHeader);
                            }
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
                            AuditDetail item = new AuditDetail(value);

                            // Details without product id are resolved by model, color and size
                            if (item.getProductId() == 0) {
                                // These three keys are read only for details without a product id.
                                // If one is missing it throws, and the page is dropped.
                                long modelId = value.getLong("ProductModelId");
                                long colorId = value.getLong("ColorId");
                                long sizeId = value.getLong("SizeId");

                                // The lookup reads the locally saved catalogue, so a main sync
                                // must have saved products earlier. With no match the id stays 0;
                                // with several, the first product returned is used.
                                List<Product> products = unitOfWork.getProductRepository().findAllByParts(modelId, colorId, sizeId);
                                if (products != null && !products.isEmpty()) {
                                    item.setProductId(products.get(0).getId());
                                }
                            }

                            // Lines with a quantity of 0 or less are dropped after the lookup.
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
     * Run the audit product model download process.
     * @param queue The queue to run the request.
     */
    private void downloadAuditProductModels(final RequestQueue queue) {
        // The service name was read once in the constructor; the URL adds the token, store, page
        // and 10000.
        int auditProductModelTotalPages = synchronizationInfo.getAuditProductModelTotalPages();
        for (int currentPage = 1; currentPage <= auditProductModelTotalPages; currentPage++) {
            String pageUrl = Application.BASE_URL + "/" + auditProductModelService + "/" +
                    accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + currentPage + "/10000";
            if (urlsCompleted.contains(pageUrl)) {
                progressCompleted++;
            } else {
                queue.add(getDownloadRequest(pageUrl, new OnDownloadListener() {
                    @Override
                    public void OnDownload(JSONArray response) throws JSONException {
                        ArrayList<AuditProductModel> auditProductModels = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject auditProductModelObject = (JSONObject) response.get(i);
                            AuditProductModel auditProductModel = new AuditProductModel(auditProductModelObject);
                            auditProductModels.add(auditProductModel);
                        }
                        // Appended after the whole page parsed.
                        synchronizationInfo.addAuditProductModels(auditProductModels);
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
     * Run the audit product download process.
     * @param queue The queue to run the request.
     */
    private void downloadAuditProducts(final RequestQueue queue) {
        // Audit products come from the service name cached in auditProductService.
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
        // Pages here hold 100000, matching EXCLUDED_PAGED_ITEMS_COUNT in the paged save.
        // uniqueEpcs is shared by every page of this call, so an EPC repeated on a later page is
        // dropped. Pages skipped as completed add nothing to the set.
        final int auditExcludedEpcsTotalPages = synchronizationInfo.getAuditExcludedEpcsTotalPages();
        final HashSet<String> uniqueEpcs = new HashSet<>();
        for (int currentPage = 1; currentPage <= auditExcludedEpcsTotalPages; currentPage++) {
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
                        // Only EPCs first seen on this page are appended.
                        synchronizationInfo.addAuditExcludesEpcs(excludedEpcs);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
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
        // Audit groups use the cached auditGroupService name and the same paging.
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
            // Group pickings read the same picking and detail counters as the plain picking
            // download.
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);
            downloadGroupPicking(queue);
            downloadGroupPickingDetails(queue);
            // Clients are downloaded with pickings only for tenants that use them.
            if (Tenant.downloadsClientsOnPicking()) {
                downloadClients(queue);
            }
            checkDownloadStatus(listener, DOWNLOAD_PICKING_GROUP);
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
                            // Every group picking gets state id 2 before saving. The plain picking
                            // download keeps the state parsed from JSON.
                            picking.setStateId(2L);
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
     * Run the group picking details download process.
     * @param queue The queue to run the request.
     */
    private void downloadGroupPickingDetails(final RequestQueue queue) {
        // Details come from the group picking detail service, into the same list the plain picking
        // details use.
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
            // Needs downloadInfo(DOWNLOADING_STORE_PICKINGS) first for the picking and detail
            // totals.
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);
            downloadPickings(queue);
            downloadPickingDetails(queue);
            if (Tenant.downloadsClientsOnPicking()) {
                downloadClients(queue);
            }
            // Customers for pickings come from their own service, but they share the customer page
            // total and list with pickups.
            if (Tenant.downloadsCustomersOnPicking()) {
                downloadPickingCustomers(queue);
            }
            checkDownloadStatus(listener, DOWNLOADING_STORE_PICKINGS);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Run the picking download process.
     * @param queue The queue to run the request.
     */
    private void downloadPickings(final RequestQueue queue) {
        // Kept final, although only the loop bound uses it.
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
        // Details of the plain pickings, appended to the same list as the group and interstore
        // details.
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
            // Needs downloadInfo(DOWNLOADING_INTERSTORE_SHIPMENT_PICKINGS) first.
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);
            downloadInterstoreShipmentPickings(queue);
            downloadInterstoreShipmentPickingDetails(queue);
            if (Tenant.downloadsClientsOnPicking()) {
                downloadClients(queue);
            }
            checkDownloadStatus(listener, DOWNLOADING_INTERSTORE_SHIPMENT_PICKINGS);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Run the interstore shipment picking download process.
     * @param queue The queue to run the request.
     */
    private void downloadInterstoreShipmentPickings(final RequestQueue queue) {
        // Interstore pickings reuse the picking page total, but go into their own list in
        // synchronizationInfo.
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
        // Interstore details share the picking detail page total and list.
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
            // Needs downloadInfo(DOWNLOADING_STORE_PICKUPS) first.
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);
            downloadCustomers(queue);
            downloadPickups(queue);
            downloadPickupDetails(queue);
            // Runs right away, before any response arrives, so the pickup packages are deleted
            // even if the download later fails or is cancelled.
            resetPickupsPackages();
            checkDownloadStatus(listener, DOWNLOADING_STORE_PICKUPS);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Runs synchronously through a new PickupManager built on the same context.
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
        // Pickups for the current store, paged with the pickup total from the info request.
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
        // Pickup details use their own page total, getPickupDetailsTotalPages.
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
            // Needs downloadInfo(DOWNLOADING_STORE_EXHIBITED) first. The three levels are queued
            // together, and the save writes them in order.
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);
            downloadExhibitedStocks(queue);
            downloadExhibitedStockDetails(queue);
            downloadExhibitedStockDetailProducts(queue);
            checkDownloadStatus(listener, DOWNLOADING_STORE_EXHIBITED);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Run the exhibited stock download process.
     * @param queue The queue to run the request.
     */
    private void downloadExhibitedStocks(final RequestQueue queue) {
        // Exhibited stock headers; the error text comes from a formatted resource that includes
        // the URL.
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
                        throw new SyncDownloadException(queue, context.getString(R.string.audit_exhibition_download_error,pageUrl));
                    }
                }));
            }
        }
    }

    //region Audit

    private void downloadExhibitedStockDetails(final RequestQueue queue) {
        // Details are paged with their own total, and the error text is formatted with the failing
        // URL.
        int pages = synchronizationInfo.getExhibitedStockDetailTotalPages();

        for (int i = 1; i <= pages; i++){
            String url = Application.BASE_URL + "/"
                    + context.getResources().getString(R.string.get_exhibited_stock_details_service)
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
                                List<ExhibitedStockDetail> exhibitedStockDetails = new ArrayList<>();

                                for (int j = 0; j < response.length(); j++) {
                                    JSONObject jsonObject = (JSONObject) response.get(j);
                                    exhibitedStockDetails.add(new ExhibitedStockDetail(jsonObject));
                                }

                                synchronizationInfo.addExhibitedStockDetails(exhibitedStockDetails);

                            }

                            @Override
                            public void OnDownloadError() throws SyncDownloadException {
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
        // Detail products form the third level and are saved last by saveExhibitedStockForStore.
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
        // Both paged POSTs carry the same body, the expected LPNs. It needs
        // downloadTotalPreviousReadingWithoutExpedition first, for the totals.
        RequestQueue queue = getQueue();

        try {
            // Número total de páginas a descargar
            progressMax = synchronizationInfo.getTotalPagesForReceptionWithoutExpedition();
            progressCompleted = 0;

            // Built once and shared by every page request of both kinds.
            JSONObject jsonObject = getLpnsJSONObject(lpns);

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            // Realizamos las llamadas
            downloadPackagesPreviousReadingWithoutExpedition(queue, jsonObject);
            downloadPackageDetailPreviousReadingWithoutExpedition(queue, jsonObject);

            // Controlamos el estado de todas las llamadas
            checkDownloadStatus(listener, DOWNLOADING_RECEPTION_WITHOUT_EXPEDITION);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Posts the expected LPNs and takes the TotalInfoExpected object from the answer as the new
     * totals. Errors cancel the shared queue and pass the server's text, or a generic one, to the
     * listener.
     */
    public void downloadTotalPreviousReadingWithoutExpedition(OnSyncListener listener, ArrayList<String> lpns) {
        String postUrl = context.getResources().getString(R.string.get_package_detail_without_expedition_previous_reading_info_service)
                + "/"
                + accountManager.getUserToken()
                + "/"
                + Application.STORE_ID;
        String service = Application.BASE_URL + "/" + postUrl;

        JSONObject jsonObject = getLpnsJSONObject(lpns);

        final RequestQueue queue = getQueue();

        // Created before the request is sent, so even a failed call discards the earlier data.
        synchronizationInfo = new SynchronizationInfo();

        queue.add(
                getPostWithErrorRequest(
                        service,
                        jsonObject,
                        new OnPostResultWithErrorListener() {
                            @Override
                            public void OnSuccess(String url, JSONObject response) throws JSONException {

                                JSONObject info = response.getJSONObject("TotalInfoExpected");
                                // The URL is recorded only after the totals parsed.
                                synchronizationInfo.set(info);
                                urlsCompleted.add(url);
                                listener.onSyncOk();
                            }

                            @Override
                            public void OnError(String message) {
                                cancelQueue(queue);
                                listener.onSyncError(message);
                            }
                        }
                )
        );
    }

    /**
     * Example: ["L1","L2"] becomes {"ExpectedLPNs":["L1","L2"]}. An empty list sends an empty
     * array.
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
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }

        return jsonObject;
    }

    private void downloadPackagesPreviousReadingWithoutExpedition(final RequestQueue queue, final JSONObject jsonObject) {
        // Every page is POSTed without a urlsCompleted check, and no URL is recorded, so a
        // repeated run requests all pages again. Each success counts its own page.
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
                            // The packages sit under a Packages key instead of being a bare array.
                            JSONArray array = response.getJSONArray("Packages");
                            List<com.fendatro.android.smartretail.entities.Package> packages = new ArrayList<>();

                            for (int j = 0; j < array.length(); j++) {
                                JSONObject jsonObject = (JSONObject) array.get(j);
                                com.fendatro.android.smartretail.entities.Package p = new com.fendatro.android.smartretail.entities.Package(jsonObject);
                                // Barcodes are cleared and every package starts with state id 1.
                                p.setBarcode(null);
                                p.setPackageStateId(1L);
                                packages.add(p);
                            }

                            synchronizationInfo.addPackages(packages);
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

        // Detail pages are POSTed the same way, with no resume check.
        int pages = synchronizationInfo.getPackageDetailTotalPages();
        // Numbering always restarts at 1 here, even when synchronizationInfo already holds
        // entries. downloadPackageDetailWithoutExpedition continues after them instead.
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
                            // The entries sit under a PackagesEpc key.
                            JSONArray array = response.getJSONArray("PackagesEpc");
                            List<PackageEpc> packageEpcs = new ArrayList<>();

                            for (int j = 0; j < array.length(); j++) {
                                JSONObject jsonObject = (JSONObject) array.get(j);
                                // Example: entries with Quantity 2 and then 3 produce ids 1 and 2,
                                // then 3, 4 and 5. A quantity of 0 adds nothing. Pages take
                                // countId in the order their responses arrive, not in page order.
                                long quantity = jsonObject.getLong("Quantity");

                                // Una entrada por cada unidad, con identificador correlativo
                                for ( int pos = 0; pos < quantity; pos++) {

                                    packageEpcs.add(new PackageEpc(jsonObject, countId));

                                    countId ++;

                                }

                            }

                            // Counted here because getPostRequestWithResponse does not count.
                            synchronizationInfo.addPackageEpcs(packageEpcs);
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
        // Exposes the reception total so callers can check it before starting the download.
        return synchronizationInfo.getTotalPagesForReceptionWithoutExpedition();
    }

    public void downloadReceptionWithoutExpedition(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();

        try {
            // Número total de páginas a descargar
            progressMax = synchronizationInfo.getTotalPagesForReceptionWithoutExpedition();
            progressCompleted = 0;

            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            // Realizamos las llamadas
            downloadPackagesWithoutExpedition(queue);
            // Details come from a separate endpoint from packages. The shared countId numbering
            // is reset inside this call, after any entries already held.
            downloadPackageDetailWithoutExpedition(queue);

            // Controlamos el estado de todas las llamadas
            checkDownloadStatus(listener, DOWNLOADING_RECEPTION_WITHOUT_EXPEDITION);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    private void downloadPackagesWithoutExpedition(final RequestQueue queue) {
        // Packages are fetched with GET and resume from urlsCompleted, unlike the previous-reading
        // variant.
        int pages = synchronizationInfo.getPackageTotalPages();

        for(int i = 1; i <= pages; i++){
            String url = Application.BASE_URL + "/"
                    + context.getResources().getString(R.string.get_packages_without_expedition_service)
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
                                    // Barcodes are cleared and every package starts with state id
                                    // 1, as in the previous-reading variant.
                                    com.fendatro.android.smartretail.entities.Package p = new com.fendatro.android.smartretail.entities.Package(jsonObject);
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

        // Detail pages use their own total, which the saving step also uses when slicing
        // PackageEpc entries.
        int pages = synchronizationInfo.getPackageDetailTotalPages();

        // Numbering continues after the entries already held from skipped pages, so ids from a
        // retry follow on from the earlier run's numbering.
        countId = synchronizationInfo.getPackageEpcs().size() + 1;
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
                                    // Example: with 40 entries already held, countId starts at 41,
                                    // and a page with quantities 1 and 2 takes 41, then 42 and 43.
                                    long quantity = jsonObject.getLong("Quantity");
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
            // Needs downloadInfo(DOWNLOADING_STORE_PACKAGES) first for the package and EPC totals.
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadPackages(queue);
            downloadPackageEpcs(queue);

            checkDownloadStatus(listener, DOWNLOADING_STORE_PACKAGES);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    public void downloadOutboundDespatchNote(OnSyncListenerWithProgress listener) {
        RequestQueue queue = getQueue();

        try {
            // The despatch note detail total is the only counter used. Notes, packages and EPCs
            // all arrive nested in those pages.
            progressMax = synchronizationInfo.getDespatchNoteDetailCountTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadOutboundDespatchNote(queue);

            checkDownloadStatus(listener, DOWNLOADING_OUTBOUND_DESPATCH_NOTE);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    /**
     * Looks up one box by EPC and stores it at once as a despatch note with one package and its
     * detail lines, outside the paged flow. The body is an empty JSON object.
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
                                // The item list sits under a value key.
                                JSONArray jsonItems = response.getJSONArray("value");
                                List<OutboundDespatchNotePackageDetail> despatchNotePackageDetailList = new ArrayList<>();
                                OutboundDespatchNotePackage outboundDespatchNotePackage = new OutboundDespatchNotePackage();

                                // Identificador siguiente al mayor de los albaranes guardados
                                long idTempNotePackage = 1;
                                // The new id is one past the largest stored note id. Example:
                                // stored ids 3, 7 and 5 give 8, while no notes or a failing read
                                // keep 1.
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
                                    Log.w("DownloadManager", "Error descargando la caja desde downloadOutboundDespatchNoteByEpcQueue", ex);
                                }

                                outboundDespatchNotePackage.setEpc(epc);
                                // The same id serves as the package id and the note id, so the
                                // note, its package and the details link to each other.
                                outboundDespatchNotePackage.setId(idTempNotePackage);
                                outboundDespatchNotePackage.setIdOutboundDespatchNote(idTempNotePackage);

                                String expeditionNumber = "";
                                for (int i = 0; i < jsonItems.length(); i++) {
                                    JSONObject item = jsonItems.getJSONObject(i);
                                    OutboundDespatchNotePackageDetail entity = new OutboundDespatchNotePackageDetail();
                                    entity.setTempEpc(epc);
                                    // Store id 0 is stored as given. PartNo fills the product
                                    // field and QtyOnhand the quantity.
                                    entity.setIdStore(0);
                                    entity.setIdProduct(item.getString("PartNo"));
                                    entity.setQuantity(item.getInt("QtyOnhand"));
                                    entity.setIdOutboundDespatchNotePackage(idTempNotePackage);

                                    // The first non-empty Cf_Cust_Po_No among the items becomes
                                    // the note's expedition number; later values are ignored.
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

                                // Saved in the order note, package, details, and only then is the
                                // URL recorded and the listener told.
                                unitOfWork.getOutboundDespatchNoteRepository().save(entityDispatch);
                                unitOfWork.getOutboundDespatchNotePackageRepository().save(outboundDespatchNotePackage);
                                unitOfWork.getOutboundDespatchNotePackageDetailRepository().saveAll(despatchNotePackageDetailList);
                                urlsCompleted.add(url);
                                listener.onSyncOk();
                            }

                            @Override
                            public void OnError(String message) {
                                // Cancels the shared queue, keeps the text in responseMessage and
                                // passes it on.
                                cancelQueue(queue);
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
            // Needs downloadInfo(DOWNLOADING_STORE_PICKUP_PACKAGES) first for the package and
            // customer totals.
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

            downloadPickUpPackages(queue);
            downloadCustomers(queue);

            checkDownloadStatus(listener, DOWNLOADING_STORE_PICKUP_PACKAGES);
        } catch (Exception e) {
            listener.onSyncError(e.getMessage());
        }
    }

    private void downloadPackages(final RequestQueue queue) {
        // Store packages use getPackageTotalPages, and each one starts with state id 1.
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
                                    // Unlike the reception downloads, the barcode parsed from JSON
                                    // is kept.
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

    private interface OnDownloadObjectListener {
        /**
         * Object counterpart of OnDownloadListener, used with the request builder that takes a
         * method and a body. Here any failed parse also calls OnDownloadError.
         */
        void OnDownload(final JSONObject jsonObject) throws JSONException;
        void OnDownloadError() throws SyncDownloadException;
    }

    /**
     * Each note's packages are nested under ExpeditionDespatchNotePackage and their EPCs under
     * ExpeditionDespatchNotePackageEpc. Parent ids are copied down so the flat lists can be joined
     * after saving.
     */
    private void downloadOutboundDespatchNote(final RequestQueue queue) {
        int pageCount = synchronizationInfo.getDespatchNoteDetailCountTotalPages();
        for (int i = 1; i <= pageCount; i++) {
            // The URL has the page and 10000 before the purchase order name and store id, a
            // different order from the other paged services.
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_sync_outbound_despatch_note_Data_service) + "/" + accountManager.getUserToken() + "/" + i + "/10000/" + Application.PURCHASE_ORDER_NAME + "/" + Application.STORE_ID;
            if (urlsCompleted.contains(url)) progressCompleted++;
            else queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(JSONArray jsonArray) throws JSONException {
                    ArrayList<OutboundDespatchNote> outboundDespatchNotes = new ArrayList<>();
                    ArrayList<OutboundDespatchNotePackage> outboundDespatchNotePackages = new ArrayList<>();
                    ArrayList<OutboundDespatchNotePackageEpc> outboundDespatchNotePackageEpcs = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objOutboundDespatchNote = (JSONObject) jsonArray.get(i);
                        OutboundDespatchNote outboundDespatchNote = new OutboundDespatchNote(objOutboundDespatchNote);
                        JSONArray outboundDespatchNotePackageJsonArray = objOutboundDespatchNote.getJSONArray("ExpeditionDespatchNotePackage");
                        for (int j = 0; j < outboundDespatchNotePackageJsonArray.length(); j++) {
                            JSONObject objOutboundDespatchNotePackage = outboundDespatchNotePackageJsonArray.getJSONObject(j);
                            OutboundDespatchNotePackage outboundDespatchNotePackage = new OutboundDespatchNotePackage(objOutboundDespatchNotePackage);
                            outboundDespatchNotePackage.setIdOutboundDespatchNote(outboundDespatchNote.getId());
                            JSONArray outboundDespatchNotePackageEpcJsonArray = objOutboundDespatchNotePackage.getJSONArray("ExpeditionDespatchNotePackageEpc");
                            for (int k = 0; k < outboundDespatchNotePackageEpcJsonArray.length(); k++) {
                                JSONObject objOutboundDespatchNotePackageEpc = outboundDespatchNotePackageEpcJsonArray.getJSONObject(k);
                                OutboundDespatchNotePackageEpc outboundDespatchNotePackageEpc = new OutboundDespatchNotePackageEpc(objOutboundDespatchNotePackageEpc);
                                outboundDespatchNotePackageEpc.setIdOutboundDespatchNotePackage(outboundDespatchNotePackage.getId());
                                outboundDespatchNotePackageEpcs.add(outboundDespatchNotePackageEpc);
                            }
                            outboundDespatchNotePackages.add(outboundDespatchNotePackage);
                        }
                        outboundDespatchNotes.add(outboundDespatchNote);
                    }
                    // The order of the three lists here does not matter; the save step writes
                    // notes first.
                    synchronizationInfo.addOutboundDespatchNotesPackageEpc(outboundDespatchNotePackageEpcs);
                    synchronizationInfo.addOutboundDespatchNotesPackage(outboundDespatchNotePackages);
                    synchronizationInfo.addOutboundDespatchNotes(outboundDespatchNotes);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, context.getString(R.string.audit_packages_download_error, url));
                }
            }));
        }
    }

    private void downloadPackageEpcs(final RequestQueue queue) {
        // EPCs of the store packages are paged with getPackageEpcTotalPages.
        int pageCount = synchronizationInfo.getPackageEpcTotalPages();
        for (int i = 1; i <= pageCount; i++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_package_epcs_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + i + "/10000";
            if (urlsCompleted.contains(url)) progressCompleted++;
            else queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(final JSONArray jsonArray) throws JSONException {
                    ArrayList<PackageEpc> packageEpcs = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        // Built from JSON alone. The reception downloads number their entries with
                        // countId instead.
                        packageEpcs.add(new PackageEpc(obj));
                    }
                    synchronizationInfo.addPackageEpcs(packageEpcs);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, context.getString(R.string.audit_package_details_download_error, url));
                }
            }));
        }
    }

    private void downloadPickUpPackages(final RequestQueue queue) {
        // Pickup packages are paged with their own total.
        int pageCount = synchronizationInfo.getPickupPackagesTotalPages();
        for (int i = 1; i <= pageCount; i++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_pick_up_store_packages_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + i + "/10000";
            if (urlsCompleted.contains(url)) progressCompleted++;
            else queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(final JSONArray jsonArray) throws JSONException {
                    ArrayList<com.fendatro.android.smartretail.entities.Package> packages = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        // The constructor's second argument selects its pickup form; the state id
                        // is set from the flags below.
                        com.fendatro.android.smartretail.entities.Package pck = new com.fendatro.android.smartretail.entities.Package(obj, true);
                        // Received is required, so its absence throws and drops the page. The
                        // other flags default to false. Example: not received, with both
                        // anticipated and pending approval true, gives 12, because anticipated is
                        // checked first.
                        boolean received = obj.getBoolean("Received");
                        boolean canceledByCustomer = obj.optBoolean("CanceledByCustomer", false);
                        boolean anticipated = obj.optBoolean("Anticipated", false);
                        boolean pendingEcommerceExpedition = obj.optBoolean("PendingEcommerceExpedition", false);
                        boolean pendingApproval = obj.optBoolean("PendingApproval", false);
                        // the first flag that is set decides the package state id
                        if (received) pck.setPackageStateId(5L);
                        else if (canceledByCustomer)
                            pck.setPackageStateId(10L);
                        else if (anticipated)
                            pck.setPackageStateId(12L);
                        else if (pendingEcommerceExpedition)
                            pck.setPackageStateId(15L);
                        else if (pendingApproval)
                            pck.setPackageStateId(17L);
                        else pck.setPackageStateId(3L);
                        // IsBarcode defaults to an empty string and DestinationStoreId to 0 when
                        // absent.
                        pck.setBarcode(obj.optString("IsBarcode", ""));
                        pck.setStoreId(obj.optInt("DestinationStoreId", 0));
                        packages.add(pck);
                    }
                    synchronizationInfo.addPickUpPackages(packages);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, context.getString(R.string.audit_packages_download_error, url));
                }
            }));
        }
    }

    private void downloadCustomers(final RequestQueue queue) {
        // Pickup customers share the customer page total with the picking customers below.
        int pageCount = synchronizationInfo.getCustomersTotalPages();
        for (int i = 1; i <= pageCount; i++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_pick_up_customers_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + i + "/10000";
            if (urlsCompleted.contains(url)) progressCompleted++;
            else queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(final JSONArray jsonArray) throws JSONException {
                    ArrayList<Customer> customers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        customers.add(new Customer(obj));
                    }
                    synchronizationInfo.addCustomers(customers);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, context.getString(R.string.audit_package_details_download_error, url));
                }
            }));
        }
    }

    private void downloadPickingCustomers(final RequestQueue queue) {
        // Same page total and list as the pickup customers, from the picking customer service.
        int pageCount = synchronizationInfo.getCustomersTotalPages();
        for (int i = 1; i <= pageCount; i++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_picking_customers_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + i + "/10000";
            if (urlsCompleted.contains(url)) progressCompleted++;
            else queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(final JSONArray jsonArray) throws JSONException {
                    ArrayList<Customer> customers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        customers.add(new Customer(obj));
                    }
                    synchronizationInfo.addCustomers(customers);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, context.getString(R.string.audit_package_details_download_error, url));
                }
            }));
        }
    }

    public void downloadPickupAuditPackageForStore(OnSyncListenerWithProgress onSyncListener) {
        RequestQueue queue = getQueue();
        try {
            // Needs downloadInfo(DOWNLOADING_PICKUP_AUDIT_STORE_PACKAGES) first.
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            onSyncListener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);
            downloadPickupAuditPackages(queue);
            downloadPickupAuditPackageEpcs(queue);
            checkDownloadStatus(onSyncListener, DOWNLOADING_PICKUP_AUDIT_STORE_PACKAGES);
        } catch (Exception ex) {
            onSyncListener.onSyncError(ex.getMessage());
        }
    }

    private void downloadPickupAuditPackages(final RequestQueue queue) {
        // Pickup audit packages reuse the general package page total.
        int pageCount = synchronizationInfo.getPackageTotalPages();
        for (int i = 1; i <= pageCount; i++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_pickup_audit_packages_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + i + "/10000";
            if (urlsCompleted.contains(url)) progressCompleted++;
            else queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(final JSONArray jsonArray) throws JSONException {
                    ArrayList<PickupAuditPackage> pickupAuditPackages = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        PickupAuditPackage auditPackage = new PickupAuditPackage(obj);
                        // Every pickup audit package gets state id 5.
                        auditPackage.setPackageStateId(5L);
                        pickupAuditPackages.add(auditPackage);
                    }
                    synchronizationInfo.addPickupAuditPackages(pickupAuditPackages);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, context.getString(R.string.audit_packages_download_error, url));
                }
            }));
        }
    }

    private void downloadPickupAuditPackageEpcs(final RequestQueue queue) {
        // Their EPCs reuse the general package EPC page total.
        int pageCount = synchronizationInfo.getPackageEpcTotalPages();
        for (int i = 1; i <= pageCount; i++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_pickup_auditPackage_package_epcs_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + i + "/10000";
            if (urlsCompleted.contains(url)) progressCompleted++;
            else queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(final JSONArray jsonArray) throws JSONException {
                    ArrayList<PickupAuditPackageEpc> pickupAuditPackageEpcs = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        pickupAuditPackageEpcs.add(new PickupAuditPackageEpc(obj));
                    }
                    synchronizationInfo.addPickupAuditPackageEpcs(pickupAuditPackageEpcs);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, context.getString(R.string.audit_package_details_download_error, url));
                }
            }));
        }
    }

    /**
     * Info request keyed by reception id instead of store. Like downloadInfo, it skips a URL that
     * already succeeded and clears the session on a 401.
     */
    public void downloadIntermediateReceptionInfo(OnSyncListener onSyncListener, final long idReception) {
        setSyncStatus(SYNC_STATUS_STORE_ONGOING);
        String service = context.getResources().getString(R.string.get_intermediate_reception_info_service) + "/" + accountManager.getUserToken() + "/" + idReception;
        final String url = Application.BASE_URL + "/" + service;
        if (urlsCompleted.contains(url)) {
            onSyncListener.onSyncOk();
            return;
        }
        synchronizationInfo = new SynchronizationInfo();
        getQueue().add(prepareRequest(new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,
                        response -> {
                            try {
                                // An error object in the body goes to the listener without
                                // recording the URL, and the state stays ongoing.
                                if (response.has("AndroidErrorResponseDTO")
                                                && !response.isNull("AndroidErrorResponseDTO")) {
                                    onSyncListener.onSyncError(response.has("ErrorMessage") ? response.getString("ErrorMessage") : "");
                                    return;
                                }
                                synchronizationInfo.set(response);
                                urlsCompleted.add(url);
                                onSyncListener.onSyncOk();
                            } catch (JSONException e) {
                                Logger.getLogger(getClass().getName()).severe(e.toString());
                                onSyncListener.onSyncError(context.getResources().getString(R.string.sync_error));
                            }
                        },
                        error -> {
                            // A 401 sets the main error state and clears the token and user name.
                            // Other failures set the store error state.
                            if (error != null && error.networkResponse != null
                                            && error.networkResponse.statusCode == 401) {
                                onSyncListener.onSyncError(context.getResources().getString(R.string.sync_user_session_expired));
                                setSyncStatus(SYNC_STATUS_MAIN_ERROR);
                                accountManager.setUserToken(null);
                                accountManager.setUserName(null);
                            } else {
                                onSyncListener.onSyncError(context.getResources().getString(R.string.sync_error));
                                setSyncStatus(SYNC_STATUS_STORE_ERROR);
                            }
                        }
        )));
    }

    public void downloadIntermediateReceptionForStore(OnSyncListenerWithProgress onSyncListener, final long idReception) {
        RequestQueue queue = getQueue();
        try {
            // Uses the totals stored by downloadIntermediateReceptionInfo; idReception goes into
            // each page URL.
            progressMax = synchronizationInfo.getTotalPages();
            progressCompleted = 0;
            onSyncListener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);
            downloadIntermediateReceptionPackages(queue, idReception);
            checkDownloadStatus(onSyncListener, DOWNLOADING_INTERMEDIATE_RECEPTION);
        } catch (Exception ex) {
            onSyncListener.onSyncError(ex.getMessage());
        }
    }

    private void downloadIntermediateReceptionPackages(final RequestQueue queue, final long idReception) {
        int pageCount = synchronizationInfo.getPackageTotalPages();
        for (int i = 1; i <= pageCount; i++) {
            // The reception id goes before the page number, and no store id is sent.
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_intermediate_reception_packages_service) + "/" + accountManager.getUserToken() + "/" + idReception + "/" + i + "/10000";
            if (urlsCompleted.contains(url)) progressCompleted++;
            else queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(final JSONArray jsonArray) throws JSONException {
                    ArrayList<IntermediateReceptionPackage> intermediateReceptionPackages = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        intermediateReceptionPackages.add(new IntermediateReceptionPackage(obj));
                    }
                    synchronizationInfo.addIntermediateReceptionPackages(intermediateReceptionPackages);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, context.getString(R.string.audit_packages_download_error, url));
                }
            }));
        }
    }

    public void downloadDeliveryForStore(final OnSyncListenerWithProgress onSyncListener) {
        RequestQueue queue = getQueue();
        try {
            // Deliveries use a dedicated total, getTotalPagesForDelivery, instead of
            // getTotalPages.
            progressMax = synchronizationInfo.getTotalPagesForDelivery();
            progressCompleted = 0;
            onSyncListener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);
            downloadDelivery(queue);
            downloadDeliveryDetail(queue);
            checkDownloadStatus(onSyncListener, DOWNLOADING_DELIVERY);
        } catch (Exception ex) {
            onSyncListener.onSyncError(ex.getMessage());
        }
    }

    private void downloadDelivery(final RequestQueue queue) {
        // Delivery pages put the page and 10000 before the purchase order name.
        int pageCount = synchronizationInfo.getDeliveryCountTotalPages();
        for (int i = 1; i <= pageCount; i++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_delivery_service_service) + "/" + accountManager.getUserToken()
                            + "/" + i + "/10000/" + Application.PURCHASE_ORDER_NAME;
            if (urlsCompleted.contains(url)) progressCompleted++;
            else queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(final JSONArray jsonArray) throws JSONException {
                    ArrayList<Delivery> arreglo = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        arreglo.add(new Delivery(obj));
                    }
                    synchronizationInfo.addDeliveries(arreglo);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, context.getString(R.string.audit_packages_download_error, url));
                }
            }));
        }
    }

    private void downloadDeliveryDetail(final RequestQueue queue) {
        int pageCount = synchronizationInfo.getDeliveryDetailCountTotalPages();
        // The supplier EPC set is replaced when the pages are queued, not when they are saved.
        // Only pages actually downloaded in this run add EPCs, so pages skipped as completed
        // contribute none.
        Application.RECEPTION_INFO.SupplierReceptionEpcs = new HashSet<>();
        for (int i = 1; i <= pageCount; i++) {
            final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_delivery_detail_service) + "/" + accountManager.getUserToken() + "/" + i + "/10000/" + Application.PURCHASE_ORDER_NAME;
            if (urlsCompleted.contains(url)) progressCompleted++;
            else queue.add(getDownloadRequest(url, new OnDownloadListener() {
                @Override
                public void OnDownload(final JSONArray jsonArray) throws JSONException {

                    ArrayList<DeliveryDetail> arreglo = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = ((JSONObject) jsonArray.get(i));
                        arreglo.add(new DeliveryDetail(obj));
                        // FilterEpcs is optional per detail; a missing or empty array adds nothing
                        // to the set.
                        final JSONArray FilterEpcs = obj.optJSONArray("FilterEpcs");
                        if (FilterEpcs != null && FilterEpcs.length() > 0) {
                            for (int x = 0; x < FilterEpcs.length(); x++) {
                                String epc = FilterEpcs.getString(x);
                                Application.RECEPTION_INFO.SupplierReceptionEpcs.add(epc);
                            }
                        }
                    }
                    synchronizationInfo.addDeliveryDetail(arreglo);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, context.getString(R.string.audit_package_details_download_error, url));
                }
            }));
        }
    }

    /**
     * Object variant: any exception from OnDownload, not only JSONException, becomes
     * OnDownloadError, and a SyncDownloadException thrown by it is swallowed, so the queue is not
     * cancelled. It neither counts pages nor records URLs.
     */
    private JsonObjectRequest getDownloadRequest(final int method, final String url, final JSONObject jsonRequest, final OnDownloadObjectListener onDownloadObjectListener) {
        JsonObjectRequest stringRequest = new JsonObjectRequest(method,
                        url,
                        jsonRequest,
                        response -> {
                            try {
                                onDownloadObjectListener.OnDownload(response);
                            } catch (Exception ex) {
                                try {
                                    onDownloadObjectListener.OnDownloadError();
                                } catch (SyncDownloadException e) {
                                }
                            }
                        },
                        error -> {
                            try {
                                onDownloadObjectListener.OnDownloadError();
                            } catch (SyncDownloadException e) {
                            }
                        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        // Caching is off, so each call reaches the server.
        stringRequest.setShouldCache(false);
        // 15 s timeout and one retry. The multiplier of 1 doubles the timeout to 30 s for that
        // retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        return stringRequest;
    }
    /**
     * Slice size for savePaged and for the id pages. Page URLs send the same 10000.
     */
    private static final int PAGED_ITEMS_COUNT = 10000;
    /**
     * Larger slice for the audit excluded EPCs, whose page URLs also send 100000.
     */
    private static final int EXCLUDED_PAGED_ITEMS_COUNT = 100000;

    public interface MailsAndStoresCallback {
        /**
         * Receives the parsed lists. downloadMailCompaniesAndStores saves nothing.
         */
        void onSuccess(List<Store> stores, List<MailCompany> mailCompanies);
        void onError(String message);
    }

    private interface PagedSaver {
        /**
         * Saves items from start, inclusive, to end, exclusive, of one list; savePaged decides the
         * bounds.
         */
        void save(int start, int end);
    }

    /**
     * One GET returning an object with Stores and MailCompanies arrays. These become Store and
     * MailCompany objects holding only id, code and description. It is not wrapped by
     * prepareRequest and does not touch progress or urlsCompleted.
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

                // Either array may be missing and non-object entries are skipped. A present entry
                // missing one of the keys read throws, which ends in OnDownloadError.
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

                // The plain listener is told first, then the callback with the lists. Either may
                // be null.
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
                    listener.onSyncError("");
                }
                if (callback != null) {
                    callback.onError("");
                }
                // The object request wrapper swallows this exception, so the queue is not
                // cancelled.
                throw new SyncDownloadException(requestQueue, "Error descargando tiendas y empresas de correo " + url);
            }
        }));
    }

    /**
     * Array-returning request that can send a body. The constructor gets null, and getBody below
     * supplies jsonData as UTF-8 JSON instead. Like the object variant, it routes any exception to
     * OnDownloadError, swallows SyncDownloadException, and leaves counting and URL recording to
     * the caller.
     */
    private JsonArrayRequest getDownloadRequest(int requestMethod, String url, JSONObject jsonData, OnDownloadListener listener) {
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
                // A null jsonData sends no body.
                if (jsonData == null) {
                    return null;
                }
                return jsonData.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                // Declares the UTF-8 JSON content type for the body produced above.
                return "application/json; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
    }

    /**
     * POSTs the chosen store and mail company ids and takes the matching dispatches and their
     * packages, without EPCs, into a fresh SynchronizationInfo. Progress polling starts only from
     * the response callback.
     */
    public void downloadRoadMapDispatchInfoEquus(OnSyncListenerWithProgress listener, List<Integer> storeIds, List<Integer> mailCompanyIds) {
        RequestQueue requestQueue = getQueue();
        synchronizationInfo = new SynchronizationInfo();
        // The fresh instance is read before anything was set. The maximum is kept at 1 or more, so
        // the single response can finish the run.
        progressMax = synchronizationInfo.getDeliveryDetailCountTotalPages();
        if (progressMax < 1) {
            progressMax = 1;
        }
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax, STEP_DOWNLOADING);

        String url = Application.BASE_URL + "/"
                + context.getResources().getString(R.string.get_packages_ecommerce) + "/" + accountManager.getUserToken();
        // A URL already completed raises the counter, but the request is still queued.
        if (urlsCompleted.contains(url)) progressCompleted++;
        requestQueue.add(prepareRequest(
                getDownloadRequest(Request.Method.POST, url, getStoreAndMailCompanyIdsJSONObject(storeIds, mailCompanyIds), new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray response) throws JSONException {
                // Read before parsing so the new entries can carry the local read and visible
                // state into their constructors.
                List<Long> readPackagesIds = unitOfWork.getRoadMapDispatchPackageRepository().getReadPackagesIds();
                List<Long> visibleRoadMapIds = unitOfWork.getRoadMapDispatchRepository().getVisibleRoadMapIds();

                ArrayList<RoadMapDispatch> roadMapDispatches = new ArrayList<>();
                ArrayList<RoadMapDispatchPackage> roadMapDispatchPackages = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jsonRoadMapDispatch = response.getJSONObject(i);
                    RoadMapDispatch roadMapDispatch = new RoadMapDispatch(jsonRoadMapDispatch, visibleRoadMapIds);
                    JSONArray jsonRoadMapDispatchPackages = jsonRoadMapDispatch.getJSONArray("RoadMapDispatchPackages");
                    for (int j = 0; j < jsonRoadMapDispatchPackages.length(); j++) {
                        JSONObject jsonRoadMapDispatchPackage = jsonRoadMapDispatchPackages.getJSONObject(j);
                        RoadMapDispatchPackage roadMapDispatchPackage = new RoadMapDispatchPackage(jsonRoadMapDispatchPackage, roadMapDispatch.getId(), readPackagesIds);
                        roadMapDispatchPackages.add(roadMapDispatchPackage);
                    }
                    roadMapDispatches.add(roadMapDispatch);
                }
                synchronizationInfo.addRoadMapDispatches(roadMapDispatches);
                synchronizationInfo.addRoadMapDispatchPackages(roadMapDispatchPackages);

                // This request bypasses getDownloadRequest's counting, so the URL is recorded and
                // the page counted here.
                urlsCompleted.add(url);
                progressCompleted++;
                listener.onSyncProgress(progressCompleted);
                // Polling starts here, once the counter was raised. With progressMax 1 the first
                // tick already moves to saving.
                checkDownloadStatus(listener, DOWNLOADING_ROAD_MAP_DISPATCH_ECOMMERCE);
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                // The queue is cancelled here because the wrapper swallows the thrown exception.
                cancelQueue(requestQueue);
                throw new SyncDownloadException(requestQueue, "Error descargando hoja de ruta " + url);
            }
        })));
    }

    /**
     * Example: stores [1,2] and mail companies [5] give {"StoreIds":[1,2],"MailCompanyIds":[5]}.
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
     * Full replacement. Products, product models and custom EPCs are wiped here, the reference
     * tables inside saveMainDataNotUpdatable, and everything is then rewritten from
     * synchronizationInfo, models before products.
     */
    private void saveMainData(OnSyncListenerWithProgress listener) {
        unitOfWork.getProductRepository().deleteAll();
        unitOfWork.getProductModelRepository().deleteAll();
        unitOfWork.getCustomEpcRepository().deleteAll();

        saveMainDataNotUpdatable(listener);

        saveProductModels(listener);

        saveProducts(listener);

        // Custom EPCs are saved even for tenants that do not download them. The list then holds
        // only what this run added.
        saveCustomEpcs(listener);
    }

    /**
     * All ten reference tables are deleted before any is written. A failure midway leaves the
     * tables not yet written empty until the next sync.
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

        // Saved regardless of the tenant flag that decides whether these motives are downloaded.
        saveStockAdjustmentDiffMotives(listener);

        saveCheckpoints(listener);
    }

    /**
     * Merges records fetched by id into the stored catalogue with saveAll, deleting nothing.
     * Models come first, then products and the reference tables.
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
     * The reference tables are replaced in full. Products and models are merged and then removed
     * by id where the server marked them DELETED, and custom EPCs go through
     * saveAllWithErrorControl.
     */
    private void saveMainDataUpdates(OnSyncListenerWithProgress listener) {
        saveMainDataNotUpdatable(listener);

        saveLatestUpdatedProducts(listener);

        saveLatestUpdatedProductModels(listener);

        insertCustomEpcs(listener);
    }

    /**
     * Audit EPCs and complement EPCs are cleared with the audit masters, and the excluded EPCs
     * among the expedition package EPCs are removed, before the new audit is saved.
     */
    private void saveAuditForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getAuditEpcRepository().deleteAll();
        unitOfWork.getAuditComplementEpcRepository().deleteAll();
        unitOfWork.getAuditProductModelRepository().deleteAll();
        unitOfWork.getAuditProductRepository().deleteAll();
        unitOfWork.getAuditGroupRepository().deleteAll();
        unitOfWork.getAuditDetailRepository().deleteAll();
        unitOfWork.getAuditHeaderRepository().deleteAll();
        unitOfWork.getExpeditionPackageEpcRepository().deleteExcludedAuditEpcs();

        saveAuditHeaders(listener);

        saveAuditProductModels(listener);

        saveAuditGroups(listener);

        saveAuditDetails(listener);

        saveAuditExcludedEpcs(listener);

        saveAuditProducts(listener);
    }

    /**
     * All four despatch note tables are cleared. The new notes are saved paged, while packages,
     * details and EPCs go in whole.
     */
    private void saveOutboundDespatchNote(OnSyncListenerWithProgress listener) {
        unitOfWork.getOutboundDespatchNoteRepository().deleteAll();
        unitOfWork.getOutboundDespatchNotePackageRepository().deleteAll();
        unitOfWork.getOutboundDespatchNotePackageDetailRepository().deleteAll();
        unitOfWork.getOutboundDespatchNotePackageEpcRepository().deleteAll();

        saveOutboundDespatchNotes(listener);

        saveOutboundDespatchNotesPackage();

        // Details are linked to their package by EPC before saving.
        saveOutboundDespatchNotesPackageDetailsMapped();

        saveOutboundDespatchNotesPackageEpc();
    }

    /**
     * Clears the exhibited stock results and their EPCs along with the three downloaded levels.
     */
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

    /**
     * EPCs are deleted before their packages, then packages are saved before EPCs.
     */
    private void savePackageForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getPackageEpcRepository().deleteAll();
        unitOfWork.getPackageRepository().deleteAll();

        savePackages(listener);

        savePackageEpcs(listener);
    }

    /**
     * Only the intermediate reception table is replaced.
     */
    private void saveIntermediateReceptionForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getIntermediateReceptionRepository().deleteAll();

        saveIntermediateReceptionPackages(listener);
    }

    /**
     * Same tables as savePackageForStore, deleted in the opposite order.
     */
    private void saveReceptionWithoutExpedition(OnSyncListenerWithProgress listener) {
        unitOfWork.getPackageRepository().deleteAll();
        unitOfWork.getPackageEpcRepository().deleteAll();

        savePackages(listener);

        savePackageEpcs(listener);
    }

    /**
     * Pickup audit EPCs are deleted before their packages and saved after them.
     */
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

    /**
     * Replaces every stored mail company with the list in synchronizationInfo, in one call without
     * paging.
     */
    private void saveMailCompanies() {
        unitOfWork.getMailCompanyRepository().deleteAll();
        unitOfWork.getMailCompanyRepository().saveAll(synchronizationInfo.getMailCompanies());
    }

    /**
     * Guides, packages and EPCs are each saved whole, in that order.
     */
    private void saveRoadMap() {
        unitOfWork.getRoadMapDispatchGuideRepository().deleteAll();
        unitOfWork.getRoadMapPackageRepository().deleteAll();
        unitOfWork.getRoadMapEpcRepository().deleteAll();

        saveRoadMapDispatchGuide();

        saveRoadMapPackage();

        saveRoadMapEpc();
    }

    /**
     * Inventory packages are replaced in one call without paging.
     */
    private void saveCDInventoryPackages() {
        unitOfWork.getCDInventoryPackageRepository().deleteAll();
        unitOfWork.getCDInventoryPackageRepository().saveAll(synchronizationInfo.getCDInventoryPackages());
    }

    /**
     * Dispatches, their packages and EPCs are deleted, then saved in that order.
     */
    private void saveRoadMapDispatches() {
        unitOfWork.getRoadMapDispatchRepository().deleteAll();
        unitOfWork.getRoadMapDispatchPackageRepository().deleteAll();
        unitOfWork.getRoadMapDispatchEpcRepository().deleteAll();

        saveRoadMapDispatch();

        saveRoadMapDispatchPackage();

        saveRoadMapDispatchEpc();
    }

    /**
     * The pre-picking EPC table is cleared, but only pre-pickings are written.
     */
    private void savePrePickings() {
        unitOfWork.getPrePickingRepository().deleteAll();
        unitOfWork.getPrePickingEpcRepository().deleteAll();

        savePrePicking();
    }

    /**
     * Receptions, packages and EPCs are deleted and then saved in that order.
     */
    private void saveRoadMapReception() {
        unitOfWork.getRoadMapReceptionRepository().deleteAll();
        unitOfWork.getRoadMapReceptionPackageRepository().deleteAll();
        unitOfWork.getRoadMapReceptionPackageEpcRepository().deleteAll();

        saveRoadMapReception1();

        saveRoadMapReceptionPackage();

        saveRoadMapReceptionPackageEpc();
    }

    /**
     * Delivery detail EPCs are deleted, but only deliveries and details are written.
     */
    private void saveDeliveryForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getDeliveryRepository().deleteAll();
        unitOfWork.getDeliveryDetailRepository().deleteAll();
        unitOfWork.getDeliveryDetailEpcRepository().deleteAll();

        saveDeliveries(listener);

        saveDeliveryDetail(listener);
    }

    /**
     * Packages are not deleted first. Pickup packages are written with saveAll over existing rows,
     * pickup detail states are reset to pending, and customers are replaced.
     */
    private void savePickUpPackageForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getCustomerRepository().deleteAll();
        unitOfWork.getPickupDetailRepository().resetStatesToPending();

        savePickingPackages(listener);
        saveCustomers(listener);
    }

    /**
     * Only packages that carry a pickup id are deleted, so other packages survive.
     */
    private void savePickupsForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getPickupRepository().deleteAll();
        unitOfWork.getPickupDetailRepository().deleteAll();
        unitOfWork.getCustomerRepository().deleteAll();
        unitOfWork.getPackageRepository().deleteAllWithPickupId();

        savePickups(listener);

        savePickupDetails(listener);

        saveCustomers(listener);
    }

    /**
     * Plain and interstore pickings are wiped alike, with their details, EPCs and package EPCs, so
     * only the kind just downloaded is stored afterwards.
     */
    private void savePickingsForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getPickingRepository().deleteAll();
        unitOfWork.getInterstoreShipmentPickingRepository().deleteAll();
        unitOfWork.getPickingDetailRepository().deleteAll();
        unitOfWork.getPickingEPCRepository().deleteAll();
        unitOfWork.getPickingPackageEPCRepository().deleteAll();

        savePickings(listener);

        savePickingDetails(listener);

        // Clients and customers are replaced only for tenants that download them with pickings;
        // otherwise the stored ones stay.
        if (Tenant.downloadsClientsOnPicking()) {
            unitOfWork.getClientRepository().deleteAll();

            saveClients();
        }

        if (Tenant.downloadsCustomersOnPicking()) {
            unitOfWork.getCustomerRepository().deleteAll();

            saveCustomers();
        }
    }

    /**
     * Same wipe as savePickingsForStore, but clients and customers are left untouched.
     */
    private void saveInterstoreShipmentPickingsForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getPickingRepository().deleteAll();
        unitOfWork.getInterstoreShipmentPickingRepository().deleteAll();
        unitOfWork.getPickingDetailRepository().deleteAll();
        unitOfWork.getPickingEPCRepository().deleteAll();
        unitOfWork.getPickingPackageEPCRepository().deleteAll();

        saveInterstoreShipmentPickings(listener);

        savePickingDetails(listener);
    }

    /**
     * Clients and sale order packages are saved whole, and the orders are saved paged.
     */
    private void saveSalesOrdersForStore(OnSyncListenerWithProgress listener) {
        unitOfWork.getClientRepository().deleteAll();
        unitOfWork.getSaleOrderRepository().deleteAll();
        unitOfWork.getSaleOrderPackageRepository().deleteAll();

        saveClients();

        saveSalesOrders(listener);

        saveSaleOrderPackages();
    }

    /**
     * Example: 250000 EPCs over 3 pages save [0,100000), [100000,200000) and [200000,250000).
     * Empty slices are skipped and not counted.
     */
    private void saveAuditExcludedEpcs(int pageCount, int totalExcludedEpcs, OnSyncListenerWithProgress listener, PagedSaver pagedSaver) {
        for (int i = 0; i < pageCount; i++) {
            int start = i * EXCLUDED_PAGED_ITEMS_COUNT;
            int end = Math.min(start + EXCLUDED_PAGED_ITEMS_COUNT, totalExcludedEpcs);
            if (end > start) {
                pagedSaver.save(start, end);
                progressCompleted++;
                listener.onSyncProgress(getProgress());
            }
        }
    }

    /**
     * Writes one slice per page and counts each written slice toward the saving progress. Example:
     * 25000 items over 3 pages save [0,10000), [10000,20000) and [20000,25000). Empty slices are
     * skipped and not counted. The page count must cover itemsCount, because items past pageCount
     * × 10000 are not written.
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

    /**
     * createAll is used because saveMainDataNotUpdatable has just emptied the table. The *Data
     * variants on the update path use saveAll instead.
     */
    private void saveStores(OnSyncListenerWithProgress listener) {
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
     * Update path: saveAll over the existing sizes instead of createAll after a wipe.
     */
    private void saveSizesData(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getSizeTotalPages(), synchronizationInfo.getSizes().size(), listener, (start, end) -> unitOfWork.getSizeRepository().saveAll(synchronizationInfo.getSizes().subList(start, end)));
    }

    private void saveColors(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getColorTotalPages(), synchronizationInfo.getColors().size(), listener, (start, end) -> unitOfWork.getColorRepository().createAll(synchronizationInfo.getColors().subList(start, end)));
    }

    /**
     * Update path for colors, merging through saveAll.
     */
    private void saveColorsData(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getColorTotalPages(), synchronizationInfo.getColors().size(), listener, (start, end) -> unitOfWork.getColorRepository().saveAll(synchronizationInfo.getColors().subList(start, end)));
    }

    private void saveGroups(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getGroupTotalPages(), synchronizationInfo.getGroups().size(), listener, (start, end) -> unitOfWork.getGroupRepository().createAll(synchronizationInfo.getGroups().subList(start, end)));
    }

    /**
     * Update path for groups, merging through saveAll.
     */
    private void saveGroupsData(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getGroupTotalPages(), synchronizationInfo.getGroups().size(), listener, (start, end) -> unitOfWork.getGroupRepository().saveAll(synchronizationInfo.getGroups().subList(start, end)));
    }

    /**
     * Full download: models are created after saveMainData deleted them.
     */
    private void saveProductModels(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getProductModelTotalPages(), synchronizationInfo.getProductModels().size(), listener, (start, end) -> unitOfWork.getProductModelRepository().createAll(synchronizationInfo.getProductModels().subList(start, end)));
    }

    /**
     * Update path: models fetched by id are merged with saveAll.
     */
    private void saveProductModelsData(OnSyncListenerWithProgress listener) {
        savePaged(synchronizationInfo.getProductModelTotalPages(), synchronizationInfo.getProductModels().size(), listener, (start, end) -> unitOfWork.getProductModelRepository().saveAll(synchronizationInfo.getProductModels().subList(start, end)));
    }

    //region Save Repository Data

    private void saveProductBarcodes() {
        // One call for all barcodes collected during the download, without paging or progress.
        unitOfWork.getProductBarcodeRepository().saveAll(synchronizationInfo.getProductBarcodes());
    }

    private void saveProducts(OnSyncListenerWithProgress syncListener) {
        int totalPages = synchronizationInfo.getProductTotalPages();
        int totalObjects = synchronizationInfo.getProducts().size();

        // Barcodes are written before the products.
        saveProductBarcodes();
        savePaged(totalPages, totalObjects, syncListener,
                (start, end) -> unitOfWork.getProductRepository().createAll(synchronizationInfo.getProducts().subList(start, end))
        );
    }

    /**
     * Product-by-id update: barcodes first, then products merged with saveAll.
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
     * Progress counts the update slices first, then the delete slices. The deletions slice
     * getProductIdsToDelete by the size of getProductsToDelete, so both lists must be the same
     * length.
     */
    private void saveLatestUpdatedProducts(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getProductsToUpdateCountTotalPages();
        final int pTotalResults = synchronizationInfo.getProducts().size();

        final int dTotalPages = synchronizationInfo.getLatestUpdatedDeletedProductCountTotalPages();
        final int dTotalResults = synchronizationInfo.getProductsToDelete().size();

        saveProductBarcodes();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getProductRepository().saveAll(synchronizationInfo.getProducts().subList(start, end))
        );

        savePaged(dTotalPages, dTotalResults, syncListener,
                (start, end) -> unitOfWork.getProductRepository().deleteAllWithIds(synchronizationInfo.getProductIdsToDelete().subList(start, end))
        );
    }

    //ProductModel
    private void saveLatestUpdatedProductModels(OnSyncListenerWithProgress syncListener) {
        // Same split for product models: merged slices first, then deletions by id.
        final int pTotalPages = synchronizationInfo.getProductModelToUpdateCountTotalPages();
        final int pTotalResults = synchronizationInfo.getProductModels().size();

        final int dTotalPages = synchronizationInfo.getLatestUpdatedDeletedProductModelCountTotalPages();
        final int dTotalResults = synchronizationInfo.getProductModelsToDelete().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getProductModelRepository().saveAll(synchronizationInfo.getProductModels().subList(start, end))
        );

        savePaged(dTotalPages, dTotalResults, syncListener,
                (start, end) -> unitOfWork.getProductModelRepository().deleteAllWithIds(synchronizationInfo.getProductModelsIdsToDelete().subList(start, end))
        );
    }

    /**
     * Printer labels are created after the wipe in saveMainDataNotUpdatable.
     */
    private void savePrinterLabels(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPrinterLabelsTotalPages();
        final int pTotalResults = synchronizationInfo.getPrinterLabels().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPrinterLabelRepository().createAll(synchronizationInfo.getPrinterLabels().subList(start, end))
        );
    }

    /**
     * Audit headers are saved first, so later audit tables are written after their headers.
     */
    private void saveAuditHeaders(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getAuditHeaderTotalPages();
        final int pTotalResults = synchronizationInfo.getAuditHeaders().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getAuditHeaderRepository().saveAll(synchronizationInfo.getAuditHeaders().subList(start, end))
        );
    }

    /**
     * Only details with a positive quantity reached this list during the download.
     */
    private void saveAuditDetails(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getAuditDetailTotalPages();
        final int pTotalResults = synchronizationInfo.getAuditDetails().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getAuditDetailRepository().saveAll(synchronizationInfo.getAuditDetails().subList(start, end))
        );
    }

    /**
     * Uses the 100000 slice size, matching how these EPCs were paged when downloaded.
     */
    private void saveAuditExcludedEpcs(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getAuditExcludedEpcsTotalPages();
        final int pTotalResults = synchronizationInfo.getAuditExcludedEpcs().size();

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

    /**
     * The despatch note detail total sets the number of slices for the notes.
     */
    private void saveOutboundDespatchNotes(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getDespatchNoteDetailCountTotalPages();
        final int pTotalResults = synchronizationInfo.getOutboundDespatchNotes().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getOutboundDespatchNoteRepository().saveAll(synchronizationInfo.getOutboundDespatchNotes().subList(start, end))
        );
    }

    private void saveOutboundDespatchNotesPackage() {
        // All despatch packages in one call.
        unitOfWork.getOutboundDespatchNotePackageRepository().saveAll(synchronizationInfo.getOutboundDespatchNotesPackage());
    }

    // Links each package detail to its package id through the package EPC, then saves the details
    private void saveOutboundDespatchNotesPackageDetailsMapped() {
        try {
            ArrayList<OutboundDespatchNotePackage> packages = synchronizationInfo.getOutboundDespatchNotesPackage();
            // Example: packages with EPCs A for id 11 and B for id 12 link a detail whose temp EPC
            // is B to package 12. A detail with no EPC or an unknown one keeps its current package
            // id, and a repeated package EPC keeps the last package's id.
            Map<String, Long> map = new HashMap<>();
            int mapped = 0;

            Log.i("DownloadManager", "Mapping details -> packages=" + (packages != null ? packages.size() : 0) + ", details=" + (synchronizationInfo.getOutboundDespatchNotePackageDetails() != null ? synchronizationInfo.getOutboundDespatchNotePackageDetails().size() : 0));

            for (OutboundDespatchNotePackage p : packages) {
                if (p.getEpc() != null) {
                    map.put(p.getEpc(), p.getId());
                }
            }

            ArrayList<OutboundDespatchNotePackageDetail> details = synchronizationInfo.getOutboundDespatchNotePackageDetails();
            int unmapped = 0;
            for (OutboundDespatchNotePackageDetail d : details) {
                if (d.getTempEpc() != null && map.containsKey(d.getTempEpc())) {
                    d.setIdOutboundDespatchNotePackage(map.get(d.getTempEpc()));
                    mapped++;
                } else {
                    unmapped++;
                }
            }
            Log.i("DownloadManager", "Mapped details=" + mapped + ", unmapped=" + unmapped);

            // Saved even when some details stayed unmapped. Any exception, including one from a
            // null list, is logged and nothing is saved.
            unitOfWork.getOutboundDespatchNotePackageDetailRepository().saveAll(details);
        } catch (Exception e) {
            Log.e("DownloadManager", "Error mapping package details", e);
        }
    }

    private void saveOutboundDespatchNotesPackageEpc() {
        // All despatch package EPCs in one call.
        unitOfWork.getOutboundDespatchNotePackageEpcRepository().saveAll(synchronizationInfo.getOutboundDespatchNotesPackageEpc());
    }

    /**
     * The three exhibited stock levels are saved paged, each with its own page total.
     */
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

    /**
     * Packages slice by the general package page total.
     */
    private void savePackages(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPackageTotalPages();
        final int pTotalResults = synchronizationInfo.getPackages().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPackageRepository().saveAll(synchronizationInfo.getPackages().subList(start, end))
        );
    }

    /**
     * Intermediate reception packages reuse the general package page total for their slices.
     */
    private void saveIntermediateReceptionPackages(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPackageTotalPages();
        final int pTotalResults = synchronizationInfo.getIntermediateReceptionPackages().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getIntermediateReceptionRepository().saveAll(synchronizationInfo.getIntermediateReceptionPackages().subList(start, end))
        );
    }

    /**
     * Pickup audit packages also slice by the general package page total.
     */
    private void savePickupAuditPackage(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPackageTotalPages();
        final int pTotalResults = synchronizationInfo.getPickupAuditPackages().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPickupAuditPackageRepository().saveAll(synchronizationInfo.getPickupAuditPackages().subList(start, end))
        );
    }

    private void savePackageStorage() {
        // Package storage goes in one call, without progress.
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

    /**
     * Saves the receptions themselves; the caller saves their packages and EPCs after it.
     */
    private void saveRoadMapReception1() {
        unitOfWork.getRoadMapReceptionRepository().saveAll(synchronizationInfo.getRoadMapReception());
    }

    private void saveRoadMapDispatch() {
        unitOfWork.getRoadMapDispatchRepository().saveAll(synchronizationInfo.getRoadMapDispatches());
    }

    /**
     * Pre-pickings are saved whole.
     */
    private void savePrePicking() {
        unitOfWork.getPrePickingRepository().saveAll(synchronizationInfo.getPrePickings());
    }

    /**
     * Dispatch packages and EPCs are saved whole, after their dispatches.
     */
    private void saveRoadMapDispatchPackage() {
        unitOfWork.getRoadMapDispatchPackageRepository().saveAll(synchronizationInfo.getRoadMapDispatchPackages());
    }

    private void saveRoadMapDispatchEpc() {
        unitOfWork.getRoadMapDispatchEpcRepository().saveAll(synchronizationInfo.getRoadMapDispatchEpcs());
    }

    //DELIVERIES

    private void saveDeliveries(OnSyncListenerWithProgress syncListener) {
        // Deliveries slice by their own page total, which the delivery download also used.
        final int pTotalPages = synchronizationInfo.getDeliveryCountTotalPages();
        final int pTotalResults = synchronizationInfo.getDeliveries().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getDeliveryRepository().saveAll(synchronizationInfo.getDeliveries().subList(start, end))
        );
    }

    /**
     * PackageEpc entries slice by the package EPC page total. For the reception downloads the
     * entries were expanded per unit and numbered by countId.
     */
    private void savePackageEpcs(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPackageEpcTotalPages();
        final int pTotalResults = synchronizationInfo.getPackageEpcs().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPackageEpcRepository().saveAll(synchronizationInfo.getPackageEpcs().subList(start, end))
        );
    }

    /**
     * Pickup audit EPCs reuse the general package EPC page total.
     */
    private void savePickupAuditPackageEpc(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPackageEpcTotalPages();
        final int pTotalResults = synchronizationInfo.getPickupAuditPackageEpcs().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPickupAuditPackageEpcRepository().saveAll(synchronizationInfo.getPickupAuditPackageEpcs().subList(start, end))
        );
    }

    /**
     * Delivery details slice by their own total.
     */
    private void saveDeliveryDetail(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getDeliveryDetailCountTotalPages();
        final int pTotalResults = synchronizationInfo.getDeliveryDetail().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getDeliveryDetailRepository().saveAll(synchronizationInfo.getDeliveryDetail().subList(start, end))
        );
    }

    /**
     * Pickup packages go into the general package table with saveAll.
     */
    private void savePickingPackages(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPickupPackagesTotalPages();
        final int pTotalResults = synchronizationInfo.getPickUpPackages().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPackageRepository().saveAll(synchronizationInfo.getPickUpPackages().subList(start, end))
        );

    }

    /**
     * Pickups slice by the pickup page total.
     */
    private void savePickups(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPickupsTotalPages();
        final int pTotalResults = synchronizationInfo.getPickups().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPickupRepository().saveAll(synchronizationInfo.getPickups().subList(start, end))
        );

    }

    /**
     * Pickings slice by the picking page total.
     */
    private void savePickings(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPickingsTotalPages();
        final int pTotalResults = synchronizationInfo.getPickings().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPickingRepository().saveAll(synchronizationInfo.getPickings().subList(start, end))
        );
    }

    /**
     * Interstore pickings use the same picking page total, into their own repository.
     */
    private void saveInterstoreShipmentPickings(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPickingsTotalPages();
        final int pTotalResults = synchronizationInfo.getInterstoreShipmentPickings().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getInterstoreShipmentPickingRepository().saveAll(synchronizationInfo.getInterstoreShipmentPickings().subList(start, end))
        );
    }

    /**
     * Sales orders are paged; their clients and packages are saved whole.
     */
    private void saveSalesOrders(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getSalesOrdersTotalPages();
        final int pTotalResults = synchronizationInfo.getSalesOrders().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getSaleOrderRepository().saveAll(synchronizationInfo.getSalesOrders().subList(start, end))
        );
    }

    /**
     * All clients in one call, without progress.
     */
    private void saveClients() {
        unitOfWork.getClientRepository().saveAll(synchronizationInfo.getClients());
    }

    /**
     * All customers in one call, for the picking path, without progress.
     */
    private void saveCustomers() {
        unitOfWork.getCustomerRepository().saveAll(synchronizationInfo.getCustomers());
    }

    private void saveSaleOrderPackages() {
        unitOfWork.getSaleOrderPackageRepository().saveAll(synchronizationInfo.getSaleOrderPackages());
    }

    /**
     * Picking details from every picking flavour, sliced by the detail page total.
     */
    private void savePickingDetails(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPickingDetailsTotalPages();
        final int pTotalResults = synchronizationInfo.getPickingDetails().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPickingDetailRepository().saveAll(synchronizationInfo.getPickingDetails().subList(start, end))
        );
    }

    /**
     * Pickup details slice by their own total.
     */
    private void savePickupDetails(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getPickupDetailsTotalPages();
        final int pTotalResults = synchronizationInfo.getPickupDetails().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getPickupDetailRepository().saveAll(synchronizationInfo.getPickupDetails().subList(start, end))
        );

    }

    /**
     * Customers are paged here for the pickup paths, using the shared customer page total.
     */
    private void saveCustomers(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getCustomersTotalPages();
        final int pTotalResults = synchronizationInfo.getCustomers().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getCustomerRepository().saveAll(synchronizationInfo.getCustomers().subList(start, end))
        );

    }

    /**
     * Brands use saveAll even after the full wipe, unlike the other reference tables, which use
     * createAll.
     */
    private void saveBrands(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getBrandsTotalPages();
        final int pTotalResults = synchronizationInfo.getBrands().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getBrandRepository().saveAll(synchronizationInfo.getBrands().subList(start, end))
        );

    }

    /**
     * Update path for brands; same call as the full download.
     */
    private void saveBrandsData(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getBrandsTotalPages();
        final int pTotalResults = synchronizationInfo.getBrands().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getBrandRepository().saveAll(synchronizationInfo.getBrands().subList(start, end))
        );

    }

    /**
     * Full download: custom EPCs are written with saveAll after saveMainData deleted them.
     */
    private void saveCustomEpcs(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getCustomEpcTotalPages();
        final int pTotalResults = synchronizationInfo.getCustomEpcs().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getCustomEpcRepository().saveAll(synchronizationInfo.getCustomEpcs().subList(start, end)));

    }

    /**
     * Update path: uses saveAllWithErrorControl over the existing rows instead of saveAll.
     */
    private void insertCustomEpcs(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getCustomEpcTotalPages();
        final int pTotalResults = synchronizationInfo.getCustomEpcs().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getCustomEpcRepository().saveAllWithErrorControl(synchronizationInfo.getCustomEpcs().subList(start, end))
        );

    }

    /**
     * Stock adjustment motives, paged like the other reference tables.
     */
    private void saveStockAdjustmentDiffMotives(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getStockAdjustmentDiffMotiveTotalPages();
        final int pTotalResults = synchronizationInfo.getStockAdjustmentDiffMotives().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getStockAdjustmentDiffMotiveRepository().saveAll(synchronizationInfo.getStockAdjustmentDiffMotives().subList(start, end))
        );

    }

    /**
     * Checkpoints are written last among the reference tables.
     */
    private void saveCheckpoints(OnSyncListenerWithProgress syncListener) {
        final int pTotalPages = synchronizationInfo.getCheckpointTotalPages();
        final int pTotalResults = synchronizationInfo.getCheckpoints().size();

        savePaged(pTotalPages, pTotalResults, syncListener,
                (start, end) -> unitOfWork.getCheckpointRepository().saveAll(synchronizationInfo.getCheckpoints().subList(start, end))
        );
    }

    /**
     * Returns this manager's own list, not the one held in synchronizationInfo.
     */
    public ArrayList<OutboundDespatchNotePackage> getOutboundDespatchNotesPackage() {
        return outboundDespatchNotesPackage;
    }

    /**
     * Returns this manager's own detail list, not the one that
     * saveOutboundDespatchNotesPackageDetailsMapped reads.
     */
    public ArrayList<OutboundDespatchNotePackageDetail> getOutboundDespatchNotePackageDetails() {
        return outboundDespatchNotePackageDetails;
    }
    //endregion
    //region Interfaces

    public interface OnSyncListenerWithError extends OnSyncListener {
        /**
         * Progress variant with an onFinishing hook and an onSyncProgressMax that takes no step
         * argument.
         */
        void onFinishing();

        void onSyncProgress(int index);

        void onSyncProgressMax(int max);
    }

    public interface OnSyncListenerWithProgressAndError extends OnSyncListener {
        @Override
        void onSyncError(String error);
    }

    /**
     * Answer of downloadLastPickupIdForStore.
     */
    public interface OnCheckPickupListener {
        /**
         * Receives the parsed id.
         */
        void onSuccess(long idRecord);

        /**
         * Called for any network error and for a body that is not a whole number after trimming.
         */
        void onFailure();
    }

    /**
     * Asks the backoffice for the id of the store's latest pickup (the body is the id alone), so
     * the pickup alarm can tell whether new pickups arrived.
     */
    public void downloadLastPickupIdForStore(final OnCheckPickupListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_last_pickup_id_service) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;

        getQueue().add(prepareRequest(new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        // Whitespace around the body is trimmed, so " 42\n" gives 42. A decimal,
                        // empty or text body ends in onFailure.
                        listener.onSuccess(Long.parseLong(response.trim()));
                    } catch (NumberFormatException e) {
                        listener.onFailure();
                    }
                }, error -> listener.onFailure())));
    }

    //endregion
}
