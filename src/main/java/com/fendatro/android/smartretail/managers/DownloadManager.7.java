package com.fendatro.android.smartretail.managers;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.SynchronizationInfo;
import com.fendatro.android.smartretail.entities.Customer;
import com.fendatro.android.smartretail.entities.Delivery;
import com.fendatro.android.smartretail.entities.DeliveryDetail;
import com.fendatro.android.smartretail.entities.IntermediateReceptionPackage;
import com.fendatro.android.smartretail.entities.OutboundDespatchNote;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackage;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageEpc;
import com.fendatro.android.smartretail.entities.PackageEpc;
import com.fendatro.android.smartretail.entities.PickupAuditPackage;
import com.fendatro.android.smartretail.entities.PickupAuditPackageEpc;
import com.fendatro.android.smartretail.exceptions.SyncDownloadException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads paged sync data into one SynchronizationInfo and reports progress and errors through
 * the listeners below.
 */
public class DownloadManager extends BaseSyncManager {

  public interface OnSyncListener {
    void onSyncOk();
    void onSyncError(final String message);
  }

  public interface OnSyncListenerWithProgress extends OnSyncListener {
    void onSyncProgress(final int progress);
    void onSyncProgressMax(final int max, final int increment);
  }

  private interface OnDownloadListener {
    void OnDownload(final JSONArray jsonArray) throws JSONException;
    void OnDownloadError() throws SyncDownloadException;
  }

  private interface OnDownloadObjectListener {
    void OnDownload(final JSONObject jsonObject) throws JSONException;
    void OnDownloadError() throws SyncDownloadException;
  }

  private SynchronizationInfo synchronizationInfo;

  /**
   * Requests every despatch-note page from 1 to pageCount, 10000 rows per page. If pageCount is 0,
   * nothing is queued.
   */
  private void downloadOutboundDespatchNote(final RequestQueue queue) {
    int pageCount = synchronizationInfo.getDespatchNoteDetailCountTotalPages();
    for (int i = 1; i <= pageCount; i++) {
      final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_sync_outbound_despatch_note_Data_service) + "/" + accountManager.getUserToken() + "/" + i + "/10000/" + Application.PURCHASE_ORDER_NAME + "/" + Application.STORE_ID;
      // A page whose URL is already in urlsCompleted is counted as done and not requested again,
      // so a repeated sync only fetches the missing pages. For example, with 3 pages and 2
      // completed, progressCompleted rises by 2 and one request is queued.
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
              // Each package takes its parent note's id here, before its EPCs read the package id
              // below. The nesting therefore stays linked once it is flattened into three lists.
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
          // One page is stored as a whole, and only after every nested array has parsed. A
          // JSONException part-way leaves nothing from this page in synchronizationInfo.
          synchronizationInfo.addOutboundDespatchNotesPackageEpc(outboundDespatchNotePackageEpcs);
          synchronizationInfo.addOutboundDespatchNotesPackage(outboundDespatchNotePackages);
          synchronizationInfo.addOutboundDespatchNotes(outboundDespatchNotes);
        }

        @Override
        public void OnDownloadError() throws SyncDownloadException {
          // The exception carries the queue so the handler can act on the pending requests of this
          // sync.
          throw new SyncDownloadException(queue, context.getString(R.string.audit_packages_download_error, url));
        }
      }));
    }
  }

  /**
   * Same paging and resume rule as the despatch notes: pages 1 to pageCount, 10000 per page,
   * completed URLs skipped.
   */
  private void downloadPackageEpcs(final RequestQueue queue) {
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
            com.fendatro.android.smartretail.entities.Package pck = new com.fendatro.android.smartretail.entities.Package(obj, true);
            // Received is read with getBoolean, so a row without it throws JSONException and the
            // whole page fails. The other flags default to false.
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
            // The barcode comes from the IsBarcode field and falls back to an empty string. The
            // store id falls back to 0 when DestinationStoreId is absent.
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

  /**
   * The page count comes from getCustomersTotalPages, the same count that downloadCustomers uses.
   */
  private void downloadPickingCustomers(final RequestQueue queue) {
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

  /**
   * Starts the pickup-audit download: packages and their EPCs share one progress range, and
   * checkDownloadStatus follows with the value 10.
   */
  public void downloadPickupAuditPackageForStore(OnSyncListenerWithProgress onSyncListener) {
    RequestQueue queue = getQueue();
    try {
      // progressMax is set before the pages are queued because the enqueue loops already add
      // skipped pages to progressCompleted. Resetting progressCompleted to 0 first keeps that
      // count from carrying over from an earlier sync.
      progressMax = synchronizationInfo.getTotalPages();
      progressCompleted = 0;
      onSyncListener.onSyncProgressMax(progressMax, 1);
      downloadPickupAuditPackages(queue);
      downloadPickupAuditPackageEpcs(queue);
      checkDownloadStatus(onSyncListener, 10);
    } catch (Exception ex) {
      onSyncListener.onSyncError(ex.getMessage());
    }
  }

  private void downloadPickupAuditPackages(final RequestQueue queue) {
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
            // Every audit package is stored with state 5 whatever the server sends.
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
   * Fetches the reception summary that the page counts of downloadIntermediateReceptionForStore
   * are read from. It must succeed before that method is called.
   */
  public void downloadIntermediateReceptionInfo(OnSyncListener onSyncListener, final long idReception) {
    setSyncStatus(4);
    String service = context.getResources().getString(R.string.get_intermediate_reception_info_service) + "/" + accountManager.getUserToken() + "/" + idReception;
    final String url = Application.BASE_URL + "/" + service;
    // If this reception was already fetched, success is reported straight away and the existing
    // synchronizationInfo is kept.
    if (urlsCompleted.contains(url)) {
      onSyncListener.onSyncOk();
      return;
    }
    // A fresh SynchronizationInfo is created before the request, so data from any earlier
    // reception is dropped even if this request fails.
    synchronizationInfo = new SynchronizationInfo();
    getQueue().add(prepareRequest(new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,
            response -> {
              try {
                // A non-null AndroidErrorResponseDTO means the server rejected the call.
                // ErrorMessage is passed on, or an empty string if it is absent, and the URL is
                // not marked completed.
                if (response.has("AndroidErrorResponseDTO")
                        && !response.isNull("AndroidErrorResponseDTO")) {
                  onSyncListener.onSyncError(response.has("ErrorMessage") ? response.getString("ErrorMessage") : "");
                  return;
                }
                synchronizationInfo.set(response);
                // The URL is marked completed only after set() parsed the response, so a parse
                // failure lets the next call try again.
                urlsCompleted.add(url);
                onSyncListener.onSyncOk();
              } catch (JSONException e) {
                Logger.getLogger(getClass().getName()).severe(e.toString());
                onSyncListener.onSyncError(context.getResources().getString(R.string.sync_error));
              }
            },
            error -> {
              // A 401 means the session ended: status 3 is set and the stored token and user name
              // are cleared. Every other failure, including one with no network response, sets
              // status 6.
              if (error != null && error.networkResponse != null
                      && error.networkResponse.statusCode == 401) {
                onSyncListener.onSyncError(context.getResources().getString(R.string.sync_user_session_expired));
                setSyncStatus(3);
                accountManager.setUserToken(null);
                accountManager.setUserName(null);
              } else {
                onSyncListener.onSyncError(context.getResources().getString(R.string.sync_error));
                setSyncStatus(6);
              }
            }
    )));
  }

  public void downloadIntermediateReceptionForStore(OnSyncListenerWithProgress onSyncListener, final long idReception) {
    RequestQueue queue = getQueue();
    try {
      // The page totals come from the info loaded by downloadIntermediateReceptionInfo.
      // checkDownloadStatus follows with the value 27.
      progressMax = synchronizationInfo.getTotalPages();
      progressCompleted = 0;
      onSyncListener.onSyncProgressMax(progressMax, 1);
      downloadIntermediateReceptionPackages(queue, idReception);
      checkDownloadStatus(onSyncListener, 27);
    } catch (Exception ex) {
      onSyncListener.onSyncError(ex.getMessage());
    }
  }

  private void downloadIntermediateReceptionPackages(final RequestQueue queue, final long idReception) {
    int pageCount = synchronizationInfo.getPackageTotalPages();
    for (int i = 1; i <= pageCount; i++) {
      // The reception id is part of each page URL, so completed pages of one reception never count
      // toward another.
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
      // Delivery uses its own total, getTotalPagesForDelivery, covering both delivery and
      // delivery-detail pages. checkDownloadStatus follows with the value 9.
      progressMax = synchronizationInfo.getTotalPagesForDelivery();
      progressCompleted = 0;
      onSyncListener.onSyncProgressMax(progressMax, 1);
      downloadDelivery(queue);
      downloadDeliveryDetail(queue);
      checkDownloadStatus(onSyncListener, 9);
    } catch (Exception ex) {
      onSyncListener.onSyncError(ex.getMessage());
    }
  }

  private void downloadDelivery(final RequestQueue queue) {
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
    // The EPC set is replaced before any page is queued, so it holds only EPCs from this sync.
    // Pages skipped as already completed add nothing to it.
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
            // FilterEpcs is optional. Rows without it, or with an empty array, add no EPCs, and
            // repeated EPCs across rows collapse in the set.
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
   * Builds an object request whose success and error paths both end in the listener. A
   * JSONException or any other exception thrown while handling the response is routed to
   * OnDownloadError.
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
    // Responses are not cached, so a repeated sync always reads current server data.
    stringRequest.setShouldCache(false);
    // Each attempt has a 15000 ms timeout with one retry. The multiplier 1.0 keeps the retry at
    // 15000 ms, so a request can take about 30 s before it fails.
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
    return stringRequest;
  }
}
