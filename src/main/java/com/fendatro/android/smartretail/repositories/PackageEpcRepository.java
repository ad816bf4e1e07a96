package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.PackageEpc;
import com.fendatro.android.smartretail.listitems.ItemToReceive;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Units of the packages: EPCs read by RFID, or barcode reads (barcode set, with a synthetic EPC).
 */
public class PackageEpcRepository extends GenericRepository<PackageEpc> {
    public PackageEpcRepository(Context context) {
        super(context, PackageEpc.class);
    }

    /**
     * This returns the first match in any package, so an EPC stored in two packages may give
     * either. Null on no match or on failure.
     */
    public PackageEpc getByEpc(String epc) {
        try {
            return dao.queryBuilder().where().eq("epc", epc).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public PackageEpc getByEpcAndPackage(String epc, long packageId) {
        try {
            return dao.queryBuilder().where().eq("epc", epc).and().eq("package_id", packageId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A unit of the product that came without EPC and has no barcode read yet, or null.
     */
    public PackageEpc getUnreadWithoutEpc(long productId) {
        try {
            return dao.queryBuilder().where().eq("product_id", productId).and().isNull("epc").and().isNull("barcode").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On failure the error is only printed, and the caller is not told.
     */
    public void deleteByPackage(long packageId) {
        try {
            DeleteBuilder<PackageEpc, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("package_id", packageId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An id above every stored unit.
     */
    public long getNextPackageEpcId() {
        // Ids 1 to 7 give 8; an empty table or a failing query gives 1. Nothing is reserved, so
        // two calls without an insert between them return the same number.
        return queryLong("SELECT IFNULL(MAX(id), 0) + 1 FROM \"PackageEpc\"", 1);
    }

    /**
     * A number to stand as the EPC of a barcode read; no stored unit has it as EPC or id.
     */
    public long createEpcForBarcode() {
        // Same value as getNextPackageEpcId, so calling both before an insert gives one number.
        return getNextPackageEpcId();
    }

    public List<PackageEpc> getAllReceivedEPCsForPackageId(long packageId) {
        try {
            return dao.queryBuilder().where().eq("package_id", packageId).and().eq("received", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The units of the package read by RFID (those without barcode).
     */
    public List<PackageEpc> getAllOnlyByRFID(long packageId) {
        try {
            return dao.queryBuilder().where().eq("package_id", packageId).and().isNull("barcode").query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The barcodes read into the package: barcode as description, its product, and how many
     * times it was read.
     */
    public List<ItemToReceive> getAllBarcodesRead(long packageId) {
        List<ItemToReceive> items = new ArrayList<>();
        // Null and empty barcodes are both left out. MAX picks one product when the same barcode
        // was read under several.
        String sql = "SELECT E.barcode, MAX(E.product_id), COUNT(E.id) FROM \"PackageEpc\" E" +
                " WHERE E.package_id = ? AND E.barcode IS NOT NULL AND E.barcode <> ''" +
                " GROUP BY E.barcode ORDER BY E.barcode";
        try (GenericRawResults<Object[]> results = dao.queryRaw(sql,
                new DataType[]{DataType.STRING, DataType.LONG, DataType.INTEGER}, String.valueOf(packageId))) {
            for (Object[] row : results) {
                ItemToReceive item = new ItemToReceive();
                item.setDescription((String) row[0]);
                item.setProductId((Long) row[1]);
                item.setQuantityReceived((Integer) row[2]);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * How many barcode reads of the product (by its extra barcode or its code) the package holds.
     */
    public long getQuantityPreparedByBarcode(String extraBarcode, String code, long packageId) {
        try {
            // A null barcode is compared as the empty string. It then matches units stored with an
            // empty barcode and never those with none.
            Where<PackageEpc, Long> where = dao.queryBuilder().where();
            where.and(where.eq("package_id", packageId),
                    where.or(where.eq("barcode", extraBarcode == null ? "" : extraBarcode),
                            where.eq("barcode", code == null ? "" : code)));
            return where.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The last time a unit of the package was received; now when none was, as the upload reports
     * every package, read or not, with a date.
     */
    public Date getReceptionDate(long packageId) {
        try {
            // Newest first, skipping units that were never received.
            PackageEpc last = dao.queryBuilder()
                    .orderBy("reception_date", false)
                    .where().eq("package_id", packageId).and().isNotNull("reception_date")
                    .queryForFirst();
            // A failing query gives null instead of now, so callers face two different fallbacks.
            return last != null ? last.getReceptionDate() : new Date();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<Long> getAllProductIds() {
        List<Long> ids = new ArrayList<>();
        // Product id 0 is left out.
        try (GenericRawResults<Object[]> results = dao.queryRaw("SELECT DISTINCT product_id FROM \"PackageEpc\" WHERE product_id <> 0",
                new DataType[]{DataType.LONG})) {
            for (Object[] row : results) {
                ids.add((Long) row[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    private long queryLong(String sql, long fallback) {
        try (GenericRawResults<Object[]> results = dao.queryRaw(sql, new DataType[]{DataType.LONG})) {
            // The aggregate always returns one row; any failure gives the fallback.
            return (Long) results.getFirstResult()[0];
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        }
    }
}
