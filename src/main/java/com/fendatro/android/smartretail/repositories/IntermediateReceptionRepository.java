package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.IntermediateReceptionPackage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The packages of the intermediate reception in progress.
 */
public class IntermediateReceptionRepository extends GenericRepository<IntermediateReceptionPackage> {
    public IntermediateReceptionRepository(Context context) {
        super(context, IntermediateReceptionPackage.class);
    }

    public List<IntermediateReceptionPackage> getAllPacketsRead() {
        try {
            return dao.queryBuilder().where().eq("read", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
