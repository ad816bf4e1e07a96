/*
 * Opens the app's SQLite database through OrmLite and keeps its schema. getInstance hands out one
 * shared helper per application context. Android calls onCreate on a file with no version, which
 * creates each entity table listed in TABLES, and calls onUpgrade when the stored version is below
 * DATABASE_VERSION. onUpgrade drops every listed table and then reruns onCreate, so all local rows
 * are lost. A new entity gets a table only if it is added to TABLES. Existing installs only create
 * it after DATABASE_VERSION is raised.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fendatro.android.smartretail.entities.AuditComplementEpc;
import com.fendatro.android.smartretail.entities.AuditDetail;
import com.fendatro.android.smartretail.entities.AuditEpc;
import com.fendatro.android.smartretail.entities.AuditGroup;
import com.fendatro.android.smartretail.entities.AuditHeader;
import com.fendatro.android.smartretail.entities.AuditProduct;
import com.fendatro.android.smartretail.entities.AuditProductModel;
import com.fendatro.android.smartretail.entities.Brand;
import com.fendatro.android.smartretail.entities.CDInventoryPackage;
import com.fendatro.android.smartretail.entities.CancellationReasons;
import com.fendatro.android.smartretail.entities.Checkpoint;
import com.fendatro.android.smartretail.entities.Client;
import com.fendatro.android.smartretail.entities.ClientAudit;
import com.fendatro.android.smartretail.entities.ClientAuditEpc;
import com.fendatro.android.smartretail.entities.CloneTag;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.CustomEpc;
import com.fendatro.android.smartretail.entities.Customer;
import com.fendatro.android.smartretail.entities.Delivery;
import com.fendatro.android.smartretail.entities.DeliveryDetail;
import com.fendatro.android.smartretail.entities.DeliveryDetailEpc;
import com.fendatro.android.smartretail.entities.DeliveryPackagesToCustomer;
import com.fendatro.android.smartretail.entities.ExhibitedStock;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetail;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetailProduct;
import com.fendatro.android.smartretail.entities.ExhibitedStockResult;
import com.fendatro.android.smartretail.entities.ExhibitedStockResultEpc;
import com.fendatro.android.smartretail.entities.Expedition;
import com.fendatro.android.smartretail.entities.ExpeditionPackage;
import com.fendatro.android.smartretail.entities.ExpeditionPackageEpc;
import com.fendatro.android.smartretail.entities.FreePicking;
import com.fendatro.android.smartretail.entities.FreePickingPackage;
import com.fendatro.android.smartretail.entities.FreePickingPackageEpc;
import com.fendatro.android.smartretail.entities.Group;
import com.fendatro.android.smartretail.entities.IntermediateReceptionPackage;
import com.fendatro.android.smartretail.entities.InterstoreShipmentPicking;
import com.fendatro.android.smartretail.entities.InventoryAllocation;
import com.fendatro.android.smartretail.entities.InventoryAllocationPackage;
import com.fendatro.android.smartretail.entities.InventoryAllocationPackageEpc;
import com.fendatro.android.smartretail.entities.InventoryPackage;
import com.fendatro.android.smartretail.entities.LocateResult;
import com.fendatro.android.smartretail.entities.MailCompany;
import com.fendatro.android.smartretail.entities.OutboundDespatchNote;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackage;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageDetail;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageEpc;
import com.fendatro.android.smartretail.entities.Package;
import com.fendatro.android.smartretail.entities.PackageDetail;
import com.fendatro.android.smartretail.entities.PackageEpc;
import com.fendatro.android.smartretail.entities.PackageStorage;
import com.fendatro.android.smartretail.entities.Picking;
import com.fendatro.android.smartretail.entities.PickingComplementEpc;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.PickingEPC;
import com.fendatro.android.smartretail.entities.PickingPackageEPC;
import com.fendatro.android.smartretail.entities.Pickup;
import com.fendatro.android.smartretail.entities.PickupAuditPackage;
import com.fendatro.android.smartretail.entities.PickupAuditPackageEpc;
import com.fendatro.android.smartretail.entities.PickupDetail;
import com.fendatro.android.smartretail.entities.PrePicking;
import com.fendatro.android.smartretail.entities.PrePickingEpc;
import com.fendatro.android.smartretail.entities.PrinterLabel;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductBarcode;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.ResponseError;
import com.fendatro.android.smartretail.entities.RoadMapDispatch;
import com.fendatro.android.smartretail.entities.RoadMapDispatchEpc;
import com.fendatro.android.smartretail.entities.RoadMapDispatchGuide;
import com.fendatro.android.smartretail.entities.RoadMapDispatchPackage;
import com.fendatro.android.smartretail.entities.RoadMapEpc;
import com.fendatro.android.smartretail.entities.RoadMapPackage;
import com.fendatro.android.smartretail.entities.RoadMapPackageForRemoval;
import com.fendatro.android.smartretail.entities.RoadMapReception;
import com.fendatro.android.smartretail.entities.RoadMapReceptionPackage;
import com.fendatro.android.smartretail.entities.RoadMapReceptionPackageEpc;
import com.fendatro.android.smartretail.entities.SaleOrder;
import com.fendatro.android.smartretail.entities.SaleOrderPackage;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.entities.StockAdjustmentDetail;
import com.fendatro.android.smartretail.entities.StockAdjustmentDetailEPC;
import com.fendatro.android.smartretail.entities.StockAdjustmentDiffMotive;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.entities.StoreWarehouse;
import com.fendatro.android.smartretail.entities.TagValidationResult;
import com.fendatro.android.smartretail.entities.TempEpc;
import com.fendatro.android.smartretail.entities.WrittenTag;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's SQLite database: creates a table for each entity, and drops and creates them again
 * when the schema version changes (all of its data comes again from the server).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * File name of the database. Changing it makes the helper open a new, empty file; nothing here
     * removes the old one.
     */
    private static final String DATABASE_NAME = "rfidMobile.db";
    /**
     * This number is stored in the database file. Raising it makes Android call onUpgrade on the
     * next open, which wipes and recreates every table. A value lower than the stored one takes
     * Android's downgrade path, not onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    /** Every entity table, in no particular order. */
    static final Class<?>[] TABLES = {
            // group A
            AuditComplementEpc.class,
            AuditDetail.class,
            AuditEpc.class,
            AuditGroup.class,
            AuditHeader.class,
            AuditProduct.class,
            AuditProductModel.class,
            Brand.class,
            CDInventoryPackage.class,
            CancellationReasons.class,
            Checkpoint.class,
            Client.class,
            ClientAudit.class,
            ClientAuditEpc.class,
            CloneTag.class,
            Color.class,
            CustomEpc.class,
            Customer.class,
            Delivery.class,
            DeliveryDetail.class,
            DeliveryDetailEpc.class,
            DeliveryPackagesToCustomer.class,
            ExhibitedStock.class,
            ExhibitedStockDetail.class,
            ExhibitedStockDetailProduct.class,
            ExhibitedStockResult.class,
            ExhibitedStockResultEpc.class,
            Expedition.class,
            ExpeditionPackage.class,
            ExpeditionPackageEpc.class,
            FreePicking.class,
            FreePickingPackage.class,
            FreePickingPackageEpc.class,
            // group B
            Group.class,
            Picking.class,
            PickingDetail.class,
            PickingEPC.class,
            PickingPackageEPC.class,
            InterstoreShipmentPicking.class,
            PickingComplementEpc.class,
            IntermediateReceptionPackage.class,
            InventoryAllocation.class,
            InventoryAllocationPackage.class,
            InventoryAllocationPackageEpc.class,
            InventoryPackage.class,
            LocateResult.class,
            MailCompany.class,
            OutboundDespatchNote.class,
            OutboundDespatchNotePackage.class,
            OutboundDespatchNotePackageDetail.class,
            OutboundDespatchNotePackageEpc.class,
            Package.class,
            PackageDetail.class,
            PackageEpc.class,
            PackageStorage.class,
            Pickup.class,
            PickupAuditPackage.class,
            PickupAuditPackageEpc.class,
            PickupDetail.class,
            // group C
            PrePicking.class,
            PrePickingEpc.class,
            PrinterLabel.class,
            Product.class,
            ProductBarcode.class,
            ProductModel.class,
            ResponseError.class,
            RoadMapDispatch.class,
            RoadMapDispatchEpc.class,
            RoadMapDispatchGuide.class,
            RoadMapDispatchPackage.class,
            RoadMapEpc.class,
            RoadMapPackage.class,
            RoadMapPackageForRemoval.class,
            RoadMapReception.class,
            RoadMapReceptionPackage.class,
            RoadMapReceptionPackageEpc.class,
            SaleOrder.class,
            SaleOrderPackage.class,
            Size.class,
            StockAdjustmentDetail.class,
            StockAdjustmentDetailEPC.class,
            StockAdjustmentDiffMotive.class,
            Store.class,
            StoreWarehouse.class,
            TagValidationResult.class,
            TempEpc.class,
            WrittenTag.class,
    };

    /**
     * The shared helper. It is replaced only when a different application context asks for one,
     * and all access goes through the synchronized getInstance.
     */
    private static DatabaseHelper instance;
    /**
     * The application context the helper was built with. getInstance keeps it to tell whether the
     * cached helper belongs to the caller's application.
     */
    private final Context context;

    /** One helper for the application; a new application (a new process) gets a new one. */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Any context, an Activity for instance, is reduced to the application context, so the
        // long-lived helper never holds a screen that has been closed.
        Context applicationContext = context.getApplicationContext();
        // Compares by identity. The first call, or a call from a different application context,
        // builds a new helper; later calls from the same application reuse the cached one.
        if (instance == null || instance.context != applicationContext) {
            instance = new DatabaseHelper(applicationContext);
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        // A null cursor factory means SQLite's default cursors. The name and version decide which
        // file is opened and whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Android calls this inside a transaction when the database file has no version yet.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Tables are created in array order, and a failure stops the loop at that entity.
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // Rethrown unchecked because the overridden method cannot throw SQLException. The
            // exception escapes the database open, so the transaction is rolled back, no version
            // is recorded and creation is tried again on the next open.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs for any rise of DATABASE_VERSION, whatever the old and new numbers are, and carries no
     * data over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag makes drop errors be ignored, such as for a table that was never
                // created, so one missing table does not block the rest.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            // Any failure that still gets through aborts the upgrade in the same way as in
            // onCreate.
            throw new IllegalStateException(e);
        }
        // Recreation comes only after every drop, because createTable issues a plain CREATE TABLE
        // that fails while the table still exists.
        onCreate(database, connectionSource);
    }
}
