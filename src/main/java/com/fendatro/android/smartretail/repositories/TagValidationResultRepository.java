/*
 * Binds TagValidationResult rows to GenericRepository; no queries of its own.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.TagValidationResult;

public class TagValidationResultRepository extends GenericRepository<TagValidationResult> {
    public TagValidationResultRepository(Context context) {
        super(context, TagValidationResult.class);
    }
}
