package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.WrittenTag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WrittenTagRepository extends GenericRepository<WrittenTag> {
    public WrittenTagRepository(Context context) {
        super(context, WrittenTag.class);
    }

    /**
     * Every tag written and not uploaded yet: uploaded tags are deleted, and tags the server took
     * when they were written are not sent again.
     */
    public List<WrittenTag> getAllPendingTags() {
        try {
            // A failing query returns an empty list, so callers see nothing pending instead of an
            // error.
            return dao.queryBuilder().where().eq("synced", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
