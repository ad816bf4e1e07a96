/*
 * Queries the EPCs of pickup audit packages by EPC, by package, by received flag or by store. The
 * store query goes through PickupAuditPackage with an id subquery, because the EPC rows carry only
 * the package id. Every method prints a SQLException and returns null or an empty list, so a
 * failed read looks like no data.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.PickupAuditPackage;
import com.fendatro.android.smartretail.entities.PickupAuditPackageEpc;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PickupAuditPackageEpcRepository extends GenericRepository<PickupAuditPackageEpc> {
    public PickupAuditPackageEpcRepository(Context context) {
        super(context, PickupAuditPackageEpc.class);
    }

    public PickupAuditPackageEpc getByEpc(String epc) {
        try {
            // If several packages hold the EPC, only one row comes back, and with no ordering the
            // database picks which.
            return dao.queryBuilder().where().eq("epc", epc).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<PickupAuditPackageEpc> getAllForPackageId(long packageId) {
        try {
            return dao.queryBuilder().where().eq("package_id", packageId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public List<PickupAuditPackageEpc> getAllPendingForPackageId(long packageId) {
        try {
            // Uses the same package filter as getAllForPackageId, keeping only the EPCs with
            // received false.
            return dao.queryBuilder().where().eq("package_id", packageId).and().eq("received", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public List<PickupAuditPackageEpc> getAllReceived() {
        try {
            // This is not limited to a package or store: it returns received EPCs of every
            // package.
            return dao.queryBuilder().where().eq("received", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The EPCs not read yet of the packages that belong to the store.
     */
    public List<PickupAuditPackageEpc> getAllPendingDelivery(long storeId) {
        try {
            Dao<PickupAuditPackage, Long> packageDao = helper.getDao(PickupAuditPackage.class);
            // Only the ids of the store's packages are selected, so the builder can feed the IN
            // clause below.
            QueryBuilder<PickupAuditPackage, Long> packages = packageDao.queryBuilder().selectColumns("id");
            packages.where().eq("store_id", storeId);
            return dao.queryBuilder().where()
                    .eq("received", false)
                    .and().in("package_id", packages)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
