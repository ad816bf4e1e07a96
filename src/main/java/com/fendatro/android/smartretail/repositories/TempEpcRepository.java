/*
 * Gives TempEpc rows the GenericRepository operations only.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.TempEpc;

public class TempEpcRepository extends GenericRepository<TempEpc> {
    public TempEpcRepository(Context context) {
        super(context, TempEpc.class);
    }
}
