/*
 * Repository for checkpoints, adding no queries to what it inherits from the generic repository.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.Checkpoint;

public class CheckpointRepository extends GenericRepository<Checkpoint> {
    public CheckpointRepository(Context context) {
        super(context, Checkpoint.class);
    }
}
