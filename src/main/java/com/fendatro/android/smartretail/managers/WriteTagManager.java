package com.fendatro.android.smartretail.managers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.entities.WrittenTag;
import com.fendatro.android.smartretail.enumerators.COMPONENT;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Product lookups of the tag writing screens, the EPCs they write and the tags the reader sees
 * while waiting for one tag to write (the field of view, filled by reads and cleared by the
 * screens' polling).
 */
public class WriteTagManager extends BaseSyncManager {

    public interface OnSyncListener {
        void onSyncOk();

        void onSyncError(String errorMessage);
    }

    /**
     * Insertion-ordered and deduplicated: a tag read many times counts once.
     */
    private final Set<String> fieldOfView = new LinkedHashSet<>();
    private String generatedEPCToWrite = "";
    private String generatedEPCTarget = "";
    /**
     * Set by the setTagWritten callback. It is meaningful only after that call has reported
     * through its listener.
     */
    private boolean responseSetTagWritten;

    public WriteTagManager(Context context) {
        super(context);
    }

    public synchronized void addTagToFieldOfView(String tag) {
        fieldOfView.add(tag);
    }

    public synchronized void clearFieldOfView() {
        fieldOfView.clear();
    }

    public synchronized int getFieldOfViewQty() {
        return fieldOfView.size();
    }

    /**
     * The tag to write: only when exactly one tag is in view, so a write never picks one of
     * several tags; null otherwise.
     */
    public synchronized String getFieldOfViewTag() {
        // Zero tags or several tags both give null, so the caller waits until exactly one tag is
        // in view.
        return fieldOfView.size() == 1 ? fieldOfView.iterator().next() : null;
    }

    public String getGeneratedEPCToWrite() {
        return generatedEPCToWrite;
    }

    public void setGeneratedEPCToWrite(String generatedEPCToWrite) {
        this.generatedEPCToWrite = generatedEPCToWrite;
    }

    public String getGeneratedEPCTarget() {
        return generatedEPCTarget;
    }

    public void setGeneratedEPCTarget(String generatedEPCTarget) {
        this.generatedEPCTarget = generatedEPCTarget;
    }

    public List<ProductModel> getProductModels() {
        return unitOfWork.getProductModelRepository().getAll();
    }

    /**
     * Every product model with that code.
     */
    public List<ProductModel> getProductModels(String code) {
        return unitOfWork.getProductModelRepository().getAllByCode(code);
    }

    public List<String> getProductModelCodes() {
        // Several models can share a code. The set keeps each code once, in first-seen order.
        Set<String> codes = new LinkedHashSet<>();
        for (ProductModel productModel : getProductModels()) {
            codes.add(productModel.getCode());
        }
        return new ArrayList<>(codes);
    }

    public ProductModel getProductModel(long productModelId) {
        return unitOfWork.getProductModelRepository().findById(productModelId);
    }

    public ProductModel getProductModel(String code) {
        return unitOfWork.getProductModelRepository().getByCode(code);
    }

    public Color getColor(long colorId) {
        return unitOfWork.getColorRepository().findById(colorId);
    }

    public Size getSize(long sizeId) {
        return unitOfWork.getSizeRepository().findById(sizeId);
    }

    /**
     * The colours the products of those models come in, once each; the list may be added to.
     */
    public List<Color> getColorsFromProductModel(ArrayList<Long> productModelIds) {
        Map<Long, Color> colors = new LinkedHashMap<>();
        for (Product product : unitOfWork.getProductRepository().getByProductModelIds(productModelIds)) {
            // Checked before the lookup, so each colour is fetched only once. Colours missing from
            // the repository are left out.
            if (!colors.containsKey(product.getColorId())) {
                Color color = getColor(product.getColorId());
                if (color != null) {
                    colors.put(product.getColorId(), color);
                }
            }
        }
        // A new list, so the caller's additions change nothing here.
        return new ArrayList<>(colors.values());
    }

    /**
     * The sizes the products of those models come in, once each; the list may be added to.
     */
    public List<Size> getSizesFromProductModel(ArrayList<Long> productModelIds) {
        Map<Long, Size> sizes = new LinkedHashMap<>();
        for (Product product : unitOfWork.getProductRepository().getByProductModelIds(productModelIds)) {
            // Checked before the lookup, so each size is fetched only once. Sizes missing from the
            // repository are left out.
            if (!sizes.containsKey(product.getSizeId())) {
                Size size = getSize(product.getSizeId());
                if (size != null) {
                    sizes.put(product.getSizeId(), size);
                }
            }
        }
        return new ArrayList<>(sizes.values());
    }

    public Product getProduct(long productId) {
        return unitOfWork.getProductRepository().findById(productId);
    }

    public Product getProduct(long productModelId, long colorId, long sizeId) {
        return unitOfWork.getProductRepository().findByParts(productModelId, colorId, sizeId);
    }

    /**
     * The product with that code, or else the one the code is a barcode of; null when none.
     */
    public Product getProduct(String code) {
        // The product code is tried first. The barcode lookup runs only when no product has that
        // code.
        Product product = unitOfWork.getProductRepository().getProductByCode(code);
        if (product == null && Application.BARCODE_INFO != null) {
            product = Application.EPC_INFO.getProductByBarcode(code);
        }
        return product;
    }

    /**
     * Whether the product is the only one of its model in its colour and size.
     */
    public boolean isProductUnique(long productId) {
        Product product = getProduct(productId);
        if (product == null) {
            return false;
        }
        // The count includes the product itself, so more than 1 means its model, colour and size
        // do not identify it alone.
        return unitOfWork.getProductRepository().findAllByParts(product.getProductModelId(),
                product.getColorId(), product.getSizeId()).size() <= 1;
    }

    /**
     * The tags to write for a product of the model, one per component, in writing order. The
     * stored catalogue carries no components, so each product gets one tag for the whole product.
     */
    public List<COMPONENT> getComponentsForProductModel(long productModelId) {
        List<COMPONENT> components = new ArrayList<>();
        // Always exactly one SKU entry, whatever the model id.
        components.add(COMPONENT.SKU);
        return components;
    }

    /**
     * Asks the server for a new EPC for the product; on success it is the EPC to write.
     */
    public void generateTag(long productId, final OnSyncListener listener) {
        // The path is the base URL, the service name, the user token and then the product id,
        // separated by slashes.
        String url = Application.BASE_URL + "/" + context.getString(R.string.get_tag_to_write_service) + "/"
                + accountManager.getUserToken() + "/" + productId;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    // Trimmed, so surrounding whitespace or a newline in the response is not taken
                    // into the EPC. A null body still reports success, with an empty EPC.
                    generatedEPCToWrite = response == null ? "" : response.trim();
                    listener.onSyncOk();
                },
                error -> listener.onSyncError(String.valueOf(error.getMessage())));
        getQueue().add(prepareRequest(request));
    }

    /**
     * Tells the server that the EPC was written on the tag for the product; the server's answer
     * is then read with getResponseSetTagWritten.
     */
    public void setTagWritten(String epc, String tid, long productId, final OnSyncListener listener) {
        // The store id goes in the path. The EPC, TID and product id go in the JSON body.
        String url = Application.BASE_URL + "/" + context.getString(R.string.set_tag_written_service) + "/"
                + accountManager.getUserToken() + "/" + Application.STORE_ID;
        JSONObject body = new JSONObject();
        try {
            body.put("Epc", epc);
            body.put("Tid", tid);
            body.put("IdProduct", productId);
        } catch (JSONException e) {
            // Reported through the listener like a network error, and no request is sent.
            listener.onSyncError(e.getMessage());
            return;
        }
        // Reset before sending, so a failed request never leaves the previous write's answer in
        // place.
        responseSetTagWritten = false;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                response -> {
                    // A body without a usable boolean "Success" counts as false.
                    responseSetTagWritten = response.optBoolean("Success");
                    listener.onSyncOk();
                },
                error -> listener.onSyncError(String.valueOf(error.getMessage())));
        getQueue().add(prepareRequest(request));
    }

    public boolean getResponseSetTagWritten() {
        return responseSetTagWritten;
    }

    /**
     * Keeps the written tag; one the server has not taken yet is uploaded with the pending tags.
     */
    public void saveWrittenTag(String epc, String tid, long productId, boolean synced) {
        // Passing false for synced marks the tag as still to upload.
        unitOfWork.getWrittenTagRepository().save(new WrittenTag(epc, tid, productId, synced));
    }
}
