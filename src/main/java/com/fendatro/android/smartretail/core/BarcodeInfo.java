package com.fendatro.android.smartretail.core;

import android.content.Context;

import com.fendatro.android.smartretail.entities.ProductModel;

import java.util.HashMap;

/**
 * Resolves scanned product barcodes (product codes) to their product, keeping what it found until
 * the catalogue is downloaded again.
 */
public class BarcodeInfo {
    /**
     * Its own UnitOfWork, opened with the context given at construction.
     */
    private final UnitOfWork unitOfWork;
    private final HashMap<String, ProductInfo> productInfoByBarcode = new HashMap<>();

    public BarcodeInfo(Context context) {
        unitOfWork = new UnitOfWork(context);
    }

    /**
     * The product of a barcode, or null when no stored product has that code.
     */
    public synchronized ProductInfo getProductInfo(String barcode) {
        ProductInfo productInfo = productInfoByBarcode.get(barcode);
        // Only products found are kept. An unknown barcode goes to the repository on every call,
        // so a product stored later is found without clear().
        if (productInfo == null) {
            productInfo = unitOfWork.getProductRepository().getProductInfoByCode(barcode);
            if (productInfo != null) {
                productInfoByBarcode.put(barcode, productInfo);
            }
        }
        return productInfo;
    }

    /**
     * The code of the model of the barcode's product, or null when no product has that code.
     */
    public String getProductModelCode(String barcode) {
        ProductInfo productInfo = getProductInfo(barcode);
        if (productInfo == null) {
            return null;
        }
        // The model is looked up on every call and is not kept.
        ProductModel productModel = unitOfWork.getProductModelRepository().findById(productInfo.getProductModelId());
        return productModel == null ? null : productModel.getCode();
    }

    /**
     * A scanned barcode that names no stored product is taken as a package label.
     */
    public boolean isPackage(String barcode) {
        // Any code not in the stored catalogue counts, so a mistyped product code is also taken as
        // a package.
        return getProductInfo(barcode) == null;
    }

    public synchronized void clear() {
        productInfoByBarcode.clear();
    }
}
