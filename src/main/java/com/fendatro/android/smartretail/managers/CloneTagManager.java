package com.fendatro.android.smartretail.managers;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.CloneTag;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;

import java.util.HashSet;
import java.util.Set;

/**
 * State of a cloning: the source tag's EPC (productTag), the tag to write over (its TID and EPC)
 * and the tags seen while looking for it (the field of view, by TID); and the saved clones.
 */
public class CloneTagManager {
    private final UnitOfWork unitOfWork;
    /**
     * A set, so a tag seen many times counts once in getFieldOfViewQty.
     */
    private final Set<String> fieldOfView = new HashSet<>();
    /**
     * The tag fields start empty rather than null, and only the field-of-view methods are
     * synchronized.
     */
    private String productTag = "";
    private String writeTagTid = "";
    private String writeTagEpc = "";

    public CloneTagManager(Context context) {
        unitOfWork = new UnitOfWork(context);
    }

    /**
     * The product the EPC was written for, or null when it decodes to none.
     */
    public Product getProductFromEpc(String epc) {
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
        if (productInfo == null) {
            return null;
        }
        // A positive id is looked up directly; otherwise the product is matched by the rest of the
        // decoded info.
        if (productInfo.getId() > 0) {
            return unitOfWork.getProductRepository().findById(productInfo.getId());
        }
        return unitOfWork.getProductRepository().findByProductInfo(productInfo);
    }

    public ProductModel getProductModel(long productModelId) {
        return unitOfWork.getProductModelRepository().findById(productModelId);
    }

    public Color getColor(long colorId) {
        return unitOfWork.getColorRepository().findById(colorId);
    }

    public Size getSize(long sizeId) {
        return unitOfWork.getSizeRepository().findById(sizeId);
    }

    public String getProductTag() {
        return productTag;
    }

    public void setProductTag(String productTag) {
        this.productTag = productTag;
    }

    public String getWriteTagTid() {
        return writeTagTid;
    }

    public void setWriteTagTid(String writeTagTid) {
        this.writeTagTid = writeTagTid;
    }

    public String getWriteTagEpc() {
        return writeTagEpc;
    }

    public void setWriteTagEpc(String writeTagEpc) {
        this.writeTagEpc = writeTagEpc;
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
     * Keeps the clone until it is uploaded.
     */
    public void saveClonedTag(CloneTag cloneTag) {
        // Saved through the same UnitOfWork as the lookups above.
        unitOfWork.getCloneTagRepository().save(cloneTag);
    }
}
