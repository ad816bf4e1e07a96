package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.DeliveryDetail;

import java.sql.SQLException;

public class DeliveryDetailRepository extends GenericRepository<DeliveryDetail> {
    public DeliveryDetailRepository(Context context) {
        super(context, DeliveryDetail.class);
    }

    /**
     * The delivery line of the product, or null when the delivery does not have it.
     */
    public DeliveryDetail getByProductId(long productId) {
        try {
            // If several lines share the product, this returns whichever the database gives first.
            // A failed query also gives null.
            return dao.queryBuilder().where().eq("product_id", productId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
