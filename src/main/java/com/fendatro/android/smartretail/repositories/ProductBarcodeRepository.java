/*
 * Binds GenericRepository to ProductBarcode entities and adds no queries beyond the inherited
 * ones.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.ProductBarcode;

public class ProductBarcodeRepository extends GenericRepository<ProductBarcode> {
    public ProductBarcodeRepository(Context context) {
        super(context, ProductBarcode.class);
    }
}
