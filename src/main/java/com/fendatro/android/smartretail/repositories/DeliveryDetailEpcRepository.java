/*
 * Tracks delivery EPC reads through their backend_epc flag. getAllBackendEpcInFalse lists the
 * reads not yet sent, getDeliveryId finds their delivery, and uploadAllBackendEpcInTrue sets the
 * flag once they are sent. Reads fall back to an empty list or 0 on a database error.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.DeliveryDetailEpc;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeliveryDetailEpcRepository extends GenericRepository<DeliveryDetailEpc> {
    public DeliveryDetailEpcRepository(Context context) {
        super(context, DeliveryDetailEpc.class);
    }

    /**
     * The EPCs not yet uploaded.
     */
    public List<DeliveryDetailEpc> getAllBackendEpcInFalse() {
        try {
            // Matches rows whose backend_epc column equals false. An error gives an empty list,
            // which looks the same as having nothing to upload.
            return dao.queryForEq("backend_epc", false);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The delivery that the EPCs were received for, through the detail of the first one; 0 for
     * an empty list or an unknown detail.
     */
    public long getDeliveryId(List<DeliveryDetailEpc> deliveryDetailEpcs) {
        // No EPCs means no delivery, so 0 is returned without querying.
        if (deliveryDetailEpcs == null || deliveryDetailEpcs.isEmpty()) {
            return 0;
        }
        try {
            // Only the first EPC's detail is looked up, so the whole list is taken to come from
            // one delivery. The detail id is bound as a string argument.
            String[] row = dao.queryRaw("SELECT delivery_id FROM \"DeliveryDetail\" WHERE id = ?",
                    String.valueOf(deliveryDetailEpcs.get(0).getDeliveryDetailId())).getFirstResult();
            // A missing detail row or a null delivery_id gives 0; otherwise the text value is
            // parsed, so "42" gives 42.
            return row == null || row[0] == null ? 0 : Long.parseLong(row[0]);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Marks the EPCs as uploaded.
     */
    public void uploadAllBackendEpcInTrue(List<DeliveryDetailEpc> deliveryDetailEpcs) {
        // The primary keys are gathered so that one UPDATE with WHERE id IN (...) marks the whole
        // list at once.
        List<Long> ids = new ArrayList<>();
        for (DeliveryDetailEpc deliveryDetailEpc : deliveryDetailEpcs) {
            ids.add(deliveryDetailEpc.getId());
        }
        try {
            UpdateBuilder<DeliveryDetailEpc, Long> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("backend_epc", true);
            updateBuilder.where().in("id", ids);
            updateBuilder.update();
        } catch (SQLException e) {
            // On failure the flag stays false, so getAllBackendEpcInFalse returns the same EPCs
            // again and they are sent again.
            e.printStackTrace();
        }
    }
}
