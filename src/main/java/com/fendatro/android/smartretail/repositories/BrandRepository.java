/*
 * Repository for brands, adding no queries to what it inherits from the generic repository.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.Brand;

public class BrandRepository extends GenericRepository<Brand> {
    public BrandRepository(Context context) {
        super(context, Brand.class);
    }
}
