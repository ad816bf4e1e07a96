/*
 * Binds GenericRepository to ResponseError entities and adds no queries beyond the inherited ones.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.ResponseError;

public class ResponseErrorRepository extends GenericRepository<ResponseError> {
    public ResponseErrorRepository(Context context) {
        super(context, ResponseError.class);
    }
}
