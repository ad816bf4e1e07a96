package com.fendatro.android.smartretail.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.activities.PickupAuditActivity;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.dtos.WildcardTagAssociateDTO;
import com.fendatro.android.smartretail.entities.AuditComplementEpc;
import com.fendatro.android.smartretail.entities.AuditEpc;
import com.fendatro.android.smartretail.entities.AuditHeader;
import com.fendatro.android.smartretail.entities.CDInventoryPackage;
import com.fendatro.android.smartretail.entities.CloneTag;
import com.fendatro.android.smartretail.entities.DeliveryDetailEpc;
import com.fendatro.android.smartretail.entities.ExhibitedStockResult;
import com.fendatro.android.smartretail.entities.ExhibitedStockResultEpc;
import com.fendatro.android.smartretail.entities.Expedition;
import com.fendatro.android.smartretail.entities.ExpeditionPackage;
import com.fendatro.android.smartretail.entities.ExpeditionPackageEpc;
import com.fendatro.android.smartretail.entities.FreePicking;
import com.fendatro.android.smartretail.entities.FreePickingPackage;
import com.fendatro.android.smartretail.entities.FreePickingPackageEpc;
import com.fendatro.android.smartretail.entities.IntermediateReceptionPackage;
import com.fendatro.android.smartretail.entities.InterstoreShipmentPicking;
import com.fendatro.android.smartretail.entities.InventoryAllocation;
import com.fendatro.android.smartretail.entities.InventoryAllocationPackage;
import com.fendatro.android.smartretail.entities.InventoryAllocationPackageEpc;
import com.fendatro.android.smartretail.entities.InventoryPackage;
import com.fendatro.android.smartretail.entities.LocateResult;
import com.fendatro.android.smartretail.entities.Package;
import com.fendatro.android.smartretail.entities.PackageEpc;
import com.fendatro.android.smartretail.entities.PackageStorage;
import com.fendatro.android.smartretail.entities.Picking;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.PickingEPC;
import com.fendatro.android.smartretail.entities.PickingPackageEPC;
import com.fendatro.android.smartretail.entities.Pickup;
import com.fendatro.android.smartretail.entities.PickupAuditPackageEpc;
import com.fendatro.android.smartretail.entities.PickupDetail;
import com.fendatro.android.smartretail.entities.PrePicking;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.ResponseError;
import com.fendatro.android.smartretail.entities.RoadMapDispatchPackage;
import com.fendatro.android.smartretail.entities.RoadMapEpc;
import com.fendatro.android.smartretail.entities.RoadMapPackage;
import com.fendatro.android.smartretail.entities.RoadMapPackageForRemoval;
import com.fendatro.android.smartretail.entities.RoadMapReception;
import com.fendatro.android.smartretail.entities.StockAdjustmentDetail;
import com.fendatro.android.smartretail.entities.TagValidationResult;
import com.fendatro.android.smartretail.entities.WrittenTag;
import com.fendatro.android.smartretail.enumerators.EPC_MODE;
import com.fendatro.android.smartretail.listitems.ItemToPicking;
import com.fendatro.android.smartretail.listitems.ItemToPickingLabelPrint;
import com.fendatro.android.smartretail.listitems.ItemToReceive;
import com.fendatro.android.smartretail.repositories.AuditEpcRepository;
import com.fendatro.android.smartretail.repositories.DeliveryDetailEpcRepository;
import com.fendatro.android.smartretail.repositories.PackageRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on state inherited from BaseSyncManager: context, unitOfWork, accountManager, the
 * progress counters, urlsCompleted and requestCancel. Most public methods follow the same order.
 * They reset the counters, report progressMax to the listener, enqueue one or more requests, and
 * then start a poll that runs later on a Handler. Callers learn the outcome only through the
 * listener, never through a return value, except for the two result uploads that return a boolean.
 */
public class UploadManager extends BaseSyncManager {

    /**
     * Holds the last server error text for checkReceptionUploadStatus and
     * checkExpeditionUploadStatus, so they can show the server's wording instead of a generic
     * string. checkReceptionUploadStatus empties it again after reporting it. The ecommerce egress
     * upload reuses it to carry the success message from the server into onSyncOk(message).
     */
    private String responseMessage;

    public UploadManager(Context context) {
        super(context);

        responseMessage = "";
    }

    /**
     * Number of packages grouped into one request by uploadPackages when there is no expedition.
     * For example, 250 packages give three batches of 100, 100 and 50. The other paged uploads in
     * this class use a literal page size of 500 instead.
     */
    private final int uploadPageSize = 100;

    /**
     * Builds a POST whose outcome reaches the caller only through the listener. Any response
     * Volley parses as a JSON object counts as success, and the body is ignored. Any Volley error
     * calls OnError with no detail. The url argument is passed back to OnSuccess so the callback
     * can store exactly the key it was sent with. getHeaders returns a new empty map, so no custom
     * headers are added to the request.
     */
    private JsonObjectRequest getPostRequest(final String url, JSONObject data, final OnPostResultListener onPostResultListener) {
        return new JsonObjectRequest(Request.Method.POST, url, data,
                response -> onPostResultListener.OnSuccess(url), error -> onPostResultListener.OnError()) {

            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }
        };
    }

    /**
     * Builds a POST that looks inside the response body. The request succeeds only when the body
     * has "Success" set to true. If the body carries a non-null AndroidErrorResponseDTO, the
     * entries are saved as ResponseError rows and the server's ErrorMessage is reported, or "" if
     * that field is missing. Any other body reports error_uploading_data. A JSON parse failure or
     * a network error reports connection_error.
     */
    private JsonObjectRequest getPostWithErrorRequest(final String url, JSONObject data, final OnPostResultWithErrorListener onPostResultListener) {
        // Runs when the request is built, not when the response arrives. The errors saved by any
        // earlier call are therefore gone even if this request later succeeds or is never sent,
        // and only the latest call's errors can be read afterwards.
        unitOfWork.getResponseErrorRepository().deleteAll();
        return new JsonObjectRequest(Request.Method.POST, url, data,
                response -> {
                    try {
                        // The has() check comes first because getBoolean throws JSONException on a
                        // missing key. A body without "Success" therefore falls through to the
                        // error branches instead of ending in the catch block.
                        if (response.has("Success") && response.getBoolean("Success"))
                            onPostResultListener.OnSuccess(url);
                        else if (response.has("AndroidErrorResponseDTO") && !response.isNull("AndroidErrorResponseDTO")) {
                            // The errors are stored before OnError runs, so a screen opened from
                            // the error callback can already read them from the repository.
                            saveAndroidErrorResponseDTO(response);

                            // The message can be an empty string. Callers that pass it on through
                            // responseMessage rely on checkReceptionUploadStatus to replace an
                            // empty message with the generic sync_error text.
                            String message = response.has("ErrorMessage") ? response.getString("ErrorMessage") : "";
                            onPostResultListener.OnError(message);
                        } else
                            onPostResultListener.OnError(context.getString(R.string.error_uploading_data));
                    } catch (JSONException e) {
                        Logger.getLogger(getClass().getName()).severe(e.toString());
                        onPostResultListener.OnError(context.getString(R.string.connection_error));
                    }
                }, error -> {
            // Only the network or HTTP failure is logged here. The user sees the generic
            // connection_error string, and any error body the server sent is not parsed.
            Log.e("VOLLEY", "ERROR", error);
            onPostResultListener.OnError(context.getString(R.string.connection_error));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }
        };
    }

    /**
     * Turns each entry of the AndroidErrorResponseDTO array into a ResponseError and saves them
     * all with one saveAll call. getJSONArray throws JSONException when the value is not an array,
     * and the caller's catch then reports connection_error.
     */
    private void saveAndroidErrorResponseDTO(JSONObject response) throws JSONException {
        JSONArray androidErrorResponseArray = response.getJSONArray("AndroidErrorResponseDTO");
        List<ResponseError> responseErrorList = new ArrayList<>();
        // This runs before the listener's OnError. For uploads that start at 1 of 2, a rejected
        // request can therefore already bring progressCompleted up to progressMax. In that case
        // the poll's requestCancel check alone decides whether error or success is reported.
        progressCompleted++;//Cuenta la respuesta con error como procesada
        for (int i = 0; i < androidErrorResponseArray.length(); i++) {
            JSONObject errorResponse = (JSONObject) androidErrorResponseArray.get(i);
            ResponseError error = new ResponseError(errorResponse);
            responseErrorList.add(error);
        }
        unitOfWork.getResponseErrorRepository().saveAll(responseErrorList);
    }

    /**
     * Same as getPostRequest, but on success it also passes the response's "Message" field.
     * optString returns "" when the field is absent, so the listener never receives null from
     * here.
     */
    private JsonObjectRequest getPostWithMessageRequest(final String url, JSONObject data, final OnPostResultWithMessageListener onPostResultListener) {
        return new JsonObjectRequest(Request.Method.POST, url, data,
                response -> onPostResultListener.OnSuccess(url, response.optString("Message", "")), error -> onPostResultListener.OnError()) {

            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }
        };
    }

    /**
     * Sends every pending written tag in a single request. progressMax counts tags, not requests,
     * so a successful post jumps straight to the full count. The deletion of the local tags
     * happens in checkPendingTagsUploadStatus, and only after the poll sees the upload complete.
     */
    public void uploadPendingTags(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_pending_tags_service) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
        List<WrittenTag> writtenTags = unitOfWork.getWrittenTagRepository().getAllPendingTags();
        // With no pending tags, progressMax is 0. The poll then leaves on its first tick and
        // reports success without waiting for the request, which is still sent with an empty
        // "tags" array.
        progressMax = writtenTags.size();
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        final RequestQueue queue = getQueue();
        JsonObjectRequest objectRequest;

        // The trailing slash is added before both the urlsCompleted lookup and the request. The
        // key that is checked is therefore the same string that OnSuccess later stores.
        url += "/";
        // A URL already in urlsCompleted is not posted again. The counter is advanced by one
        // instead, and no request is enqueued on this path.
        if (urlsCompleted.contains(url)) {
            progressCompleted++;
        } else {
            objectRequest = getPostRequest(url, getPendingTagsResults(writtenTags),
                    new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            // One request carries every tag, so success sets the counter to the
                            // full count. For example, with 40 tags, progress goes straight from 0
                            // to 40 of 40.
                            progressCompleted = progressMax;
                            listener.onSyncProgress(progressMax);
                        }

                        @Override
                        public void OnError() {
                            cancelQueue(queue);
                        }
                    });
            // prepareRequest is applied before queuing here, as in most uploads of this class. The
            // audit reset and finalize requests and the picking cancel requests are added to the
            // queue without it.
            queue.add(prepareRequest(objectRequest));
        }

        // The poll starts right after the request is queued, while the request is still in flight.
        // It decides later, from the shared counters, whether the upload finished.
        checkPendingTagsUploadStatus(listener, writtenTags);
    }

    /**
     * Polls every 1000 ms. While progressMax is positive and above progressCompleted, and
     * requestCancel is clear, it schedules itself again before reporting getProgress. Otherwise it
     * either reports sync_error or deletes the tags and reports success. new Handler() binds to
     * the calling thread's Looper, so this chain of callbacks runs on the thread that started the
     * upload.
     */
    private void checkPendingTagsUploadStatus(final OnSyncListener listener, final List<WrittenTag> writtenTags) {
        new Handler().postDelayed(() -> {
            // The progressMax > 0 guard stops the loop on its first tick when there was nothing to
            // count. An empty upload therefore cannot keep the poll running.
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkPendingTagsUploadStatus(listener, writtenTags);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    // The flag is cleared here so that the next upload on this instance does not
                    // start in the cancelled state.
                    requestCancel = false;
                    listener.onSyncError(context.getResources().getString(R.string.sync_error));
                } else {
                    listener.onSyncProgress(progressMax);
                    //Borra los tag de la tabla cuando se sube todos
                    for (WrittenTag writtenTag : writtenTags) {
                        // Only the tags read when the upload started are deleted. Tags written
                        // while the request was in flight stay in the table for the next run.
                        unitOfWork.getWrittenTagRepository().delete(writtenTag);
                    }
                    listener.onSyncOk();
                }
            }
        }, 1000);
    }

    /**
     * Builds {"tags":[{"Epc","Tid","IdProduct"}, ...]}. If a JSONException occurs, it is logged
     * and the partly built object is returned, which may lack the "tags" key.
     */
    private JSONObject getPendingTagsResults(List<WrittenTag> writtenTags) {
        JSONObject result = new JSONObject();
        JSONArray tagArray = new JSONArray();
        JSONObject item;
        try {
            for (WrittenTag writtenTag : writtenTags) {
                item = new JSONObject();
                item.put("Epc", writtenTag.getEpc());
                item.put("Tid", writtenTag.getTid());
                item.put("IdProduct", writtenTag.getProductId());
                tagArray.put(item);
            }
            result.put("tags", tagArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * An audit upload runs as a chain of steps. First the audit header is posted to the reset
     * service. Then the EPC pages are sent, plus the complement pages in SGTIN mode. A poll then
     * waits for all pages, and finally the header is posted again to the finalize service.
     */
    public void uploadAudit(final long idHeader, final OnSyncListener listener) {
        resetAudit(idHeader, listener);
    }

    /**
     * Posts the audit header to the reset service and moves on to the result pages only after the
     * server answers with Success true. A rejected reset reports the server's message directly,
     * and no result page is sent. The reset URL has no page part, so once the reset has succeeded
     * it is skipped on later tries.
     */
    private void resetAudit(final long idHeader, final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.reset_audit_service) +
                "/" + accountManager.getUserToken();
        if (urlsCompleted.contains(url)) {
            // The reset already succeeded in an earlier try, so this goes straight to the results.
            sendAuditResultsAndCheck(idHeader, listener);
        } else {
            final JSONObject results = getAudit(idHeader);
            final RequestQueue queue = getQueue();
            JsonObjectRequest objectRequest = getPostWithErrorRequest(url, results,
                    new OnPostResultWithErrorListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            sendAuditResultsAndCheck(idHeader, listener);
                        }

                        @Override
                        public void OnError(String message) {
                            cancelQueue(queue);
                            listener.onSyncError(message);
                        }
                    });
            queue.add(objectRequest);
        }
    }

    /**
     * The order of these calls matters. sendAuditResults resets progressMax to its own page count
     * and progressCompleted to 0. sendAuditComplementResults then adds its pages on top. If the
     * calls were swapped, the complement pages would be dropped from the total. The poll starts
     * only after both sets of requests are queued.
     */
    private void sendAuditResultsAndCheck(final long idHeader, final OnSyncListener listener) {
        sendAuditResults(idHeader, listener);
        if (Application.EPC_INFO.getEpcMode() == EPC_MODE.SGTIN) {
            sendAuditComplementResults(idHeader, listener);
        }
        checkAuditUploadStatus(idHeader, listener);
    }

    /**
     * Sends the audit EPCs in pages of 500. Each page is posted to the same service with
     * "?page=i", and each page that succeeds is added to urlsCompleted. A retry of the whole audit
     * therefore posts only the pages still missing.
     */
    private void sendAuditResults(final long idHeader, final OnSyncListener listener) {
        final List<JsonObjectRequest> objectRequest = new ArrayList<>();
        //Urls a completar
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_audit_results_epc_service) +
                "/" + accountManager.getUserToken();
        final AuditEpcRepository auditEpcRepository = unitOfWork.getAuditEpcRepository();
        final List<AuditEpc> auditEpcs = auditEpcRepository.getEpcByAuditHeaderIdForUpload(idHeader, false);

        // The page count rounds up. For example, 1201 EPCs give ceil(2.402) = 3 pages, covering
        // indexes 0–499, 500–999 and 1000–1200. With no EPCs there are 0 pages and no request is
        // made.
        progressMax = (int) Math.ceil(auditEpcs.size() / 500.0);
        progressCompleted = 0;
        // In SGTIN mode the maximum is reported later by sendAuditComplementResults, after it has
        // added its own pages. The listener therefore receives a single, final total.
        if (Application.EPC_INFO.getEpcMode() != EPC_MODE.SGTIN)
            listener.onSyncProgressMax(progressMax);

        final RequestQueue queue = getQueue();
        //Completa las urls
        for (int i = 0; i < progressMax; i++) {
            // The page index does two jobs: it is the query the server sees, and it is the key
            // stored in urlsCompleted. A retry skips a page by its index alone.
            final String resultsUrl = url + "?page=" + i;

            if (urlsCompleted.contains(resultsUrl)) {
                // A page that was already accepted still counts as done. This keeps the total the
                // poll waits for equal to the page count.
                progressCompleted++;
                continue;
            }

            // The JSON body is built right away from a subList view. Changes made to the EPC list
            // after this loop do not alter requests that are already built.
            objectRequest.add(getPostRequest(resultsUrl,
                    getAuditResults(idHeader, auditEpcs.subList(
                            i * 500,
                            Math.min((i * 500) + 500, auditEpcs.size()))),
                    new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted++;
                        }

                        @Override
                        public void OnError() {
                            cancelQueue(queue);
                        }
                    }));
        }

        // The requests are gathered in the loop and queued only after it ends. Every page body is
        // therefore built before any response can change shared state.
        for (JsonObjectRequest request : objectRequest) {
            queue.add(prepareRequest(request));
        }
    }

    /**
     * Sends the complement EPCs in pages of 500, the same way sendAuditResults does. These page
     * keys start with a different service path, so in urlsCompleted they never clash with the EPC
     * pages.
     */
    private void sendAuditComplementResults(final long idHeader, final OnSyncListener listener) {
        final List<JsonObjectRequest> objectRequest = new ArrayList<>();
        //Urls a completar
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_audit_results_complement_epc_service) +
                "/" + accountManager.getUserToken();
        final List<AuditComplementEpc> auditEpcs = unitOfWork.getAuditComplementEpcRepository().getAllForAudit(idHeader);
        //Completa las urls
        int numberOfPages = (int) Math.ceil(auditEpcs.size() / 500.0);
        // Adds to progressMax instead of replacing it. For example, 3 EPC pages plus 2 complement
        // pages give a total of 5, and the audit poll waits for all five successes.
        progressMax += numberOfPages;
        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();
        for (int i = 0; i < numberOfPages; i++) {
            final String resultsUrl = url + "?page=" + i;

            if (urlsCompleted.contains(resultsUrl)) {
                progressCompleted++;
                continue;
            }

            objectRequest.add(getPostRequest(resultsUrl,
                    getAuditResultComplements(idHeader, auditEpcs.subList(
                            i * 500,
                            Math.min((i * 500) + 500, auditEpcs.size()))),
                    new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted++;
                        }

                        @Override
                        public void OnError() {
                            cancelQueue(queue);
                        }
                    }));
        }

        for (JsonObjectRequest request : objectRequest) {
            queue.add(prepareRequest(request));
        }
    }

    /**
     * Sends every stock adjustment detail in one request and skips the poll; the callbacks report
     * to the listener directly. On success it deletes the local EPC rows and then the detail rows.
     * On failure it reports sync_error without calling cancelQueue.
     */
    public void sendStockAdjustmentDetails(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_stock_adjustments) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;

        final List<StockAdjustmentDetail> stockAdjustmentDetails = unitOfWork.getStockAdjustmentDetailRepository().getAll();

        progressMax = 1;
        progressCompleted = 0;
        final RequestQueue queue = getQueue();
        listener.onSyncProgressMax(progressMax);
        queue.add(prepareRequest(getPostRequest(url,
                getStockAdjustmentDetail(stockAdjustmentDetails),
                new OnPostResultListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                        //Borra los datos una vez que los suben
                        unitOfWork.getStockAdjustmentDetailEPCRepository().deleteAll();
                        // deleteAll removes every detail row, including any row saved after the
                        // list was read at the start of this method.
                        unitOfWork.getStockAdjustmentDetailRepository().deleteAll();
                        listener.onSyncProgress(progressMax);
                        listener.onSyncOk();
                    }

                    @Override
                    public void OnError() {
                        listener.onSyncError(context.getResources().getString(R.string.sync_error));
                    }
                })));
    }

    /**
     * Posts one wildcard tag association and reports to the listener straight from the callbacks.
     * Because it uses getPostWithErrorRequest, the server's own error text reaches onSyncError.
     */
    public void generateWildCardToWrite(final OnSyncListener listener, WildcardTagAssociateDTO wildcardTagAssociateDTO) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_wildcardtowrite_service) +
                "/" + accountManager.getUserToken() + "/";

        progressMax = 1;
        progressCompleted = 0;
        final RequestQueue queue = getQueue();
        listener.onSyncProgressMax(progressMax);
        queue.add(prepareRequest(getPostWithErrorRequest(url,
                getRequetWildcardTagAssociate(wildcardTagAssociateDTO),
                new OnPostResultWithErrorListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                        listener.onSyncProgress(progressMax);
                        listener.onSyncOk();
                    }

                    @Override
                    public void OnError(String message) {
                        cancelQueue(queue);
                        listener.onSyncError(message);
                    }
                })));
    }

    /**
     * Builds a flat object with the DTO's ProductId, Serie, StoreId and Sku. The values are passed
     * through unchanged.
     */
    private JSONObject getRequetWildcardTagAssociate(WildcardTagAssociateDTO wildcardTagAssociateDTO) {
        JSONObject result = new JSONObject();

        try {
            result.put("ProductId", wildcardTagAssociateDTO.getProductId());
            result.put("Serie", wildcardTagAssociateDTO.getSerie());
            result.put("StoreId", wildcardTagAssociateDTO.getStoreId());
            result.put("Sku", wildcardTagAssociateDTO.getSku());

        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }

        return result;
    }

    /**
     * Sends the delivery EPCs that are not yet flagged as sent, in pages of 500. Every page
     * carries the same delivery id and checkpoint code. Only when all pages have succeeded in this
     * run are the EPCs flagged as sent. Completion is watched by checkErrorRequest, which also
     * clears urlsCompleted on success.
     */
    public void uploadDelivery(final OnSyncListener listener) {
        final List<JsonObjectRequest> objectRequest = new ArrayList<>();
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_delivery_results_epc_service) +
                "/" + accountManager.getUserToken();
        final DeliveryDetailEpcRepository deliveryDetailEpcRepository = unitOfWork.getDeliveryDetailEpcRepository();
        final List<DeliveryDetailEpc> deliveryDetailEpcs = deliveryDetailEpcRepository.getAllBackendEpcInFalse();
        // The repository derives a single delivery id from the EPC list, and every page reuses
        // that id.
        final long deliveryId = deliveryDetailEpcRepository.getDeliveryId(deliveryDetailEpcs);
        final RequestQueue queue = getQueue();
        final int numberOfPages = (int) Math.ceil(deliveryDetailEpcs.size() / 500.0);
        progressCompleted = 0;
        progressMax = numberOfPages;
        listener.onSyncProgressMax(progressMax);
        PrinterManager printerManager = new PrinterManager(context);
        // The checkpoint code sent with every page is the default printer value from
        // PrinterManager.
        final String checkpointCode = printerManager.getPrinterDefault();
        for (int i = 0; i < numberOfPages; i++) {
            // This loop does not look up urlsCompleted. Every page is posted on each call, even
            // pages accepted by an earlier run.
            String deliveryResultsUrl = url + "?page=" + i;

            JsonObjectRequest request = getPostWithErrorRequest(deliveryResultsUrl,
                    getDeliveryResults(deliveryId, deliveryDetailEpcs.subList(
                            i * 500,
                            Math.min((i * 500) + 500,
                                    deliveryDetailEpcs.size())), checkpointCode),
                    new OnPostResultWithErrorListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted++;
                            // Pages can finish in any order, but the flags are set only on the
                            // last success. For example, with 3 pages the list is marked on the
                            // third success, and a failure of any page leaves the whole list
                            // unmarked.
                            if (progressCompleted == progressMax)
                                deliveryDetailEpcRepository.uploadAllBackendEpcInTrue(deliveryDetailEpcs);

                        }

                        @Override
                        public void OnError(String message) {
                            cancelQueue(queue);
                            listener.onSyncError(message);
                        }
                    });
            objectRequest.add(request);

        }

        for (JsonObjectRequest request : objectRequest) {
            queue.add(prepareRequest(request));
        }
        checkErrorRequest(listener);
    }

    /**
     * Builds {"DeliveryId", "Epc":[...], "CheckpointCode"} from one page of EPCs. The print
     * argument becomes the checkpoint code.
     */
    private JSONObject getDeliveryResults(long idDelivery, List<DeliveryDetailEpc> deliveryDetailsEpc, String print) {
        JSONObject result = new JSONObject();
        try {
            //Las epc del remito
            JSONArray deliveryDetailsEpcArray = new JSONArray();
            for (DeliveryDetailEpc deliveryDetailEpc : deliveryDetailsEpc) {
                deliveryDetailsEpcArray.put(deliveryDetailEpc.getEpc());
            }

            result.put("DeliveryId", idDelivery);
            result.put("Epc", deliveryDetailsEpcArray);
            result.put("CheckpointCode", print);

        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends the print items in pages of 500, each as one {"TagsToPrint":[...]} request. It waits
     * with checkReceptionUploadStatus, so a failure is reported as responseMessage or sync_error
     * after the poll sees requestCancel.
     */
    public void printTagsCountSync(final OnSyncListener listener, ArrayList<ItemToPickingLabelPrint> products) {
        final List<JsonObjectRequest> objectRequest = new ArrayList<>();
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.print_tags_for_picking_group_service) +
                "/" + accountManager.getUserToken();

        final RequestQueue queue = getQueue();
        final int numberOfPages = (int) Math.ceil(products.size() / 500.0);
        progressCompleted = 0;
        progressMax = numberOfPages;
        listener.onSyncProgressMax(progressMax);

        for (int i = 0; i < numberOfPages; i++) {
            String deliveryResultsUrl = url + "?page=" + i;

            JsonObjectRequest request = getPostRequest(deliveryResultsUrl,
                    getTagsToPrintLabel(products.subList(
                            i * 500,
                            Math.min((i * 500) + 500,
                                    products.size()))),
                    new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted++;
                        }

                        @Override
                        public void OnError() {
                            cancelQueue(queue);
                        }
                    });
            objectRequest.add(request);

        }

        for (JsonObjectRequest request : objectRequest) {
            queue.add(prepareRequest(request));
        }
        checkReceptionUploadStatus(listener);
    }

    /**
     * Each entry becomes {"Code", "Count"} from one print item, in the order the list gives.
     */
    private JSONObject getTagsToPrintLabel(List<ItemToPickingLabelPrint> itemToPickingLabelPrint) {
        JSONObject result = new JSONObject();
        JSONObject item;
        JSONArray objectsArray = new JSONArray();
        try {
            for (ItemToPickingLabelPrint itemToPickingLabelPrintList : itemToPickingLabelPrint) {
                item = new JSONObject();
                item.put("Code", itemToPickingLabelPrintList.getCode());
                item.put("Count", itemToPickingLabelPrintList.getCount());

                objectsArray.put(item);
            }
            result.put("TagsToPrint", objectsArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends the ids of the store's pickings that the repository returns for the second argument 2,
     * in pages of 500. No local rows change on success. The listener is only told that the upload
     * finished.
     */
    public void cancelGroupPickingSync(final OnSyncListener listener) {
        final List<JsonObjectRequest> objectRequest = new ArrayList<>();
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.cancel_picking_group_service) +
                "/" + accountManager.getUserToken();

        final List<ItemToPicking> pickings = unitOfWork.getPickingRepository().getPickings(Application.STORE_ID, 2);

        final RequestQueue queue = getQueue();
        final int numberOfPages = (int) Math.ceil(pickings.size() / 500.0);
        progressCompleted = 0;
        progressMax = numberOfPages;
        listener.onSyncProgressMax(progressMax);
        for (int i = 0; i < numberOfPages; i++) {
            String cancelPickingsUrl = url + "?page=" + i;

            // Each page body is built before its request. The slice bounds follow the same
            // rounding as the other paged uploads.
            JSONObject result = getPickingJSONObject(pickings.subList(
                    i * 500,
                    Math.min((i * 500) + 500,
                            pickings.size())));
            JsonObjectRequest request = getPostRequest(cancelPickingsUrl,
                    result,
                    new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted++;
                        }

                        @Override
                        public void OnError() {
                            cancelQueue(queue);
                        }
                    });

            objectRequest.add(request);
        }

        for (JsonObjectRequest request : objectRequest) {
            queue.add(prepareRequest(request));
        }
        checkReceptionUploadStatus(listener);
    }

    /**
     * Builds {"Pickings":[id, ...]} from one page of list items.
     */
    private JSONObject getPickingJSONObject(List<ItemToPicking> itemToPickings) {
        JSONObject result = new JSONObject();
        try {
            JSONArray pickingId = new JSONArray();
            for (ItemToPicking itemToPickingList : itemToPickings) {
                pickingId.put(itemToPickingList.getId());
            }
            result.put("Pickings", pickingId);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends every inventory package EPC together with the name the caller gave, in one request. No
     * local data is deleted here. The reception poll only reports whether the post went through.
     */
    public void uploadInventoryPackage(final OnSyncListener listener, String inventoryName) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_inventory_package_service) +
                "/" + accountManager.getUserToken();
        unitOfWork.getInventoryPackageRepository().getAllEpcs();
        List<InventoryPackage> inventoryPackages = unitOfWork.getInventoryPackageRepository().getAllEpcs();
        progressMax = 1;
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        final RequestQueue queue = getQueue();
        queue.add(prepareRequest(getPostRequest(url,
                getInventoryPackageResults(inventoryPackages, inventoryName),
                new OnPostResultListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError() {
                        cancelQueue(queue);
                    }
                })));
        checkReceptionUploadStatus(listener);
    }

    /**
     * Builds {"StoreId", "Epc":[...], "InventoryName"}. The EPC list is taken in repository order.
     */
    private JSONObject getInventoryPackageResults(List<InventoryPackage> inventoryPackages, String inventoryName) {
        JSONObject result = new JSONObject();
        try {
            JSONArray deliveryDetailsEpcArray = new JSONArray();
            for (InventoryPackage packageepc : inventoryPackages) {
                deliveryDetailsEpcArray.put(packageepc.getEpc());
            }

            result.put("StoreId", Application.STORE_ID);
            result.put("Epc", deliveryDetailsEpcArray);
            result.put("InventoryName", inventoryName);

        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }

        return result;
    }

    /**
     * Same polling rule as the other checks, but every 100 ms. When all pages are done, it calls
     * finalizeAudit instead of reporting success, so onSyncOk comes only after the finalize
     * request.
     */
    private void checkAuditUploadStatus(final long idHeader, final OnSyncListener listener) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkAuditUploadStatus(idHeader, listener);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    requestCancel = false;
                    listener.onSyncError(context.getResources().getString(R.string.sync_error));
                } else {
                    listener.onSyncProgress(progressMax);
                    finalizeAudit(idHeader, listener);
                }
            }

        }, 100);
    }

    /**
     * Tells the listener that the audit is finishing, then posts the audit header to the finalize
     * service unless that URL already succeeded. getAudit reads the header again, so the finalize
     * body holds the header as stored at this moment. A failure reports sync_audit_upload_error
     * and does not cancel the queue.
     */
    private void finalizeAudit(final long idHeader, final OnSyncListener listener) {
        listener.onFinishing();
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.finalize_audit_service) +
                "/" + accountManager.getUserToken();
        if (urlsCompleted.contains(url)) {
            listener.onSyncOk();
        } else {
            final JSONObject results = getAudit(idHeader);
            final RequestQueue queue = getQueue();
            JsonObjectRequest objectRequest = getPostRequest(url,
                    results, new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            listener.onSyncOk();
                        }

                        @Override
                        public void OnError() {
                            listener.onSyncError(context.getResources().getString(R.string.sync_audit_upload_error));
                        }
                    });
            queue.add(objectRequest);
        }
    }

    /**
     * Only the first pending picking's id is sent, as IdExpeditionDespatchNote. The method returns
     * null when nothing is pending or when the JSON cannot be built, and the caller treats null as
     * an error.
     */
    private JSONObject getDownloadedPicking() {
        List<Picking> pendingPickings = unitOfWork.getPickingRepository().getAllPending(Application.STORE_ID);
        if (pendingPickings.isEmpty()) {
            return null;
        } else {
            JSONObject result = new JSONObject();
            try {
                result.put("IdExpeditionDespatchNote", pendingPickings.get(0).getId());
            } catch (JSONException e) {
                Logger.getLogger(getClass().getName()).severe(e.toString());
                return null;
            }
            return result;
        }
    }

    /**
     * Wraps the picking id as IdExpeditionDespatchNote. It returns null on any exception, not only
     * a JSONException.
     */
    private JSONObject getCancelPicking(long idPicking) {
        JSONObject result = new JSONObject();
        try {
            result.put("IdExpeditionDespatchNote", idPicking);
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Confirms to the server that a picking was downloaded. With no pending picking it reports
     * sync_picking_upload_error and sends nothing. On success it empties urlsCompleted entirely
     * instead of adding this URL, so every remembered key from other uploads is forgotten too.
     */
    public void confirmPickingDownloaded(final OnSyncBaseListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.confirm_picking_downloaded_service) +
                "/" + accountManager.getUserToken();
        if (urlsCompleted.contains(url)) {
            listener.onSyncOk();
        } else {
            JSONObject pickingResults = getDownloadedPicking();
            if (pickingResults == null) {
                listener.onSyncError(context.getResources().getString(R.string.sync_picking_upload_error));
                return;
            }
            final RequestQueue queue = getQueue();
            JsonObjectRequest objectRequest = getPostRequest(url,
                    pickingResults, new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.clear();
                            listener.onSyncOk();
                        }

                        @Override
                        public void OnError() {
                            listener.onSyncError(context.getResources().getString(R.string.sync_picking_upload_error));
                        }
                    });
            queue.add(objectRequest);
        }
    }

    /**
     * Cancels a picking on the server. On success it deletes every row in the picking, picking
     * detail, picking EPC and package EPC tables. Only the complement EPCs are limited to this
     * picking id. onFinishing is called before anything is sent.
     */
    public void cancelPicking(final long idPicking, final OnSyncListener listener) {
        listener.onFinishing();
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.cancel_picking_service) +
                "/" + accountManager.getUserToken();
        if (urlsCompleted.contains(url)) {
            listener.onSyncOk();
        } else {
            final JSONObject results = getCancelPicking(idPicking);
            if (results == null) {
                listener.onSyncError(context.getResources().getString(R.string.sync_picking_upload_error));
            }
            final RequestQueue queue = getQueue();
            JsonObjectRequest objectRequest = getPostRequest(url,
                    results, new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            unitOfWork.getPickingRepository().deleteAll();
                            unitOfWork.getPickingDetailRepository().deleteAll();
                            unitOfWork.getPickingEPCRepository().deleteAll();
                            unitOfWork.getPickingPackageEPCRepository().deleteAll();
                            unitOfWork.getPickingComplementEpcRepository().deleteFromPicking(idPicking);
                            listener.onSyncOk();
                        }

                        @Override
                        public void OnError() {
                            listener.onSyncError(context.getResources().getString(R.string.sync_picking_upload_error));
                        }
                    });
            queue.add(objectRequest);
        }
    }

    /**
     * Builds the audit header body. The dates use the pattern yyyyMMddHHmmss, and Locale.US keeps
     * the digits ASCII whatever the device language. The same body is used for both the reset call
     * and the finalize call.
     */
    private JSONObject getAudit(long auditHeaderId) {
        JSONObject result = new JSONObject();
        try {
            AuditHeader auditHeader = unitOfWork.getAuditHeaderRepository().findById(auditHeaderId);
            // The date format uses the device time zone. The server gets local time
            // with no offset.
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            result.put("Id", auditHeader.getId());
            result.put("Name", auditHeader.getName());
            result.put("StoreId", auditHeader.getStoreId());
            result.put("StartDate", df.format(auditHeader.getStartDate()));
            result.put("FinishDate", df.format(auditHeader.getFinishDate()));
            result.put("AuditTime", auditHeader.getAuditTime());
            result.put("AuditStateId", auditHeader.getAuditStateId());
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Keeps only EPCs that are exactly 24 characters long; any other length is left out of both
     * arrays. A 24-character EPC whose product, model, size and color ids are all 0 goes to
     * InvalidEpcs. If any of the four is non-zero, it goes to Epc. For example, productId 0 with
     * colorId 5 lands in Epc.
     */
    private JSONObject getAuditResults(long auditHeaderId, List<AuditEpc> auditEpcs) {
        JSONObject result = new JSONObject();
        try {
            JSONArray auditEpcArray = new JSONArray();
            JSONArray invalidEpcArray = new JSONArray();
            for (AuditEpc auditEpc : auditEpcs) {
                if (auditEpc.getProductId() == 0 && auditEpc.getProductModelId() == 0 && auditEpc.getSizeId() == 0 && auditEpc.getColorId() == 0 && auditEpc.getEpc().length() == 24) {
                    invalidEpcArray.put(auditEpc.getEpc());
                } else {
                    if (auditEpc.getEpc().length() == 24) {
                        auditEpcArray.put(auditEpc.getEpc());
                    }
                }
            }

            result.put("AuditHeaderId", auditHeaderId);
            result.put("Epc", auditEpcArray);
            result.put("InvalidEpcs", invalidEpcArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends every complement EPC of the page as it is, with no length or id filtering.
     */
    private JSONObject getAuditResultComplements(long auditHeaderId, List<AuditComplementEpc> auditEpcs) {
        JSONObject result = new JSONObject();
        try {
            JSONArray auditEpcArray = new JSONArray();

            for (AuditComplementEpc auditEpc : auditEpcs) {
                auditEpcArray.put(auditEpc.getEpc());
            }
            result.put("AuditHeaderId", auditHeaderId);
            result.put("Epc", auditEpcArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Each detail becomes {"Id", "ProductId", "Quantity", "StockAdjustmentDiffMotiveId"}, all
     * inside "StockAdjustmentDetail".
     */
    private JSONObject getStockAdjustmentDetail(List<StockAdjustmentDetail> stockAdjustmentDetails) {
        JSONObject result = new JSONObject();
        JSONObject item;
        JSONArray objectsArray = new JSONArray();
        try {
            for (StockAdjustmentDetail stockAdjustmentDetailList : stockAdjustmentDetails) {
                item = new JSONObject();
                item.put("Id", stockAdjustmentDetailList.getId());
                item.put("ProductId", stockAdjustmentDetailList.getProductId());
                item.put("Quantity", stockAdjustmentDetailList.getQuantity());
                item.put("StockAdjustmentDiffMotiveId", stockAdjustmentDetailList.getStockAdjustmentDiffMotiveId());
                objectsArray.put(item);
            }
            result.put("StockAdjustmentDetail", objectsArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Returns true only when BlockReceivePercentage is non-zero and the repository query returns
     * at least one package. uploadPackages runs the same query to leave those packages out of the
     * upload.
     */
    public boolean checkPackagesForUpload() {

        if (Application.RECEPTION_INFO.BlockReceivePercentage == 0)
            return false;

        List<Package> packages = unitOfWork.getPackageRepository().checkPackagesForUpload(true);

        if (packages == null)
            return false;

        return !packages.isEmpty();
    }

    /**
     * Sends the received packages. Packages that the checkPackagesForUpload(true) query returns
     * are removed from the upload list. Packages from getAllToUploadDefault are set to state 1
     * first. Without an expedition, packages go in batches of uploadPageSize. With one, each
     * package gets its own request keyed by its id. Successful packages lose their EPC rows and
     * are either deleted or, when in state 8, set back to state 1.
     */
    public void uploadPackages(final OnSyncListener listener, boolean hasExpedition) {
        final RequestQueue queue;
        String url = getUrlForUploadPackages(hasExpedition);

        List<Package> checkPackagesForUpload = unitOfWork.getPackageRepository().checkPackagesForUpload(true);
        List<Package> packagesToUpload = unitOfWork.getPackageRepository().getAllToUpload();
        List<Package> packagesToUploadDefault = unitOfWork.getPackageRepository().getAllToUploadDefault();
        List<Package> packagesToRemoveFromUpload = new ArrayList<>();

        if (checkPackagesForUpload != null && !checkPackagesForUpload.isEmpty()) {
            for (Package pkg1 : checkPackagesForUpload) {
                for (Package pkg2 : packagesToUpload) {
                    // Packages are matched by id, but the object added is the one from
                    // packagesToUpload itself. removeAll below therefore removes it even when
                    // Package does not override equals.
                    if (pkg1.getId() == pkg2.getId())
                        packagesToRemoveFromUpload.add(pkg2);
                }
            }
        }

        // Each package is read again by id and saved with state 1 before the upload list is
        // trimmed. This state change stays even if the upload later fails.
        for (Package packageDefaultToUpload : packagesToUploadDefault) {
            Package pkg = unitOfWork.getPackageRepository().getById(packageDefaultToUpload.getId());
            pkg.setPackageStateId(1L);
            unitOfWork.getPackageRepository().save(pkg);
        }

        packagesToUpload.removeAll(packagesToRemoveFromUpload);

        // progressMax counts packages, not requests. For example, 230 packages give three batched
        // requests, and each success adds one for every package in its batch.
        progressMax = packagesToUpload.size();
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);
        queue = getQueue();
        if (!hasExpedition) {
            for (int i = 0; i < packagesToUpload.size(); i += uploadPageSize) {
                List<Package> packages = packagesToUpload.subList(i, Math.min(i + uploadPageSize, packagesToUpload.size()));
                JSONArray packagesArray = new JSONArray();
                for (final Package pkg : packages) {
                    // ME FIJO SI TIENE EPC LEIDOS EL PAQUETE
                    List<PackageEpc> packageEpc = unitOfWork.getPackageEpcRepository().getAllReceivedEPCsForPackageId(pkg.getId());
                    // A package is sent when it has received EPCs, when the tenant does not use a
                    // threshold percentage, or when the default threshold is 0 or less. For
                    // example, with a threshold of 30 and no EPCs read, the package is skipped but
                    // still counted, so the poll can reach the total.
                    boolean mustUploadReceptionWithoutExpedition = !packageEpc.isEmpty() ||
                            !Tenant.receptionUsesThresholdPercentage() ||
                            Tenant.receptionDefaultThresholdPercentage() <= 0;
                    if (!mustUploadReceptionWithoutExpedition) {
                        progressCompleted++;
                        continue;
                    }
                    packagesArray.put(getPackageResults(pkg.getId(), packageEpc));
                }
                // A batch in which every package was skipped sends no request.
                if (packagesArray.length() > 0) {
                    JSONObject packagesJson = new JSONObject();
                    try {
                        packagesJson.put("packages", packagesArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }

                    // The batch number in the query is 1-based: i = 0 gives batch 1 and i = 100
                    // gives batch 2. This branch does not look up urlsCompleted, so all batches
                    // are posted on every call.
                    final JsonObjectRequest objectRequest = getPostRequest(url + "?batch=" + (i / uploadPageSize + 1), packagesJson, new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);

                            // Reads the package ids back from the payload that was sent, so
                            // exactly the packages in this batch are cleaned up. A state 8 package
                            // is kept and set to state 1. Any other package row is deleted. Each
                            // package adds one to the progress count.
                            for (int index = 0; index < packagesArray.length(); index++) {
                                try {
                                    Long packageId = packagesArray.getJSONObject(index).getLong("PackageId");

                                    unitOfWork.getPackageEpcRepository().deleteByPackage(packageId);
                                    Package pkg = unitOfWork.getPackageRepository().getById(packageId);
                                    if (pkg.getPackageStateId() == 8L) {
                                        pkg.setPackageStateId(1L);
                                        unitOfWork.getPackageRepository().save(pkg);
                                    } else {
                                        unitOfWork.getPackageRepository().delete(packageId);
                                    }

                                    progressCompleted++;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void OnError() {
                            cancelQueue(queue);
                        }
                    });
                    queue.add(prepareRequest(objectRequest));
                }
            }
        } else {
            for (final Package pkg : packagesToUpload) {
                // Keyed by package id, for example "?page=573". A retry skips each package the
                // server already accepted, whatever the order of the list.
                String packageUrl = url + "?page=" + pkg.getId();
                if (urlsCompleted.contains(packageUrl)) {
                    progressCompleted++;
                } else {
                    // ME FIJO SI TIENE EPC LEIDOS EL PAQUETE
                    List<PackageEpc> packageEpcs = unitOfWork.getPackageEpcRepository().getAllReceivedEPCsForPackageId(pkg.getId());
                    boolean mustUploadReceptionWithoutExpedition = !packageEpcs.isEmpty() || !Tenant.receptionUsesThresholdPercentage() || Tenant.receptionDefaultThresholdPercentage() <= 0;
                    if (!mustUploadReceptionWithoutExpedition) {
                        progressCompleted++;
                    } else {
                        // Same cleanup per package as in the batch path. It deletes the EPC rows,
                        // then keeps and resets a state 8 package or deletes the package row.
                        JsonObjectRequest objectRequest = getPostRequest(packageUrl,
                                getPackageResults(pkg.getId(), packageEpcs),
                                new OnPostResultListener() {
                                    @Override
                                    public void OnSuccess(String url) {
                                        urlsCompleted.add(url);
                                        unitOfWork.getPackageEpcRepository().deleteByPackage(pkg.getId());
                                        Package paqueteUpdate = unitOfWork.getPackageRepository().getById(pkg.getId());
                                        if (paqueteUpdate.getPackageStateId() == 8L) {
                                            paqueteUpdate.setPackageStateId(1L);
                                            unitOfWork.getPackageRepository().save(paqueteUpdate);
                                        } else {
                                            unitOfWork.getPackageRepository().delete(Long.valueOf(pkg.getId()));
                                        }
                                        progressCompleted++;
                                    }

                                    @Override
                                    public void OnError() {
                                        cancelQueue(queue);
                                    }
                                });
                        queue.add(prepareRequest(objectRequest));
                    }
                }
            }
        }
        // Both branches end in the shared reception poll. On success it only reports to the
        // listener, because all local changes were already made in the callbacks.
        checkReceptionUploadStatus(listener);
    }

    /**
     * Chooses the service path from hasExpedition. The user token is appended in both cases.
     */
    private String getUrlForUploadPackages(boolean hasExpedition) {
        if (!hasExpedition) {
            return Application.BASE_URL + "/" + context.getResources().getString(R.string.set_receptions_without_expedition_service) +
                    "/" + accountManager.getUserToken();
        } else {
            return Application.BASE_URL + "/" + context.getResources().getString(R.string.set_package_results_epc_service) +
                    "/" + accountManager.getUserToken();
        }
    }

    /**
     * Sends the EPCs of all fully read outbound packages in one {"epcs":[...]} request and skips
     * the poll. The callbacks report directly. On failure the server message is kept in
     * responseMessage and also passed to onSyncError. A JSON build failure reports at once and
     * sends nothing.
     */
    public void uploadDespatchNotePackages(final OnSyncListener listener) {
        final RequestQueue queue;
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_outbound_despatch_note_package_service) +
                "/" + accountManager.getUserToken();

        List<String> packages = unitOfWork.getOutboundDespatchNoteRepository().getAllCompletelyReadPackages();

        progressMax = 1;
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        queue = getQueue();
        JSONObject packagesJson = new JSONObject();
        try {
            JSONArray packagesArray = new JSONArray();
            for (String epc : packages) {
                packagesArray.put(epc);
            }
            packagesJson.put("epcs", packagesArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe("Error construyendo JSON: " + e);
            listener.onSyncError(e.getMessage());
            return;
        }

        final JsonObjectRequest objectRequest = getPostWithErrorRequest(url, packagesJson, new OnPostResultWithErrorListener() {
            @Override
            public void OnSuccess(String url) {
                progressCompleted++;
                listener.onSyncOk();
            }

            @Override
            public void OnError(String message) {
                cancelQueue(queue);
                responseMessage = message;
                listener.onSyncError(responseMessage);
            }
        });
        queue.add(prepareRequest(objectRequest));
    }

    /**
     * Sends the EPCs still to be read for one box, together with the box barcode and the despatch
     * note number found for that box. It reports straight from the callbacks. Unlike
     * uploadDespatchNotePackages, success adds the URL to urlsCompleted.
     */
    public void uploadOutboundDespatchNotePackageEpcs(final OnSyncListener listener, final String packageBarCode) {
        final RequestQueue queue;
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_outbound_despatch_note_package_box_service) +
                "/" + accountManager.getUserToken();

        List<String> package_barcodes = unitOfWork.getOutboundDespatchNoteRepository().getAllEpcToRead(packageBarCode);
        String outboundDespatchNoteNumber = unitOfWork.getOutboundDespatchNotePackageRepository().GetExpeditionNumber(packageBarCode);
        queue = getQueue();
        JSONObject packagesJson = new JSONObject();
        try {
            JSONArray packagesArray = new JSONArray();
            for (String epc : package_barcodes) {
                packagesArray.put(epc);
            }
            packagesJson.put("box", packageBarCode);
            packagesJson.put("number", outboundDespatchNoteNumber);
            packagesJson.put("epcs", packagesArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe("Error construyendo JSON: " + e);
            listener.onSyncError(e.getMessage());
            return;
        }

        final JsonObjectRequest objectRequest = getPostWithErrorRequest(url, packagesJson, new OnPostResultWithErrorListener() {
            @Override
            public void OnSuccess(String url) {
                urlsCompleted.add(url);
                listener.onSyncOk();
            }

            @Override
            public void OnError(String message) {
                cancelQueue(queue);
                responseMessage = message;
                listener.onSyncError(responseMessage);
            }
        });
        queue.add(prepareRequest(objectRequest));
    }

    /**
     * Sends the audited pickup packages from the given activity in one request. progressMax is 2
     * and one step is counted before the request is queued, so a single success completes the
     * upload. The reception poll reports the result.
     */
    public void uploadPickupAuditPackages(final OnSyncListener listener, PickupAuditActivity pickupAuditActivity) {
        String url;
        final RequestQueue queue;
        JsonObjectRequest objectRequest;

        //Urls a completar
        url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_pickup_audit_epc_service) +
                "/" + accountManager.getUserToken();
        // 2Urls COMPLETADAS
        progressMax = 2;
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        queue = getQueue();
        objectRequest = getPostRequest(url,
                getPickupAuditPackagesResults(pickupAuditActivity),
                new OnPostResultListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError() {
                        cancelQueue(queue);
                    }
                });
        // Counting building the payload as the first step makes the listener show 1 of 2 while the
        // request is in flight. A successful response raises it to 2 of 2.
        progressCompleted++;
        queue.add(prepareRequest(objectRequest));
        checkReceptionUploadStatus(listener);
    }

    /**
     * Each package becomes {"PackageId", "EPCs":[{"EPC", "Found"}]}. For a package whose store id
     * differs from Application.STORE_ID, every EPC is marked received before it is written, so all
     * of them are sent as Found true. setReceived changes only the in-memory entity here; nothing
     * is saved.
     */
    private JSONObject getPickupAuditPackagesResults(PickupAuditActivity pickupAuditActivity) {
        JSONObject result = new JSONObject();
        try {
            List<ItemToReceive> auditPackages = pickupAuditActivity.getItemsToAudit();
            result.put("StoreId", Application.STORE_ID);
            JSONArray packagesArray = new JSONArray();
            for (ItemToReceive pickupAuditPackage : auditPackages) {
                JSONObject package1 = new JSONObject();
                package1.put("PackageId", pickupAuditPackage.getId());

                List<PickupAuditPackageEpc> epcs = unitOfWork.getPickupAuditPackageEpcRepository().getAllForPackageId(pickupAuditPackage.getId());
                JSONArray epcArray = new JSONArray();
                for (PickupAuditPackageEpc epc : epcs) {
                    if (!isInTheSameStore(pickupAuditPackage))
                        epc.setReceived(true);
                    JSONObject epcData = new JSONObject();
                    epcData.put("EPC", epc.getEpc());
                    epcData.put("Found", epc.isReceived());
                    epcArray.put(epcData);
                }

                package1.put("EPCs", epcArray);
                packagesArray.put(package1);
            }
            result.put("Packages", packagesArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Compares the package's store id with the current store id. The result decides whether the
     * EPCs keep their own received flag.
     */
    private boolean isInTheSameStore(ItemToReceive pickupAuditPackage) {
        return pickupAuditPackage.getStoreId() == Application.STORE_ID;
    }

    /**
     * Polling shared by many uploads, running every 100 ms. When requestCancel is set, it clears
     * the flag and reports responseMessage if that holds text, otherwise sync_error, and then
     * empties responseMessage. Otherwise it reports the full count and onSyncOk, without touching
     * local data.
     */
    private void checkReceptionUploadStatus(final OnSyncListener listener) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkReceptionUploadStatus(listener);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    requestCancel = false;
                    String message;
                    if (TextUtils.isEmpty(responseMessage))
                        message = context.getResources().getString(R.string.sync_error);
                    else
                        message = responseMessage;
                    responseMessage = "";
                    listener.onSyncError(message);
                } else {
                    listener.onSyncProgress(progressMax);
                    listener.onSyncOk();
                }
            }
        }, 100);
    }

    /**
     * Polls for the expedition uploads every 100 ms. When requestCancel is set with an empty
     * responseMessage, it calls neither listener method and leaves the flag set. The failing
     * request has already reported through onSyncError, and the private uploadAllExpedition clears
     * the flag at the start of its next run.
     */
    private void checkExpeditionUploadStatus(final OnSyncListener listener) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkExpeditionUploadStatus(listener);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    if (!TextUtils.isEmpty(responseMessage)) {
                        requestCancel = false;
                        listener.onSyncError(responseMessage);
                    }
                } else {
                    listener.onSyncProgress(progressMax);
                    listener.onSyncOk();
                }
            }
        }, 100);
    }

    /**
     * Builds the body for one received package from three sources. Barcode reads become
     * {"ProductID", "Quantity"} entries, the given EPCs become the "Epc" array, and the package
     * row supplies the date, state flags and wrong store id.
     */
    private JSONObject getPackageResults(long idPackage, List<PackageEpc> packageEpcs) {
        JSONObject result = new JSONObject();
        try {
            Package pkg = unitOfWork.getPackageRepository().findById(idPackage);
            List<ItemToReceive> itemToReceiveList = unitOfWork.getPackageEpcRepository().getAllBarcodesRead(idPackage);

            JSONArray barcodeArray = new JSONArray();
            for (ItemToReceive itemToReceive : itemToReceiveList) {
                JSONObject barcode = new JSONObject();
                // A positive product id is used directly. Otherwise the item description is looked
                // up either as an extra barcode, when the tenant receives by barcode, or as a
                // product code, and the found product's id is sent.
                if (itemToReceive.getProductId() > 0) {
                    barcode.put("ProductID", itemToReceive.getProductId());
                } else {
                    if (Tenant.receivesWithBarcode()) {
                        barcode.put("ProductID", unitOfWork.getProductRepository().getProductByExtraBarcode(itemToReceive.getDescription()).getId());
                    } else {//si recibe por sku se envia el id del producto
                        ProductInfo productInfo = unitOfWork.getProductRepository().getProductInfoByCode(itemToReceive.getDescription());
                        barcode.put("ProductID", productInfo.getId());
                    }
                }
                barcode.put("Quantity", itemToReceive.getQuantityReceived());
                barcodeArray.put(barcode);
            }

            //Las epc del paquete
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            JSONArray packageEpcArray = new JSONArray();
            for (PackageEpc packageEpc : packageEpcs) {
                packageEpcArray.put(packageEpc.getEpc());
            }
            result.put("PackageId", idPackage);
            // The date is either the stored download date from the preferences, sent as is, or the
            // package's reception date formatted as yyyyMMddHHmmss. When the package has no
            // reception date, the date the EPC repository returns for it is used instead.
            if (Tenant.useReceptionDownloadDateToNotify())
                result.put("Date", Application.RECEPTION_INFO.getPrefDownloadDate());
            else
                result.put("Date", df.format(pkg.getReceptionDate() == null ? unitOfWork.getPackageEpcRepository().getReceptionDate(idPackage) : pkg.getReceptionDate()));
            // The state id is read once and used for the WrongStoreReception flag, which is true
            // only for state 8.
            long receptionStateId = pkg.getPackageStateId();

            // Si estado que lo lei pero estaba marcado como wrongstore
            result.put("WrongStoreReception", receptionStateId == 8L);

            // Found is true only for states 2 and 4. Every other state sends false.
            result.put("Found", pkg.getPackageStateId() == 2L || pkg.getPackageStateId() == 4L);
            result.put("WrongStoreReception", pkg.getPackageStateId() == 8L);
            result.put("WrongReceptionStoreId", pkg.getWrongReceptionStoreId());
            result.put("Epc", packageEpcArray);
            result.put("Barcode", barcodeArray);

        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends the ids of all pickup packages to upload in one request. The poll sets each package to
     * state 5 after success. The URL key is the hash of the joined ids: ids 7 and 12 give "_7_12"
     * and then its String.hashCode. A retry with the same set of packages is therefore skipped.
     */
    public void uploadPickUpPackages(final OnSyncListener listener) {
        final RequestQueue queue;
        JsonObjectRequest objectRequest;

        //Urls a completar
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_pickup_in_store_notification) +
                "/" + accountManager.getUserToken();
        final List<Package> packages = unitOfWork.getPackageRepository().getAllPickupsToUpload();
        // 1Url COMPLETADAS
        progressMax = 1;
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        queue = getQueue();
        StringBuilder packageNumbersBuilder = new StringBuilder();
        for (final Package pkg : packages) {
            packageNumbersBuilder.append("_").append(pkg.getId());
        }

        String packagesIds = packageNumbersBuilder.toString();
        // String.hashCode can be negative, so the query can read "?page=-" followed by digits. A
        // different set of ids usually gives a different key.
        int hashCode = packagesIds.hashCode();
        String packagesUrl = url + "?page=" + hashCode;
        if (urlsCompleted.contains(packagesUrl)) {
            progressCompleted++;
        } else {
            objectRequest = getPostRequest(packagesUrl,
                    getPickUpResults(packages),
                    new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted++;
                        }

                        @Override
                        public void OnError() {
                            cancelQueue(queue);
                        }
                    });

            queue.add(prepareRequest(objectRequest));
        }

        checkPickUpReceptionUploadStatus(listener, packages);
    }

    /**
     * Sends the package storage rows in one request and waits with the reception poll. No local
     * rows are removed here.
     */
    public void uploadPackageStorage(final OnSyncListener listener) {
        String url;
        final RequestQueue queue;
        JsonObjectRequest objectRequest;

        //Urls a completar
        url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_package_storage_service) +
                "/" + accountManager.getUserToken();
        List<PackageStorage> packageStorage = unitOfWork.getPackageStorageRepository().getAll();
        // 1Urls COMPLETADAS
        progressMax = 1;
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        queue = getQueue();
        objectRequest = getPostRequest(url,
                getPackageStorageResults(packageStorage),
                new OnPostResultListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError() {
                        cancelQueue(queue);
                    }
                });

        queue.add(prepareRequest(objectRequest));
        checkReceptionUploadStatus(listener);
    }

    /**
     * Only rows that have a location barcode are sent. LocationBarcode ends up as the last
     * non-null barcode seen. With none, put with a null value removes the key, so the body has
     * only an empty PackageEpcs array.
     */
    private JSONObject getPackageStorageResults(List<PackageStorage> packageStorage) {
        JSONObject result = new JSONObject();

        try {
            JSONArray packageEpcArray = new JSONArray();
            String locationBarcode = null;

            for (PackageStorage storage : packageStorage) {
                if (storage.getLocationBarcode() != null) {
                    locationBarcode = storage.getLocationBarcode();
                    packageEpcArray.put(storage.getPackageEpc());
                }
            }

            result.put("LocationBarcode", locationBarcode);
            result.put("PackageEpcs", packageEpcArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }

        return result;
    }

    /**
     * Sends the tag set for reactivation in one request. A rejected request reports the server
     * message at once. checkErrorRequest then only clears the flag, and on success it reports
     * onSyncOk and empties urlsCompleted.
     */
    public void uploadTagReactivation(final OnSyncListener listener, HashSet<String> tags) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_tag_reactivation_service) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;

        progressMax = 1;
        progressCompleted = 0;

        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();
        JsonObjectRequest request = getPostWithErrorRequest(url, getTagReactivationJSON(tags),
                new OnPostResultWithErrorListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError(String message) {
                        cancelQueue(queue);
                        listener.onSyncError(message);
                    }
                });
        queue.add(prepareRequest(request));
        checkErrorRequest(listener);
    }

    /**
     * Builds {"Tags":[...]} in the HashSet's iteration order, which has no fixed ordering.
     */
    private JSONObject getTagReactivationJSON(HashSet<String> tags) {
        JSONObject result = new JSONObject();
        JSONArray tagsArray = new JSONArray();
        try {
            for (String tag : tags) {
                tagsArray.put(tag);
            }
            result.put("Tags", tagsArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends a list of arrived tags with a number and no delivery, as one request. Success and
     * failure follow the same pattern as uploadTagReactivation, through checkErrorRequest.
     */
    public void uploadInboundFromSupplierWithoutDelivery(final OnSyncListener listener, List<String> listArrivedTags, String tagNumber) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_blind_reading_service) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;

        progressMax = 1;
        progressCompleted = 0;

        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();
        JsonObjectRequest request = getPostWithErrorRequest(url, getInboundFromSupplierWithoutDelivery(listArrivedTags, tagNumber),
                new OnPostResultWithErrorListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError(String message) {
                        cancelQueue(queue);
                        listener.onSyncError(message);
                    }
                });
        queue.add(prepareRequest(request));
        checkErrorRequest(listener);
    }

    /**
     * Builds {"Number", "Tags":[...]}, keeping the caller's list order.
     */
    private JSONObject getInboundFromSupplierWithoutDelivery(List<String> listArrivedTags, String tagNumber) {
        JSONObject result = new JSONObject();
        JSONArray tagsArray = new JSONArray();
        try {
            for (String arrivedTag : listArrivedTags) {
                tagsArray.put(arrivedTag);
            }
            result.put("Number", tagNumber);
            result.put("Tags", tagsArray);

        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }


    /**
     * Sends every read road map package with its EPC pairs in one request and waits with the
     * reception poll. No local rows change here.
     */
    public void uploadRoadMap(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_road_map_service) +
                "/" + accountManager.getUserToken();

        List<RoadMapPackage> roadMapPackages = unitOfWork.getRoadMapPackageRepository().getPackagesRead();

        progressMax = 1;
        progressCompleted = 0;

        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();
        queue.add(prepareRequest(getPostRequest(url,
                getRoadMapResults(roadMapPackages),
                new OnPostResultListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError() {
                        cancelQueue(queue);
                    }
                })));
        checkReceptionUploadStatus(listener);
    }

    /**
     * For each package, the repository gives the product EPCs inside it, and each becomes {"EPC",
     * "NewEPC"}.
     */
    private JSONObject getRoadMapResults(List<RoadMapPackage> roadMapPackages) {
        JSONObject result = new JSONObject();
        try {
            JSONArray packageArray = new JSONArray();
            for (RoadMapPackage roadMapPackage : roadMapPackages) {
                JSONObject package1 = new JSONObject();
                package1.put("PackageId", roadMapPackage.getIdPackage());

                List<RoadMapEpc> epcs = unitOfWork.getRoadMapEpcRepository().getAllProductsInsidePackage(roadMapPackage.getIdPackage());
                JSONArray epcArray = new JSONArray();
                for (RoadMapEpc epc : epcs) {
                    JSONObject epcData = new JSONObject();
                    epcData.put("EPC", epc.getEpc());
                    epcData.put("NewEPC", epc.getNewEpc());
                    epcArray.put(epcData);
                }

                package1.put("EPCs", epcArray);
                packageArray.put(package1);
            }
            result.put("Packages", packageArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends the read road map receptions with the stored signature image and waits with the
     * reception poll.
     */
    public void uploadRoadMapReception(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_road_map_reception_service) +
                "/" + accountManager.getUserToken();

        List<RoadMapReception> roadMapReceptionList = unitOfWork.getRoadMapReceptionRepository().getAllRoadMapThatWereRead();

        progressMax = 1;
        progressCompleted = 0;

        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();
        queue.add(prepareRequest(getPostRequest(url,
                getRoadMapReceptionResults(roadMapReceptionList),
                new OnPostResultListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError() {
                        cancelQueue(queue);
                    }
                })));
        checkReceptionUploadStatus(listener);
    }

    /**
     * Builds the body inline. For each road map id that has read packages, it sends the ids of the
     * packages whose read status is true. It adds the same "roadMapReceptionImage" signature file
     * that the reception upload uses. A JSON failure is only logged, and the partial body is still
     * sent.
     */
    public void uploadRoadMapDispatch(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_road_map_dispatch_service) +
                "/" + accountManager.getUserToken();

        JSONObject result = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();

            List<Long> roadMapIds = unitOfWork.getRoadMapDispatchPackageRepository().getRoadMapDispatchIdsForReadPackages();

            for (Long roadMapId : roadMapIds) {
                List<RoadMapDispatchPackage> roadMapDispatchPackages = unitOfWork.getRoadMapDispatchPackageRepository().getAllPackagesByReadStatus(roadMapId, true);

                JSONArray packageIds = new JSONArray();
                for (RoadMapDispatchPackage dispatchPackage : roadMapDispatchPackages) {
                    packageIds.put(dispatchPackage.getId());
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Id", roadMapId);
                jsonObject.put("ReadPackageIds", packageIds);

                jsonArray.put(jsonObject);
            }

            result.put("RoadMaps", jsonArray);
            result.put("SignatureImage", getSignatureImage("roadMapReceptionImage"));
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }

        progressMax = 1;
        progressCompleted = 0;

        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();
        queue.add(prepareRequest(getPostRequest(url,
                result,
                new OnPostResultListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError() {
                        cancelQueue(queue);
                    }
                })));
        checkReceptionUploadStatus(listener);
    }

    /**
     * Each reception becomes {"RoadMapNumber", "ReceptionDate"} in yyyyMMddHHmmss form. The
     * signature image is Base64 text, or "" when the file cannot be read.
     */
    private JSONObject getRoadMapReceptionResults(List<RoadMapReception> roadMapReceptionList) {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        JSONObject result = new JSONObject();
        try {
            JSONArray receptionArray = new JSONArray();

            for (RoadMapReception reception : roadMapReceptionList) {
                JSONObject dto = new JSONObject();
                dto.put("RoadMapNumber", reception.getNumber());
                dto.put("ReceptionDate", df.format(reception.getReceptionDate()));

                receptionArray.put(dto);
            }

            result.put("RoadMapReception", receptionArray);
            result.put("SignatureImage", getSignatureImage("roadMapReceptionImage"));
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends only the ids of the intermediate reception packages that were read, under
     * "PackageIds".
     */
    public void uploadIntermediateReceptionPackages(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_intermediate_reception_packages_service) +
                "/" + accountManager.getUserToken();

        List<IntermediateReceptionPackage> packages = unitOfWork.getIntermediateReceptionRepository().getAllPacketsRead();

        progressMax = 1;
        progressCompleted = 0;

        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();
        queue.add(prepareRequest(getPostRequest(url,
                getIntermediateReceptionPackagesResults(packages),
                new OnPostResultListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError() {
                        cancelQueue(queue);
                    }
                })));

        checkReceptionUploadStatus(listener);
    }

    private JSONObject getIntermediateReceptionPackagesResults(List<IntermediateReceptionPackage> packages) {
        JSONObject result = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();

            for (IntermediateReceptionPackage receptionPackage : packages) {
                jsonArray.put(receptionPackage.getId());
            }

            result.put("PackageIds", jsonArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Links an old package EPC to a new one. The counter starts at 1 of 2, so one success
     * completes it. On failure, the server's message is stored before cancelQueue so the reception
     * poll can show it instead of the generic text.
     */
    public void uploadPackageConcatenation(final OnSyncListener listener, String oldPackageEpc, String newPackageEpc) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_package_concatenation) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;

        progressMax = 2;
        progressCompleted = 1;

        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();

        JsonObjectRequest request = getPostWithErrorRequest(url, getPackageConcatenationResults(oldPackageEpc, newPackageEpc),
                new OnPostResultWithErrorListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError(String message) {
                        responseMessage = message;
                        cancelQueue(queue);
                    }
                });

        queue.add(prepareRequest(request));
        checkReceptionUploadStatus(listener);
    }

    private JSONObject getPackageConcatenationResults(String oldPackageEpc, String newPackageEpc) {
        JSONObject result = new JSONObject();
        try {
            result.put("OldPackageEPC", oldPackageEpc);
            result.put("NewPackageEPC", newPackageEpc);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Same pattern as the package concatenation upload. It sends an LPN, a package EPC and a zone,
     * and the zone goes out as CheckpointCode.
     */
    public void uploadLpnRfidPackage(final OnSyncListener listener, String lpn, String epc, String zone) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_lpn_rfid_package) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;

        progressMax = 2;
        progressCompleted = 1;

        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();

        JsonObjectRequest request = getPostWithErrorRequest(url, getLpnRfidPackageResults(lpn, epc, zone),
                new OnPostResultWithErrorListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError(String message) {
                        responseMessage = message;
                        cancelQueue(queue);
                    }
                });

        queue.add(prepareRequest(request));
        checkReceptionUploadStatus(listener);
    }

    private JSONObject getLpnRfidPackageResults(String lpn, String epc, String zone) {
        JSONObject result = new JSONObject();
        try {
            result.put("LPN", lpn);
            result.put("EPCPackage", epc);
            result.put("CheckpointCode", zone);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends all stored package inventory rows and starts at 1 of 2, so one success completes it.
     * cancelCDInventoryPackage sends the same body to the cancel service.
     */
    public void uploadCDInventoryPackage(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_cd_package_inventory_service) +
                "/" + accountManager.getUserToken();

        List<CDInventoryPackage> cdInventoryPackages = unitOfWork.getCDInventoryPackageRepository().getAll();

        progressMax = 2;
        progressCompleted = 1;

        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();

        JsonObjectRequest request = getPostRequest(url, getCDInventoryPackage(cdInventoryPackages),
                new OnPostResultListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError() {
                        cancelQueue(queue);
                    }
                });

        queue.add(prepareRequest(request));
        checkReceptionUploadStatus(listener);
    }

    /**
     * Sends the same body as uploadCDInventoryPackage, but to the cancel service, with the same
     * progress and polling rules.
     */
    public void cancelCDInventoryPackage(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.cancel_cd_package_inventory_service) +
                "/" + accountManager.getUserToken();

        List<CDInventoryPackage> cdInventoryPackages = unitOfWork.getCDInventoryPackageRepository().getAll();

        progressMax = 2;
        progressCompleted = 1;

        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();

        JsonObjectRequest request = getPostRequest(url, getCDInventoryPackage(cdInventoryPackages),
                new OnPostResultListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError() {
                        cancelQueue(queue);
                    }
                });

        queue.add(prepareRequest(request));
        checkReceptionUploadStatus(listener);
    }

    /**
     * Requires at least one package: the inventory id is taken from the first row. On an empty
     * list, get(0) throws IndexOutOfBoundsException, which this catch block does not handle.
     */
    private JSONObject getCDInventoryPackage(List<CDInventoryPackage> cdInventoryPackages) {
        JSONObject result = new JSONObject();
        try {
            JSONArray inventoryPackageArrayObject = getInventoryPackageArrayObject(cdInventoryPackages);

            result.put("StorewarehouseInventoryID", cdInventoryPackages.get(0).getStorewarehouseInventoryID());
            result.put("Packages", inventoryPackageArrayObject);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Each row becomes {"Barcode", "Found", "Planned"}. A JSONException is passed up to
     * getCDInventoryPackage, which logs it.
     */
    private static JSONArray getInventoryPackageArrayObject(List<CDInventoryPackage> cdInventoryPackages) throws JSONException {
        JSONArray packageArray = new JSONArray();

        for (CDInventoryPackage cdInventoryPackage : cdInventoryPackages) {
            JSONObject package1 = new JSONObject();
            package1.put("Barcode", cdInventoryPackage.getBarcode());
            package1.put("Found", cdInventoryPackage.isFound());
            package1.put("Planned", cdInventoryPackage.isPlanned());

            packageArray.put(package1);
        }
        return packageArray;
    }

    /**
     * Sends the pre-picking order notes with their products, EPCs and barcode counts in one
     * request, and waits with the reception poll.
     */
    public void uploadPrePicking(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_pre_picking_service) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;

        List<PrePicking> prePickingList = unitOfWork.getPrePickingRepository().getOrderNotes();

        progressMax = 1;
        progressCompleted = 0;

        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();

        JsonObjectRequest request = getPostRequest(url, getPrePickingResults(prePickingList),
                new OnPostResultListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError() {
                        cancelQueue(queue);
                    }
                });

        queue.add(prepareRequest(request));
        checkReceptionUploadStatus(listener);
    }

    /**
     * BatchNumber is written again for each order note, so the body keeps the batch number of the
     * last one. For each order note, the products are read again from the repository. Each product
     * gets its EPC array and a barcode count.
     */
    private JSONObject getPrePickingResults(List<PrePicking> prePickingList) {
        JSONObject result = new JSONObject();

        try {
            JSONArray orderNotesArray = new JSONArray();

            for (PrePicking prePicking : prePickingList) {
                result.put("BatchNumber", prePicking.getBatchNumber());

                JSONObject orderNoteObject = new JSONObject();
                orderNoteObject.put("Id", prePicking.getOrderNoteId());

                List<PrePicking> products = unitOfWork.getPrePickingRepository().getProductsForOrderNote(prePicking.getOrderNoteId());

                JSONArray productsArray = new JSONArray();
                for (PrePicking prePickingProduct : products) {

                    JSONArray epcs = unitOfWork.getPrePickingEpcRepository().getEpcsForPrePicking(prePickingProduct.getId());
                    int barcodes = unitOfWork.getPrePickingEpcRepository().getBarcodesForPrePicking(prePickingProduct.getId());

                    JSONObject productObject = new JSONObject();
                    productObject.put("ProductId", prePickingProduct.getProductId());
                    productObject.put("EPCs", epcs);
                    productObject.put("Barcodes", barcodes);

                    productsArray.put(productObject);
                }

                orderNoteObject.put("Products", productsArray);
                orderNotesArray.put(orderNoteObject);
            }

            result.put("OrderNotes", orderNotesArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }

        return result;
    }

    /**
     * Polls every 100 ms. After success, each package sent is read again by id and saved with
     * state 5. A failure reports sync_error and leaves the packages as they were.
     */
    private void checkPickUpReceptionUploadStatus(final OnSyncListener listener, final List<Package> packages) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkPickUpReceptionUploadStatus(listener, packages);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    requestCancel = false;
                    listener.onSyncError(context.getResources().getString(R.string.sync_error));
                } else {
                    listener.onSyncProgress(progressMax);
                    for (Package pkg : packages) {
                        PackageRepository packageRepository = unitOfWork.getPackageRepository();
                        Package pkgAux = packageRepository.findById(pkg.getId());
                        pkgAux.setPackageStateId(5L);
                        packageRepository.save(pkgAux);
                    }
                    listener.onSyncOk();
                }
            }
        }, 100);
    }

    /**
     * Builds {"PackageIds":[...]} in the order the repository returned them.
     */
    private JSONObject getPickUpResults(List<Package> packages) {
        JSONObject result = new JSONObject();
        try {
            //Los id de paquetes
            JSONArray packageIds = new JSONArray();
            for (Package pkg : packages) {
                packageIds.put(pkg.getId());
            }
            result.put("PackageIds", packageIds);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends every delivered package with its pickup identification and signature in one request.
     * The URL key is the raw joined id string, for example "?page=_7_12", so a retry with the same
     * packages is skipped.
     */
    public void uploadDeliveredPackages(final OnSyncListener listener) {
        final RequestQueue queue;
        JsonObjectRequest objectRequest;

        //Urls a completar
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_pickup_delivered_package_notification) +
                "/" + accountManager.getUserToken();
        final List<Package> packages = unitOfWork.getPackageRepository().getAllDelivered();
        // 1 Url completar
        progressMax = 1;
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        queue = getQueue();
        //Completa las urls de los paquetes

        StringBuilder packageNumbersBuilder = new StringBuilder();
        for (final Package pkg : packages) {
            packageNumbersBuilder.append("_").append(pkg.getId());
        }

        final String packagesUrl = url + "?page=" + packageNumbersBuilder;
        if (urlsCompleted.contains(packagesUrl)) {
            progressCompleted++;
        } else {
            objectRequest = getPostRequest(packagesUrl,
                    getDeliveredPackagesResults(packages),
                    new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted++;

                        }

                        @Override
                        public void OnError() {
                            cancelQueue(queue);
                        }
                    });
            queue.add(prepareRequest(objectRequest));
        }

        checkUploadDeliveredPackagesUploadStatus(listener, packages);
    }

    /**
     * After success, it deletes each delivered package and its EPCs. It then checks every .png
     * file in the app's files directory: the name without its 4-character extension is treated as
     * an EPC, and the file is deleted when no package with that EPC remains. This also removes the
     * signatures of the packages just deleted. A failure reports sync_error_retry.
     */
    private void checkUploadDeliveredPackagesUploadStatus(final OnSyncListener listener, final List<Package> packages) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkUploadDeliveredPackagesUploadStatus(listener, packages);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    requestCancel = false;
                    listener.onSyncError(context.getResources().getString(R.string.sync_error_retry));
                } else {
                    listener.onSyncProgress(progressMax);
                    for (Package pkg : packages) {
                        unitOfWork.getPackageEpcRepository().deleteByPackage(pkg.getId());
                        unitOfWork.getPackageRepository().delete(pkg);
                    }
                    File storageFiles = context.getFilesDir();
                    if (storageFiles.exists()) {
                        FilenameFilter filter = new GenericExtFilter(".png");

                        File[] fileArray = storageFiles.listFiles(filter);

                        if (fileArray != null) {
                            for (File file : fileArray) {
                                if (!file.isDirectory()) {
                                    // Only the last four characters are removed, so "abc.png"
                                    // gives "abc". The filter below guarantees the name ends with
                                    // ".png".
                                    String epc = file.getName().substring(0, file.getName().length() - 4);
                                    Package pkg = unitOfWork.getPackageRepository().getByEpc(epc);
                                    if (pkg == null) {
                                        boolean delete = file.delete();
                                        Log.d("SignatureFiles", "Eliminado: " + delete);
                                    }
                                }
                            }
                        }
                    }

                    listener.onSyncOk();
                }
            }
        }, 100);
    }

    /**
     * Each package becomes {"PackageId", "PickupIdentification", "SignatureImage"}. The signature
     * is read from the file named after the package EPC.
     */
    private JSONObject getDeliveredPackagesResults(List<Package> packages) {
        JSONObject result = new JSONObject();
        try {
            JSONArray packageIds = new JSONArray();
            for (Package pkg : packages) {
                JSONObject pkgObject = new JSONObject();
                pkgObject.put("PackageId", pkg.getId());
                pkgObject.put("PickupIdentification", pkg.getPickupIdentification());

                pkgObject.put("SignatureImage", getSignatureImage(pkg.getEpc()));
                packageIds.put(pkgObject);
            }
            result.put("PackageIds", packageIds);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Reads "<name>.png" from the app's private files, compresses it again as JPEG at quality 100
     * and returns it as Base64. Base64.DEFAULT inserts line breaks into the text. If anything
     * fails, including a missing file (decodeFile then returns null and compress throws), the
     * error is logged and "" is returned.
     */
    private String getSignatureImage(String epc) {
        try {
            File file2 = context.getFileStreamPath(epc + ".png");
            Bitmap bitmap = BitmapFactory.decodeFile(file2.getPath());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
            return "";
        }
    }

    /**
     * Accepts names that end with the given text. The check is case-sensitive, so ".PNG" is not
     * matched. Directories with a matching name also pass, which is why the caller checks
     * isDirectory.
     */
    private static class GenericExtFilter implements FilenameFilter {

        private String ext;

        public GenericExtFilter(String ext) {
            this.ext = ext;
        }

        public boolean accept(File dir, String name) {
            return (name.endsWith(ext));
        }
    }

    /**
     * Sends the expedited ecommerce egress packages and one signature in a single request. The
     * success message from the server is kept in responseMessage and given to onSyncOk(message).
     * responseMessage is emptied first so an older message cannot leak into this result.
     */
    public void uploadEcommerceEgressPackages(final OnSyncWithMessageListener listener) {
        final RequestQueue queue;
        JsonObjectRequest objectRequest;

        //Urls a completar
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_ecommerce_egress) +
                "/" + accountManager.getUserToken();
        final List<Package> packages = unitOfWork.getPackageRepository().getExpeditedEcommerceEgressPackages();
        // 1 Url completar
        progressMax = 1;
        progressCompleted = 0;
        responseMessage = "";
        listener.onSyncProgressMax(progressMax);

        queue = getQueue();
        //Completa las urls de los paquetes

        StringBuilder packageNumbersBuilder = new StringBuilder();
        for (final Package pkg : packages) {
            packageNumbersBuilder.append("_").append(pkg.getId());
        }

        final String packagesUrl = url + "?page=" + packageNumbersBuilder;
        if (urlsCompleted.contains(packagesUrl)) {
            progressCompleted++;
        } else {
            objectRequest = getPostWithMessageRequest(packagesUrl,
                    getEcommerceEgressPackagesResults(packages),
                    new OnPostResultWithMessageListener() {
                        @Override
                        public void OnSuccess(String url, String message) {
                            urlsCompleted.add(url);
                            progressCompleted++;
                            responseMessage = message;
                        }

                        @Override
                        public void OnError() {
                            cancelQueue(queue);
                        }
                    });
            queue.add(prepareRequest(objectRequest));
        }

        checkEcommerceEgressUploadStatus(listener, packages);
    }

    /**
     * Builds {"PackageIds", "SignatureImage"}. The signature is read from the fixed file name
     * "EcommerceEgress".
     */
    private JSONObject getEcommerceEgressPackagesResults(List<Package> packages) {
        JSONObject result = new JSONObject();
        try {
            //Los id de paquetes
            JSONArray packageIds = new JSONArray();
            for (Package pkg : packages) {
                packageIds.put(pkg.getId());
            }
            result.put("PackageIds", packageIds);
            result.put("SignatureImage", getSignatureImage("EcommerceEgress"));
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Polls every 100 ms. On failure, it sets each package sent to state 14, saves it and reports
     * sync_error. On success, it deletes each package and its EPCs and passes the stored server
     * message to onSyncOk.
     */
    private void checkEcommerceEgressUploadStatus(final OnSyncWithMessageListener listener, final List<Package> packages) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkEcommerceEgressUploadStatus(listener, packages);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    requestCancel = false;
                    for (Package pkg : packages) {
                        pkg.setPackageStateId(14L);
                        unitOfWork.getPackageRepository().save(pkg);
                    }
                    listener.onSyncError(context.getResources().getString(R.string.sync_error));
                } else {
                    listener.onSyncProgress(progressMax);
                    for (Package pkg : packages) {
                        unitOfWork.getPackageEpcRepository().deleteByPackage(pkg.getId());
                        unitOfWork.getPackageRepository().delete(pkg);
                    }
                    listener.onSyncOk(responseMessage);
                }
            }
        }, 100);
    }

    /**
     * Sends prepared and cancelled pickups in one request, using the seller code given by the
     * caller. progressMax is the total number of pickups and success jumps straight to it. The URL
     * key has no page part, so once it has succeeded, later calls skip the post.
     */
    public void uploadPickups(final OnSyncListener listener, final String sellerCode) {
        final RequestQueue queue;
        JsonObjectRequest objectRequest;

        //Urls a completar
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_pickups) +
                "/" + accountManager.getUserToken();
        final List<Pickup> preparedPickups = unitOfWork.getPickupRepository().getPreparedPickups();
        final List<Pickup> canceledPickups = unitOfWork.getPickupRepository().getCanceledPickups();
        // With no pickups at all, progressMax is 0. The poll then ends on its first tick and
        // reports success, while the request is still sent with empty arrays.
        progressMax = preparedPickups.size() + canceledPickups.size();
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        queue = getQueue();

        if (urlsCompleted.contains(url)) {
            progressCompleted++;
        } else {
            objectRequest = getPostWithErrorRequest(url,
                    getPickupsResults(preparedPickups, canceledPickups, sellerCode),
                    new OnPostResultWithErrorListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted = progressMax;
                            listener.onSyncProgress(progressMax);
                        }

                        @Override
                        public void OnError(String message) {
                            listener.onSyncError(message);
                            cancelQueue(queue);
                        }
                    });
            queue.add(prepareRequest(objectRequest));
        }

        checkPickupsUploadStatus(listener, preparedPickups, canceledPickups);
    }

    /**
     * Each prepared pickup becomes {"PickupId", "PackageEPC", "SellerCode", "Products"}. Each
     * product gives its prepared quantity, its barcode-prepared quantity and, when the model is
     * RFID or the store prepares ecommerce fully by RFID, the package's RFID EPCs filtered to that
     * product. Cancelled pickups send their own seller code and reason id.
     */
    private JSONObject getPickupsResults(List<Pickup> preparedPickups, List<Pickup> canceledPickups, String sellerCode) {
        JSONObject result = new JSONObject();
        try {
            JSONArray pickupDetails = new JSONArray();
            for (Pickup pickup : preparedPickups) {
                JSONObject pickupObject = new JSONObject();

                // Each prepared pickup must have a pickup package, because its EPC and id are read
                // without a null check.
                Package aPackage = unitOfWork.getPackageRepository().getPickupPackage(pickup.getId());

                pickupObject.put("PickupId", pickup.getId());
                pickupObject.put("PackageEPC", aPackage.getEpc());
                pickupObject.put("SellerCode", sellerCode);

                List<PickupDetail> pickupDetailList = unitOfWork.getPickupDetailRepository().findByPickupId(pickup.getId());

                JSONArray products = new JSONArray();
                for (PickupDetail pickupDetail : pickupDetailList) {

                    JSONObject product = new JSONObject();

                    ProductInfo productInfo = unitOfWork.getProductRepository().getProductInfoById(pickupDetail.getProductId());
                    ProductModel productModel = unitOfWork.getProductModelRepository().findById(productInfo.getProductModelId());
                    long quantityPreparedByBarcode = unitOfWork.getPackageEpcRepository().getQuantityPreparedByBarcode(productInfo.getExtracodes(), productInfo.getCode(), aPackage.getId());

                    // The store flag is read again for every product line, but it depends only on
                    // the current store, so it has the same value for all of them.
                    boolean includeEpcs = unitOfWork.getStoreRepository().findById(Application.STORE_ID).isEcommercePreparationAllRfid();

                    product.put("ProductId", pickupDetail.getProductId());
                    product.put("Quantity", pickupDetail.getPreparedQuantity());
                    product.put("PreparedBarcodesQuantity", quantityPreparedByBarcode);

                    JSONArray epcArray = new JSONArray();
                    if (productModel.isRfid() || includeEpcs) {
                        List<PackageEpc> packageEpcs = unitOfWork.getPackageEpcRepository().getAllOnlyByRFID(aPackage.getId());
                        for (PackageEpc epc : packageEpcs) {
                            if (productInfo.getId() == epc.getProductId())
                                epcArray.put(epc.getEpc());
                        }
                    }

                    product.put("PackageItemsEPCs", epcArray);

                    products.put(product);
                }
                pickupObject.put("Products", products);

                pickupDetails.put(pickupObject);
            }
            JSONArray canceledPickupDetails = new JSONArray();
            for (Pickup pickup : canceledPickups) {
                JSONObject pickupObject = new JSONObject();

                // Despite its plural name, CanceledPickupIds holds one pickup id per entry of the
                // CanceledPickup array.
                pickupObject.put("CanceledPickupIds", pickup.getId());
                pickupObject.put("CancellationReasonId", pickup.getCancellationReasonId());
                pickupObject.put("SellerCode", pickup.getSellerCode());

                canceledPickupDetails.put(pickupObject);
            }
            result.put("PickupDetails", pickupDetails);
            result.put("CanceledPickup", canceledPickupDetails);
            result.put("StoreId", Application.STORE_ID);

        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Polls every second. On failure, the prepared pickups are reverted, and the listener is not
     * called again because the request's OnError already reported. On success, both the prepared
     * and the cancelled pickups are deleted locally before onSyncOk.
     */
    private void checkPickupsUploadStatus(final OnSyncListener listener, final List<Pickup> preparedPickups, final List<Pickup> canceledPickups) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkPickupsUploadStatus(listener, preparedPickups, canceledPickups);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    revertPickupsErroneouslyUploaded(preparedPickups);

                    requestCancel = false;
                } else {
                    listener.onSyncProgress(progressMax);
                    deleteAllSuccessfullyUploadedPickups(preparedPickups);
                    deleteAllSuccessfullyUploadedPickups(canceledPickups);

                    listener.onSyncOk();
                }
            }

        }, 1000);
    }

    /**
     * Only pickups with a package are reverted: the pickup goes back to state 1 and its package to
     * state 9. Pickups without a package are left untouched.
     */
    private void revertPickupsErroneouslyUploaded(List<Pickup> pickups) {
        for (Pickup pickup : pickups) {
            Package pkg = unitOfWork.getPackageRepository().getPickupPackage(pickup.getId());
            if (pkg != null) {
                pickup.setStateId(1L);
                unitOfWork.getPickupRepository().save(pickup);
                pkg.setPackageStateId(9L);
                unitOfWork.getPackageRepository().save(pkg);
            }
        }
    }

    /**
     * Deletes the pickup's packages by pickup id, the EPCs of the package found, the pickup
     * details and the pickup itself. The pickup and its details are deleted even when no package
     * exists.
     */
    private void deleteAllSuccessfullyUploadedPickups(List<Pickup> pickups) {
        for (Pickup pickup : pickups) {
            Package aPackage = unitOfWork.getPackageRepository().getPickupPackage(pickup.getId());
            if (aPackage != null) {
                unitOfWork.getPackageRepository().deleteAllByPickupId(pickup.getId());
                unitOfWork.getPackageEpcRepository().deleteByPackage(aPackage.getId());
            }
            unitOfWork.getPickupDetailRepository().deleteByPickupId(pickup.getId());
            unitOfWork.getPickupRepository().delete(pickup);
        }
    }

    /**
     * Uploads two kinds of expedition to separate endpoints. When both exist, the to-CD run starts
     * after the first one finishes, because both use the same progress counters.
     */
    public void uploadAllExpedition(final OnSyncListener listener) {
        String expeditionUrl = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_expeditions_service) +
                "/" + accountManager.getUserToken();
        String expeditionToCdUrl = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_expeditions_to_cd_service) +
                "/" + accountManager.getUserToken();
        // The two activity strings are passed straight to the repository as filters. One list
        // holds the plain expeditions and the other holds those sent to CD.
        List<Expedition> allExpedition = getAllExpedition("ACTIVIDAD DE ENVIO");
        List<Expedition> sendToCdExpedition = getAllExpedition("ACTIVIDAD DE ENVIO A CD");

        if (!allExpedition.isEmpty() && !sendToCdExpedition.isEmpty()) {
            // The wrapper forwards everything except onSyncOk. Its onSyncOk starts the to-CD run
            // with the original listener, so the caller sees a single onSyncOk at the very end. An
            // error in the first run stops the chain there.
            uploadAllExpedition(new OnSyncListener() {
                @Override
                public void onSyncProgressMax(int progressMax) {
                    listener.onSyncProgressMax(progressMax);
                }

                @Override
                public void onSyncProgress(int progress) {
                    listener.onSyncProgress(progress);
                }

                @Override
                public void onFinishing() {
                    listener.onFinishing();
                }

                @Override
                public void onSyncOk() {
                    uploadAllExpedition(listener, expeditionToCdUrl, sendToCdExpedition);
                }

                @Override
                public void onSyncError(String error) {
                    listener.onSyncError(error);
                }
            }, expeditionUrl, allExpedition);
        } else if (!allExpedition.isEmpty()) {
            uploadAllExpedition(listener, expeditionUrl, allExpedition);
        } else if (!sendToCdExpedition.isEmpty()) {
            uploadAllExpedition(listener, expeditionToCdUrl, sendToCdExpedition);
        }

        // Reported only when both lists are empty. In every other case one of the branches above
        // has already started an upload.
        if (allExpedition.isEmpty() && sendToCdExpedition.isEmpty()) {
            listener.onSyncError(context.getResources().getString(R.string.sync_There_are_no_expedition_to_synchronize));
        }
    }

    /**
     * Sends the read packages for removal in one request and waits with the reception poll.
     * Success does not store the URL in urlsCompleted.
     */
    public void uploadRoadMapPackagesForRemoval(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_road_map_packages_for_removal_service) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;

        List<RoadMapPackageForRemoval> roadMapPackagesToRemoval = unitOfWork.getRoadMapPackageForRemovalRepository().getReadPackages();

        progressMax = 1;
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        final RequestQueue queue = getQueue();
        queue.add(prepareRequest(getPostRequest(url,
                getRoadMapPackagesForRemovalResults(roadMapPackagesToRemoval),
                new OnPostResultListener() {
                    @Override
                    public void OnSuccess(String url) {
                        progressCompleted++;
                    }

                    @Override
                    public void OnError() {
                        cancelQueue(queue);
                    }
                })));
        checkReceptionUploadStatus(listener);
    }

    /**
     * Builds {"SalesPackagingEPCs":[...]} from the EPCs of the packages for removal.
     */
    public JSONObject getRoadMapPackagesForRemovalResults(List<RoadMapPackageForRemoval> roadMapPackagesToRemoval) {
        JSONObject result = new JSONObject();

        try {
            JSONArray epcsArray = new JSONArray();

            for (RoadMapPackageForRemoval roadMapPackageForRemoval : roadMapPackagesToRemoval) {
                epcsArray.put(roadMapPackageForRemoval.getEpc());
            }

            result.put("SalesPackagingEPCs", epcsArray);

        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }

        return result;
    }

    /**
     * Posts one expedition per request. Each success deletes that expedition's local data at once,
     * so after a failure only the expeditions not yet accepted remain for the next run.
     * requestCancel is cleared first so a flag left over from checkExpeditionUploadStatus cannot
     * stop this run.
     */
    private void uploadAllExpedition(final OnSyncListener listener, String expeditionUrl, List<Expedition> allExpedition) {

        final RequestQueue queue = getQueue();
        // Dividing by 1.0 and rounding up gives the list size, so there is one page per
        // expedition. For example, 4 expeditions give pages 0 to 3, each covering from i to i + 1.
        final int numberOfPages = (int) (Math.ceil(allExpedition.size() / 1.0));
        final List<JsonObjectRequest> objectRequest = new ArrayList<>();
        if (requestCancel)
            requestCancel = false;
        progressMax = numberOfPages;
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);
        for (int i = 0; i < numberOfPages; i++) {
            final int from = i;
            final int to = Math.min(i + 1, allExpedition.size());
            final String deliveryResultsUrl = expeditionUrl + "?page=" + i;
            final List<Expedition> expeditions = allExpedition;
            final OnSyncListener listener1 = listener;

            JSONObject results = getExpeditionResults(allExpedition.subList(from, to));
            JsonObjectRequest request = (JsonObjectRequest) prepareRequest(getPostWithErrorRequest(deliveryResultsUrl, results,
                    new OnPostResultWithErrorListener() {
                        @Override
                        public void OnSuccess(String url) {
                            // Local deletion happens before the URL and counter are updated, so
                            // the rows are already gone when the poll sees the count reach the
                            // total.
                            deleteExpeditionsSuccessfullyUploaded(expeditions.subList(from, to));
                            urlsCompleted.add(url);
                            progressCompleted++;
                        }

                        @Override
                        public void OnError(String message) {
                            // This failure path uses cancelQueueContinue, not cancelQueue, and
                            // reports the server message straight to the original listener.
                            cancelQueueContinue();
                            listener1.onSyncError(message);
                        }
                    }));
            // Each expedition request gets its own retry policy built from the inherited
            // connection timeout, retry count and backoff constants.
            request.setRetryPolicy(new DefaultRetryPolicy(CONNECTION_RETRY_MS, CONNECTION_MAX_RETRIES, CONNECTION_BACKOFF_MULT));
            objectRequest.add(request);

        }

        for (JsonObjectRequest request : objectRequest) {
            queue.add(request);
        }
        checkExpeditionUploadStatus(listener);
    }

    /**
     * A null activity returns every expedition. Any other value is used as the repository filter.
     */
    public List<Expedition> getAllExpedition(String expeditionActivity) {
        if (expeditionActivity == null)
            return unitOfWork.getExpeditionRepository().getAll();
        else
            return unitOfWork.getExpeditionRepository().getAllExpedition(expeditionActivity);
    }

    /**
     * Deletes from the bottom up: the EPCs of each package, then the package, then the expedition.
     */
    private void deleteExpeditionsSuccessfullyUploaded(List<Expedition> expeditions) {
        for (Expedition expedition : expeditions) {
            List<ExpeditionPackage> expeditionPackages = unitOfWork.getExpeditionPackageRepository().getAllByExpedition(expedition.getId());
            for (ExpeditionPackage expeditionPackage : expeditionPackages) {
                List<ExpeditionPackageEpc> expeditionPackageEpcs = unitOfWork.getExpeditionPackageEpcRepository().getAllByPackage(expeditionPackage.getId());
                for (ExpeditionPackageEpc expeditionPackageEpc : expeditionPackageEpcs) {
                    unitOfWork.getExpeditionPackageEpcRepository().delete(expeditionPackageEpc);
                }
                unitOfWork.getExpeditionPackageRepository().delete(expeditionPackage);
            }
            unitOfWork.getExpeditionRepository().delete(expedition);
        }
    }

    /**
     * Each expedition sends its origin, destination and creation date, plus its packages with EPC,
     * remark and delivery date. DeliveryDate is put as the raw value, not formatted. A package's
     * EPC and barcode arrays are left out when the repository returns null or an empty list.
     * Barcode rows go out twice: as a plain list of product ids and as {ProductId,
     * QuantityDecimal} objects.
     */
    private JSONObject getExpeditionResults(List<Expedition> allExpedition) {
        JSONObject result = new JSONObject();
        try {
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

            JSONArray expeditionArray = new JSONArray();
            for (Expedition expedition : allExpedition) {
                JSONObject expeditionObject = new JSONObject();
                expeditionObject.put("IdStoreOrigin", expedition.getOriginStoreId());
                expeditionObject.put("IdStoreDestination", expedition.getDestinationStoreId());
                expeditionObject.put("CreationDate", df.format(expedition.getCreationDate()));

                List<ExpeditionPackage> expeditionPackages = unitOfWork.getExpeditionPackageRepository().getAllByExpedition(expedition.getId());
                if (expeditionPackages != null && !expeditionPackages.isEmpty()) {
                    JSONArray expeditionPackagesArray = new JSONArray();
                    for (ExpeditionPackage expeditionPackage : expeditionPackages) {
                        JSONObject expeditionPackageObject = new JSONObject();
                        expeditionPackageObject.put("EPC", expeditionPackage.getEpc());
                        expeditionPackageObject.put("Remark", expeditionPackage.getRemark());
                        expeditionPackageObject.put("DeliveryDate", expeditionPackage.getDeliveryDate());

                        List<ExpeditionPackageEpc> expeditionPackageEpcs = unitOfWork.getExpeditionPackageEpcRepository().getAllByPackageToUpload(expeditionPackage.getId());

                        if (expeditionPackageEpcs != null && !expeditionPackageEpcs.isEmpty()) {
                            JSONArray packageEpcs = new JSONArray();

                            for (ExpeditionPackageEpc expeditionPackageEpc :
                                    expeditionPackageEpcs) {
                                packageEpcs.put(expeditionPackageEpc.getEpc());
                            }
                            expeditionPackageObject.put("ExpeditionPackageEPCs", packageEpcs);
                        }

                        List<ExpeditionPackageEpc> expeditionPackageBarcodes = unitOfWork.getExpeditionPackageEpcRepository().getAllByPackageBarcode(expeditionPackage.getId());

                        if (expeditionPackageBarcodes != null && !expeditionPackageBarcodes.isEmpty()) {
                            JSONArray packageBarcodes = new JSONArray();
                            JSONArray packageBarcodesDTOs = new JSONArray();

                            for (ExpeditionPackageEpc expeditionPackageEpc :
                                    expeditionPackageBarcodes) {
                                packageBarcodes.put(expeditionPackageEpc.getProductId());

                                JSONObject barcodeDTO = new JSONObject();
                                barcodeDTO.put("ProductId", expeditionPackageEpc.getProductId());
                                barcodeDTO.put("QuantityDecimal", expeditionPackageEpc.getQuantityDecimal());

                                packageBarcodesDTOs.put(barcodeDTO);
                            }
                            expeditionPackageObject.put("ExpeditionPackageBarcodes", packageBarcodes);
                            expeditionPackageObject.put("ExpeditionPackageBarcodeDTOs", packageBarcodesDTOs);
                        }
                        expeditionPackagesArray.put(expeditionPackageObject);
                    }
                    expeditionObject.put("ExpeditionPackages", expeditionPackagesArray);

                }
                expeditionArray.put(expeditionObject);
            }

            result.put("Expeditions", expeditionArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends the client's prepared inventory allocations in one request. progressMax is the number
     * of allocations and success jumps straight to it. The poll then deletes every uploaded
     * allocation with its packages and their EPCs.
     */
    public void uploadInventoryAllocation(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_inventory_allocation_service) +
                "/" + accountManager.getUserToken();
        final List<InventoryAllocation> inventoryAllocations = unitOfWork.getInventoryAllocationRepository().getAllByClientAndPrepared();
        // 1 URL
        progressMax = inventoryAllocations.size();
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        final RequestQueue queue = getQueue();

        url += "/";
        if (urlsCompleted.contains(url)) {
            progressCompleted++;
        } else {
            JsonObjectRequest request = getPostRequest(url,
                    getInventoryAllocationResults(inventoryAllocations),
                    new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted = progressMax;
                            listener.onSyncProgress(progressMax);
                        }

                        @Override
                        public void OnError() {
                            cancelQueue(queue);
                        }
                    });
            queue.add(prepareRequest(request));
        }
        checkInventoryAllocationUploadStatus(listener, inventoryAllocations);
    }

    /**
     * Polls every 100 ms. On success it deletes, for each allocation read at the start, the
     * package EPCs, then the packages, then the allocation. A failure reports sync_error and keeps
     * everything.
     */
    private void checkInventoryAllocationUploadStatus(final OnSyncListener listener, final List<InventoryAllocation> inventoryAllocations) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkInventoryAllocationUploadStatus(listener, inventoryAllocations);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    requestCancel = false;
                    listener.onSyncError(context.getResources().getString(R.string.sync_error));
                } else {
                    listener.onSyncProgress(progressMax);
                    for (InventoryAllocation inventoryAllocation : inventoryAllocations) {

                        List<InventoryAllocationPackage> inventoryAllocationPackages = unitOfWork.getInventoryAllocationPackageRepository().getAllByInventoryAllocationId(inventoryAllocation.getId());
                        for (InventoryAllocationPackage inventoryAllocationPackage : inventoryAllocationPackages) {

                            List<InventoryAllocationPackageEpc> inventoryAllocationPackageEpcs = unitOfWork.getInventoryAllocationPackageEPCRepository().getAllByPackage(inventoryAllocationPackage.getId());
                            for (InventoryAllocationPackageEpc inventoryAllocationPackageEpc : inventoryAllocationPackageEpcs) {
                                unitOfWork.getInventoryAllocationPackageEPCRepository().delete(inventoryAllocationPackageEpc);
                            }
                            unitOfWork.getInventoryAllocationPackageRepository().delete(inventoryAllocationPackage);
                        }
                        unitOfWork.getInventoryAllocationRepository().delete(inventoryAllocation);
                    }

                    listener.onSyncOk();
                }
            }
        }, 100);
    }

    /**
     * Each allocation sends IdStore and CreationDate, plus its packages with location code and
     * date. The package EPC arrays are added only when there are any.
     */
    private JSONObject getInventoryAllocationResults(List<InventoryAllocation> inventoryAllocations) {
        JSONObject result = new JSONObject();
        try {
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

            JSONArray inventoryAllocationArray = new JSONArray();
            for (InventoryAllocation inventoryAllocation : inventoryAllocations) {
                JSONObject inventoryAllocationObject = new JSONObject();
                inventoryAllocationObject.put("IdStore", inventoryAllocation.getStoreId());
                inventoryAllocationObject.put("CreationDate", df.format(inventoryAllocation.getCreationDate()));

                List<InventoryAllocationPackage> inventoryAllocationPackages = unitOfWork.getInventoryAllocationPackageRepository().getAllByInventoryAllocationId(inventoryAllocation.getId());

                if (inventoryAllocationPackages != null && !inventoryAllocationPackages.isEmpty()) {
                    JSONArray inventoryAllocationPackagesArray = new JSONArray();
                    for (InventoryAllocationPackage inventoryAllocationPackage : inventoryAllocationPackages) {
                        JSONObject inventoryAllocationPackageObject = new JSONObject();
                        inventoryAllocationPackageObject.put("PackageLocationCode", inventoryAllocationPackage.getPackageLocationCode());
                        inventoryAllocationPackageObject.put("Date", df.format(inventoryAllocationPackage.getDate()));

                        List<InventoryAllocationPackageEpc> inventoryAllocationPackageEpcs = unitOfWork.getInventoryAllocationPackageEPCRepository().getAllByPackage(inventoryAllocationPackage.getId());
                        if (inventoryAllocationPackageEpcs != null && !inventoryAllocationPackageEpcs.isEmpty()) {
                            JSONArray packageEpcsArray = new JSONArray();

                            for (InventoryAllocationPackageEpc inventoryAllocationPackageEpc : inventoryAllocationPackageEpcs) {
                                packageEpcsArray.put(inventoryAllocationPackageEpc.getEpc());
                            }

                            inventoryAllocationPackageObject.put("InventoryAllocationPackageEPCs", packageEpcsArray);
                        }
                        inventoryAllocationPackagesArray.put(inventoryAllocationPackageObject);
                    }
                    inventoryAllocationObject.put("InventoryAllocationPackages", inventoryAllocationPackagesArray);
                }
                inventoryAllocationArray.put(inventoryAllocationObject);
            }

            result.put("InventoryAllocations", inventoryAllocationArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends all clone tags in one request. progressMax is the tag count and success jumps straight
     * to it. The poll then empties the clone tag table.
     */
    public void uploadCloneTags(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_clone_tags_service) +
                "/" + accountManager.getUserToken();

        final List<CloneTag> cloneTags = unitOfWork.getCloneTagRepository().getAll();
        progressMax = cloneTags.size();
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        final RequestQueue queue = getQueue();

        url += "/";
        if (urlsCompleted.contains(url)) {
            progressCompleted++;
        } else {
            JsonObjectRequest request = getPostRequest(url,
                    getCloneTagsResults(cloneTags),
                    new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted = progressMax;
                            listener.onSyncProgress(progressMax);
                        }

                        @Override
                        public void OnError() {
                            cancelQueue(queue);
                        }
                    });
            queue.add(prepareRequest(request));
        }
        checkCloneTagsUploadStatus(listener);
    }

    /**
     * Polls every second. On success it deletes every clone tag row, including rows added after
     * the upload started.
     */
    private void checkCloneTagsUploadStatus(final OnSyncListener listener) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkCloneTagsUploadStatus(listener);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    requestCancel = false;
                    listener.onSyncError(context.getResources().getString(R.string.sync_error));
                } else {
                    listener.onSyncProgress(progressMax);
                    unitOfWork.getCloneTagRepository().deleteAll();
                    listener.onSyncOk();
                }
            }
        }, 1000);
    }

    /**
     * Each tag becomes {"Epc", "Tid", "Date"}, with the date in yyyyMMddHHmmss form.
     */
    private JSONObject getCloneTagsResults(List<CloneTag> tags) {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        JSONObject result = new JSONObject();
        JSONObject tagObject;

        JSONArray objectsArray = new JSONArray();
        try {
            for (CloneTag cloneTag : tags) {
                tagObject = new JSONObject();
                tagObject.put("Epc", cloneTag.getEpc());
                tagObject.put("Tid", cloneTag.getTid());
                tagObject.put("Date", df.format(cloneTag.getDate()));
                objectsArray.put(tagObject);
            }
            result.put("tags", objectsArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Uploads the finished exhibited stock results, one request each.
     */
    public void uploadExhibitedStock(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_exhibited_stock_service) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;

        // Only finished results are read. progressMax is their count, and each request carries one
        // result.
        final List<ExhibitedStockResult> exhibitedStockResults = unitOfWork.getExhibitedStockResultRepository().getAllFinished();
        progressMax = exhibitedStockResults.size();
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        final RequestQueue queue = getQueue();

        url += "/";
        for (ExhibitedStockResult exhibitedStockResult : exhibitedStockResults) {
            // Keyed by result id, so a retry skips each result that already went through
            String resultUrl = url + "?page=" + exhibitedStockResult.getId();
            if (urlsCompleted.contains(resultUrl)) {
                progressCompleted++;
            } else {
                JsonObjectRequest request = getPostRequest(resultUrl,
                        getExhibitedStockResults(Collections.singletonList(exhibitedStockResult)),
                        new OnPostResultListener() {
                            @Override
                            public void OnSuccess(String url) {
                                urlsCompleted.add(url);
                                progressCompleted++;
                                // Reports the running count after each result, so the listener
                                // sees progress rise by one per accepted result.
                                listener.onSyncProgress(progressCompleted);
                            }

                            @Override
                            public void OnError() {
                                cancelQueue(queue);
                            }
                        });
                queue.add(prepareRequest(request));
            }
        }
        checkExhibitedStockUploadStatus(listener);
    }

    /**
     * Polls every 100 ms. On success it empties the result and result EPC tables. When
     * Application.CLIENT_ID is 21, it also empties the exhibited stock, detail and detail product
     * tables. The deletions cover all rows, not only those uploaded.
     */
    private void checkExhibitedStockUploadStatus(final OnSyncListener listener) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkExhibitedStockUploadStatus(listener);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    requestCancel = false;
                    listener.onSyncError(context.getResources().getString(R.string.sync_error));
                } else {
                    listener.onSyncProgress(progressMax);
                    unitOfWork.getExhibitedStockResultRepository().deleteAll();
                    unitOfWork.getExhibitedStockResultEpcRepository().deleteAll();
                    if (Application.CLIENT_ID == 21) {
                        unitOfWork.getExhibitedStockRepository().deleteAll();
                        unitOfWork.getExhibitedStockDetailRepository().deleteAll();
                        unitOfWork.getExhibitedStockDetailProductRepository().deleteAll();
                        unitOfWork.getExhibitedStockResultRepository().deleteAll();
                        unitOfWork.getExhibitedStockResultEpcRepository().deleteAll();
                    }
                    listener.onSyncOk();
                }
            }
        }, 100);
    }

    /**
     * Only the first result of the list is sent. With none, an empty result is used, and its null
     * dates make the format call throw.
     */
    private JSONObject getExhibitedStockResults(List<ExhibitedStockResult> exhibitedStockResults) {
        // The empty result is replaced by the first list item whenever the list has one. Callers
        // in this class always pass a one-item list.
        ExhibitedStockResult exhibitedStockResult = new ExhibitedStockResult();
        if (!exhibitedStockResults.isEmpty())
            exhibitedStockResult = exhibitedStockResults.get(0);

        JSONObject result = new JSONObject();
        try {
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            result.put("ExhibitedStockId", exhibitedStockResult.getExhibitedStockId());
            result.put("StartDate", df.format(exhibitedStockResult.getStartDate()));
            // StartLookupDate is optional and left out when null. StartDate and FinishDate are
            // always formatted.
            if (exhibitedStockResult.getStartLookupDate() != null)
                result.put("StartLookupDate", df.format(exhibitedStockResult.getStartLookupDate()));
            result.put("FinishDate", df.format(exhibitedStockResult.getFinishDate()));
            // StartTime and StartLookupTime take the stored stock and lookup times as they are.
            result.put("StartTime", exhibitedStockResult.getStockTime());
            result.put("StartLookupTime", exhibitedStockResult.getLookupTime());

            List<ExhibitedStockResultEpc> exhibitedStockResultEpcs = unitOfWork.getExhibitedStockResultEpcRepository()
                    .getByExhibitedStockResultId(exhibitedStockResult.getId());

            JSONArray exhibitedStockResultEpcArray = new JSONArray();
            for (ExhibitedStockResultEpc exhibitedStockResultEpc : exhibitedStockResultEpcs) {
                JSONObject exhibitedStockResultEpcObject = new JSONObject();
                exhibitedStockResultEpcObject.put("ExhibitedStockResultStatusId", exhibitedStockResultEpc.getExhibitedStockResultStatusId());
                exhibitedStockResultEpcObject.put("ExhibitedStockDetailId", exhibitedStockResultEpc.getExhibitedStockDetailId());
                exhibitedStockResultEpcObject.put("Epc", exhibitedStockResultEpc.getEpc());
                exhibitedStockResultEpcArray.put(exhibitedStockResultEpcObject);
            }
            result.put("ExhibitedStockResultEpcs", exhibitedStockResultEpcArray);

        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends up to 50 locate results per call and returns true when a request was queued. It
     * returns false, without calling the listener, when there is nothing to send. On success
     * exactly the results sent are deleted. A caller can call it again until it returns false, for
     * example with 120 results: 50, 50, 20.
     */
    public boolean uploadLocateResult(final OnSyncBaseListener listener) {
        final RequestQueue queue;
        JsonObjectRequest objectRequest;

        //Urls a completar
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_upload_locate_result_service) +
                "/" + accountManager.getUserToken();
        List<LocateResult> locateResults = unitOfWork.getLocateResultRepository().getAll();

        if (locateResults == null) {
            return false;
        }

        //límite de 50 resultados por envío
        if (locateResults.size() > 50) {
            // The subList is a view of the list read from the repository. Deleting rows from the
            // repository in the callback does not change it.
            locateResults = locateResults.subList(0, 50);
        }

        if (locateResults.isEmpty())
            return false;

        queue = getQueue();

        final List<LocateResult> uploadedResults = locateResults;
        // This request is built inline rather than with getPostRequest, so the callbacks can
        // delete the sent rows and pass Volley's error message, which may be null, to onSyncError.
        objectRequest = new JsonObjectRequest(Request.Method.POST, url,
                getLocateResults(uploadedResults),
                response -> {
                    for (LocateResult locateResult : uploadedResults) {
                        unitOfWork.getLocateResultRepository().delete(locateResult);
                    }
                    listener.onSyncOk();
                }, error -> listener.onSyncError(error.getMessage())) {

            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }
        };

        queue.add(prepareRequest(objectRequest));

        return true;
    }

    /**
     * Each result sends DeviceId (the device's ANDROID_ID), the start and finish dates, the
     * maximum RSSI, the store and the targets, with dates in yyyyMMddHHmmss form.
     */
    private JSONObject getLocateResults(List<LocateResult> locateResults) {
        JSONObject result = new JSONObject();
        try {
            JSONArray locateResultsArray = new JSONArray();
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            for (LocateResult locateResult : locateResults) {
                JSONObject locateResultObject = new JSONObject();
                locateResultObject.put("DeviceId", id);
                locateResultObject.put("StartLocatingDate", df.format(locateResult.getStartLocatingDate()));
                locateResultObject.put("FinishLocatingDate", df.format(locateResult.getFinishLocatingDate()));
                locateResultObject.put("MaxRssi", locateResult.getMaxRssi());
                locateResultObject.put("StoreId", locateResult.getStoreId());
                locateResultObject.put("Targets", locateResult.getTargets());
                locateResultsArray.put(locateResultObject);
            }

            result.put("Results", locateResultsArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Same pattern as uploadLocateResult: up to 50 tag validation results per call, false when
     * there is nothing to send, and the sent rows deleted on success.
     */
    public boolean uploadTagValidationResult(final OnSyncBaseListener listener) {
        final RequestQueue queue;
        JsonObjectRequest objectRequest;

        //Urls a completar
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_upload_tag_validation_result_service) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;
        List<TagValidationResult> tagValidationResults = unitOfWork.getTagValidationResultRepository().getAll();

        if (tagValidationResults == null) {
            return false;
        }

        //límite de 50 resultados por envío
        if (tagValidationResults.size() > 50) {
            tagValidationResults = tagValidationResults.subList(0, 50);
        }

        if (tagValidationResults.isEmpty())
            return false;

        queue = getQueue();

        final List<TagValidationResult> uploadedResults = tagValidationResults;
        objectRequest = new JsonObjectRequest(Request.Method.POST, url,
                getTagValidationResults(uploadedResults),
                response -> {
                    for (TagValidationResult tagValidationResult : uploadedResults) {
                        unitOfWork.getTagValidationResultRepository().delete(tagValidationResult);
                    }
                    listener.onSyncOk();
                }, error -> listener.onSyncError(error.getMessage())) {

            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }
        };

        queue.add(prepareRequest(objectRequest));

        return true;
    }

    /**
     * Each result sends DeviceId, Date, StoreId, Barcode, Epc, Tid and the validation error flag.
     */
    private JSONObject getTagValidationResults(List<TagValidationResult> tagValidationResults) {
        JSONObject result = new JSONObject();
        try {
            JSONArray tagValidationResultsArray = new JSONArray();
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            for (TagValidationResult tagValidationResult : tagValidationResults) {
                JSONObject tagValidationResultObject = new JSONObject();
                tagValidationResultObject.put("DeviceId", id);
                tagValidationResultObject.put("Date", df.format(tagValidationResult.getDate()));
                tagValidationResultObject.put("StoreId", tagValidationResult.getStoreId());
                tagValidationResultObject.put("Barcode", tagValidationResult.getBarcode());
                tagValidationResultObject.put("Epc", tagValidationResult.getEpc());
                tagValidationResultObject.put("Tid", tagValidationResult.getTid());
                tagValidationResultObject.put("Error", tagValidationResult.isValidationError());
                tagValidationResultsArray.put(tagValidationResultObject);
            }

            result.put("Results", tagValidationResultsArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * A pickingId of 0 or less sends every prepared inter-store shipment picking of the store;
     * otherwise only that picking is sent. All of them go in one request. The poll then either
     * deletes the whole pickings or marks the prepared packages of the single picking as state 3.
     */
    public void uploadInterstoreShipmentPickings(final OnSyncListener listener, long pickingId) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_interstore_shipment_pickings) +
                "/" + accountManager.getUserToken();

        boolean allPickings = pickingId <= 0;

        final List<InterstoreShipmentPicking> pickings;
        if (allPickings)
            pickings = unitOfWork.getInterstoreShipmentPickingRepository().getAllPrepared(Application.STORE_ID);
        else {
            pickings = new ArrayList<>();
            InterstoreShipmentPicking picking = unitOfWork.getInterstoreShipmentPickingRepository().findById(pickingId);
            pickings.add(picking);
        }

        // progressMax counts pickings, and success jumps straight to it. With no prepared picking
        // the poll ends at once, while the request is still sent with an empty Expeditions array.
        progressMax = pickings.size();
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        final RequestQueue queue = getQueue();

        if (urlsCompleted.contains(url)) {
            progressCompleted++;
        } else {
            JsonObjectRequest request = getPostWithErrorRequest(url, getInterstoreShipmentPickingResults(pickings),
                    new OnPostResultWithErrorListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted = progressMax;
                            listener.onSyncProgress(progressMax);
                        }

                        @Override
                        public void OnError(String message) {
                            cancelQueue(queue);
                            listener.onSyncError(message);
                        }
                    });
            queue.add(prepareRequest(request));
        }

        checkInterstoreShipmentPickingsUploadStatus(listener, pickings, allPickings);
    }

    /**
     * Polls every second. After success it deletes the pickings, their packages, EPCs, details and
     * complement EPCs when all pickings were sent, or only sets state 3 on the prepared packages
     * otherwise. Either way it then empties urlsCompleted.
     */
    private void checkInterstoreShipmentPickingsUploadStatus(final OnSyncListener listener, final List<InterstoreShipmentPicking> pickings, final boolean allPickigns) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkInterstoreShipmentPickingsUploadStatus(listener, pickings, allPickigns);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    // The failed request already called onSyncError.
                    requestCancel = false;
                } else {
                    listener.onSyncProgress(progressMax);
                    if (allPickigns) {
                        for (InterstoreShipmentPicking picking : pickings) {
                            List<PickingPackageEPC> packages = unitOfWork.getPickingPackageEPCRepository().getAllByPickingId(picking.getId());
                            for (PickingPackageEPC packageEPC : packages) {
                                List<PickingEPC> pickingEPCSs = unitOfWork.getPickingEPCRepository().getByPackage(packageEPC.getId());
                                for (PickingEPC pickingEPC : pickingEPCSs) {
                                    unitOfWork.getPickingEPCRepository().delete(pickingEPC.getId());
                                }
                                unitOfWork.getPickingPackageEPCRepository().delete(packageEPC.getId());
                            }
                            List<PickingDetail> details = unitOfWork.getPickingDetailRepository().getByPickingId(picking.getId());
                            for (PickingDetail detail : details) {
                                unitOfWork.getPickingDetailRepository().delete(detail.getId());
                            }
                            unitOfWork.getPickingComplementEpcRepository().deleteFromPicking(picking.getId());
                            unitOfWork.getInterstoreShipmentPickingRepository().delete(picking.getId());
                        }
                    } else {
                        for (InterstoreShipmentPicking picking : pickings) {
                            List<PickingPackageEPC> packageEPCs = unitOfWork.getPickingPackageEPCRepository().getAllPrepared(picking.getId());
                            for (PickingPackageEPC packageEPC : packageEPCs) {
                                packageEPC.setState(3L);
                                unitOfWork.getPickingPackageEPCRepository().save(packageEPC);
                            }
                        }
                    }

                    urlsCompleted.clear();
                    listener.onSyncOk();
                }
            }
        }, 1000);
    }

    /**
     * Each picking sends its origin and destination store and its id as IdExpeditionOrderNote. It
     * includes only the prepared packages, each with its product EPCs. Empty package or EPC lists
     * leave their keys out.
     */
    private JSONObject getInterstoreShipmentPickingResults(List<InterstoreShipmentPicking> pickings) {
        JSONObject result = new JSONObject();

        try {
            JSONArray pickingArray = new JSONArray();
            for (InterstoreShipmentPicking picking : pickings) {
                JSONObject pickingObject = new JSONObject();
                pickingObject.put("IdStoreOrigin", picking.getStoreId());
                pickingObject.put("IdStoreDestination", picking.getDestinationStoreId());
                pickingObject.put("IdExpeditionOrderNote", picking.getId());

                List<PickingPackageEPC> pickingPackageEPCList = unitOfWork.getPickingPackageEPCRepository().getAllPrepared(picking.getId());

                if (pickingPackageEPCList != null && !pickingPackageEPCList.isEmpty()) {
                    JSONArray packagesArray = new JSONArray();
                    for (PickingPackageEPC pickingPackageEPC : pickingPackageEPCList) {
                        JSONObject packageObject = new JSONObject();
                        packageObject.put("EPC", pickingPackageEPC.getEpc());

                        List<PickingEPC> pickingEPCList = unitOfWork.getPickingEPCRepository().getByPackage(pickingPackageEPC.getId());

                        if (pickingEPCList != null && !pickingEPCList.isEmpty()) {
                            JSONArray productEpcs = new JSONArray();
                            for (PickingEPC pickingEPC : pickingEPCList) {
                                productEpcs.put(pickingEPC.getEpc());
                            }
                            packageObject.put("ExpeditionPackageEPCs", productEpcs);
                        }
                        packagesArray.put(packageObject);
                    }
                    pickingObject.put("ExpeditionPackages", packagesArray);

                }
                pickingArray.put(pickingObject);
            }

            result.put("Expeditions", pickingArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Works like cancelPicking, but on success it deletes every row of the inter-store shipment
     * picking table and of the shared picking tables. Only the complement EPCs are limited to this
     * picking id.
     */
    public void cancelInterstoreShipmentPicking(final long idPicking, final OnSyncListener listener) {
        listener.onFinishing();
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.cancel_interstore_shipment_picking_service) +
                "/" + accountManager.getUserToken();
        if (urlsCompleted.contains(url)) {
            listener.onSyncOk();
        } else {
            final JSONObject results = getCancelPicking(idPicking);
            if (results == null) {
                listener.onSyncError(context.getResources().getString(R.string.sync_picking_upload_error));
            }
            final RequestQueue queue = getQueue();
            JsonObjectRequest objectRequest = getPostRequest(url,
                    results, new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            unitOfWork.getInterstoreShipmentPickingRepository().deleteAll();
                            unitOfWork.getPickingDetailRepository().deleteAll();
                            unitOfWork.getPickingEPCRepository().deleteAll();
                            unitOfWork.getPickingPackageEPCRepository().deleteAll();
                            unitOfWork.getPickingComplementEpcRepository().deleteFromPicking(idPicking);
                            listener.onSyncOk();
                        }

                        @Override
                        public void OnError() {
                            listener.onSyncError(context.getResources().getString(R.string.sync_picking_upload_error));
                        }
                    });
            queue.add(objectRequest);
        }
    }

    /**
     * Sends the same body to the same service as uploadPickings, but waits with checkErrorRequest.
     * Success therefore only empties urlsCompleted and reports onSyncOk, without deleting or
     * marking any local picking data.
     */
    public void uploadGroupPickings(final OnSyncListener listener, long pickingId) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_pickings) +
                "/" + accountManager.getUserToken();

        boolean allPickings = pickingId <= 0;

        final List<Picking> pickings;
        if (allPickings)
            pickings = unitOfWork.getPickingRepository().getAllPrepared(Application.STORE_ID);
        else {
            pickings = new ArrayList<>();
            Picking picking = unitOfWork.getPickingRepository().findById(pickingId);
            pickings.add(picking);
        }

        progressMax = pickings.size();
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        final RequestQueue queue = getQueue();

        if (urlsCompleted.contains(url)) {
            progressCompleted++;
        } else {
            JsonObjectRequest request = getPostWithErrorRequest(url,
                    getPickingsResults(pickings, allPickings),
                    new OnPostResultWithErrorListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted = progressMax;
                            listener.onSyncProgress(progressMax);
                        }

                        @Override
                        public void OnError(String message) {
                            cancelQueue(queue);
                            listener.onSyncError(message);
                        }
                    });
            queue.add(prepareRequest(request));
        }
        checkErrorRequest(listener);
    }

    /**
     * Sends the prepared pickings of the store, or one picking when pickingId is positive, in one
     * request. checkPickingsUploadStatus then deletes the sent pickings or marks their prepared
     * packages, depending on which case was used.
     */
    public void uploadPickings(final OnSyncListener listener, long pickingId) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_pickings) +
                "/" + accountManager.getUserToken();

        boolean allPickings = pickingId <= 0;

        final List<Picking> pickings;
        if (allPickings)
            pickings = unitOfWork.getPickingRepository().getAllPrepared(Application.STORE_ID);
        else {
            pickings = new ArrayList<>();
            Picking picking = unitOfWork.getPickingRepository().findById(pickingId);
            pickings.add(picking);
        }

        progressMax = pickings.size();
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        final RequestQueue queue = getQueue();

        if (urlsCompleted.contains(url)) {
            progressCompleted++;
        } else {
            JsonObjectRequest request = getPostWithErrorRequest(url,
                    getPickingsResults(pickings, allPickings),
                    new OnPostResultWithErrorListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted = progressMax;
                            listener.onSyncProgress(progressMax);
                        }

                        @Override
                        public void OnError(String message) {
                            cancelQueue(queue);
                            listener.onSyncError(message);
                        }
                    });
            queue.add(prepareRequest(request));
        }
        checkPickingsUploadStatus(listener, pickings, allPickings);
    }

    /**
     * Builds flat arrays that merge all pickings. There is one detail object per picking detail,
     * one package object per package and one EPC object per EPC. PickingTime is written for each
     * picking, so the body keeps the last picking's time. ClosePickings is true only when all
     * prepared pickings were sent.
     */
    private JSONObject getPickingsResults(List<Picking> pickings, boolean closePickings) {
        JSONObject result = new JSONObject();
        try {
            JSONArray pickingsArray = new JSONArray();
            JSONArray packagesArray = new JSONArray();
            JSONArray epcsArray = new JSONArray();

            for (Picking picking : pickings) {
                List<PickingDetail> details = unitOfWork.getPickingDetailRepository().getByPickingId(picking.getId());
                for (PickingDetail pickingDetail : details) {
                    JSONObject pickingObject = new JSONObject();
                    pickingObject.put("PickingId", picking.getId());
                    pickingObject.put("Id", pickingDetail.getId());
                    pickingObject.put("ProductId", pickingDetail.getProductId());
                    pickingObject.put("ProductModelId", pickingDetail.getProductModelId());
                    pickingObject.put("SizeId", pickingDetail.getSizeId());
                    pickingObject.put("ColorId", pickingDetail.getColorId());
                    pickingObject.put("StateId", pickingDetail.getStateId());
                    pickingObject.put("Location", pickingDetail.getLocation());

                    // IsEmpty depends only on the picking, so every detail of the same picking
                    // gets the same value. It is true when no EPC was read for that picking.
                    boolean isEmpty = !unitOfWork.getPickingDetailRepository().anyEpcRead(picking.getId());
                    pickingObject.put("IsEmpty", isEmpty);
                    pickingsArray.put(pickingObject);
                }

                List<PickingPackageEPC> pickingPackageEPCS = getPackagesToUpload(picking);

                for (PickingPackageEPC packageEPC : pickingPackageEPCS) {
                    JSONObject packageObject = new JSONObject();
                    packageObject.put("Id", packageEPC.getId());
                    packageObject.put("EPC", packageEPC.getEpc());
                    packageObject.put("PickingId", packageEPC.getPickingId());

                    packagesArray.put(packageObject);

                    List<PickingEPC> pickingEPCS = unitOfWork.getPickingEPCRepository().getByPackage(packageEPC.getId());

                    for (PickingEPC pickingEPC : pickingEPCS) {
                        JSONObject epcObject = new JSONObject();
                        epcObject.put("PickingPackageEPCId", pickingEPC.getPickingPackageEpcId());
                        epcObject.put("PickingDetailId", pickingEPC.getPickingDetailId());
                        epcObject.put("EPC", pickingEPC.getEpc());
                        epcsArray.put(epcObject);
                    }

                }

                result.put("PickingTime", picking.getPickingTime());
            }

            result.put("PickingDetails", pickingsArray);
            result.put("PickingEPCs", epcsArray);
            result.put("PickingPackageEPCs", packagesArray);
            result.put("ClosePickings", closePickings);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * When Application.CLIENT_ID is 18, every package of the picking is sent; for any other client
     * only the prepared packages are sent.
     */
    private List<PickingPackageEPC> getPackagesToUpload(Picking picking) {
        if (Application.CLIENT_ID == 18)
            return unitOfWork.getPickingPackageEPCRepository().getAll(picking.getId());
        else
            return unitOfWork.getPickingPackageEPCRepository().getAllPrepared(picking.getId());
    }

    /**
     * Sends one missing stock notice for the product of a picking detail and waits with the
     * reception poll.
     */
    public void notifyRepositorForMissingStock(final OnSyncListener listener, long pickingDetailId) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.notify_repositor_for_missing_stock) +
                "/" + accountManager.getUserToken();

        //Una sola página
        final int numberOfPages = (int) Math.ceil(0.002);
        // ceil(0.002) is 1, so there is exactly one page and the URL ends with "?page=0".
        progressCompleted = 0;
        progressMax = numberOfPages;
        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();

        for (int i = 0; i < numberOfPages; i++) {
            String deliveryResultsUrl = url + "?page=" + i;

            JsonObjectRequest request = getPostRequest(deliveryResultsUrl,
                    getNotificationForRestocking(pickingDetailId),
                    new OnPostResultListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted++;
                        }

                        @Override
                        public void OnError() {
                            cancelQueue(queue);
                        }
                    });
            queue.add(prepareRequest(request));
        }
        checkReceptionUploadStatus(listener);
    }

    /**
     * Sends the code of the product behind the picking detail as MissingSku, together with the
     * current store id.
     */
    private JSONObject getNotificationForRestocking(long pickingDetailId) {
        JSONObject result = new JSONObject();
        try {
            PickingDetail pickingDetail = unitOfWork.getPickingDetailRepository().findById(pickingDetailId);
            Product product = unitOfWork.getProductRepository().findById(pickingDetail.getProductId());

            result.put("MissingSku", product.getCode());
            result.put("StoreId", Application.STORE_ID);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Sends the store's pending free pickings in one request. On success, it jumps the counter to
     * the total and clears the free picking data through unitOfWork.clearFreePicking. The poll is
     * checkErrorRequest, which empties urlsCompleted on success.
     */
    public void uploadFreePicking(final OnSyncListener listener) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_free_picking_service) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;

        final List<FreePicking> freePickings = unitOfWork.getFreePickingRepository().getAllFreePickingThatArePending(Application.STORE_ID);
        progressMax = freePickings.size();
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);

        final RequestQueue queue = getQueue();

        String completedUrl = url + "/";
        if (urlsCompleted.contains(completedUrl)) {
            progressCompleted++;
        } else {
            JsonObjectRequest request = getPostWithErrorRequest(url,
                    getFreePickingResults(freePickings),
                    new OnPostResultWithErrorListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted = progressMax;

                            unitOfWork.clearFreePicking();
                        }

                        @Override
                        public void OnError(String message) {
                            cancelQueue(queue);
                            listener.onSyncError(message);
                        }
                    });
            queue.add(prepareRequest(request));
        }
        checkErrorRequest(listener);
    }

    /**
     * Each free picking sends its origin and destination store and creation date, plus its
     * packages and their EPCs. Empty lists leave their keys out.
     */
    private JSONObject getFreePickingResults(List<FreePicking> freePickings) {
        JSONObject result = new JSONObject();
        try {
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            JSONArray freePickingsArray = new JSONArray();
            for (FreePicking freePicking : freePickings) {
                JSONObject freePickingObject = new JSONObject();
                freePickingObject.put("IdStoreOrigin", freePicking.getOriginStoreId());
                freePickingObject.put("IdStoreDestination", freePicking.getDestinationStoreId());
                freePickingObject.put("CreationDate", df.format(freePicking.getCreationDate()));

                List<FreePickingPackage> packages = unitOfWork.getFreePickingPackageRepository().getAllByFreePicking(freePicking.getId());
                if (packages != null && !packages.isEmpty()) {
                    JSONArray packagesArray = new JSONArray();
                    for (FreePickingPackage pkg : packages) {
                        JSONObject freePickingPackageObject = new JSONObject();
                        freePickingPackageObject.put("EPC", pkg.getEpc());

                        List<FreePickingPackageEpc> epcs = unitOfWork.getFreePickingPackageEpcRepository().getAllByPackage(pkg.getId());

                        if (epcs != null && !epcs.isEmpty()) {
                            JSONArray epcsArray = new JSONArray();
                            for (FreePickingPackageEpc itemEpc : epcs) {
                                epcsArray.put(itemEpc.getEpc());
                            }
                            freePickingPackageObject.put("FreePickingPackageEPCs", epcsArray);
                        }

                        packagesArray.put(freePickingPackageObject);
                    }

                    freePickingObject.put("FreePickingPackages", packagesArray);
                }

                freePickingsArray.put(freePickingObject);
            }

            result.put("FreePickings", freePickingsArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }

        return result;
    }

    /**
     * Polls every second. When all pickings were sent, it deletes their package EPCs, packages,
     * details, complement EPCs and the pickings. For a single picking, it sets its prepared
     * packages to state 3 and saves them. In both cases it then empties urlsCompleted.
     */
    private void checkPickingsUploadStatus(final OnSyncListener listener, final List<Picking> pickings, final boolean allPickigns) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkPickingsUploadStatus(listener, pickings, allPickigns);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    // The failed request already called onSyncError.
                    requestCancel = false;
                } else {
                    listener.onSyncProgress(progressMax);
                    if (allPickigns) {
                        for (Picking picking : pickings) {
                            List<PickingPackageEPC> packages = unitOfWork.getPickingPackageEPCRepository().getAllByPickingId(picking.getId());
                            for (PickingPackageEPC packageEPC : packages) {
                                List<PickingEPC> pickingEPCSs = unitOfWork.getPickingEPCRepository().getByPackage(packageEPC.getId());
                                for (PickingEPC pickingEPC : pickingEPCSs) {
                                    unitOfWork.getPickingEPCRepository().delete(pickingEPC.getId());
                                }
                                unitOfWork.getPickingPackageEPCRepository().delete(packageEPC.getId());
                            }
                            List<PickingDetail> details = unitOfWork.getPickingDetailRepository().getByPickingId(picking.getId());
                            for (PickingDetail detail : details) {
                                unitOfWork.getPickingDetailRepository().delete(detail.getId());
                            }
                            unitOfWork.getPickingComplementEpcRepository().deleteFromPicking(picking.getId());
                            unitOfWork.getPickingRepository().delete(picking.getId());
                        }
                    } else {
                        for (Picking picking : pickings) {
                            List<PickingPackageEPC> packageEPCs = unitOfWork.getPickingPackageEPCRepository().getAllPrepared(picking.getId());
                            for (PickingPackageEPC packageEPC : packageEPCs) {
                                packageEPC.setState(3L);
                                unitOfWork.getPickingPackageEPCRepository().save(packageEPC);
                            }
                        }
                    }

                    urlsCompleted.clear();
                    listener.onSyncOk();
                }
            }
        }, 1000);
    }

    /**
     * Sends the EPCs of the sale order packages to cancel in one request. The service URL ends
     * with the store id. A rejected request reports the server message at once, and the poll only
     * clears the flag.
     */
    public void uploadSaleOrderPackagesCancellation(final OnSyncListener listener, List<String> epcs) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_sale_order_packages_cancellation) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;

        progressMax = 1;
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();

        if (urlsCompleted.contains(url)) {
            progressCompleted++;
        } else {
            JsonObjectRequest request = getPostWithErrorRequest(url,
                    getSaleOrderPackagesResults(epcs),
                    new OnPostResultWithErrorListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted = progressMax;
                            listener.onSyncProgress(progressMax);
                        }

                        @Override
                        public void OnError(String message) {
                            cancelQueue(queue);
                            listener.onSyncError(message);
                        }
                    });
            queue.add(prepareRequest(request));
        }
        checkSaleOrderPackagesCancellation(listener);
    }

    /**
     * Builds {"EPCS":[...]}. The array is filled outside the try block, because putting a String
     * into a JSONArray does not throw.
     */
    private JSONObject getSaleOrderPackagesResults(List<String> epcs) {
        JSONObject result = new JSONObject();

        JSONArray epcsArray = new JSONArray();
        for (String epc : epcs) {
            epcsArray.put(epc);
        }

        try {
            result.put("EPCS", epcsArray);
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }

        return result;
    }

    /**
     * Polls every second. On failure it only clears the flag, because OnError already reported. On
     * success it empties urlsCompleted and reports onSyncOk.
     */
    private void checkSaleOrderPackagesCancellation(final OnSyncListener listener) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkSaleOrderPackagesCancellation(listener);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    requestCancel = false;
                } else {
                    listener.onSyncProgress(progressMax);
                    urlsCompleted.clear();

                    listener.onSyncOk();
                }
            }
        }, 1000);
    }

    /**
     * Uses the same body as the cancellation upload, sent to the approval service. That URL has no
     * store id, and the poll is checkErrorRequest.
     */
    public void uploadSaleOrderPackagesApprobation(final OnSyncListener listener, List<String> epcs) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_sale_order_packages_approbation) +
                "/" + accountManager.getUserToken();

        progressMax = 1;
        progressCompleted = 0;
        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();

        if (urlsCompleted.contains(url)) {
            progressCompleted++;
        } else {
            JsonObjectRequest request = getPostWithErrorRequest(url,
                    getSaleOrderPackagesResults(epcs),
                    new OnPostResultWithErrorListener() {
                        @Override
                        public void OnSuccess(String url) {
                            urlsCompleted.add(url);
                            progressCompleted = progressMax;
                            listener.onSyncProgress(progressMax);
                        }

                        @Override
                        public void OnError(String message) {
                            cancelQueue(queue);
                            listener.onSyncError(message);
                        }
                    });
            queue.add(prepareRequest(request));
        }
        checkErrorRequest(listener);
    }

    /**
     * Reads the product and sends its id with its Gtin2 value.
     */
    private JSONObject getProductGtin2Result(long productId) {
        Product product = unitOfWork.getProductRepository().findById(productId);

        JSONObject result = new JSONObject();
        try {
            result.put("Id", productId);
            result.put("Gtin2", product.getGtin2());
        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Polls like the others, but never reports progress, because OnSyncBaseListener has no
     * progress methods. On failure it only clears the flag.
     */
    private void checkProductGtin2Upload(final OnSyncBaseListener listener) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkProductGtin2Upload(listener);
            } else {
                if (requestCancel) {
                    requestCancel = false;
                } else {
                    listener.onSyncOk();
                }
            }
        }, 1000);
    }

    /**
     * Sends one product's Gtin2 value. The listener is never told progressMax. It receives
     * onSyncError straight from the failed request, or onSyncOk from the poll once the counter
     * reaches 1.
     */
    public void uploadProductGtin2(final OnSyncBaseListener listener, long productId) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_product_gtin_2_service) +
                    "/" + accountManager.getUserToken();

        progressMax = 1;
        progressCompleted = 0;
        final RequestQueue queue = getQueue();
        queue.add(prepareRequest(getPostWithErrorRequest(url,
                    getProductGtin2Result(productId),
                    new OnPostResultWithErrorListener() {
                        @Override
                        public void OnSuccess(String url) {
                            progressCompleted = progressMax;
                        }

                        @Override
                        public void OnError(String message) {
                            cancelQueue(queue);
                            listener.onSyncError(message);
                        }
                    })));
        checkProductGtin2Upload(listener);
    }

    /**
     * Sends a set of EPCs with a blocking date in one request. It reports the server message on
     * failure and waits with checkErrorRequest.
     */
    public void uploadTagBlocking(final OnSyncListener listener, HashSet<String> epcList, String blockingDate) {
        String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.set_tag_blocking_service) +
                "/" + accountManager.getUserToken() + "/" + Application.STORE_ID;

        progressMax = 1;
        progressCompleted = 0;

        listener.onSyncProgressMax(progressMax);
        final RequestQueue queue = getQueue();
        JsonObjectRequest request = getPostWithErrorRequest(url, getTagBlockingJSON(epcList, blockingDate),
                new OnPostResultWithErrorListener() {
                    @Override
                    public void OnSuccess(String url) {
                        urlsCompleted.add(url);
                        progressCompleted++;
                    }

                    @Override
                    public void OnError(String message) {
                        cancelQueue(queue);
                        listener.onSyncError(message);
                    }
                });
        queue.add(prepareRequest(request));
        checkErrorRequest(listener);
    }

    /**
     * BlockingDate is sent exactly as the caller formatted it. The tags follow the HashSet's
     * iteration order.
     */
    private JSONObject getTagBlockingJSON(HashSet<String> epcList, String blockingDate) {
        JSONObject result = new JSONObject();
        JSONArray epcArray = new JSONArray();
        try {
            for (String epc : epcList) {
                epcArray.put(epc);
            }
            result.put("Tags", epcArray);
            result.put("BlockingDate", blockingDate);

        } catch (JSONException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        return result;
    }

    /**
     * Generic poll, running every second, for uploads whose failing request reports its own error.
     * When requestCancel is set it only clears the flag. On success it reports the full count,
     * empties urlsCompleted and calls onSyncOk.
     */
    private void checkErrorRequest(final OnSyncListener listener) {
        new Handler().postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkErrorRequest(listener);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    requestCancel = false;
                } else {
                    listener.onSyncProgress(progressMax);
                    urlsCompleted.clear();

                    listener.onSyncOk();
                }
            }
        }, 1000);
    }

    /**
     * Callback for requests built by getPostRequest: only success with the URL, or a failure
     * without details.
     */
    private interface OnPostResultListener {
        void OnSuccess(String url);

        void OnError();
    }

    /**
     * Callback for getPostWithMessageRequest: success also carries the server's "Message" text,
     * which is "" when the field is absent.
     */
    private interface OnPostResultWithMessageListener {
        void OnSuccess(String url, String message);

        void OnError();
    }

    /**
     * Callback for getPostWithErrorRequest: the failure carries a message that is already chosen
     * for display.
     */
    private interface OnPostResultWithErrorListener {
        void OnSuccess(String url);

        void OnError(String error);
    }


    /**
     * Smallest listener: the result only. Used by the uploads that report no progress.
     */
    public interface OnSyncBaseListener {
        void onSyncOk();

        void onSyncError(String error);
    }

    /**
     * Extends OnSyncListener, so the ecommerce egress caller still gets the progress calls and
     * also receives the server message on success.
     */
    public interface OnSyncWithMessageListener extends OnSyncListener {
        void onSyncOk(String message);
    }

    /**
     * Listener for uploads that report progress. onSyncProgressMax comes first, then
     * onSyncProgress, and the audit and picking cancel flows call onFinishing before their last
     * request.
     */
    public interface OnSyncListener extends OnSyncBaseListener {
        void onSyncProgressMax(int progressMax);

        void onSyncProgress(int progress);

        void onFinishing();
    }
}
