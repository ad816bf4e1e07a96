/*
 * Reads pickups and their lines for the pickup screens. Pickups are listed either as the pending
 * ones (state 1) or as a single pickup by id, and each becomes an ItemToPickup, with or without
 * its date. Pickup lines come from one raw SQL join against products and product models and are
 * mapped column by column into ItemToPickupDetail. Other queries select pickups by state, check
 * the expiration date against the current time and find a store's newest pickup id. Database
 * errors are printed and give empty lists, 0, false or the rows read so far.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.Pickup;
import com.fendatro.android.smartretail.listitems.ItemToPickup;
import com.fendatro.android.smartretail.listitems.ItemToPickupDetail;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pickups of the store: state 1 pending, 2 prepared, 3 cancelled.
 */
public class PickupRepository extends GenericRepository<Pickup> {
    public PickupRepository(Context context) {
        super(context, Pickup.class);
    }

    public List<Pickup> getPreparedPickups() {
        return getByState(2);
    }

    public List<Pickup> getCanceledPickups() {
        return getByState(3);
    }

    /**
     * False once the pickup's expiration date has passed.
     */
    public boolean canFinishPickup(long pickupId) {
        try {
            // Builds id = pickupId AND (expiration_date IS NULL OR expiration_date >= now). A
            // pickup with no expiration date can always finish, and an unknown id counts 0 rows
            // and gives false.
            Where<Pickup, Long> where = dao.queryBuilder().where();
            where.and(where.eq("id", pickupId),
                    where.or(where.isNull("expiration_date"), where.ge("expiration_date", new Date())));
            return where.countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The highest pickup id of the store, 0 when it has none.
     */
    public long getLastPickupId(long storeId) {
        try {
            // Sorting by id in descending order and taking the first row gives the store's highest
            // id.
            Pickup last = dao.queryBuilder().orderBy("id", false).where().eq("store_id", storeId).queryForFirst();
            return last != null ? last.getId() : 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The pending pickups, or only the given one when pickupId is not 0.
     */
    public List<ItemToPickup> getPickups(long pickupId) {
        return toItems(getPickupsOrOne(pickupId), false);
    }

    /**
     * As getPickups, with the date of each pickup.
     */
    public List<ItemToPickup> getPickupsWithDate(long pickupId) {
        return toItems(getPickupsOrOne(pickupId), true);
    }

    /**
     * The lines of the pickup with their product data, by product code. When allRfid, every
     * product counts as read by EPC.
     */
    public List<ItemToPickupDetail> getPickupDetails(long pickupId, boolean allRfid) {
        List<ItemToPickupDetail> items = new ArrayList<>();
        // The LEFT JOINs keep lines whose product or model row is missing. IFNULL then gives 0 for
        // the model, colour and size ids and false for is_rfid, while code and extra_barcodes stay
        // null.
        String sql = "SELECT PD.id, PD.product_id, IFNULL(P.product_model_id, 0), IFNULL(P.color_id, 0), IFNULL(P.size_id, 0)," +
                " P.code, P.extra_barcodes, IFNULL(PM.is_rfid, 0), PD.quantity, PD.prepared_quantity, PD.state_id" +
                " FROM \"PickupDetail\" PD" +
                " LEFT JOIN \"Product\" P ON P.id = PD.product_id" +
                " LEFT JOIN \"ProductModel\" PM ON PM.id = P.product_model_id" +
                " WHERE PD.pickup_id = ? ORDER BY P.code";
        // The DataType array must list the eleven selected columns in order, because each row's
        // values are cast by position below.
        try (GenericRawResults<Object[]> results = dao.queryRaw(sql, new DataType[]{DataType.LONG, DataType.LONG, DataType.LONG,
                DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING, DataType.BOOLEAN, DataType.INTEGER,
                DataType.INTEGER, DataType.LONG}, String.valueOf(pickupId))) {
            for (Object[] row : results) {
                ItemToPickupDetail item = new ItemToPickupDetail();
                item.setId((Long) row[0]);
                item.setProductId((Long) row[1]);
                item.setProductModelId((Long) row[2]);
                item.setColorId((Long) row[3]);
                item.setSizeId((Long) row[4]);
                item.setProductCode((String) row[5]);
                item.setProductExtraBarcodes((String) row[6]);
                // When allRfid is true, the || short-circuits and the is_rfid value is not read.
                item.setRfid(allRfid || (Boolean) row[7]);
                item.setQuantity((Integer) row[8]);
                item.setPreparedQuantity((Integer) row[9]);
                item.setStateId((Long) row[10]);
                items.add(item);
            }
        } catch (Exception e) {
            // Errors are only printed, so a failure part-way returns the lines mapped before it.
            e.printStackTrace();
        }
        return items;
    }

    private List<Pickup> getPickupsOrOne(long pickupId) {
        try {
            QueryBuilder<Pickup, Long> queryBuilder = dao.queryBuilder().orderBy("id", true);
            // A non-zero id returns that pickup in any state. An id of 0 returns every pending
            // pickup (state 1), oldest id first.
            if (pickupId != 0) {
                queryBuilder.where().eq("id", pickupId);
            } else {
                queryBuilder.where().eq("state_id", 1);
            }
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private List<ItemToPickup> toItems(List<Pickup> pickups, boolean withDate) {
        List<ItemToPickup> items = new ArrayList<>();
        for (Pickup pickup : pickups) {
            items.add(new ItemToPickup(pickup.getId(), pickup.getOrderNote(), pickup.getStateId(),
                    withDate ? pickup.getDate() : null));
        }
        return items;
    }

    private List<Pickup> getByState(long stateId) {
        try {
            return dao.queryBuilder().where().eq("state_id", stateId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
