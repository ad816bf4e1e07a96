package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.entities.Product;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lookups for Product rows. Query errors are printed and become null or an empty list; they are
 * never thrown.
 */
public class ProductRepository extends GenericRepository<Product> {
    /** The date sent when no product carries a stamp yet: every product counts as updated after it. */
    private static final String NO_UPDATE_DATE = "19000101000000";

    /** A product with its model's group; the caller appends the WHERE condition. */
    private static final String PRODUCT_INFO_SQL = "SELECT P.id, P.code, P.extra_barcodes, P.product_model_id, P.color_id, P.size_id, " +
            "IFNULL(PM.group_id, 0), P.inventoriable " +
            "FROM \"Product\" P LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id WHERE ";
    /**
     * One type per selected column, in the same order. getProductInfo casts values by position, so
     * a column added to PRODUCT_INFO_SQL needs its type at the same index here.
     */
    private static final DataType[] PRODUCT_INFO_TYPES = {DataType.LONG, DataType.STRING, DataType.STRING,
            DataType.LONG, DataType.LONG, DataType.LONG, DataType.LONG, DataType.BOOLEAN};

    public ProductRepository(Context context) {
        super(context, Product.class);
    }

    /**
     * The first product of the model in that colour and size, or null. Tenants without colours or
     * sizes store 0 in those parts.
     */
    public Product findByParts(long productModelId, long colorId, long sizeId) {
        try {
            // With no ORDER BY, the database picks which of several matching rows comes back.
            return dao.queryBuilder().where().eq("product_model_id", productModelId)
                    .and().eq("color_id", colorId)
                    .and().eq("size_id", sizeId)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every colour of the model in that size.
     */
    public List<Product> findByParts(long productModelId, long sizeId) {
        try {
            return dao.queryBuilder().where().eq("product_model_id", productModelId)
                    .and().eq("size_id", sizeId)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Every product of the model in that colour and size (several when the tenant has unique
     * products).
     */
    public List<Product> findAllByParts(long productModelId, long colorId, long sizeId) {
        try {
            return dao.queryBuilder().where().eq("product_model_id", productModelId)
                    .and().eq("color_id", colorId)
                    .and().eq("size_id", sizeId)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The product decoded from an EPC, found by its model, colour and size.
     */
    public Product findByProductInfo(ProductInfo productInfo) {
        // When a tenant has unique products, this returns only one of the products with those
        // parts.
        return findByParts(productInfo.getProductModelId(), productInfo.getColorId(), productInfo.getSizeId());
    }

    /**
     * Every product of those models.
     */
    public List<Product> getByProductModelIds(Collection<Long> productModelIds) {
        try {
            return dao.queryBuilder().where().in("product_model_id", productModelIds).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public Product getProductByCode(String code) {
        return findFirst("code", code);
    }

    public Product getProductByExtraBarcode(String extraBarcode) {
        // Matches only when the whole column equals the value.
        return findFirst("extra_barcodes", extraBarcode);
    }

    private Product findFirst(String column, String value) {
        try {
            // SelectArg sends the value as a bound argument, so quotes in a scanned code cannot
            // change the query.
            return dao.queryBuilder().where().eq(column, new SelectArg(value)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<Product> getProductsByOmitColor() {
        try {
            return dao.queryBuilder().where().eq("omit_color_in_picking", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The given ids that have no stored product, in the given order.
     */
    public List<Long> getProductsThatAreNotInDatabase(List<Long> productIds) {
        List<Long> missing = new ArrayList<>();
        // An empty list needs no query and has nothing missing.
        if (productIds.isEmpty()) {
            return missing;
        }
        Set<Long> stored = new HashSet<>();
        try {
            // Only the id column is read. Raw results come back as strings.
            for (String[] row : dao.queryBuilder().selectColumns("id").where().in("id", productIds).queryRaw().getResults()) {
                stored.add(Long.parseLong(row[0]));
            }
        } catch (SQLException e) {
            // After a failed query the stored set stays empty, so every given id is reported
            // missing.
            e.printStackTrace();
        }
        // Walks the input rather than the set, which keeps the caller's order and any repeated
        // ids.
        for (Long productId : productIds) {
            if (!stored.contains(productId)) {
                missing.add(productId);
            }
        }
        return missing;
    }

    /**
     * The newest stamp ("yyyyMMddHHmmss") among the stored products, which the server takes as the
     * date to send changes from.
     */
    public String getLatestUpdateDate() {
        String stamp = getNewestStamp();
        return stamp != null ? stamp : NO_UPDATE_DATE;
    }

    /**
     * Only a catalogue loaded by a full download has stamps, so without one the main data must be
     * downloaded in full.
     */
    public boolean canMainDataUpdate() {
        return getNewestStamp() != null;
    }

    private String getNewestStamp() {
        try {
            // MAX can compare the stamps as text because each has the same fixed-width
            // yyyyMMddHHmmss form, and that form sorts in time order.
            String[] row = dao.queryRaw("SELECT MAX(stamp) FROM \"Product\"", new String[0]).getFirstResult();
            // An empty table still gives one row, holding NULL. An empty stamp also counts as
            // none.
            if (row != null && row[0] != null && !row[0].isEmpty()) {
                return row[0];
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ProductInfo getProductInfoById(long productId) {
        // The id is bound as a string argument, the same as the other conditions.
        return getProductInfo("P.id = ?", String.valueOf(productId));
    }

    public ProductInfo getProductInfoByCode(String code) {
        return getProductInfo("P.code = ?", code);
    }

    /**
     * The product with that GTIN as its first, second or third GTIN. Leading zeros are ignored, so
     * a GTIN-14 decoded from a tag finds the EAN-13 it pads.
     */
    public ProductInfo getProductInfoByGtin(String gtin) {
        // One value binds all three placeholders. "00012345" and "12345" both trim to "12345" and
        // so match.
        return getProductInfo("LTRIM(P.gtin, '0') = LTRIM(?, '0') OR LTRIM(P.gtin2, '0') = LTRIM(?, '0') " +
                "OR LTRIM(P.gtin3, '0') = LTRIM(?, '0')", gtin, gtin, gtin);
    }

    /**
     * The product whose GTIN, without its check digit, is the given number (as BAS tags carry it).
     * For example "265" finds the GTIN "2655".
     */
    public ProductInfo getProductInfoByGtinBas(String gtinWithoutCheckDigit) {
        // The CAST also drops leading zeros, so "0265" finds "2655" too.
        return getProductInfo("CAST(SUBSTR(P.gtin, 1, LENGTH(P.gtin) - 1) AS INTEGER) = CAST(? AS INTEGER)",
                gtinWithoutCheckDigit);
    }

    /**
     * Null when no product matches.
     */
    private ProductInfo getProductInfo(String condition, String... arguments) {
        try {
            // LIMIT 1 means only one product is returned when several match.
            GenericRawResults<Object[]> rows = dao.queryRaw(PRODUCT_INFO_SQL + condition + " LIMIT 1",
                    PRODUCT_INFO_TYPES, arguments);
            Object[] row = rows.getFirstResult();
            if (row == null) {
                return null;
            }
            ProductInfo productInfo = new ProductInfo();
            productInfo.setId((Long) row[0]);
            productInfo.setCode((String) row[1]);
            productInfo.setExtracodes((String) row[2]);
            productInfo.setProductModelId((Long) row[3]);
            productInfo.setColorId((Long) row[4]);
            productInfo.setSizeId((Long) row[5]);
            // This is 0 when the product's model row is missing, because of the LEFT JOIN and
            // IFNULL.
            productInfo.setGroupId((Long) row[6]);
            productInfo.setInventoriable((Boolean) row[7]);
            return productInfo;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
