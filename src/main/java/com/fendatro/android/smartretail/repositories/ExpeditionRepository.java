/*
 * Lists stored expeditions filtered by shipping type; a query failure is printed and gives an
 * empty list.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.Expedition;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExpeditionRepository extends GenericRepository<Expedition> {
    public ExpeditionRepository(Context context) {
        super(context, Expedition.class);
    }

    /**
     * The expeditions of one shipping type.
     */
    public List<Expedition> getAllExpedition(String shippingType) {
        try {
            // SelectArg passes the type as a bound parameter instead of pasting it into the
            // statement.
            return dao.queryBuilder().where().eq("shipping_type", new SelectArg(shippingType)).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
