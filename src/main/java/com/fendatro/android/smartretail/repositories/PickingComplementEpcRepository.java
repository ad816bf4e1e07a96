/*
 * Reads and deletes the complement EPCs stored for pickings, using the dao inherited from
 * GenericRepository. Reads select one picking's rows in ascending id order. The three public
 * delete methods all go through one private helper, which removes either every row of a picking or
 * picking detail, or only the rows of a detail that carry one EPC. A SQLException is printed and
 * swallowed, so a failed read looks like an empty list and a failed delete leaves the rows without
 * telling the caller.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.PickingComplementEpc;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PickingComplementEpcRepository extends GenericRepository<PickingComplementEpc> {
    public PickingComplementEpcRepository(Context context) {
        super(context, PickingComplementEpc.class);
    }

    /**
     * The complement EPCs kept for the picking, oldest first.
     */
    public List<PickingComplementEpc> getAllForPicking(long pickingId) {
        try {
            return dao.queryBuilder()
                    .orderBy("id", true)
                    .where().eq("picking_id", pickingId)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public void deleteFromPicking(long pickingId) {
        deleteWhere("picking_id", pickingId, null);
    }

    public void deleteFromPickingDetail(long pickingDetailId) {
        deleteWhere("picking_detail_id", pickingDetailId, null);
    }

    public void deleteFromPickingDetail(long pickingDetailId, String epc) {
        deleteWhere("picking_detail_id", pickingDetailId, epc);
    }

    private void deleteWhere(String column, long id, String epc) {
        try {
            DeleteBuilder<PickingComplementEpc, Long> deleteBuilder = dao.deleteBuilder();
            // A null epc means no EPC filter, so the single-argument overloads clear every row of
            // the picking or detail.
            if (epc == null) {
                deleteBuilder.where().eq(column, id);
            } else {
                deleteBuilder.where().eq(column, id).and().eq("epc", epc);
            }
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
