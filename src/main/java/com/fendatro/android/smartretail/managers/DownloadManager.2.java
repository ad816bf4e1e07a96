package com.fendatro.android.smartretail.managers;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.SynchronizationInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.entities.CancellationReasons;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.CustomEpc;
import com.fendatro.android.smartretail.entities.Group;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.exceptions.SyncDownloadException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads catalogue data page by page and uploads reception data. Progress goes into the shared
 * urlsCompleted and progressCompleted fields, so an interrupted sync can skip the pages it already
 * finished.
 */
public class DownloadManager extends BaseSyncManager {

    public interface OnSyncListener {
        void onSyncOk();
        void onSyncError(String errorMessage);
    }
    /**
     * This is the callback for GET downloads that return a JSON array. Parsing errors surface as
     * JSONException and network failures as SyncDownloadException.
     */
    private interface OnDownloadListener {
        void OnDownload(JSONArray response) throws JSONException;
        void OnDownloadError() throws SyncDownloadException;
    }
    /**
     * This is the callback for POST requests that return a JSON object. The URL is passed back so
     * the handler can record it as completed.
     */
    private interface OnPostWithResponseListener {
        void OnSuccess(String url, JSONObject response) throws JSONException;
        void OnError() throws SyncDownloadException;
    }
    /**
     * Holds the ids gathered by downloadProductInStore. GetProductInStores returns this same list,
     * not a copy.
     */
    private final ArrayList<Long> productInStores = new ArrayList<>();
    private SynchronizationInfo synchronizationInfo;


    //region descarga general
    private void downloadCustomEpc(final RequestQueue queue,
                                   String startDate) {
        int totalPages = synchronizationInfo.getCustomEpcTotalPages();
        for (int i = 1; i <= totalPages; i++) {
            // The page size is 10000 and appears in the URL as a literal. It must stay equal to
            // the 10000 in getIdsForDownloadProducts for the by-ids downloads, or the page slices
            // and server pages will not line up.
            final String url = Application.BASE_URL + "/" +
                    context.getResources().getString(R.string.get_customepc_service) + "/" +
                    accountManager.getUserToken() + "/" +
                    i + "/" +
                    "10000" + "/" +
                    startDate;
            // A page whose URL is already in urlsCompleted is counted toward progress but not
            // requested again. This lets a resumed sync skip pages it already finished. The URL
            // includes the page number, page size and start date, so changing any of them makes
            // earlier pages count as new.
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
                    synchronizationInfo.addCustomEpc(customEpcs);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    // Download failures throw SyncDownloadException carrying the queue, so whoever
                    // handles it can act on the whole sync rather than one page.
                    throw new SyncDownloadException(queue, "Error descargando CustomEpc: " + url);
                }
            }));
        }
    }

    /**
     * Returns the live list, so entries added by responses still arriving will show up in it.
     */
    public ArrayList<Long> GetProductInStores(){
        return this.productInStores;
    }

    /**
     * Looks up the stores that hold this product for the current store id. Results arrive
     * asynchronously and are appended to productInStores.
     */
    public void downloadProductInStore(long productId){

        // Each call builds its own queue instead of sharing one, so this lookup does not depend on
        // a sync queue having been set up.
        final RequestQueue queue = Volley.newRequestQueue(context);
        final String url = Application.BASE_URL + "/" +
                context.getResources().getString(R.string.get_productInStore_service) + "/" +
                accountManager.getUserToken() + "/" +
                Application.STORE_ID + "/" +
                productId;

        queue.add(getDownloadRequest(url, new OnDownloadListener() {
            @Override
            public void OnDownload(JSONArray response) {
                // The response is expected to be a flat JSON array of numbers. Stripping the
                // brackets and splitting on commas turns "[12,7]" into the tokens "12" and "7".
                // Any nested array, string or object element would not parse as a long. An empty
                // array leaves no tokens, so nothing is added.
                String cleanup = response.toString().replace("[","").replace("]","");
                StringTokenizer stringTokenizer = new StringTokenizer(cleanup, ",");
                String[] arrayConValores = new String[stringTokenizer.countTokens()];
                int i = 0;
                while (stringTokenizer.hasMoreTokens()) {
                    arrayConValores[i] = stringTokenizer.nextToken();
                    i++;
                }
                for (String a : arrayConValores){
                    // Ids are appended to productInStores and never cleared here, so repeated
                    // calls on the same instance pile up results from earlier products.
                    productInStores.add(Long.parseLong(a));
                }
            }

            @Override
            public void OnDownloadError() throws SyncDownloadException {
                throw new SyncDownloadException(queue, "Error descargando ProductInStore: " + url);
            }
        }));
    }

    /**
     * Requests every store page reported by the synchronization info. Each page's parsed stores
     * are added to synchronizationInfo as it arrives.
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
     * Follows the same paging pattern as downloadStores. Its error message reuses the store
     * wording.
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
                    synchronizationInfo.addCancellationReasons(reasons);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, "Error descargando locales: " + url);
                }
            }));
        }
    }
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
                    synchronizationInfo.addColors(colors);
                }

                @Override
                public void OnDownloadError() throws SyncDownloadException {
                    throw new SyncDownloadException(queue, "Error descargando colores: " + url);
                }
            }));
        }
    }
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
            // Products and product models are the large downloads, so they get a 10 second timeout
            // with up to 5 retries and a backoff multiplier of 1, which keeps the timeout fixed.
            // The other entity downloads keep whatever policy getDownloadRequest sets.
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
                        // Barcodes are collected per product while parsing, and only for tenants
                        // that download them. They are added before the products list itself is
                        // stored.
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
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 5, 1));
            queue.add(request);
        }
    }

    //region esperando response
    public void downloadProductDataInfo(final OnSyncListener listener, List<Long> ids){
        // The sync status is set before the completed-URL check, so it is also set when the call
        // returns early.
        setSyncStatus(1);
        final String serviceUrl = context.getResources().getString(R.string.get_product_download_info_service) + "/" +
                accountManager.getUserToken() + "/" +
                "1" + "/" +
                "2";
        final String url = Application.BASE_URL + "/" + serviceUrl;
        // If this info request has already completed, the method returns without calling the
        // listener and without replacing synchronizationInfo. Callers waiting on onSyncOk will not
        // be notified in that case.
        if (urlsCompleted.contains(url)) {
            progressCompleted++;
            return;
        }
        // A fresh SynchronizationInfo is created before the request is sent. Page counts and id
        // lists for later downloads come from the response stored into it on success.
        synchronizationInfo = new SynchronizationInfo();
        RequestQueue queue = getQueue();
        queue.add((JsonObjectRequest)prepareRequest(getPostRequestWithResponse(url,
                getIdsJSONObject(ids),
                new OnPostWithResponseListener() {
                    @Override
                    public void OnSuccess(String url, JSONObject response) {
                        // The response must be stored before the URL is marked completed and the
                        // listener is notified. The listener may start page downloads that read
                        // totals and ids from synchronizationInfo.
                        synchronizationInfo.set(response);
                        urlsCompleted.add(url);
                        listener.onSyncOk();
                    }

                    @Override
                    public void OnError() {
                        // An empty message is passed on every error, so callers cannot tell
                        // failures apart by the text.
                        listener.onSyncError("");
                    }
                })));
    }
    //endregion


    //region Subir recepcion
    public void uploadReceptionInfo(final OnSyncListener listener, String externalCode, long storeId, List<String> epcs) throws JSONException {
        // The same rule applies as in downloadProductDataInfo: when the URL is already completed,
        // the method returns without calling the listener. This URL is never added to
        // urlsCompleted here, so that only happens if another path adds it.
        setSyncStatus(1);
        final String serviceUrl = context.getResources().getString(R.string.set_reception_cardon) + "/" +
                accountManager.getUserToken();
        final String url = Application.BASE_URL + "/" + serviceUrl;
        if (urlsCompleted.contains(url)) {
            progressCompleted++;
            return;
        }
        // The reset discards any download state held from an earlier sync on this manager.
        synchronizationInfo = new SynchronizationInfo();
        RequestQueue queue = getQueue();
        JSONObject parameters = new JSONObject();
        // The JSON keys ExternalCode, StoreId and Epcs form the request body the reception service
        // reads. Renaming them changes what the server receives.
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
                        listener.onSyncOk();
                    }

                    @Override
                    public void OnError() {
                        listener.onSyncError("");
                    }
                })));
    }
    //endregion

    //region ids lists

    private void downloadProductsByIds(final RequestQueue queue) {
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
            // Each page is a POST whose body carries the slice of product ids for that page. The
            // page number in the URL and the slice from getIdsForDownloadProducts must refer to
            // the same page.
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
                                // The stamp is cleared on products fetched by id, unlike those
                                // fetched by the paged listing.
                                product.setStamp(null);
                                products.add(product);
                                if (Tenant.downloadsProductBarcodes())
                                    synchronizationInfo.addProductBarcodes(product.getProductBarcodes());
                            }
                            synchronizationInfo.addProducts(products);
                            // Unlike the paged GET downloads in this class, these POST handlers
                            // mark their own URL completed and advance progress themselves.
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
     * Returns the slice of ids sent for a given 1-based page, 10000 ids per page. Despite the
     * names, "end" is the inclusive start index and "start" the exclusive end index. Example: page
     * 3 with 25000 ids gives subList(20000, 25000). The page count must match the id list size,
     * since a page whose first index is past ids.size() makes subList throw.
     */
    private List<Long> getIdsForDownloadProducts(int page, List<Long> ids){
        int end = 10000 * (page - 1);
        // Math.min keeps the last page from running past the list, so a short final page returns
        // only the remaining ids.
        int start = Math.min(end + 10000, ids.size());
        return ids.subList(end,start);
    }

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
                            // The array key differs for each entity: ProductModelDTO, ColorDTO,
                            // SizeDTO and ProductDTO. If the key is missing, getJSONArray throws a
                            // JSONException.
                            JSONArray jsonArray = response.getJSONArray("ProductModelDTO");
                            ArrayList<ProductModel> products = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = (JSONObject) jsonArray.get(i);
                                ProductModel product = new ProductModel(json);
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
     * Fetches colors by posting id slices. The paging slice helper is shared with products.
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
}
