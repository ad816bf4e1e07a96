/*
 * Reads and updates picking detail rows through the ORMLite DAO inherited from GenericRepository.
 * It mixes query-builder calls with raw SQL strings that join PickingDetail to PickingEPC,
 * PickingPackageEPC and the product, colour, size, group, picking and store tables. The state_id
 * values form a shared convention across methods: pausePendingDetails moves 1 to 2,
 * anyPickingDetailPending counts 1, anyPickingDetailInPause counts 2, getNextPickingDetail skips
 * 4, and deleteAllReadings resets every row to 1. Application.CLIENT_ID picks the sort order or
 * the delegate method. SQL failures are printed or logged and turned into null, 0, false or an
 * empty list.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetail;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetailTotal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Every query goes through the inherited dao, typed by PickingDetail with Long ids. In each raw
 * result the elements of the Object array follow the DataType list passed to queryRaw, in column
 * order, so the casts below must match that list position by position.
 */
public class PickingDetailRepository extends GenericRepository<PickingDetail> {
    public PickingDetailRepository(Context context) {
        super(context, PickingDetail.class);
    }

    /**
     * Moves every detail of the picking from state 1 to state 2 in one UPDATE statement, and
     * leaves rows in any other state unchanged.
     */
    public List<PickingDetail> pausePendingDetails(long pickingId){
        try {
            UpdateBuilder<PickingDetail, Long> updateBuilder = this.dao.updateBuilder();
            updateBuilder.where()
                    .eq("state_id", 1)
                    .and()
                    .eq("picking_id", pickingId);
            // The new value is set only after the where clause is built; update() then runs one
            // statement for all matching rows and does not load them.
            updateBuilder.updateColumnValue("state_id", 2);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This is the only return statement, so callers get null both on success and on failure,
        // never a list.
        return null;
    }

    /**
     * Builds an AND chain that always starts with picking_id; each null argument is skipped, so
     * passing all four filters as null returns every detail of the picking.
     */
    public List<PickingDetail> getPickingDetailsBy(long pickingId, Long productId, Long productModelId, Long colorId, Long sizeId) {
        List<PickingDetail> details = null;
        try {
            Where<PickingDetail, Long> where = dao
                    .queryBuilder()
                    .orderBy("state_id", true)
                    .orderBy("location", true)
                    .where().eq("picking_id", pickingId);
            // Each call to where.and().eq returns the same Where, and reassigning it keeps the
            // chain readable. The two orderBy calls above make results come back by state_id and
            // then by location.
            if (productId != null) {
                where = where.and().eq("product_id", productId);
            }
            if (productModelId != null) {
                where = where.and().eq("product_model_id", productModelId);
            }
            if (colorId != null) {
                where = where.and().eq("color_id", colorId);
            }
            if (sizeId != null) {
                where = where.and().eq("size_id", sizeId);
            }
            // On SQLException, details stays null rather than becoming an empty list.
            details = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return details;
    }


    /**
     * Same ordering as getPickingDetailsBy, but productModelId is required and only the first
     * matching row is returned, or null when none matches or the query fails.
     */
    public PickingDetail getPickingByPackageDetail(long pickingId, long productModelId, Long colorId, Long sizeId) {
        PickingDetail details = null;
        try {
            Where<PickingDetail, Long> where = dao
                    .queryBuilder()
                    .orderBy("state_id", true)
                    .orderBy("location", true)
                    .where().eq("picking_id", pickingId)
                    .and().eq("product_model_id", productModelId);
            if (colorId != null) {
                where = where.and().eq("color_id", colorId);
            }
            if (sizeId != null) {
                where = where.and().eq("size_id", sizeId);
            }
            details = where.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return details;
    }

    /**
     * Returns one row with two counts for a picking: total is the summed quantity of its details,
     * and readed is the count of EPCs whose package EPC belongs to that picking.
     */
    public ItemToPickingDetailTotal getPickingTotals(long pickingId) {
        ItemToPickingDetailTotal detail;
        List<ItemToPickingDetailTotal> detailList = new ArrayList<>();
        // Both values are scalar subqueries in one SELECT with no FROM clause, so the query yields
        // exactly one row. The picking filter on the package is placed in the join's ON clause.
        String sql = "SELECT " +
                "(SELECT SUM(PD.quantity) FROM \"PickingDetail\" PD WHERE PD.picking_id = " + pickingId + ")," +
                "(SELECT COUNT(PEPC.id) FROM \"PickingPackageEPC\" PPEPC INNER JOIN \"PickingEPC\" PEPC ON PEPC.picking_package_epc_id = PPEPC.id AND PPEPC.picking_id = " + pickingId + ")";
        try {
            // The two INTEGER types map to the two subquery columns, which are read as item[0] and
            // item[1].
            GenericRawResults<Object[]> rawResults = dao.queryRaw(sql, DataType.INTEGER, DataType.INTEGER);
            //for each
            for (Object[] item : rawResults) {
                detail = new ItemToPickingDetailTotal();
                detail.setTotal((Integer) item[0]);
                detail.setReaded((Integer) item[1]);

                detailList.add(detail);
            }
            rawResults.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If queryRaw throws, the exception is printed and the list stays empty, so get(0) throws
        // IndexOutOfBoundsException to the caller.
        return detailList.get(0);
    }

    /**
     * Same two totals as getPickingTotals, but computed across every picking in the table with no
     * picking filter.
     */
    public ItemToPickingDetailTotal getGroupSKUPickingTotals() {
        ItemToPickingDetailTotal detail;
        List<ItemToPickingDetailTotal> detailList = new ArrayList<>();
        String sql = "SELECT " +
                "(SELECT SUM(PD.quantity) FROM \"PickingDetail\" PD )," +
                "(SELECT COUNT(PEPC.id) FROM \"PickingPackageEPC\" PPEPC INNER JOIN \"PickingEPC\" PEPC ON PEPC.picking_package_epc_id = PPEPC.id)";
        try {
            GenericRawResults<Object[]> rawResults = dao.queryRaw(sql, DataType.INTEGER, DataType.INTEGER);
            //for each
            for (Object[] item : rawResults) {
                detail = new ItemToPickingDetailTotal();
                detail.setTotal((Integer) item[0]);
                detail.setReaded((Integer) item[1]);

                detailList.add(detail);
            }
            rawResults.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return detailList.get(0);
    }

    /**
     * Totals across all pickings. When productId is non-zero, both the quantity sum and the EPC
     * count are limited to that product. EPCs are counted through their picking_detail_id here,
     * not through the package table.
     */
    public ItemToPickingDetailTotal getGroupStorePickingTotals(long productId) {
        // Two where strings are built because the two subqueries use different aliases, PD and
        // PD2. For productId 0 both are empty, so nothing is filtered.
        String where1 = productId != 0 ? " WHERE PD.product_id = " + productId : "";
        String where2 = productId != 0 ? " WHERE PD2.product_id = " + productId : "";

        ItemToPickingDetailTotal detail;
        List<ItemToPickingDetailTotal> detailList = new ArrayList<>();
        String sql = "SELECT " +
                "(SELECT SUM(PD.quantity) FROM \"PickingDetail\" PD " + where1 + ")," +
                "(SELECT COUNT(PEPC.id) FROM \"PickingDetail\" PD2 INNER JOIN \"PickingEPC\" PEPC ON PEPC.picking_detail_id = PD2.id" + where2 + ")";
        try {
            GenericRawResults<Object[]> rawResults = dao.queryRaw(sql, DataType.INTEGER, DataType.INTEGER);
            //for each
            for (Object[] item : rawResults) {
                detail = new ItemToPickingDetailTotal();
                detail.setTotal((Integer) item[0]);
                detail.setReaded((Integer) item[1]);

                detailList.add(detail);
            }
            rawResults.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return detailList.get(0);
    }

    /**
     * Returns one list row per detail of the picking, with product model, colour and group text.
     * inPreparation counts the EPCs that sit in the given package with state 1, total is the
     * quantity, and readed counts all EPCs of the detail.
     */
    public List<ItemToPickingDetail> getPickingByPackageDetails(long pickingId, long packageEpcId) {
        ItemToPickingDetail detail;
        List<ItemToPickingDetail> detailList = new ArrayList<>();
        // The SELECT lists fifteen columns in the same order as the fifteen DataTypes at the
        // queryRaw call. Because of GROUP BY PD.id, SUM(PD.quantity) adds the rows that share one
        // detail id. The in-package subquery has its own GROUP BY, so it returns no row, which is
        // SQL NULL, when the package holds no EPC of that detail.
        String sql = "SELECT PD.id " +
                ",PD.selected " +
                ",PD.state_id " +
                ",PD.location " +
                ",PM.code " +
                ",PM.description " +
                ",PM.model " +
                ",IFNULL(PM.material,'') " +
                ",C.code " +
                ",C.description " +
                ",G.code " +
                ",G.description " +
                ",(SELECT COUNT(pepc.id) FROM \"PickingPackageEPC\" ppepc " +
                " INNER JOIN \"PickingEPC\" pepc ON pepc.picking_package_epc_id = ppepc.id WHERE pepc.picking_detail_id = PD.id AND ppepc.state = 1 AND ppepc.id = " + packageEpcId + " GROUP BY pepc.picking_detail_id) " +
                ",SUM(PD.quantity) " +
                ",(SELECT COUNT(pepc.id) FROM \"PickingEPC\" pepc WHERE pepc.picking_detail_id = PD.id) " +
                "FROM \"PickingDetail\" PD " +
                " INNER JOIN \"ProductModel\" PM ON PD.product_model_id = PM.id " +
                " INNER JOIN \"Color\" C ON PD.color_id = C.id" +
                " INNER JOIN \"Group\" G ON PM.group_id = G.id " +
                " WHERE PD.picking_id = " + pickingId +
                " GROUP BY PD.id " +
                " ORDER BY PD.selected DESC, PD.state_id";
        // The ORDER BY already starts with selected rows first, then state_id, and client-specific
        // keys are appended after them. For client 1 the group code is sorted as a number, with
        // 'N/A' sorted as 0.
        if (Application.CLIENT_ID == 1) {
            sql += ", CASE WHEN G.code = 'N/A' THEN 0 ELSE CAST(G.code AS INT) END ASC";
        }

        if (Application.CLIENT_ID == 4) {
            // Location key: characters 1 and 4 ascending, character 3 descending, then a number
            // taken from characters 5-6. If the first letter is C, odd numbers keep their value
            // and even ones get +100, so 01,02,03,04 gives 1,102,3,104 and sorts as 01,03,02,04.
            // Otherwise even numbers keep their value and odd ones become (20-n)+100, so
            // 01,02,03,04 gives 119,2,117,4 and sorts as 02,04,03,01. Character 2 and the rest
            // from character 7 break ties.
            sql += ", SUBSTR(PD.location, 1, 1) ASC, SUBSTR(PD.location, 3, 1) DESC, SUBSTR(PD.location, 4,1) ASC, CASE WHEN SUBSTR(PD.location,1,1) = 'C' THEN " +
                    " CASE WHEN (CAST(SUBSTR(PD.location, 5, 2) AS INT) % 2) = 1 THEN " +
                    " CAST(SUBSTR(PD.location, 5, 2) AS INT) " +
                    " ELSE " +
                    " CAST(SUBSTR(PD.location, 5, 2) AS INT)+100 " +
                    " END " +
                    " ELSE " +
                    " CASE WHEN (CAST(SUBSTR(PD.location, 5, 2) AS INT) % 2) = 0 THEN " +
                    " CAST(SUBSTR(PD.location, 5, 2) AS INT) " +
                    " ELSE " +
                    " (20 - CAST(SUBSTR(PD.location, 5, 2) AS INT))+100 " +
                    " END " +
                    " END ASC, SUBSTR(PD.location, 2,1) ASC, SUBSTR(PD.location, 7) ASC";
        } else {
            // Every client other than 4, client 1 included, ends the order with the plain location
            // text.
            sql += ", PD.location";
        }
        try {
            // Column 13, in preparation, may come back null when the subquery returns no row.
            // item[12] is then null before it reaches setInPreparation.
            GenericRawResults<Object[]> rawResults = dao.queryRaw(sql, DataType.LONG, DataType.BOOLEAN, DataType.INTEGER, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER);
            //for each
            for (Object[] item : rawResults) {
                detail = new ItemToPickingDetail();
                detail.setId((Long) item[0]);
                detail.setSelected((Boolean) item[1]);
                detail.setState((Integer) item[2]);
                detail.setLocation((String) item[3]);
                detail.setProductModelCode((String) item[4]);
                detail.setProductModelDescription((String) item[5]);
                detail.setProductModelModel((String) item[6]);
                detail.setProductModelMaterial((String) item[7]);
                detail.setColorCode((String) item[8]);
                detail.setColorDescription((String) item[9]);
                detail.setGroupCode((String) item[10]);
                detail.setGroupDescription((String) item[11]);
                detail.setInPreparation((Integer) item[12]);
                detail.setTotal((Integer) item[13]);
                detail.setReaded((Integer) item[14]);
                detailList.add(detail);
            }
            rawResults.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return detailList;
    }


    /**
     * Returns one row per product, with quantities summed over its details. pickingId 0 means all
     * pickings. The last column is true when every non-null selected value in the product's
     * details is true, and it is stored as paused.
     */
    public ArrayList<ItemToPickingDetail> getGroupSKUPickings(long pickingId) {
        ItemToPickingDetail detail;
        ArrayList<ItemToPickingDetail> detailList = new ArrayList<>();
        // Both this outer WHERE and the two correlated subqueries add the picking filter only when
        // pickingId is non-zero, so the three stay consistent in either mode.
        String where = pickingId != 0 ? " WHERE PD.picking_id = " + pickingId : "";
        // The literal columns 1, 2 and 1 stand in the positions that getPickingDetails uses for
        // selected, state and location, so the same ItemToPickingDetail fields can be filled here.
        // The group join is a LEFT JOIN, so products without a group still appear, with null group
        // text.
        String sql = "SELECT P.id " +
                ",P.code " +
                ",1 " +
                ",2 " +
                ",1 " +
                ",PM.code " +
                ",PM.description " +
                ",PM.model " +
                ",C.code " +
                ",C.description " +
                ",S.code " +
                ",S.description " +
                ",G.code " +
                ",G.description " +
                ",(SELECT COUNT(pepc.id) FROM \"PickingPackageEPC\" ppepc " +
                " INNER JOIN \"PickingEPC\" pepc ON pepc.picking_package_epc_id = ppepc.id INNER JOIN \"PickingDetail\" PD3 ON PD3.id = pepc.picking_detail_id WHERE PD3.product_id = P.id" + (pickingId != 0 ? " AND PD3.picking_id = PD.picking_id" : "") + " AND ppepc.state = 1 GROUP BY PD3.product_id) " +
                ",SUM(PD.quantity) " +
                ",(SELECT COUNT(pepc.id) FROM \"PickingEPC\" pepc " +
                " INNER JOIN \"PickingDetail\" PD2 ON PD2.id = pepc.picking_detail_id WHERE PD2.product_id = P.id" + (pickingId != 0 ? " AND PD2.picking_id = " + pickingId : "") + " )" +
                ",COUNT(CASE WHEN PD.selected THEN 1 END) = COUNT(PD.selected)" +
                " FROM \"PickingDetail\" PD " +
                " INNER JOIN \"Product\" P ON PD.product_id = P.id " +
                " INNER JOIN \"ProductModel\" PM ON P.product_model_id = PM.id " +
                " INNER JOIN \"Size\" S ON P.size_id = S.id " +
                " INNER JOIN \"Color\" C ON P.color_id = C.id" +
                " LEFT JOIN \"Group\" G ON PM.group_id = G.id " +
                where +
                " GROUP BY P.id ,P.code ,PM.code ,PM.description ,PM.model ,C.code ,C.description ,S.code ,S.description ,G.code ,G.description " +
                " ORDER BY P.code";
        try {
            // There are eighteen DataTypes for eighteen columns. The constant in column 3 is read
            // as BOOLEAN but is not used, and column 5, the literal 1, arrives as a STRING.
            GenericRawResults<Object[]> rawResults = dao.queryRaw(sql, DataType.LONG, DataType.STRING, DataType.BOOLEAN, DataType.INTEGER, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.BOOLEAN);
            //for each
            for (Object[] item : rawResults) {
                detail = new ItemToPickingDetail();
                detail.setId((Long) item[0]);
                detail.setCode((String) item[1]);
                // Selection is forced to false here instead of taking item[2], so every SKU row
                // starts unselected.
                detail.setSelected(false);
                detail.setState((Integer) item[3]);
                detail.setLocation((String) item[4]);
                detail.setProductModelCode((String) item[5]);
                detail.setProductModelDescription((String) item[6]);
                detail.setProductModelModel((String) item[7]);
                detail.setColorCode((String) item[8]);
                detail.setColorDescription((String) item[9]);
                detail.setSizeCode((String) item[10]);
                detail.setSizeDescription((String) item[11]);
                detail.setGroupCode((String) item[12]);
                detail.setGroupDescription((String) item[13]);
                detail.setInPreparation((Integer) item[14]);
                detail.setTotal((Integer) item[15]);
                detail.setReaded((Integer) item[16]);
                // item[17] is the "all selected" aggregate, so paused is true only when each
                // detail of this product in scope is selected.
                detail.setPaused((Boolean) item[17]);
                detailList.add(detail);
            }
            rawResults.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return detailList;
    }

    /**
     * One row per picking (destination store) for a product, or for all products when productId is
     * 0. The row whose picking id equals selectedPickingId is marked selected.
     */
    public ArrayList<ItemToPickingDetail> getGroupStorePickings(long productId, long selectedPickingId) {
        // In this query P is the Picking table, not Product. The store columns come from the
        // picking's destination store.
        ItemToPickingDetail detail;
        ArrayList<ItemToPickingDetail> detailList = new ArrayList<>();
        // For productId 0 there is no WHERE, so every detail of every picking counts toward that
        // picking's row.
        String where = productId != 0 ? " WHERE PD.product_id = " + productId : "";
        String sql = "SELECT P.id " +
                ",P.code " +
                ",S.code " +
                ",S.description " +
                ",SUM(PD.quantity) " +
                ",(SELECT COUNT(pepc.id) FROM \"PickingEPC\" pepc " +
                " INNER JOIN \"PickingDetail\" PD2 ON PD2.id = pepc.picking_detail_id WHERE PD2.picking_id =  P.id" + (productId != 0 ? " AND PD2.product_id = " + productId : "") + "  ) " +
                " ,COUNT(CASE WHEN PD.selected THEN 1 END) = COUNT(PD.selected) " +
                " FROM \"PickingDetail\" PD " +
                " INNER JOIN \"Picking\" P ON PD.picking_id = P.id " +
                " INNER JOIN \"Store\" S ON P.destination_store_id = S.id" +
                where +
                " GROUP BY P.id ,S.id ,S.code ,S.description ,P.code" +
                " ORDER BY S.description";
        try {
            GenericRawResults<Object[]> rawResults = dao.queryRaw(sql, DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING, DataType.INTEGER, DataType.INTEGER, DataType.BOOLEAN);
            for (Object[] item : rawResults) {
                detail = new ItemToPickingDetail();
                detail.setId((Long) item[0]);
                // The fields are reused for other meanings here: packages holds the picking code,
                // productModelCode holds the store code, and code holds the store description.
                detail.setPackages((String) item[1]);
                detail.setProductModelCode((String) item[2]);
                detail.setCode((String) item[3]);
                detail.setTotal((Integer) item[4]);
                detail.setReaded((Integer) item[5]);
                detail.setPaused((Boolean) item[6]);
                detailList.add(detail);
                // The item has already been added to the list, but the list keeps the reference,
                // so setting selected afterwards still shows up in the returned list.
                if (detail.getId() == selectedPickingId) {
                    detail.setSelected(true);
                }
            }
            rawResults.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return detailList;
    }

    /**
     * Returns the picking row whose id equals selectedPickingId. get(0) throws when no row has
     * that id.
     */
    public ItemToPickingDetail getGroupStorePicking(long productId, long selectedPickingId) {
        List<ItemToPickingDetail> details = getGroupStorePickings(productId, selectedPickingId);
        // It reruns the whole grouped query and keeps the one picking row by id. The selection
        // marking done by getGroupStorePickings is kept on that row.
        return details.stream().filter(e -> e.getId() == selectedPickingId).collect(Collectors.toList()).get(0);
    }

    /**
     * Returns the first detail that matches both product and picking, or null when none matches or
     * the query fails. No ordering is set, so with duplicates the database chooses which row is
     * first.
     */
    public PickingDetail getPickingDetail(long pickingId, long productId) {
        try {
            return this
                    .dao
                    .queryBuilder()
                    .where()
                    .eq("product_id", productId)
                    .and()
                    .eq("picking_id", pickingId)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like getPickingByPackageDetails, but size, colour and model come through the detail's
     * Product. It adds the product code, size text and an omit-colour flag, for eighteen columns
     * in total.
     */
    public List<ItemToPickingDetail> getPickingDetails(long pickingId, long packageEpcId) {
        ItemToPickingDetail detail;
        List<ItemToPickingDetail> detailList = new ArrayList<>();
        // Tenant.viewPickingExternalCode() decides whether column 2 is the product's
        // extra_barcodes or its code. Both are read into setCode.
        String sql = "SELECT PD.id ," +
                (Tenant.viewPickingExternalCode() ? "P.extra_barcodes AS code" : "P.code") +
                " ,PD.selected " +
                " ,PD.state_id " +
                " ,PD.location " +
                " ,PM.code " +
                " ,PM.description " +
                " ,PM.model " +
                " ,C.code " +
                " ,C.description " +
                " ,S.code " +
                " ,S.description " +
                " ,G.code " +
                " ,G.description " +
                ",(SELECT COUNT(pepc.id) FROM \"PickingPackageEPC\" ppepc " +
                " INNER JOIN \"PickingEPC\" pepc ON pepc.picking_package_epc_id = ppepc.id WHERE pepc.picking_detail_id = PD.id AND ppepc.state = 1 AND ppepc.id = " + packageEpcId + " GROUP BY pepc.picking_detail_id) " +
                " ,SUM(PD.quantity) " +
                " ,(SELECT COUNT(pepc.id) FROM \"PickingEPC\" pepc WHERE pepc.picking_detail_id = PD.id) " +
                " ,IFNULL(P.omit_color_in_picking, 0) " +
                " FROM \"PickingDetail\" PD " +
                " LEFT JOIN \"Size\" S2 ON PD.size_id = S2.id " +
                " LEFT JOIN \"Product\" P ON PD.product_id = P.id " +
                " INNER JOIN \"ProductModel\" PM ON P.product_model_id = PM.id " +
                " LEFT JOIN \"Size\" S ON P.size_id = S.id " +
                " LEFT JOIN \"Color\" C ON P.color_id = C.id" +
                " LEFT JOIN \"Group\" G ON PM.group_id = G.id " +
                " WHERE PD.picking_id = " + pickingId +
                " GROUP BY PD.id " +
                " ORDER BY PD.state_id";
        // For client 17, rows are ordered by model, size and colour code after state_id and before
        // location.
        if (Application.CLIENT_ID == 17)
            sql += ", PM.code  ,S.code,C.code";

        if (Application.CLIENT_ID == 1) {
            sql += ", CASE WHEN G.code = 'N/A' THEN 0 ELSE CAST(G.code AS INT) END ASC";
        }

        if (Application.CLIENT_ID == 4) {
            sql += ", SUBSTR(PD.location, 1, 1) ASC, SUBSTR(PD.location, 3, 1) DESC, SUBSTR(PD.location, 4,1) ASC, CASE WHEN SUBSTR(PD.location,1,1) = 'C' THEN " +
                    " CASE WHEN (CAST(SUBSTR(PD.location, 5, 2) AS INT) % 2) = 1 THEN " +
                    " CAST(SUBSTR(PD.location, 5, 2) AS INT) " +
                    " ELSE " +
                    " CAST(SUBSTR(PD.location, 5, 2) AS INT)+100 " +
                    " END " +
                    " ELSE " +
                    " CASE WHEN (CAST(SUBSTR(PD.location, 5, 2) AS INT) % 2) = 0 THEN " +
                    " CAST(SUBSTR(PD.location, 5, 2) AS INT) " +
                    " ELSE " +
                    " (20 - CAST(SUBSTR(PD.location, 5, 2) AS INT))+100 " +
                    " END " +
                    " END ASC, SUBSTR(PD.location, 2,1) ASC, SUBSTR(PD.location, 7) ASC";
        } else {
            sql += ", PD.location";
        }
        try {
            // The trailing BOOLEAN reads IFNULL(P.omit_color_in_picking, 0), so a missing flag
            // arrives as false.
            GenericRawResults<Object[]> rawResults = dao.queryRaw(sql, DataType.LONG, DataType.STRING, DataType.BOOLEAN, DataType.INTEGER, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.BOOLEAN);
            //for each
            for (Object[] item : rawResults) {
                detail = new ItemToPickingDetail();
                detail.setId((Long) item[0]);
                detail.setCode((String) item[1]);
                detail.setSelected((Boolean) item[2]);
                detail.setState((Integer) item[3]);
                detail.setLocation((String) item[4]);
                detail.setProductModelCode((String) item[5]);
                detail.setProductModelDescription((String) item[6]);
                detail.setProductModelModel((String) item[7]);
                detail.setColorCode((String) item[8]);
                detail.setColorDescription((String) item[9]);
                detail.setSizeCode((String) item[10]);
                detail.setSizeDescription((String) item[11]);
                detail.setGroupCode((String) item[12]);
                detail.setGroupDescription((String) item[13]);
                detail.setInPreparation((Integer) item[14]);
                detail.setTotal((Integer) item[15]);
                detail.setReaded((Integer) item[16]);
                detail.setProductOmitColorInPicking((Boolean) item[17]);
                detailList.add(detail);
            }
            rawResults.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return detailList;
    }

    /**
     * Looks up the product code of one detail by joining to Product. If the id does not exist, has
     * no product, or the query fails, the list is empty and get(0) throws.
     */
    public String getPickingDetailProductCode(long pickingDetailId) {
        ItemToPickingDetail detail;
        List<ItemToPickingDetail> detailList = new ArrayList<>();
        String sql = "SELECT PD.id " +
                ",P.code " +
                "FROM \"PickingDetail\" PD " +
                " INNER JOIN \"Product\" P ON PD.product_id = P.id " +
                " WHERE PD.id = " + pickingDetailId;
        try {
            GenericRawResults<Object[]> rawResults = dao.queryRaw(sql, DataType.LONG, DataType.STRING);
            //for each
            for (Object[] item : rawResults) {
                detail = new ItemToPickingDetail();
                detail.setId((Long) item[0]);
                detail.setCode((String) item[1]);
                detailList.add(detail);
            }
            rawResults.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return detailList.get(0).getCode();
    }

    /**
     * Returns the first selected detail of the picking, by state_id and then location, or null
     * when none is selected or on error.
     */
    public PickingDetail getPickingDetailSelected(long pickingId) {
        try {
            return dao
                    .queryBuilder()
                    .orderBy("state_id", true)
                    .orderBy("location", true)
                    .where()
                    .eq("selected", true)
                    .and()
                    .eq("picking_id", pickingId)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first detail of the picking in state 1, by location. The selected flag is not
     * checked here, unlike getNextPickingDetail.
     */
    public PickingDetail getPickingDetailSelect(long pickingId) {

        // Client 4 uses the location key described at getPickingByPackageDetails instead of plain
        // text order.
        if (Application.CLIENT_ID == 4) {
            return getPickingDetailSelectForModella(pickingId);
        }

        try {
            return dao
                    .queryBuilder()
                    .orderBy("location", true)
                    .where()
                    .eq("state_id", 1)
                    .and()
                    .eq("picking_id", pickingId)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same filter as getPickingDetailSelect, ordered by the location key described in
     * getPickingByPackageDetails. The raw ORDER BY names the table by its alias PD.
     */
    public PickingDetail getPickingDetailSelectForModella(long pickingId) {
        // The alias PD must be set before orderByRaw, because the raw text uses PD.location.
        // Unlike getNextPickingDetailForModella, state_id is not part of the order, since the
        // where clause already fixes it to 1.
        try {
            return dao
                    .queryBuilder()
                    .setAlias("PD")
                    .orderByRaw("SUBSTR(PD.location, 1, 1) ASC, SUBSTR(PD.location, 3, 1) DESC, SUBSTR(PD.location, 4,1) ASC, CASE WHEN SUBSTR(PD.location,1,1) = 'C' THEN " +
                            " CASE WHEN (CAST(SUBSTR(PD.location, 5, 2) AS INT) % 2) = 1 THEN " +
                            " CAST(SUBSTR(PD.location, 5, 2) AS INT) " +
                            " ELSE " +
                            " CAST(SUBSTR(PD.location, 5, 2) AS INT)+100 " +
                            " END " +
                            " ELSE " +
                            " CASE WHEN (CAST(SUBSTR(PD.location, 5, 2) AS INT) % 2) = 0 THEN " +
                            " CAST(SUBSTR(PD.location, 5, 2) AS INT) " +
                            " ELSE " +
                            " (20 - CAST(SUBSTR(PD.location, 5, 2) AS INT))+100 " +
                            " END " +
                            " END ASC, SUBSTR(PD.location, 2,1) ASC, SUBSTR(PD.location, 7) ASC")
                    .where()
                    .eq("state_id", 1)
                    .and()
                    .eq("picking_id", pickingId)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marks one detail as selected and writes it back through GenericRepository.save. Other
     * details of the picking are not cleared here.
     */
    public void setPickingDetailSelected(long pickingDetailId) {
        try {
            final PickingDetail pickingDetail = dao
                    .queryBuilder()
                    .where()
                    .eq("id", pickingDetailId)
                    .queryForFirst();

            // queryForFirst returns null for an unknown id, and only SQLException is caught, so a
            // missing id ends in a NullPointerException here.
            pickingDetail.setSelected(true);

            this.save(pickingDetail);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same optional AND chain as getPickingDetailsBy and reports whether at least one
     * row matches. It loads the full rows and counts them, and returns false on error.
     */
    public boolean checkProductInPickingDetail(long pickingId, Long productId, Long productModelId, Long colorId, Long sizeId) {
        long count = 0;
        try {
            Where<PickingDetail, Long> where = dao
                    .queryBuilder()
                    .where()
                    .eq("picking_id", pickingId);
            if (productId != null) {
                where = where.and().eq("product_id", productId);
            }
            if (productModelId != null) {
                where = where.and().eq("product_model_id", productModelId);
            }
            if (colorId != null) {
                where = where.and().eq("color_id", colorId);
            }
            if (sizeId != null) {
                where = where.and().eq("size_id", sizeId);
            }
            // The count comes from the size of the loaded list, so every matching entity is
            // materialised just to test whether there is at least one.
            count = where.query()
                    .size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count > 0;
    }

    /**
     * True when the given package EPC already holds at least one EPC whose detail is for this
     * product, across any picking.
     */
    public boolean checkForRemoveProductInPickingDetail(long packageEpcId, long productId) {
        boolean response = false;
        String sql = "SELECT PEPC.id " +
                ",PEPC.epc " +
                "FROM \"PickingPackageEPC\" PPEPC " +
                "INNER JOIN \"PickingEPC\" PEPC ON PEPC.picking_package_epc_id = PPEPC.id " +
                "INNER JOIN \"PickingDetail\"PD ON PD.id = PEPC.picking_detail_id " +
                "WHERE PPEPC.id = " + packageEpcId + " AND PD.product_id = " + productId;

        try {
            GenericRawResults<Object[]> rawResults = dao.queryRaw(sql, DataType.LONG, DataType.STRING);
            // getResults() reads every row into a list before the size is checked. The rawResults
            // are then closed on the success path.
            if (rawResults.getResults().size() > 0) {
                response = true;
            }
            rawResults.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Overload that matches by model, colour and size, each skipped when null. With all three null
     * it is true whenever the package holds any EPC at all.
     */
    public boolean checkForRemoveProductInPickingDetail(long packageEpcId, Long productModelId, Long colorId, Long sizeId) {
        boolean response = false;
        String sql = "SELECT PEPC.id " +
                ",PEPC.epc " +
                "FROM \"PickingPackageEPC\" PPEPC " +
                "INNER JOIN \"PickingEPC\" PEPC ON PEPC.picking_package_epc_id = PPEPC.id " +
                "INNER JOIN \"PickingDetail\"PD ON PD.id = PEPC.picking_detail_id " +
                "WHERE PPEPC.id = " + packageEpcId +
                (productModelId == null ? "" : " AND PD.product_model_id = " + productModelId) +
                (colorId == null ? "" : " AND PD.color_id = " + colorId) +
                (sizeId == null ? "" : " AND PD.size_id = " + sizeId);


        try {
            GenericRawResults<Object[]> rawResults = dao.queryRaw(sql, DataType.LONG, DataType.STRING);
            if (rawResults.getResults().size() > 0) {
                response = true;
            }
            rawResults.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Same check as checkProductInPickingDetail, but also pinned to one detail id. The result
     * tells whether that particular detail matches the given filters.
     */
    public boolean checkProductInSelectedPickingDetail(long pickingId, long pickingDetailId, Long productId, Long productModelId, Long colorId, Long sizeId) {
        long count = 0;
        try {
            Where<PickingDetail, Long> where = dao
                    .queryBuilder()
                    .where()
                    .eq("picking_id", pickingId)
                    .and()
                    .eq("id", pickingDetailId);
            if (productId != null) {
                where = where.and().eq("product_id", productId);
            }
            if (productModelId != null) {
                where = where.and().eq("product_model_id", productModelId);
            }
            if (colorId != null) {
                where = where.and().eq("color_id", colorId);
            }
            if (sizeId != null) {
                where = where.and().eq("size_id", sizeId);
            }
            count = where.query()
                    .size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count > 0;
    }

    /**
     * All four filters are required primitives here. It returns true when the given detail of the
     * picking has that model and colour, and false on error.
     */
    public boolean checkProductInSelectedPickingByPackageDetail(long pickingId, long pickingDetailId, long productModelId, long colorId) {
        long count = 0;
        try {
            count = dao
                    .queryBuilder()
                    .where()
                    .eq("picking_id", pickingId)
                    .and()
                    .eq("id", pickingDetailId)
                    .and()
                    .eq("product_model_id", productModelId)
                    .and()
                    .eq("color_id", colorId)
                    .query()
                    .size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count > 0;
    }

    /**
     * Returns the id of the next unselected detail to pick, or 0 when none qualifies or the query
     * fails. Callers must treat 0 as "none".
     */
    public long getNextPickingDetail(long pickingId, boolean include_in_pause_state) {
        PickingDetail pickingDetail;
        try {
            // Client 4 is sent to the location-key variant before any query is built here.
            if (Application.CLIENT_ID == 4) {
                return getNextPickingDetailForModella(pickingId, include_in_pause_state);
            }

            // With include_in_pause_state, any state except 4 is eligible, so state-2 rows can be
            // returned. Because state_id sorts first, state-1 rows still come before them.
            if (include_in_pause_state) {
                pickingDetail = dao
                        .queryBuilder()
                        .orderBy("state_id", true)
                        .orderBy("location", true)
                        .where()
                        .eq("picking_id", pickingId)
                        .and()
                        .ne("state_id", 4)
                        .and()
                        .ne("selected", true)
                        .queryForFirst();
            } else {
                // Without the flag, only state-1 rows qualify. Both branches exclude details that
                // are already selected.
                pickingDetail = dao
                        .queryBuilder()
                        .orderBy("state_id", true)
                        .orderBy("location", true)
                        .where()
                        .eq("picking_id", pickingId)
                        .and()
                        .eq("state_id", 1)
                        .and()
                        .ne("selected", true)
                        .queryForFirst();
            }
            return pickingDetail != null ? pickingDetail.getId() : 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Overload that, in the include_in_pause_state branch, returns the next eligible detail with
     * an id greater than pickingDetailId, in id order. The other branch and client 4 ignore
     * pickingDetailId and behave like the two-argument version.
     */
    public long getNextPickingDetail(long pickingId, boolean include_in_pause_state, long pickingDetailId) {
        PickingDetail pickingDetail;
        try {
            if (Application.CLIENT_ID == 4) {
                return getNextPickingDetailForModella(pickingId, include_in_pause_state);
            }

            // Ordering by id with gt("id", pickingDetailId) walks forward from the current detail.
            // With pickingDetailId 5 and eligible ids 3, 7 and 9, it returns 7. When nothing
            // follows, it returns 0 and does not wrap around.
            if (include_in_pause_state) {
                pickingDetail = dao
                        .queryBuilder()
                        .orderBy("id", true)
                        .where()
                        .eq("picking_id", pickingId)
                        .and()
                        .gt("id", pickingDetailId)
                        .and()
                        .ne("state_id", 4)
                        .and()
                        .ne("selected", true)
                        .queryForFirst();
            } else {
                pickingDetail = dao
                        .queryBuilder()
                        .orderBy("state_id", true)
                        .orderBy("location", true)
                        .where()
                        .eq("picking_id", pickingId)
                        .and()
                        .eq("state_id", 1)
                        .and()
                        .ne("selected", true)
                        .queryForFirst();
            }
            return pickingDetail != null ? pickingDetail.getId() : 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same eligibility rules as getNextPickingDetail. Order is by state_id first and then by the
     * location key described at getPickingByPackageDetails, which needs the PD alias.
     */
    public long getNextPickingDetailForModella(long pickingId, boolean include_in_pause_state) {
        PickingDetail pickingDetail;
        try {
            if (include_in_pause_state) {
                pickingDetail = dao
                        .queryBuilder()
                        .setAlias("PD")
                        .orderBy("state_id", true)
                        .orderByRaw("SUBSTR(PD.location, 1, 1) ASC, SUBSTR(PD.location, 3, 1) DESC, SUBSTR(PD.location, 4,1) ASC, CASE WHEN SUBSTR(PD.location,1,1) = 'C' THEN " +
                                " CASE WHEN (CAST(SUBSTR(PD.location, 5, 2) AS INT) % 2) = 1 THEN " +
                                " CAST(SUBSTR(PD.location, 5, 2) AS INT) " +
                                " ELSE " +
                                " CAST(SUBSTR(PD.location, 5, 2) AS INT)+100 " +
                                " END " +
                                " ELSE " +
                                " CASE WHEN (CAST(SUBSTR(PD.location, 5, 2) AS INT) % 2) = 0 THEN " +
                                " CAST(SUBSTR(PD.location, 5, 2) AS INT) " +
                                " ELSE " +
                                " (20 - CAST(SUBSTR(PD.location, 5, 2) AS INT))+100 " +
                                " END " +
                                " END ASC, SUBSTR(PD.location, 2,1) ASC, SUBSTR(PD.location, 7) ASC")
                        .where()
                        .eq("picking_id", pickingId)
                        .and()
                        .ne("state_id", 4)
                        .and()
                        .ne("selected", true)
                        .queryForFirst();
            } else {
                pickingDetail = dao
                        .queryBuilder()
                        .setAlias("PD")
                        .orderBy("state_id", true)
                        .orderByRaw("SUBSTR(PD.location, 1, 1) ASC, SUBSTR(PD.location, 3, 1) DESC, SUBSTR(PD.location, 4,1) ASC, CASE WHEN SUBSTR(PD.location,1,1) = 'C' THEN " +
                                " CASE WHEN (CAST(SUBSTR(PD.location, 5, 2) AS INT) % 2) = 1 THEN " +
                                " CAST(SUBSTR(PD.location, 5, 2) AS INT) " +
                                " ELSE " +
                                " CAST(SUBSTR(PD.location, 5, 2) AS INT)+100 " +
                                " END " +
                                " ELSE " +
                                " CASE WHEN (CAST(SUBSTR(PD.location, 5, 2) AS INT) % 2) = 0 THEN " +
                                " CAST(SUBSTR(PD.location, 5, 2) AS INT) " +
                                " ELSE " +
                                " (20 - CAST(SUBSTR(PD.location, 5, 2) AS INT))+100 " +
                                " END " +
                                " END ASC, SUBSTR(PD.location, 2,1) ASC, SUBSTR(PD.location, 7) ASC")
                        .where()
                        .eq("picking_id", pickingId)
                        .and()
                        .eq("state_id", 1)
                        .and()
                        .ne("selected", true)
                        .queryForFirst();
            }
            return pickingDetail != null ? pickingDetail.getId() : 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns every detail of the picking in database order. It returns null on error, not an
     * empty list.
     */
    public List<PickingDetail> getByPickingId(long pickingId) {
        try {
            return dao
                    .queryBuilder()
                    .where()
                    .eq("picking_id", pickingId)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the picking has any detail in state 2, the state pausePendingDetails writes. It
     * returns false on error.
     */
    public boolean anyPickingDetailInPause(long pickingId) {
        int total;
        try {
            total = dao
                    .queryBuilder()
                    .where()
                    .eq("picking_id", pickingId)
                    .and()
                    .eq("state_id", 2)
                    .query()
                    .size();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return total > 0;
    }

    /**
     * True when the picking has any detail in state 1, the state that pausePendingDetails and
     * getPickingDetailSelect look for. It returns false on error.
     */
    public boolean anyPickingDetailPending(long pickingId) {
        int total;
        try {
            total = dao
                    .queryBuilder()
                    .where()
                    .eq("picking_id", pickingId)
                    .and()
                    .eq("state_id", 1)
                    .query()
                    .size();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return total > 0;
    }

    /**
     * Checks the product across every picking in the table, with no picking filter.
     */
    public boolean anyPickingDetailWith(long productId) {
        int total;
        try {
            total = dao
                    .queryBuilder()
                    .where()
                    .eq("product_id", productId)
                    .query()
                    .size();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return total > 0;
    }

    /**
     * For every client other than 18 it returns true without running a query. For client 18 it
     * uses the readed count from getPickingTotals.
     */
    public boolean anyEpcRead(long pickingId) {
        if (Application.CLIENT_ID != 18) {
            return true;
        }

        // getPickingTotals throws if its query fails, because it calls get(0) on an empty list, so
        // that failure reaches callers of this method.
        final ItemToPickingDetailTotal pickingTotals = this.getPickingTotals(pickingId);

        return pickingTotals.getReaded() != 0;
    }

    /**
     * Scans every detail of every picking and is true if any detail that is not selected has an
     * EPC count different from its quantity. For example, a detail with quantity 3 and 2 EPCs, not
     * selected, makes it true.
     */
    public boolean anyPickingWithUnreadProducts() {
        ArrayList<ItemToPickingDetail> detailList = new ArrayList<>();
        // The EPC count uses a correlated subquery per detail, so details with no EPCs get 0, not
        // NULL.
        String sql = "SELECT PD.id " +
                ",PD.quantity " +
                ",(SELECT COUNT(pepc.id) FROM \"PickingEPC\" pepc " +
                "   WHERE pepc.picking_detail_id =  PD.id " +
                " )" +
                ",PD.selected " +
                " FROM \"PickingDetail\" PD ";
        try {
            GenericRawResults<Object[]> rawResults = dao.queryRaw(sql, DataType.LONG, DataType.INTEGER, DataType.INTEGER, DataType.BOOLEAN);
            for (Object[] item : rawResults) {
                ItemToPickingDetail detail = new ItemToPickingDetail();
                detail.setId((Long) item[0]);
                detail.setTotal((Integer) item[1]);
                detail.setReaded((Integer) item[2]);
                // Here paused holds the detail's selected flag, which is why selected details are
                // skipped by the check below.
                detail.setPaused((Boolean) item[3]);
                detailList.add(detail);
            }
            rawResults.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If the query failed, detailList is empty and the method returns false.
        for (ItemToPickingDetail itemToPickingDetail : detailList) {
            if (itemToPickingDetail.getTotal() != itemToPickingDetail.getReaded() && !itemToPickingDetail.isPaused()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Distinct product ids used by any detail in any picking.
     */
    public List<Long> getAllProductIds() {
        return getProductIdList("SELECT DISTINCT PD.product_id FROM \"PickingDetail\" PD");
    }

    /**
     * Runs a single-column query and collects its values as Long. On failure it logs at SEVERE and
     * returns whatever was gathered so far, possibly an empty list.
     */
    private List<Long> getProductIdList(String sql) {
        List<Long> products = new ArrayList<>();
        try {
            GenericRawResults<Object[]> rawResults = dao.queryRaw(sql, DataType.LONG);
            for (Object[] item : rawResults) {
                // Each element is a Long because of DataType.LONG, and the cast to long unboxes it
                // before the list boxes it again.
                products.add((long) item[0]);
            }
            rawResults.close();
        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName()).severe(ex.toString());
        }
        return products;
    }

    /**
     * Resets every detail in the table to state 1 and saves them all. Only the state changes here;
     * selected flags and EPC rows are left as they are.
     */
    public void deleteAllReadings() {
        List<PickingDetail> pickingDetails = this.getAll();

        for (PickingDetail pickingDetail : pickingDetails) {
            pickingDetail.setStateId(1L);
        }

        // saveAll writes the whole modified list once, after every entity has been updated in
        // memory.
        this.saveAll(pickingDetails);
    }
}
