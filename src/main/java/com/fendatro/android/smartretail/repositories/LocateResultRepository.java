/*
 * Repository for LocateResult rows, using only the base repository's shared operations.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.LocateResult;

public class LocateResultRepository extends GenericRepository<LocateResult> {
    public LocateResultRepository(Context context) {
        super(context, LocateResult.class);
    }
}
