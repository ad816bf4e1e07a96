package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.PickupAuditPackage;
import com.fendatro.android.smartretail.listitems.ItemToReceive;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Packages of a pickup audit. A package is read once it has a reception date; state 8 marks a
 * package read in another store than its own.
 */
public class PickupAuditPackageRepository extends GenericRepository<PickupAuditPackage> {
    /**
     * The column order must match itemTypes and the indexes in toItems. Received is stored as 0 or
     * 1, so the two counts split the package's EPCs into not read and read. EPCs with a null
     * received fall in neither.
     */
    private static final String ITEMS = "SELECT P.id, P.epc, P.store_id, P.package_state_id," +
            " (SELECT COUNT(E.id) FROM \"PickupAuditPackageEpc\" E WHERE E.package_id = P.id AND E.received = 0)," +
            " (SELECT COUNT(E.id) FROM \"PickupAuditPackageEpc\" E WHERE E.package_id = P.id AND E.received = 1)" +
            " FROM \"PickupAuditPackage\" P";

    public PickupAuditPackageRepository(Context context) {
        super(context, PickupAuditPackage.class);
    }

    public PickupAuditPackage getById(long id) {
        return findById(id);
    }

    public PickupAuditPackage getByEpc(String epc) {
        try {
            return dao.queryBuilder().where().eq("epc", epc).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The store's packages not read yet.
     */
    public List<PickupAuditPackage> getAllPending(long storeId) {
        try {
            return dao.queryBuilder().where().eq("store_id", storeId).and().isNull("reception_date").query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public List<PickupAuditPackage> getAllReceived() {
        try {
            return dao.queryBuilder().where().isNotNull("reception_date").query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The product EPCs not read yet of the other stores' packages not read yet.
     */
    public HashSet<String> getAllPendingDeliveryInAnotherStore(long storeId) {
        String sql = "SELECT E.epc FROM \"PickupAuditPackageEpc\" E" +
                " INNER JOIN \"PickupAuditPackage\" P ON P.id = E.package_id" +
                " WHERE P.store_id <> ? AND P.reception_date IS NULL AND E.received = 0";
        HashSet<String> epcs = new HashSet<>();
        // A HashSet, so an EPC pending in several packages appears once. A query failure also
        // gives an empty set.
        for (Object[] row : query(sql, new DataType[]{DataType.STRING}, String.valueOf(storeId))) {
            epcs.add((String) row[0]);
        }
        return epcs;
    }

    /**
     * The EPC of the package that holds the product EPC, or null.
     */
    public String getEpcPackage(String epc) {
        String sql = "SELECT P.epc FROM \"PickupAuditPackage\" P" +
                " INNER JOIN \"PickupAuditPackageEpc\" E ON E.package_id = P.id WHERE E.epc = ?";
        // When the EPC is in several packages, the first row returned wins.
        List<Object[]> rows = query(sql, new DataType[]{DataType.STRING}, epc);
        return rows.isEmpty() ? null : (String) rows.get(0)[0];
    }

    /**
     * The packages this store read for another store.
     */
    public int getPackagesCountInWrongState(long storeId) {
        try {
            // 0 also when the query fails.
            return (int) dao.queryBuilder().where()
                    .eq("package_state_id", 8)
                    .and().eq("wrong_reception_store_id", storeId)
                    .countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The package as an item to receive, when it is the store's own or was read here for another
     * store (state 8).
     */
    public List<ItemToReceive> getAllItemsToReceive(long storeId, long packageId) {
        // Arguments bind in placeholder order: packageId first, then storeId. A package in state 8
        // is returned whatever its store.
        return toItems(query(ITEMS + " WHERE P.id = ? AND (P.store_id = ? OR P.package_state_id = 8)", itemTypes(),
                String.valueOf(packageId), String.valueOf(storeId)));
    }

    /**
     * Every package as an item to receive: EPCs not read as quantityPending, read as
     * quantityReceived.
     */
    public List<ItemToReceive> getAllItemsForPickupAudit() {
        return toItems(query(ITEMS + " ORDER BY P.epc", itemTypes()));
    }

    private static DataType[] itemTypes() {
        return new DataType[]{DataType.LONG, DataType.STRING, DataType.LONG, DataType.LONG, DataType.INTEGER, DataType.INTEGER};
    }

    private static List<ItemToReceive> toItems(List<Object[]> rows) {
        List<ItemToReceive> items = new ArrayList<>();
        for (Object[] row : rows) {
            ItemToReceive item = new ItemToReceive();
            item.setId((Long) row[0]);
            item.setDescription((String) row[1]);
            item.setStoreId((Long) row[2]);
            item.setPackageStateId((Long) row[3]);
            item.setQuantityPending((Integer) row[4]);
            item.setQuantityReceived((Integer) row[5]);
            items.add(item);
        }
        return items;
    }

    /**
     * The results are read in full before the try closes them. Every failure ends in an empty
     * list, which callers cannot tell apart from no rows.
     */
    private List<Object[]> query(String sql, DataType[] columnTypes, String... arguments) {
        try (GenericRawResults<Object[]> results = dao.queryRaw(sql, columnTypes, arguments)) {
            return results.getResults();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
