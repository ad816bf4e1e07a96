/*
 * Queries and updates the lines of pickups by pickup_id, and decides whether a pickup can finish
 * or is fully cancelled by counting its lines by state_id. Both checks go through
 * countWhereStateIs, whose -1 on a database error makes each of them return false. Query failures
 * are printed and become an empty list or null.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.PickupDetail;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lines of the pickups: state 1 pending, 2 prepared, 3 cancelled, 4 partially cancelled.
 */
public class PickupDetailRepository extends GenericRepository<PickupDetail> {
    public PickupDetailRepository(Context context) {
        super(context, PickupDetail.class);
    }

    public List<PickupDetail> getPickupDetails(long pickupId) {
        return findByPickupId(pickupId);
    }

    public List<PickupDetail> findByPickupId(long pickupId) {
        try {
            return dao.queryBuilder().where().eq("pickup_id", pickupId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public PickupDetail getProductInDetail(long pickupId, long productId) {
        try {
            return dao.queryBuilder().where().eq("pickup_id", pickupId).and().eq("product_id", productId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when no line of the pickup is still pending.
     */
    public boolean canPickupDetailFinish(long pickupId) {
        // A pickup with no lines also counts as able to finish, since its count of pending lines
        // is 0.
        return countWhereStateIs(pickupId, 1, true) == 0;
    }

    /**
     * True when every line of the pickup was cancelled with nothing prepared.
     */
    public boolean isPickupCompletelyCancelled(long pickupId) {
        // Counts the lines whose state is not 3. A pickup with no lines also gives 0, so it also
        // reads as completely cancelled.
        return countWhereStateIs(pickupId, 3, false) == 0;
    }

    public void deleteByPickupId(long pickupId) {
        try {
            DeleteBuilder<PickupDetail, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("pickup_id", pickupId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void resetStatesToPending() {
        try {
            UpdateBuilder<PickupDetail, Long> updateBuilder = dao.updateBuilder();
            // No where clause is set, so every line of every pickup goes back to state 1, not only
            // the lines of one pickup.
            updateBuilder.updateColumnValue("state_id", 1);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the pickup's lines whose state equals stateId when equal is true, or differs from it
     * when false. Returns -1 on a database error, which never matches the == 0 checks of its
     * callers.
     */
    private long countWhereStateIs(long pickupId, long stateId, boolean equal) {
        try {
            return equal
                    ? dao.queryBuilder().where().eq("pickup_id", pickupId).and().eq("state_id", stateId).countOf()
                    : dao.queryBuilder().where().eq("pickup_id", pickupId).and().ne("state_id", stateId).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
