/*
 * Answers which sizes exist for given product models, optionally in one colour, with a hand-built
 * raw SQL query whose rows are mapped back to Size entities; errors are printed and give an empty
 * list.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.Size;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SizeRepository extends GenericRepository<Size> {
    public SizeRepository(Context context) {
        super(context, Size.class);
    }

    /**
     * The sizes that some product of the models comes in, in the colour (any colour when colorId
     * is 0), in the order they were stored.
     */
    public List<Size> getByProductModels(List<Long> productModelIds, long colorId) {
        List<Size> sizes = new ArrayList<>();
        if (productModelIds.isEmpty()) {
            return sizes;
        }
        List<String> arguments = new ArrayList<>();
        for (Long productModelId : productModelIds) {
            arguments.add(String.valueOf(productModelId));
        }
        // For models [4, 9] and colour 2 the text ends as ...product_model_id IN (?, ?) AND
        // P.color_id = ?) ORDER BY S.id with arguments "4", "9", "2"; the colour test is added
        // before the subquery's closing bracket, which is appended below.
        String sql = "SELECT S.* FROM \"Size\" S WHERE S.id IN " +
                "(SELECT P.size_id FROM \"Product\" P WHERE P.product_model_id IN (" +
                String.join(", ", Collections.nCopies(arguments.size(), "?")) + ")";
        if (colorId != 0) {
            sql += " AND P.color_id = ?";
            arguments.add(String.valueOf(colorId));
        }
        sql += ") ORDER BY S.id";
        try {
            // Because sizes are picked with S.id IN (subquery), a size shared by many products
            // appears only once.
            sizes.addAll(dao.queryRaw(sql, dao.getRawRowMapper(), arguments.toArray(new String[0])).getResults());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sizes;
    }
}
