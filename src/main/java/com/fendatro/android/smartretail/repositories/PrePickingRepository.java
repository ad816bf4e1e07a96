package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.PrePicking;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PrePickingRepository extends GenericRepository<PrePicking> {
    public PrePickingRepository(Context context) {
        super(context, PrePicking.class);
    }

    /**
     * One row for each order note (any of its products), by order note id.
     */
    public List<PrePicking> getOrderNotes() {
        try {
            // Every column is selected while grouping, so each row's other fields come from one
            // arbitrary product of the order note. Rely only on order_note_id.
            return dao.queryBuilder().groupBy("order_note_id").orderBy("order_note_id", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The first row of the product, or null when the batch does not hold it.
     */
    public PrePicking getByProduct(long productId) {
        try {
            // With several rows for the product, only the first one found is returned.
            return dao.queryBuilder().where().eq("product_id", productId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<PrePicking> getProductsForOrderNote(long orderNoteId) {
        try {
            return dao.queryBuilder().where().eq("order_note_id", orderNoteId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
