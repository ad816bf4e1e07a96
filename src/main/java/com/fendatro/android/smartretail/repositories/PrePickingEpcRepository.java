package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.PrePickingEpc;

import org.json.JSONArray;

import java.sql.SQLException;

/**
 * Reads of pre-picking products. A barcode read is stored as "BARCODE" followed by the code;
 * every other read is an EPC.
 */
public class PrePickingEpcRepository extends GenericRepository<PrePickingEpc> {
    /**
     * This is a LIKE pattern for the prefix. On SQLite, LIKE ignores ASCII case, so a read
     * starting with "barcode" counts too.
     */
    private static final String BARCODE_READS = "BARCODE%";

    public PrePickingEpcRepository(Context context) {
        super(context, PrePickingEpc.class);
    }

    public boolean contains(String epc) {
        try {
            return dao.queryBuilder().where().eq("epc", epc).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The EPCs read for the pre-picking product, barcode reads left out.
     */
    public JSONArray getEpcsForPrePicking(long prePickingId) {
        JSONArray epcs = new JSONArray();
        try {
            for (String[] row : dao.queryBuilder().selectColumns("epc")
                    .where().eq("pre_picking_id", prePickingId)
                    .and().not().like("epc", BARCODE_READS)
                    .queryRaw().getResults()) {
                epcs.put(row[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return epcs;
    }

    /**
     * How many units of the pre-picking product were read by barcode.
     */
    public int getBarcodesForPrePicking(long prePickingId) {
        try {
            return (int) dao.queryBuilder()
                    .where().eq("pre_picking_id", prePickingId)
                    .and().like("epc", BARCODE_READS)
                    .countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
