/*
 * Stores and queries the packages that pickings are packed into. Each package is identified by a
 * package EPC and carries a numeric state, kept in the constants below. Simple lookups use ORMLite
 * query builders and a private state filter. The two list views run raw SQL that counts the
 * PickingEPC readings per package or per product. The EPC checks let a caller reject a package EPC
 * that is already closed or held by another picking. Failures are printed and reported as null,
 * false, or an empty or partly filled list.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.PickingPackageEPC;
import com.fendatro.android.smartretail.listitems.ItemToPickingPackages;
import com.fendatro.android.smartretail.listitems.ItemToPickingPackagesDetail;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Packages of the pickings. State 1: in process, 2: closed and waiting to upload, 3: uploaded.
 */
public class PickingPackageEPCRepository extends GenericRepository<PickingPackageEPC> {
    /**
     * Only state 1 is named as in process; every other value, uploaded included, counts as closed
     * in isPickingPackagePrepared and deleteAllReadings.
     */
    private static final long STATE_IN_PROCESS = 1;
    private static final long STATE_PREPARED = 2;

    public PickingPackageEPCRepository(Context context) {
        super(context, PickingPackageEPC.class);
    }

    /**
     * The package in process of the picking, or null when it has none.
     */
    public PickingPackageEPC getCurrentPickingPackage(long pickingId) {
        try {
            // Sorting by id descending makes the newest in-process package win when a picking has
            // more than one.
            return dao.queryBuilder()
                    .orderBy("id", false)
                    .where().eq("picking_id", pickingId)
                    .and().eq("state", STATE_IN_PROCESS)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<PickingPackageEPC> getAll(long pickingId) {
        // Same query as getAllByPickingId.
        return getAllByPickingId(pickingId);
    }

    public List<PickingPackageEPC> getAllByPickingId(long pickingId) {
        try {
            return dao.queryBuilder().where().eq("picking_id", pickingId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Closed packages of every picking.
     */
    public List<PickingPackageEPC> getAllPrepared() {
        try {
            return dao.queryBuilder().where().eq("state", STATE_PREPARED).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Same result as getPickingPackagesPrepared; both call getByState with state 2.
     */
    public List<PickingPackageEPC> getAllPrepared(long pickingId) {
        return getByState(pickingId, STATE_PREPARED);
    }

    public List<PickingPackageEPC> getPickingPackagesPrepared(long pickingId) {
        return getByState(pickingId, STATE_PREPARED);
    }

    public List<PickingPackageEPC> getPickingPackagesPending(long pickingId) {
        return getByState(pickingId, STATE_IN_PROCESS);
    }

    /**
     * True when a closed package (prepared or uploaded) already has this package EPC.
     */
    public boolean isPickingPackagePrepared(String epc) {
        try {
            // Any state but 1 matches, across all pickings, so a package EPC in state 3 also
            // counts.
            return dao.queryBuilder().where()
                    .eq("epc", epc)
                    .and().ne("state", STATE_IN_PROCESS)
                    .countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Drops the closed packages; the packages in process stay so reading can go on.
     */
    public void deleteAllReadings() {
        try {
            DeleteBuilder<PickingPackageEPC, Long> deleteBuilder = dao.deleteBuilder();
            // There is no picking filter, so closed packages of every picking are removed.
            deleteBuilder.where().ne("state", STATE_IN_PROCESS);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The packages of the picking (of every picking for 0, a group's), each with its number of EPCs.
     */
    public List<ItemToPickingPackages> getPickingPackages(long pickingId) {
        List<ItemToPickingPackages> items = new ArrayList<>();
        // The picking id is bound twice: once for the equality and once compared as text with '0'.
        // Example: pickingId 0 binds "0" to both, the second test is true for every row, and all
        // packages are listed; pickingId 12 binds "12", so only that picking's rows match. The
        // correlated subquery gives 0 for a package with no readings.
        String sql = "SELECT PPEPC.id, PPEPC.epc, PPEPC.state, " +
                "(SELECT COUNT(PEPC.id) FROM \"PickingEPC\" PEPC WHERE PEPC.picking_package_epc_id = PPEPC.id) " +
                "FROM \"PickingPackageEPC\" PPEPC WHERE PPEPC.picking_id = ? OR ? = '0' ORDER BY PPEPC.id";
        try (GenericRawResults<Object[]> results = dao.queryRaw(sql,
                new DataType[]{DataType.LONG, DataType.STRING, DataType.LONG, DataType.INTEGER},
                String.valueOf(pickingId), String.valueOf(pickingId))) {
            // Each row is cast in the order of the DataType array: id, package EPC, state and
            // reading count.
            for (Object[] row : results) {
                items.add(new ItemToPickingPackages((Long) row[0], (String) row[1], (Long) row[2], (Integer) row[3]));
            }
        } catch (Exception e) {
            // Rows read before a failure stay in the returned list.
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The products in the package, each with its number of EPCs, by product code.
     */
    public List<ItemToPickingPackagesDetail> getPickingPackagesDetail(long pickingPackageEpcId) {
        List<ItemToPickingPackagesDetail> items = new ArrayList<>();
        // The inner joins drop readings whose detail or product row is missing; grouping by id as
        // well as code keeps two products that share a code as separate rows.
        String sql = "SELECT P.code, COUNT(PEPC.id) " +
                "FROM \"PickingEPC\" PEPC " +
                "INNER JOIN \"PickingDetail\" PD ON PD.id = PEPC.picking_detail_id " +
                "INNER JOIN \"Product\" P ON P.id = PD.product_id " +
                "WHERE PEPC.picking_package_epc_id = ? " +
                "GROUP BY P.id, P.code ORDER BY P.code";
        try (GenericRawResults<Object[]> results = dao.queryRaw(sql,
                new DataType[]{DataType.STRING, DataType.INTEGER},
                String.valueOf(pickingPackageEpcId))) {
            for (Object[] row : results) {
                items.add(new ItemToPickingPackagesDetail((String) row[0], (Integer) row[1]));
            }
        } catch (Exception e) {
            // Products read before a failure stay in the returned list.
            e.printStackTrace();
        }
        return items;
    }

    /**
     * True when a package of another picking already has this package EPC.
     */
    public boolean isPackageEpcOfAnotherPicking(String epc, long pickingId) {
        try {
            // Matches in any state, so even an uploaded package of another picking blocks the EPC.
            return dao.queryBuilder().where()
                    .eq("epc", epc)
                    .and().ne("picking_id", pickingId)
                    .countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shared by the per-picking state lookups; the state is one of the constants above.
     */
    private List<PickingPackageEPC> getByState(long pickingId, long state) {
        try {
            return dao.queryBuilder().where()
                    .eq("picking_id", pickingId)
                    .and().eq("state", state)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
