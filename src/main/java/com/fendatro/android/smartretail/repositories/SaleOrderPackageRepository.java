package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.SaleOrderPackage;

public class SaleOrderPackageRepository extends GenericRepository<SaleOrderPackage> {
    public SaleOrderPackageRepository(Context context) {
        super(context, SaleOrderPackage.class);
    }
}
