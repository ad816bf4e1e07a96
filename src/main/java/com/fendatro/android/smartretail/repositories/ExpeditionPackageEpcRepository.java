/*
 * Stores the EPCs read into expedition packages and splits them by kind when they are read back.
 * Each query or delete filters on the expedition_package_id column. The upload query and the
 * barcode query add opposite prefix tests on the epc column, so any row with a set epc falls in
 * exactly one of them. Every SQLException is printed and becomes an empty result: an empty list,
 * null, or no rows deleted.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.ExpeditionPackageEpc;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Package EPCs whose value starts with "BARCODE" are barcode reads of a product; the others are
 * RFID tags. Rows with no package (expedition_package_id 0) are the EPCs excluded from audits.
 */
public class ExpeditionPackageEpcRepository extends GenericRepository<ExpeditionPackageEpc> {
    /**
     * Used as the LIKE pattern "BARCODE%", which matches any epc that begins with this prefix.
     */
    private static final String BARCODE_PREFIX = "BARCODE";

    public ExpeditionPackageEpcRepository(Context context) {
        super(context, ExpeditionPackageEpc.class);
    }

    public void deleteByExpeditionPackage(long expeditionPackageId) {
        deleteWherePackageIs(expeditionPackageId);
    }

    public void deleteExcludedAuditEpcs() {
        deleteWherePackageIs(0);
    }

    /**
     * Deletes every row of the package in one DELETE with a WHERE clause; passing 0 clears the
     * rows kept with no package.
     */
    private void deleteWherePackageIs(long expeditionPackageId) {
        try {
            DeleteBuilder<ExpeditionPackageEpc, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("expedition_package_id", expeditionPackageId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<ExpeditionPackageEpc> getAllByPackage(long expeditionPackageId) {
        try {
            return dao.queryForEq("expedition_package_id", expeditionPackageId);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The RFID tags of the package.
     */
    public List<ExpeditionPackageEpc> getAllByPackageToUpload(long expeditionPackageId) {
        try {
            // NOT LIKE leaves out the barcode reads. A row with a NULL epc makes the test NULL, so
            // it appears in neither this list nor the barcode one.
            return dao.queryBuilder().where()
                    .eq("expedition_package_id", expeditionPackageId)
                    .and().not().like("epc", new SelectArg(BARCODE_PREFIX + "%"))
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The barcode reads of the package.
     */
    public List<ExpeditionPackageEpc> getAllByPackageBarcode(long expeditionPackageId) {
        try {
            return dao.queryBuilder().where()
                    .eq("expedition_package_id", expeditionPackageId)
                    .and().like("epc", new SelectArg(BARCODE_PREFIX + "%"))
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * A stored row with this EPC (packed or excluded from audits), or null.
     */
    public ExpeditionPackageEpc getByEpc(String epc) {
        try {
            // SelectArg passes the EPC as a bound parameter. queryForFirst gives only the first
            // match if the same EPC is stored in several rows.
            return dao.queryBuilder().where().eq("epc", new SelectArg(epc)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
