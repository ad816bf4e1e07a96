/*
 * Reads the road map dispatch table through the dao that GenericRepository sets up for
 * RoadMapDispatch: the ids of rows flagged visible, the rows of one mail company, and the distinct
 * mail company ids. Each query catches SQLException, prints it and returns an empty list, so
 * callers see a failed query the same as one that matched nothing.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.RoadMapDispatch;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoadMapDispatchRepository extends GenericRepository<RoadMapDispatch> {
    public RoadMapDispatchRepository(Context context) {
        super(context, RoadMapDispatch.class);
    }

    /**
     * Ids of the road maps the user already scanned onto the dispatch screen.
     */
    public List<Long> getVisibleRoadMapIds() {
        List<Long> ids = new ArrayList<>();
        try {
            // selectColumns with queryRaw yields each row as a String array, so row[0] is the id
            // as text and is parsed back to a long.
            for (String[] row : dao.queryBuilder().selectColumns("id").where().eq("visible", true).queryRaw().getResults()) {
                ids.add(Long.parseLong(row[0]));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * The road maps of a mail company, oldest id first.
     */
    public List<RoadMapDispatch> getByMailCompany(long mailCompanyId) {
        try {
            return dao.queryBuilder().orderBy("id", true).where().eq("mail_company_id", mailCompanyId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The mail companies that have road maps, each once.
     */
    public List<Long> getMailCompanyIds() {
        List<Long> ids = new ArrayList<>();
        try {
            // distinct() drops repeats in the database, so rows for companies 7, 3, 7 give [3, 7].
            for (String[] row : dao.queryBuilder().distinct().selectColumns("mail_company_id").orderBy("mail_company_id", true).queryRaw().getResults()) {
                ids.add(Long.parseLong(row[0]));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ids;
    }
}
