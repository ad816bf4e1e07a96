package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.Size;

public class SizeRepository extends GenericRepository<Size> {
    public SizeRepository(Context context) {
        super(context, Size.class);
    }
}
