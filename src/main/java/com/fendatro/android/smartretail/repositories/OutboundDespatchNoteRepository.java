/*
 * Reads the despatch notes being received and, in raw SQL, sums how many units each box holds and
 * how many were received. It then shapes those rows into list items or a single overall state. The
 * fragments EXPECTED and RECEIVED choose between detail-line sums and EPC counts for each box P.
 * PACKAGES supplies the P and N aliases that these fragments and filterCondition rely on. Every
 * query goes through query, which binds the arguments filterArguments builds, converts columns by
 * the given DataType array, and turns any failure into an empty list.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.OutboundDespatchNote;
import com.fendatro.android.smartretail.listitems.ItemFromBarcode;
import com.fendatro.android.smartretail.listitems.ItemToReceive;
import com.fendatro.android.smartretail.managers.OutboundDespatchNoteManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * The despatch notes being received, with queries over their packages (boxes). A box downloaded
 * one by one has detail lines: its units are their quantities and the units received their
 * received quantities (the EPCs read into it are kept only to be uploaded). A box of a note
 * downloaded whole has none: its units are its EPCs and the units received its EPCs read.
 * A filter matches a note number, an expedition number or a box EPC; an empty filter matches all.
 */
public class OutboundDespatchNoteRepository extends GenericRepository<OutboundDespatchNote> {
    /**
     * True for a box P with at least one detail line; it needs the alias P from the enclosing
     * query.
     */
    private static final String HAS_LINES = "EXISTS (SELECT D.id FROM \"OutboundDespatchNotePackageDetail\" D WHERE D.id_outbound_despatch_note_package = P.id)";
    /**
     * Units of box P. With detail lines, it is the sum of their quantity; otherwise it is the
     * count of the box's EPCs. Example: lines of 3 and 2 give 5; no lines and 4 EPCs give 4; no
     * lines and no EPCs give 0.
     */
    private static final String EXPECTED = "CASE WHEN " + HAS_LINES +
            " THEN (SELECT SUM(D.quantity) FROM \"OutboundDespatchNotePackageDetail\" D WHERE D.id_outbound_despatch_note_package = P.id)" +
            " ELSE (SELECT COUNT(E.id) FROM \"OutboundDespatchNotePackageEpc\" E WHERE E.id_outbound_despatch_note_package = P.id) END";
    /**
     * Units received by box P, chosen by the same test. It is either the sum of received_quantity
     * or the number of the box's EPCs with read = 1. Example: received 1 and 2 give 3; 4 EPCs with
     * 1 read give 1.
     */
    private static final String RECEIVED = "CASE WHEN " + HAS_LINES +
            " THEN (SELECT SUM(D.received_quantity) FROM \"OutboundDespatchNotePackageDetail\" D WHERE D.id_outbound_despatch_note_package = P.id)" +
            " ELSE (SELECT COUNT(E.id) FROM \"OutboundDespatchNotePackageEpc\" E WHERE E.id_outbound_despatch_note_package = P.id AND E.read = 1) END";
    /**
     * The LEFT JOIN keeps boxes whose note row is missing. Their N columns are NULL, so with a
     * filter only P.epc can match them.
     */
    private static final String PACKAGES = " FROM \"OutboundDespatchNotePackage\" P" +
            " LEFT JOIN \"OutboundDespatchNote\" N ON N.id = P.id_outbound_despatch_note";

    public OutboundDespatchNoteRepository(Context context) {
        super(context, OutboundDespatchNote.class);
    }

    /**
     * True when at least one despatch note is stored.
     */
    public boolean hasData() {
        return !isEmpty();
    }

    /**
     * One row per box: id, box EPC as description, units as quantityPending and units received.
     */
    public List<ItemToReceive> getAllItemsToReceive(String filter) {
        List<ItemToReceive> items = new ArrayList<>();
        // The filter condition is the only part of the statement with placeholders, so
        // filterArguments must supply exactly as many values as it has.
        String sql = "SELECT P.id, P.epc, " + EXPECTED + ", " + RECEIVED + PACKAGES +
                " WHERE " + filterCondition(filter) + " ORDER BY P.epc";
        for (Object[] row : query(sql, new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.INTEGER}, filterArguments(filter))) {
            ItemToReceive item = new ItemToReceive();
            item.setId((Long) row[0]);
            item.setDescription((String) row[1]);
            item.setQuantityPending((Integer) row[2]);
            item.setQuantityReceived((Integer) row[3]);
            items.add(item);
        }
        return items;
    }

    /**
     * One row per product of the matching boxes: product id, product code as description, units
     * and units received.
     */
    public List<ItemToReceive> getAllItemsToReceiveProductDetail(String filter) {
        List<ItemToReceive> items = new ArrayList<>();
        String condition = filterCondition(filter);
        // The first branch emits one row per EPC of the boxes without detail lines: 1 expected,
        // and 1 received if read. The second branch emits one row per detail line, with its
        // quantities. Grouping sums these by product: 3 EPCs of product 7 with 2 read, plus a line
        // of 5 with 1 received, give 8 and 3. The description is the product code, or the id as
        // text when no Product row matches, and ORDER BY 2 sorts by it.
        String sql = "SELECT U.product_id, IFNULL(PR.code, CAST(U.product_id AS TEXT)), SUM(U.expected), SUM(U.received) FROM (" +
                "SELECT E.product_id AS product_id, 1 AS expected, CASE WHEN E.read = 1 THEN 1 ELSE 0 END AS received" +
                " FROM \"OutboundDespatchNotePackageEpc\" E" +
                " INNER JOIN \"OutboundDespatchNotePackage\" P ON P.id = E.id_outbound_despatch_note_package" +
                " LEFT JOIN \"OutboundDespatchNote\" N ON N.id = P.id_outbound_despatch_note" +
                " WHERE NOT " + HAS_LINES + " AND " + condition +
                " UNION ALL " +
                "SELECT CAST(D.id_product AS INTEGER), D.quantity, D.received_quantity" +
                " FROM \"OutboundDespatchNotePackageDetail\" D" +
                " INNER JOIN \"OutboundDespatchNotePackage\" P ON P.id = D.id_outbound_despatch_note_package" +
                " LEFT JOIN \"OutboundDespatchNote\" N ON N.id = P.id_outbound_despatch_note" +
                " WHERE " + condition +
                ") U LEFT JOIN \"Product\" PR ON PR.id = U.product_id" +
                " GROUP BY U.product_id ORDER BY 2";
        String[] arguments = filterArguments(filter);
        // The filter condition appears in both branches, so its arguments are bound twice, in
        // order. A filter X gives six copies of X; an empty filter gives none.
        String[] bothArguments = new String[arguments.length * 2];
        System.arraycopy(arguments, 0, bothArguments, 0, arguments.length);
        System.arraycopy(arguments, 0, bothArguments, arguments.length, arguments.length);
        for (Object[] row : query(sql, new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.INTEGER}, bothArguments)) {
            ItemToReceive item = new ItemToReceive();
            item.setProductId((Long) row[0]);
            item.setDescription((String) row[1]);
            item.setQuantityPending((Integer) row[2]);
            item.setQuantityReceived((Integer) row[3]);
            items.add(item);
        }
        return items;
    }

    /**
     * Every detail line with its box; the EPC is the box EPC.
     */
    public List<ItemFromBarcode> getAllItemsDetailFromPackages() {
        List<ItemFromBarcode> items = new ArrayList<>();
        // IFNULL falls back to the line's temp_epc when its box row is missing, because the LEFT
        // JOIN leaves P.epc NULL.
        String sql = "SELECT D.id, D.id_outbound_despatch_note_package, D.id_product, D.id_store, D.quantity, D.received_quantity, IFNULL(P.epc, D.temp_epc)" +
                " FROM \"OutboundDespatchNotePackageDetail\" D" +
                " LEFT JOIN \"OutboundDespatchNotePackage\" P ON P.id = D.id_outbound_despatch_note_package" +
                " ORDER BY D.id";
        // The product and store ids are read as strings here, while the product summary casts the
        // product id to an integer.
        for (Object[] row : query(sql, new DataType[]{DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING, DataType.INTEGER, DataType.INTEGER, DataType.STRING})) {
            ItemFromBarcode item = new ItemFromBarcode();
            item.setIdOutboundDespatchNotePackageDetail((Long) row[0]);
            item.setIdOutboundDespatchNotePackage((Long) row[1]);
            item.setIdProduct((String) row[2]);
            item.setIdStore((String) row[3]);
            item.setQuantity((Integer) row[4]);
            item.setQuantityRead((Integer) row[5]);
            item.setEpc((String) row[6]);
            items.add(item);
        }
        return items;
    }

    /**
     * The EPCs not read yet in the matching boxes.
     */
    public List<String> getAllPendingForPackageId(String filter) {
        // Includes EPCs of every matching box, with or without detail lines. A row whose read is
        // NULL matches neither read = 0 nor read = 1.
        String sql = "SELECT E.epc FROM \"OutboundDespatchNotePackageEpc\" E" +
                " INNER JOIN \"OutboundDespatchNotePackage\" P ON P.id = E.id_outbound_despatch_note_package" +
                " LEFT JOIN \"OutboundDespatchNote\" N ON N.id = P.id_outbound_despatch_note" +
                " WHERE E.read = 0 AND " + filterCondition(filter);
        return queryStrings(sql, filterArguments(filter));
    }

    /**
     * The EPCs read in the box.
     */
    public List<String> getAllEpcToRead(String packageEpc) {
        // Matches the box by its EPC value, not by its id, and binds that value as the single
        // argument.
        String sql = "SELECT E.epc FROM \"OutboundDespatchNotePackageEpc\" E" +
                " INNER JOIN \"OutboundDespatchNotePackage\" P ON P.id = E.id_outbound_despatch_note_package" +
                " WHERE E.read = 1 AND P.epc = ?";
        return queryStrings(sql, packageEpc);
    }

    /**
     * The EPCs of the boxes whose units were all received.
     */
    public List<String> getAllCompletelyReadPackages() {
        // The outer filter skips boxes with no units (expected 0), which would otherwise count as
        // complete because 0 >= 0.
        String sql = "SELECT T.epc FROM (SELECT P.epc AS epc, " + EXPECTED + " AS expected, " + RECEIVED + " AS received" + PACKAGES +
                ") T WHERE T.expected > 0 AND T.received >= T.expected";
        return queryStrings(sql);
    }

    /**
     * How far the boxes were read, as one of the OutboundDespatchNoteManager.ESTADO_* values:
     * no boxes, none read, only complete, only partial, complete and unread, mixed, or error
     * when a box has more units received than it holds.
     */
    public String getStateBox() {
        String sql = "SELECT " + EXPECTED + ", " + RECEIVED + PACKAGES;
        int total = 0, unread = 0, partial = 0, complete = 0;
        // Each row is one box, expected then received, computed by the same EXPECTED and RECEIVED
        // used by the lists.
        for (Object[] row : query(sql, new DataType[]{DataType.INTEGER, DataType.INTEGER})) {
            int expected = (Integer) row[0];
            int received = (Integer) row[1];
            total++;
            // One over-received box ends the scan at once with the error state, whatever the other
            // boxes hold.
            if (received > expected) {
                return OutboundDespatchNoteManager.ESTADO_ERROR;
            } else if (received == 0) {
                // A box with no units also lands here, because received 0 is tested before the
                // partial and complete cases.
                unread++;
            } else if (received < expected) {
                partial++;
            } else {
                complete++;
            }
        }
        // The checks run in order. With boxes (4,4) and (3,0), none of all unread, all complete or
        // all partial holds, and partial is 0, so the result is complete and unread. Boxes (4,2)
        // and (3,0) give mixed.
        if (total == 0) {
            return OutboundDespatchNoteManager.ESTADO_INDEFINIDO;
        } else if (unread == total) {
            return OutboundDespatchNoteManager.ESTADO_SIN_LEIDOS;
        } else if (complete == total) {
            return OutboundDespatchNoteManager.ESTADO_SOLO_COMPLETOS;
        } else if (partial == total) {
            return OutboundDespatchNoteManager.ESTADO_SOLO_PARCIALES;
        } else if (partial == 0) {
            return OutboundDespatchNoteManager.ESTADO_COMPLETOS_Y_NO_LEIDOS;
        }
        return OutboundDespatchNoteManager.ESTADO_MIXTO;
    }

    private static String filterCondition(String filter) {
        // An empty or null filter becomes 1 = 1, so the surrounding WHERE and AND text stays
        // valid. Otherwise there are three placeholders, filled with three copies of the filter.
        return filter == null || filter.isEmpty() ? "1 = 1" : "(N.number = ? OR N.expedition_number = ? OR P.epc = ?)";
    }

    private static String[] filterArguments(String filter) {
        return filter == null || filter.isEmpty() ? new String[0] : new String[]{filter, filter, filter};
    }

    /**
     * try-with-resources closes the raw results. Any exception from running or reading the query
     * is printed and gives an empty list.
     */
    private List<Object[]> query(String sql, DataType[] columnTypes, String... arguments) {
        try (GenericRawResults<Object[]> results = dao.queryRaw(sql, columnTypes, arguments)) {
            return results.getResults();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Collects the first column of each row as a string, in row order.
     */
    private List<String> queryStrings(String sql, String... arguments) {
        List<String> values = new ArrayList<>();
        for (Object[] row : query(sql, new DataType[]{DataType.STRING}, arguments)) {
            values.add((String) row[0]);
        }
        return values;
    }
}
