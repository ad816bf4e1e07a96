/*
 * Repository for clone tags, adding no queries to what it inherits from the generic repository.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.CloneTag;

public class CloneTagRepository extends GenericRepository<CloneTag> {
    public CloneTagRepository(Context context) {
        super(context, CloneTag.class);
    }
}
