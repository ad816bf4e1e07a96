package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.WrittenTag;

import java.util.List;

public class WrittenTagRepository extends GenericRepository<WrittenTag> {
    public WrittenTagRepository(Context context) {
        super(context, WrittenTag.class);
    }

    /**
     * Every tag written and not uploaded yet: uploaded tags are deleted.
     */
    public List<WrittenTag> getAllPendingTags() {
        return getAll();
    }
}
