package com.fendatro.android.smartretail.core;

import android.content.Context;

import java.util.HashMap;

/**
 * Resolves scanned product barcodes (product codes) to their product, keeping what it found until
 * the catalogue is downloaded again.
 */
public class BarcodeInfo {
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
        if (productInfo == null) {
            productInfo = unitOfWork.getProductRepository().getProductInfoByCode(barcode);
            if (productInfo != null) {
                productInfoByBarcode.put(barcode, productInfo);
            }
        }
        return productInfo;
    }

    public synchronized void clear() {
        productInfoByBarcode.clear();
    }
}
