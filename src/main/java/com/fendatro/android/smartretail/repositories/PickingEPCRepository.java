/*
 * Queries the EPC readings of pickings, found by EPC, by picking detail or by the package they
 * were put into. Both checkPickingEPCForRemove overloads build a subquery on another entity's dao,
 * PickingPackageEPC or PickingDetail, taken from the inherited helper, to keep only readings that
 * belong to one picking. SQL errors are printed and turned into null, false or an empty list, so
 * callers see a failure as no match.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.PickingEPC;
import com.fendatro.android.smartretail.entities.PickingPackageEPC;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PickingEPCRepository extends GenericRepository<PickingEPC> {
    public PickingEPCRepository(Context context) {
        super(context, PickingEPC.class);
    }

    public PickingEPC findByEPC(String epc) {
        try {
            // If the same EPC was stored more than once, one row comes back, and with no ordering
            // the database picks which.
            return dao.queryBuilder().where().eq("epc", epc).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The EPCs read for one picking detail.
     */
    public List<PickingEPC> getPickingEPCList(long pickingDetailId) {
        return getBy("picking_detail_id", pickingDetailId);
    }

    /**
     * The EPCs put into one package; an empty list when there are none.
     */
    public List<PickingEPC> getByPackage(long pickingPackageEpcId) {
        return getBy("picking_package_epc_id", pickingPackageEpcId);
    }

    public boolean anyProductAssociatedWithPackage(long pickingPackageEpcId) {
        try {
            // Counts instead of loading rows, because only whether the package holds any reading
            // matters.
            return dao.queryBuilder().where().eq("picking_package_epc_id", pickingPackageEpcId).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The readings of the EPC in the given package of the picking.
     */
    public List<PickingEPC> checkPickingEPCForRemove(long pickingId, long pickingPackageEpcId, String epc) {
        try {
            Dao<PickingPackageEPC, Long> packageDao = helper.getDao(PickingPackageEPC.class);
            // Selects only the ids of the picking's packages so the builder can be the right side
            // of the IN clause below.
            QueryBuilder<PickingPackageEPC, Long> packages = packageDao.queryBuilder().selectColumns("id");
            packages.where().eq("picking_id", pickingId);
            // The eq and the in on the same column together return nothing when the package
            // belongs to another picking, even if it holds the EPC.
            return dao.queryBuilder().where()
                    .eq("epc", epc)
                    .and().eq("picking_package_epc_id", pickingPackageEpcId)
                    .and().in("picking_package_epc_id", packages)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The readings of the EPC for details of the picking that match every non-null filter.
     */
    public List<PickingEPC> checkPickingEPCForRemove(Long pickingId, Long productId, Long productModelId, Long colorId, String epc) {
        try {
            Dao<PickingDetail, Long> detailDao = helper.getDao(PickingDetail.class);
            QueryBuilder<PickingDetail, Long> details = detailDao.queryBuilder().selectColumns("id");
            // Each non-null filter below narrows the detail subquery with another AND; with all
            // three null, every detail of the picking counts.
            Where<PickingDetail, Long> where = details.where().eq("picking_id", pickingId);
            if (productId != null) {
                where.and().eq("product_id", productId);
            }
            if (productModelId != null) {
                where.and().eq("product_model_id", productModelId);
            }
            if (colorId != null) {
                where.and().eq("color_id", colorId);
            }
            // Example: with productId 7 and the other filters null, only readings of the EPC under
            // the picking's details for product 7 come back.
            return dao.queryBuilder().where()
                    .eq("epc", epc)
                    .and().in("picking_detail_id", details)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Shared by the per-detail and per-package lookups, which differ only in the column compared.
     */
    private List<PickingEPC> getBy(String column, long id) {
        try {
            return dao.queryBuilder().where().eq(column, id).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
