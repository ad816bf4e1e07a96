/*
 * Reads the EPCs counted for exhibited stock results: all EPCs as a set, one entity by EPC, or the
 * entities or plain EPC strings of one result. Failures are logged and give an empty or partial
 * collection, or null, instead of an exception.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.ExhibitedStockResultEpc;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ExhibitedStockResultEpcRepository extends GenericRepository<ExhibitedStockResultEpc> {
    public ExhibitedStockResultEpcRepository(Context context) {
        super(context, ExhibitedStockResultEpc.class);
    }

    /**
     * Every EPC stored, of any result.
     */
    public HashSet<String> getAllEpc() {
        HashSet<String> epcs = new HashSet<>();
        try {
            // Each raw row holds the single epc column at index 0. The set keeps one copy of an
            // EPC that appears under several results.
            GenericRawResults<String[]> rows = dao.queryRaw("SELECT epc FROM \"ExhibitedStockResultEpc\"", new String[0]);
            for (String[] row : rows) {
                epcs.add(row[0]);
            }
            // Closing releases the underlying cursor. If the loop throws first, close is skipped
            // and whatever was added so far is returned.
            rows.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return epcs;
    }

    /**
     * Returns null when the EPC has not been counted.
     */
    public ExhibitedStockResultEpc getByEpc(String epc) {
        try {
            // SelectArg binds the EPC as an argument; when several rows hold it, the first match
            // is returned.
            return dao.queryBuilder().where().eq("epc", new SelectArg(epc)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<ExhibitedStockResultEpc> getByExhibitedStockResultId(long exhibitedStockResultId) {
        try {
            // Returns the rows of one result. An unknown id or an error gives an empty list.
            return dao.queryForEq("exhibited_stock_result_id", exhibitedStockResultId);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The EPCs of one result, in a list the caller may add to.
     */
    public List<String> getEpcForExhibitedStockResult(long exhibitedStockResultId) {
        List<String> epcs = new ArrayList<>();
        // Built from getByExhibitedStockResultId, so an error there also gives an empty list here.
        for (ExhibitedStockResultEpc resultEpc : getByExhibitedStockResultId(exhibitedStockResultId)) {
            epcs.add(resultEpc.getEpc());
        }
        return epcs;
    }
}
