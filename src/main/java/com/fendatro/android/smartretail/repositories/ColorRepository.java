/*
 * Looks up colours, either by code or as the set of colours used by products of given product
 * models. A query that fails or finds nothing gives an empty list or null.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.Color;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorRepository extends GenericRepository<Color> {
    public ColorRepository(Context context) {
        super(context, Color.class);
    }

    /**
     * The colours that some product of the models comes in, by code.
     */
    public List<Color> getByProductModels(List<Long> productModelIds) {
        List<Color> colors = new ArrayList<>();
        // With no model ids nothing can match, so the empty list is returned without querying.
        if (productModelIds.isEmpty()) {
            return colors;
        }
        String[] arguments = new String[productModelIds.size()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = String.valueOf(productModelIds.get(i));
        }
        // Builds one placeholder per id, bound from arguments in the same order; three ids give
        // "?, ?, ?".
        String placeholders = String.join(", ", Collections.nCopies(arguments.length, "?"));
        try {
            // The subquery gathers the colour ids of the models' products. Filtering Color with IN
            // returns each colour once, even when several products share it, and the raw row
            // mapper turns the columns into Color objects.
            colors.addAll(dao.queryRaw("SELECT C.* FROM \"Color\" C WHERE C.id IN " +
                            "(SELECT P.color_id FROM \"Product\" P WHERE P.product_model_id IN (" + placeholders + ")) ORDER BY C.code",
                    dao.getRawRowMapper(), arguments).getResults());
        } catch (SQLException e) {
            // On failure the error is logged and the list, still empty, is returned.
            e.printStackTrace();
        }
        return colors;
    }

    /**
     * Returns null when no colour has the code.
     */
    public Color getByCode(String code) {
        try {
            // SelectArg binds the code as a query argument instead of writing it into the SQL
            // text.
            return dao.queryBuilder().where().eq("code", new SelectArg(code)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
