/*
 * Looks up expedition packages by expedition, by package tag or by id, using the dao set up by the
 * base repository. Every SQLException is printed and becomes an empty list or null.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.ExpeditionPackage;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExpeditionPackageRepository extends GenericRepository<ExpeditionPackage> {
    public ExpeditionPackageRepository(Context context) {
        super(context, ExpeditionPackage.class);
    }

    public List<ExpeditionPackage> getAllByExpedition(long expeditionId) {
        try {
            return dao.queryForEq("expedition_id", expeditionId);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The package with this package tag, or null.
     */
    public ExpeditionPackage getByEpc(String epc) {
        try {
            return dao.queryBuilder().where().eq("epc", new SelectArg(epc)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ExpeditionPackage getExpeditionPackageByEpc(String epc) {
        // Gives the same result as getByEpc, which it calls.
        return getByEpc(epc);
    }

    /**
     * The stored package with this id (the one a stored package EPC belongs to), or null.
     */
    public ExpeditionPackage getLastByExpedition(long expeditionPackageId) {
        try {
            // Keeps the rows whose id equals the argument. With the descending id order,
            // queryForFirst returns the highest-id match, or null when there is none.
            return dao.queryBuilder()
                    .orderBy("id", false)
                    .where().eq("id", expeditionPackageId)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
