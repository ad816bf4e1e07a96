package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.Color;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

public class ColorRepository extends GenericRepository<Color> {
    public ColorRepository(Context context) {
        super(context, Color.class);
    }

    /**
     * Returns null when no colour has the code.
     */
    public Color getByCode(String code) {
        try {
            return dao.queryBuilder().where().eq("code", new SelectArg(code)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
