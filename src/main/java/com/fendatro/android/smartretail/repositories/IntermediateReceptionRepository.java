/*
 * Finds intermediate reception packages by EPC and lists the ones marked read. Failures are
 * printed and give null or an empty list.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.IntermediateReceptionPackage;
import com.j256.ormlite.stmt.SelectArg;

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

    /**
     * The package with this EPC, or null when the reception has none.
     */
    public IntermediateReceptionPackage findByEpc(String epc) {
        try {
            // queryForFirst returns the first matching row, so only one package comes back even if
            // the EPC were stored twice.
            return dao.queryBuilder().where().eq("epc", new SelectArg(epc)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<IntermediateReceptionPackage> getAllPacketsRead() {
        try {
            // Keeps only rows whose read column is true; unread packages are left out.
            return dao.queryBuilder().where().eq("read", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
