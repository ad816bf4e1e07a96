package com.fendatro.android.smartretail.managers;
import android.provider.Settings;
import android.util.Log;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.SynchronizationInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.entities.Brand;
import com.fendatro.android.smartretail.entities.Checkpoint;
import com.fendatro.android.smartretail.entities.Client;
import com.fendatro.android.smartretail.entities.Group;
import com.fendatro.android.smartretail.entities.PackageStorage;
import com.fendatro.android.smartretail.entities.PrePicking;
import com.fendatro.android.smartretail.entities.PrinterLabel;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.SaleOrder;
import com.fendatro.android.smartretail.entities.SaleOrderPackage;
import com.fendatro.android.smartretail.entities.StockAdjustmentDiffMotive;
import com.fendatro.android.smartretail.exceptions.SyncDownloadException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager extends BaseSyncManager {
	public interface OnSyncListenerWithProgress extends OnSyncListener {
		public void onSyncProgress(int progress);
		
		public void onSyncProgressMax(int progressMax, int howManyQueues);
	}
	
	private SynchronizationInfo synchronizationInfo;
	
	private interface OnDownloadListener {
		public void OnDownload(JSONArray response) throws JSONException;
		
		public void OnDownloadError() throws SyncDownloadException;
	}
	
	private interface OnPostWithResponseListener {
		public void OnSuccess(String resourceId, JSONObject response) throws JSONException;
		
		public void OnError() throws SyncDownloadException;
	}
	
	private interface OnPostResultWithErrorListener {
		public void OnSuccess(String resourceId, JSONObject response) throws JSONException;
		
		public void OnError(String message);
	}
	
	/**
	 * Builds one POST per page of brands. Each body carries only that page's ids, from
	 * getIdsForDownloadProducts(page, brandIds). A page whose URL is already in urlsCompleted is
	 * not requested again but still counts toward progress, so a resumed sync can reach
	 * progressMax.
	 */
	private void downloadBrandsByIds(final RequestQueue queue) {
		int brandsTotalPages = synchronizationInfo.getBrandsTotalPages();
		
		for (int page = 1; page <= brandsTotalPages; page++) {
			final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_brands_to_download_service) + "/" + accountManager.getUserToken() + "/" + page + "/10000";
			
			// The URL is the resume key. Page number and the fixed page size of 10000 are part of
			// it, so changing either the URL format or the page size makes earlier completed pages
			// look new.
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
						// Marking the page done only inside OnSuccess means a failed page is
						// requested again on the next run. The resourceId is the same url string
						// that the skip check tests.
						urlsCompleted.add(resourceId);
						progressCompleted++;
					}
					
					@Override
					public void OnError() throws SyncDownloadException {
						// Throwing here does not reach the caller of this method.
						// getPostRequestWithResponse catches it and cancels the queue the
						// exception carries, which stops the remaining pages.
						throw new SyncDownloadException(queue, "Error descargando artículos: " + url);
					}
				});
				

				
				// The timeout is 10 seconds, with 5 retries and a backoff multiplier of 1. The
				// timeout never grows, so one page can take up to 6 tries of about 10 s each,
				// roughly 60 s, before the error listener runs.
				postRequestWithResponse.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 5, 1));
				
				queue.add(postRequestWithResponse);
			}
		}
	}
	
	/**
	 * Same paging, resume and retry rules as downloadBrandsByIds, applied to groups and the
	 * "GroupDTO" array.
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
	 * Wraps the ids under the key "ProductIds" whatever entity they belong to. An empty list gives
	 * {"ProductIds":[]}. If put fails, the failure is only logged and an empty object is returned,
	 * so the request is still sent.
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
	 * Clears every stored response error as soon as the request is built, before it is queued or
	 * answered. A later failure therefore leaves only its own errors in the repository.
	 */
	private JsonObjectRequest getPostWithErrorRequest(final String url, JSONObject body, final OnPostResultWithErrorListener listener) {
		unitOfWork.getResponseErrorRepository().deleteAll();
		
		return new JsonObjectRequest(Request.Method.POST, url, body, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Success counts only when the "Success" key is present and true. A missing
					// key is treated as failure.
					if (response.has("Success") && response.getBoolean("Success")) {
						listener.OnSuccess(url, response);
					} else {
						// The failure path only reports when AndroidErrorResponseDTO is present
						// and not null. Any other unsuccessful body calls neither OnSuccess nor
						// OnError, so the caller hears nothing. A missing ErrorMessage is passed
						// on as an empty string.
						if (response.has("AndroidErrorResponseDTO") && !response.isNull("AndroidErrorResponseDTO")) {
							String errorBody = response.has("ErrorMessage") ? response.getString("ErrorMessage") : "";
							
							listener.OnError(errorBody);
						}
					}
				} catch (JSONException exception) {
					Logger.getLogger(DownloadManager.this.getClass().getName()).severe(exception.toString());
					
					// A malformed body is reported with the same connection-error text as a
					// network failure.
					listener.OnError(context.getString(R.string.connection_error));
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				Log.e("VOLLEY", "ERROR", e);
				
				listener.OnError(context.getString(R.string.connection_error));
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				return new HashMap<>();
			}
		};
	}
	
	/**
	 * Bridges Volley callbacks to OnPostWithResponseListener. A JSONException from parsing is
	 * rethrown unchecked on the response thread rather than handled. A SyncDownloadException
	 * raised by OnError cancels its queue and is logged, so it never escapes.
	 */
	private JsonObjectRequest getPostRequestWithResponse(final String url, JSONObject body, final OnPostWithResponseListener listener) {
		return new JsonObjectRequest(Request.Method.POST, url, body, response -> {
			try {
				listener.OnSuccess(url, response);
			} catch (JSONException e) {
				throw new RuntimeException(e);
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
				return new HashMap<>();
			}
		};
	}
	
	/**
	 * Page count is the update pages plus the deleted-product pages, since both come from the same
	 * endpoint. For example, 3 update pages and 1 deleted page give pages 1 to 4.
	 */
	private void downloadLatestUpdatedProducts(final RequestQueue queue) {
		// The stored latest update date is put in the URL as is. If that date changes between
		// runs, the URLs differ and earlier pages are not recognised as completed.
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
							
							// A product whose code is "DELETED" is a deletion marker. It goes to
							// the delete list and its barcodes are not collected. getCode() must
							// not be null here.
							if (product.getCode().equals("DELETED")) {
								productsToDelete.add(product);
							} else {
								products.add(product);
								
								// Barcodes are gathered only for kept products, and only when the
								// tenant downloads them.
								if(Tenant.downloadsProductBarcodes()) {
									synchronizationInfo.addProductBarcodes(product.getProductBarcodes());
								}
							}
						}

						synchronizationInfo.addProducts(products);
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
	 * Same scheme as downloadLatestUpdatedProducts, for product models. Deletions are again marked
	 * by the code "DELETED".
	 */
	private void downloadLatestUpdatedProductModels(final RequestQueue queue) {
		String latestUpdateDate = unitOfWork.getProductModelRepository().getLatestUpdateDate();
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
	
	private void downloadPrinterLabels(final RequestQueue queue) {
		int printerLabelsTotalPages = synchronizationInfo.getPrinterLabelsTotalPages();
		
		for (int page = 1; page <= printerLabelsTotalPages; page++) {
			final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_printer_labels_service) + "/" + accountManager.getUserToken() + "/" + page + "/10000";
			
			if (urlsCompleted.contains(url)) {
				progressCompleted++;
			} else {
				// No retry policy is set here, unlike the brand, group and product requests, so
				// this request keeps whatever getDownloadRequest configures.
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
	 * Unlike the other public entry points, this does not create a new SynchronizationInfo. It
	 * relies on the page totals already held, and the new clients and orders are added to the
	 * existing ones. progressMax comes from getTotalPages().
	 */
	public void downloadSalesOrdersForStore(OnSyncListenerWithProgress listener) {
		RequestQueue queue = getQueue();
		
		try {
			progressMax = synchronizationInfo.getTotalPages();//  numero de paginas por cada dto
			progressCompleted = 0;
			
			listener.onSyncProgressMax(progressMax, 1);
			
			downloadClients(queue);
			downloadSalesOrders(queue);
			checkDownloadStatus(listener, 8);
		} catch (Exception exception) {
			listener.onSyncError(exception.getMessage());
		}
	}

	private void downloadClients(final RequestQueue queue) {
		int clientsTotalPages = synchronizationInfo.getClientsTotalPages();
		
		for (int page = 1; page <= clientsTotalPages; page++) {
			final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_clients_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/" + page + "/10000";
			
			// Clients use a different URL order from the catalogue requests: store id comes before
			// page and page size.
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
							
							// Every order must contain a SaleOrderPackages array, otherwise
							// getJSONArray throws and the whole page is lost. An empty array
							// simply adds no packages.
							JSONArray saleOrderPackagesJson = dto.getJSONArray("SaleOrderPackages");
							for (int y = 0; y < saleOrderPackagesJson.length(); y ++){
								JSONObject saleOrderPackagesJsonObject = saleOrderPackagesJson.getJSONObject(y);
								// Each package is tied to its order through saleOrder.getId(),
								// taken from the order built from the same dto.
								saleOrderPackages.add(new SaleOrderPackage(saleOrderPackagesJsonObject,saleOrder.getId()));

							}
							
							saleOrders.add(saleOrder);
						}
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
	 * Starts from an empty SynchronizationInfo, so earlier collected data is discarded. Package
	 * storage is a single request, so progressMax is 1.
	 */
	public void downloadPackageStorage(OnSyncListenerWithProgress listener) {
		RequestQueue queue = getQueue();
		
		synchronizationInfo = new SynchronizationInfo();
		
		try {
			progressMax = 1;
			progressCompleted = 0;
			
			listener.onSyncProgressMax(progressMax, 1);
			
			downloadPackagesStorage(queue);
			
			checkDownloadStatus(listener, 11);
		} catch (Exception exception) {
			listener.onSyncError(exception.getMessage());
		}
	}

	/**
	 * This request is not paged and is not checked against urlsCompleted, so it is always sent.
	 */
	private void downloadPackagesStorage(final RequestQueue queue) {
		final String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.get_package_storage_service) + "/" + accountManager.getUserToken() + "/" + Application.STORE_ID + "/";

		queue.add(getDownloadRequest(url, new OnDownloadListener() {
			@Override
			public void OnDownload(JSONArray response) throws JSONException {
				// Progress rises when the response arrives, before parsing. A page that then fails
				// to parse still counts as completed.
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

	public void downloadPrePicking(OnSyncListenerWithProgress listener) {
		RequestQueue queue = getQueue();
		synchronizationInfo = new SynchronizationInfo();
		
		try {
			// ANDROID_ID identifies this device and is sent as the serialNumber path segment of
			// the pre-picking request.
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			progressMax = 1;
			progressCompleted = 0;
			
			listener.onSyncProgressMax(progressMax, 1);
			
			downloadPrePicking(queue, deviceId);
			
			checkDownloadStatus(listener, 15);
		} catch (Exception exception) {
			listener.onSyncError(exception.getMessage());
		}
	}

	private void downloadPrePicking(final RequestQueue queue, String serialNumber) {
		// The segments 22 and 1 are fixed values in this URL, not page counters.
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

				// Each batch is flattened into one PrePicking per detail, and each detail is given
				// its batch's BatchNumber and ExpirationTime. A batch with no details adds
				// nothing.
				for (int i = 0; i < response.length(); i++) {
					JSONObject dto = (JSONObject) response.get(i);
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
	 * Starts from an empty SynchronizationInfo and counts the whole lookup as one unit of
	 * progress.
	 */
	public void downloadSKUsToLocate(OnSyncListenerWithProgress listener, List<String> listOfSkusToLocate) {
		RequestQueue queue = getQueue();
		
		synchronizationInfo = new SynchronizationInfo();
		
		try {
			progressMax = 1;
			progressCompleted = 0;
			
			listener.onSyncProgressMax(progressMax, 1);
			
			downloadSKUsToLocate(queue, listOfSkusToLocate);
			
			checkDownloadStatus(listener, 21);
		} catch (Exception exception) {
			listener.onSyncError(exception.getMessage());
		}
	}

}
