/*
 * Looks up printer labels by their code and returns null when none matches or the query fails.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.PrinterLabel;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

public class PrinterLabelRepository extends GenericRepository<PrinterLabel> {
    public PrinterLabelRepository(Context context) {
        super(context, PrinterLabel.class);
    }

    /**
     * Returns null when no label has the code.
     */
    public PrinterLabel getByCode(String code) {
        try {
            // SelectArg sends the code as a bound argument, so quotes in it do not change the SQL.
            return dao.queryBuilder().where().eq("code", new SelectArg(code)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
