/*
 * Gathers the result of one synchronization. set reads a sync-info JSON answer into a map of page
 * totals keyed by each "...TotalPages" key, plus a flag and six id lists. The reset methods then
 * trim that map, so getTotalPages sums only the pages of the download at hand. Meanwhile each add
 * method appends a downloaded page of entities to its list, and the getters hand out those same
 * lists for saving. Nothing here clears the entity lists, so they grow for as long as the instance
 * is used.
 */
package com.fendatro.android.smartretail.core;

import com.fendatro.android.smartretail.entities.AuditDetail;
import com.fendatro.android.smartretail.entities.AuditGroup;
import com.fendatro.android.smartretail.entities.AuditHeader;
import com.fendatro.android.smartretail.entities.AuditProduct;
import com.fendatro.android.smartretail.entities.AuditProductModel;
import com.fendatro.android.smartretail.entities.Brand;
import com.fendatro.android.smartretail.entities.CDInventoryPackage;
import com.fendatro.android.smartretail.entities.CancellationReasons;
import com.fendatro.android.smartretail.entities.Checkpoint;
import com.fendatro.android.smartretail.entities.Client;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.CustomEpc;
import com.fendatro.android.smartretail.entities.Customer;
import com.fendatro.android.smartretail.entities.Delivery;
import com.fendatro.android.smartretail.entities.DeliveryDetail;
import com.fendatro.android.smartretail.entities.ExhibitedStock;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetail;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetailProduct;
import com.fendatro.android.smartretail.entities.ExpeditionPackageEpc;
import com.fendatro.android.smartretail.entities.Group;
import com.fendatro.android.smartretail.entities.IntermediateReceptionPackage;
import com.fendatro.android.smartretail.entities.InterstoreShipmentPicking;
import com.fendatro.android.smartretail.entities.MailCompany;
import com.fendatro.android.smartretail.entities.OutboundDespatchNote;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackage;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageDetail;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageEpc;
import com.fendatro.android.smartretail.entities.Package;
import com.fendatro.android.smartretail.entities.PackageEpc;
import com.fendatro.android.smartretail.entities.PackageStorage;
import com.fendatro.android.smartretail.entities.Picking;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.Pickup;
import com.fendatro.android.smartretail.entities.PickupAuditPackage;
import com.fendatro.android.smartretail.entities.PickupAuditPackageEpc;
import com.fendatro.android.smartretail.entities.PickupDetail;
import com.fendatro.android.smartretail.entities.PrePicking;
import com.fendatro.android.smartretail.entities.PrinterLabel;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductBarcode;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.RoadMapDispatch;
import com.fendatro.android.smartretail.entities.RoadMapDispatchEpc;
import com.fendatro.android.smartretail.entities.RoadMapDispatchGuide;
import com.fendatro.android.smartretail.entities.RoadMapDispatchPackage;
import com.fendatro.android.smartretail.entities.RoadMapEpc;
import com.fendatro.android.smartretail.entities.RoadMapPackage;
import com.fendatro.android.smartretail.entities.RoadMapReception;
import com.fendatro.android.smartretail.entities.RoadMapReceptionPackage;
import com.fendatro.android.smartretail.entities.RoadMapReceptionPackageEpc;
import com.fendatro.android.smartretail.entities.SaleOrder;
import com.fendatro.android.smartretail.entities.SaleOrderPackage;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.entities.StockAdjustmentDiffMotive;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.entities.StoreWarehouse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What one synchronization downloads: the page totals that a sync-info service answers (each
 * "...TotalPages" key of its JSON, pages of 10000 rows) and the entities collected page by page
 * until DownloadManager saves them.
 */
public class SynchronizationInfo {
    /**
     * set keeps every key with this suffix. A new total in the answer is stored and summed by
     * getTotalPages even with no getter of its own.
     */
    private static final String TOTAL_PAGES = "TotalPages";

    /**
     * These keys have constants because the reset and sum methods, isDownloaded and the getters
     * all refer to them. Keys read by one getter only are written inline below.
     */
    private static final String PRODUCT_TOTAL_PAGES = "ProductTotalPages";
    private static final String PRODUCT_MODEL_TOTAL_PAGES = "ProductModelTotalPages";
    private static final String COLOR_TOTAL_PAGES = "ColorTotalPages";
    private static final String SIZE_TOTAL_PAGES = "SizeTotalPages";
    private static final String BRANDS_TOTAL_PAGES = "BrandsTotalPages";
    private static final String GROUP_TOTAL_PAGES = "GroupTotalPages";
    private static final String CUSTOM_EPC_TOTAL_PAGES = "CustomEpcTotalPages";
    private static final String STOCK_ADJUSTMENT_DIFF_MOTIVE_TOTAL_PAGES = "StockAdjustmentDiffMotiveTotalPages";
    private static final String AUDIT_EXCLUDED_EPCS_TOTAL_PAGES = "AuditExcludedEpcsTotalPages";

    /**
     * Keyed by the full JSON key, for example "PackageTotalPages". Values are never negative
     * because set clamps them at 0, and pages turns an absent key into 0.
     */
    private final Map<String, Integer> totalPages = new HashMap<>();
    private boolean canMainDataUpdate;

    /**
     * Ids announced by a product download info. Each call to set clears these lists and fills them
     * again.
     */
    private final List<Long> productIds = new ArrayList<>();
    private final List<Long> productModelIds = new ArrayList<>();
    private final List<Long> colorIds = new ArrayList<>();
    private final List<Long> sizeIds = new ArrayList<>();
    private final List<Long> brandIds = new ArrayList<>();
    private final List<Long> groupIds = new ArrayList<>();

    /**
     * Entities gathered page by page. Each getter returns the list itself, so whatever a caller
     * adds or removes through it shows up here.
     */
    private final List<Store> stores = new ArrayList<>();
    private final List<StoreWarehouse> storeWarehouses = new ArrayList<>();
    private final List<CancellationReasons> cancellationReasons = new ArrayList<>();
    private final List<Brand> brands = new ArrayList<>();
    private final List<Color> colors = new ArrayList<>();
    private final List<Size> sizes = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    private final List<ProductModel> productModels = new ArrayList<>();
    /**
     * Models the download marks for deletion, kept apart from productModels;
     * getProductModelsIdsToDelete turns them into ids.
     */
    private final List<ProductModel> productModelsToDelete = new ArrayList<>();
    private final List<Product> products = new ArrayList<>();
    /**
     * Products to delete, kept apart from products; getProductIdsToDelete turns them into ids.
     */
    private final List<Product> productsToDelete = new ArrayList<>();
    private final List<ProductBarcode> productBarcodes = new ArrayList<>();
    private final List<CustomEpc> customEpcs = new ArrayList<>();
    private final List<PrinterLabel> printerLabels = new ArrayList<>();
    private final List<StockAdjustmentDiffMotive> stockAdjustmentDiffMotives = new ArrayList<>();
    private final List<Checkpoint> checkpoints = new ArrayList<>();
    private final List<Client> clients = new ArrayList<>();
    private final List<Customer> customers = new ArrayList<>();
    private final List<SaleOrder> salesOrders = new ArrayList<>();
    private final List<SaleOrderPackage> saleOrderPackages = new ArrayList<>();
    private final List<PackageStorage> packageStorages = new ArrayList<>();
    private final List<PrePicking> prePickings = new ArrayList<>();
    private final List<MailCompany> mailCompanies = new ArrayList<>();
    private final List<RoadMapPackage> roadMapPackages = new ArrayList<>();
    private final List<RoadMapEpc> roadMapEpcs = new ArrayList<>();
    private final List<RoadMapDispatch> roadMapDispatches = new ArrayList<>();
    private final List<RoadMapDispatchPackage> roadMapDispatchPackages = new ArrayList<>();
    private final List<RoadMapDispatchEpc> roadMapDispatchEpcs = new ArrayList<>();
    private final List<RoadMapDispatchGuide> roadMapDispatchGuides = new ArrayList<>();
    private final List<RoadMapReception> roadMapReceptions = new ArrayList<>();
    private final List<RoadMapReceptionPackage> roadMapReceptionPackages = new ArrayList<>();
    private final List<RoadMapReceptionPackageEpc> roadMapReceptionPackageEpcs = new ArrayList<>();
    private final List<CDInventoryPackage> cdInventoryPackages = new ArrayList<>();
    private final List<AuditHeader> auditHeaders = new ArrayList<>();
    private final List<AuditDetail> auditDetails = new ArrayList<>();
    private final List<AuditProductModel> auditProductModels = new ArrayList<>();
    private final List<AuditProduct> auditProducts = new ArrayList<>();
    private final List<AuditGroup> auditGroups = new ArrayList<>();
    private final List<ExpeditionPackageEpc> auditExcludedEpcs = new ArrayList<>();
    private final List<Picking> pickings = new ArrayList<>();
    private final List<InterstoreShipmentPicking> interstoreShipmentPickings = new ArrayList<>();
    private final List<PickingDetail> pickingDetails = new ArrayList<>();
    private final List<Pickup> pickups = new ArrayList<>();
    private final List<PickupDetail> pickupDetails = new ArrayList<>();
    private final List<ExhibitedStock> exhibitedStocks = new ArrayList<>();
    private final List<ExhibitedStockDetail> exhibitedStockDetails = new ArrayList<>();
    private final List<ExhibitedStockDetailProduct> exhibitedStockDetailProducts = new ArrayList<>();
    private final List<Package> packages = new ArrayList<>();
    private final List<Package> pickUpPackages = new ArrayList<>();
    private final List<PackageEpc> packageEpcs = new ArrayList<>();
    private final List<OutboundDespatchNote> outboundDespatchNotes = new ArrayList<>();
    /**
     * Declared as ArrayList rather than List, and its getter returns it with that type.
     */
    private final ArrayList<OutboundDespatchNotePackage> outboundDespatchNotesPackage = new ArrayList<>();
    private final ArrayList<OutboundDespatchNotePackageDetail> outboundDespatchNotePackageDetails = new ArrayList<>();
    private final List<OutboundDespatchNotePackageEpc> outboundDespatchNotesPackageEpc = new ArrayList<>();
    private final List<PickupAuditPackage> pickupAuditPackages = new ArrayList<>();
    private final List<PickupAuditPackageEpc> pickupAuditPackageEpcs = new ArrayList<>();
    private final List<IntermediateReceptionPackage> intermediateReceptionPackages = new ArrayList<>();
    private final List<Delivery> deliveries = new ArrayList<>();
    private final List<DeliveryDetail> deliveryDetails = new ArrayList<>();

    /**
     * Reads a sync-info answer: every "...TotalPages" number, "CanMainDataUpdate" and the id lists
     * of a product download info ("ProductIds", "ProductModelIds", "ColorIds", "SizeIds",
     * "BrandIds", "GroupIds"). Keys it lacks count as 0 pages or no ids.
     */
    public void set(JSONObject info) {
        // This walks every key of the answer, so totals are taken without a fixed list of which
        // ones to expect.
        Iterator<String> keys = info.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Suffix match: "PackageTotalPages" and "ProductsToUpdateCountTotalPages" are both
            // kept, while "CanMainDataUpdate" is not.
            if (key.endsWith(TOTAL_PAGES)) {
                // optInt turns a numeric string such as "4" into 4 and anything non-numeric into
                // 0, and max clamps -3 to 0. Totals are put, not cleared, so a later set
                // overwrites the keys it carries and keeps the rest.
                totalPages.put(key, Math.max(0, info.optInt(key, 0)));
            }
        }
        // An answer without the flag reads as false.
        canMainDataUpdate = info.optBoolean("CanMainDataUpdate", false);
        // Each array missing from the answer leaves its list empty, because readIds clears the
        // list first.
        readIds(info.optJSONArray("ProductIds"), productIds);
        readIds(info.optJSONArray("ProductModelIds"), productModelIds);
        readIds(info.optJSONArray("ColorIds"), colorIds);
        readIds(info.optJSONArray("SizeIds"), sizeIds);
        readIds(info.optJSONArray("BrandIds"), brandIds);
        readIds(info.optJSONArray("GroupIds"), groupIds);
    }

    /**
     * The list is cleared before filling, so ids never pile up across answers. A null array yields
     * an empty list, and optLong gives 0 for an entry that is not a number.
     */
    private static void readIds(JSONArray jsonIds, List<Long> ids) {
        ids.clear();
        if (jsonIds == null) {
            return;
        }
        for (int i = 0; i < jsonIds.length(); i++) {
            ids.add(jsonIds.optLong(i));
        }
    }

    /**
     * Absent keys, including those removed by the reset methods, count as 0 pages.
     */
    private int pages(String key) {
        Integer pages = totalPages.get(key);
        return pages == null ? 0 : pages;
    }

    /**
     * Pages of everything this info announces. Custom EPCs, stock adjustment motives and audit
     * excluded EPCs count only for a tenant that downloads them, as DownloadManager fetches them
     * only then.
     */
    public int getTotalPages() {
        // Example: ProductTotalPages 3, CustomEpcTotalPages 2 and PackageTotalPages 1, for a
        // tenant that does not download custom EPCs, gives 3 + 1 = 4.
        int total = 0;
        for (Map.Entry<String, Integer> entry : totalPages.entrySet()) {
            if (isDownloaded(entry.getKey())) {
                total += entry.getValue();
            }
        }
        return total;
    }

    /**
     * Only the three tenant-gated totals can be left out. Every other key, including ones the
     * server adds later, counts by default.
     */
    private static boolean isDownloaded(String key) {
        switch (key) {
            case CUSTOM_EPC_TOTAL_PAGES:
                return Tenant.downloadsCustomEpcs();
            case STOCK_ADJUSTMENT_DIFF_MOTIVE_TOTAL_PAGES:
                return Tenant.downloadsStockAdjustmentDiffMotive();
            case AUDIT_EXCLUDED_EPCS_TOTAL_PAGES:
                return Tenant.downloadsAuditExcludedEpcs();
            default:
                return true;
        }
    }

    /**
     * Pages of an update of the main data, after resetCountersForUpdateMain; the saving step of
     * every download also takes it as its maximum.
     */
    public int getTotalPagesToUpdate() {
        // This is the same sum as getTotalPages. It differs only because
        // resetCountersForUpdateMain has removed the full catalogue totals before it is called.
        return getTotalPages();
    }

    /**
     * An update fetches the changed and deleted products and models, not the whole catalogue that
     * the info also announces.
     */
    public void resetCountersForUpdateMain() {
        // After removal, pages() reports 0 for these keys and getTotalPages skips them. Example:
        // Product 5, ProductModel 2 and ProductsToUpdateCount 1 give a total of 8 before and 1
        // after. The "...ToUpdateCount" and "LatestUpdatedDeleted..." totals stay in.
        totalPages.remove(PRODUCT_TOTAL_PAGES);
        totalPages.remove(PRODUCT_MODEL_TOTAL_PAGES);
    }

    public int getTotalPagesForDownloadingProducts() {
        // Sums the six catalogue totals directly, without the tenant check that getTotalPages
        // applies.
        return pages(PRODUCT_TOTAL_PAGES) + pages(PRODUCT_MODEL_TOTAL_PAGES) + pages(COLOR_TOTAL_PAGES)
                + pages(SIZE_TOTAL_PAGES) + pages(BRANDS_TOTAL_PAGES) + pages(GROUP_TOTAL_PAGES);
    }

    /**
     * Keeps only the totals that a download of products by id fetches.
     */
    public void resetCountersForDownloadingProducts() {
        // retainAll on the key set removes the entries from the map itself. None of the six kept
        // keys is tenant-gated, so getTotalPages then equals getTotalPagesForDownloadingProducts.
        totalPages.keySet().retainAll(Arrays.asList(PRODUCT_TOTAL_PAGES, PRODUCT_MODEL_TOTAL_PAGES,
                COLOR_TOTAL_PAGES, SIZE_TOTAL_PAGES, BRANDS_TOTAL_PAGES, GROUP_TOTAL_PAGES));
    }

    public int getTotalPagesForReceptionWithoutExpedition() {
        // Packages plus their details; the other totals of the answer are not included.
        return getPackageTotalPages() + getPackageDetailTotalPages();
    }

    public int getTotalPagesForDelivery() {
        // Deliveries plus their details, from the two "...CountTotalPages" keys.
        return getDeliveryCountTotalPages() + getDeliveryDetailCountTotalPages();
    }

    /**
     * The value of "CanMainDataUpdate" from the last set, or false when the answer lacked it.
     */
    public boolean canMainDataUpdate() {
        return canMainDataUpdate;
    }

    // region Page totals
    public int getProductTotalPages() {
        // Reads 0 once resetCountersForUpdateMain has removed this key.
        return pages(PRODUCT_TOTAL_PAGES);
    }

    public int getProductModelTotalPages() {
        // Also reads 0 after resetCountersForUpdateMain.
        return pages(PRODUCT_MODEL_TOTAL_PAGES);
    }

    public int getColorTotalPages() {
        return pages(COLOR_TOTAL_PAGES);
    }

    public int getSizeTotalPages() {
        return pages(SIZE_TOTAL_PAGES);
    }

    public int getBrandsTotalPages() {
        return pages(BRANDS_TOTAL_PAGES);
    }

    public int getGroupTotalPages() {
        return pages(GROUP_TOTAL_PAGES);
    }

    public int getCustomEpcTotalPages() {
        // Returns the announced pages even for a tenant that does not download custom EPCs,
        // although getTotalPages leaves those pages out.
        return pages(CUSTOM_EPC_TOTAL_PAGES);
    }

    public int getStockAdjustmentDiffMotiveTotalPages() {
        // Like the custom EPC total, this is not filtered by the tenant check.
        return pages(STOCK_ADJUSTMENT_DIFF_MOTIVE_TOTAL_PAGES);
    }

    public int getAuditExcludedEpcsTotalPages() {
        // Not filtered by the tenant check either, unlike the sum in getTotalPages.
        return pages(AUDIT_EXCLUDED_EPCS_TOTAL_PAGES);
    }

    public int getStoreTotalPages() {
        // From here on each total is read by its literal key. After
        // resetCountersForDownloadingProducts every one of these reads 0.
        return pages("StoreTotalPages");
    }

    public int getStoreWarehouseTotalPages() {
        return pages("StoreWarehouseTotalPages");
    }

    public int getCancellationReasonsTotalPages() {
        return pages("CancellationReasonsTotalPages");
    }

    public int getPrinterLabelsTotalPages() {
        return pages("PrinterLabelsTotalPages");
    }

    public int getCheckpointTotalPages() {
        return pages("CheckpointTotalPages");
    }

    public int getProductsToUpdateCountTotalPages() {
        // One of the totals an update of the main data keeps after resetCountersForUpdateMain.
        return pages("ProductsToUpdateCountTotalPages");
    }

    public int getLatestUpdatedDeletedProductCountTotalPages() {
        // Counts pages of products changed or deleted since the last update, and is kept by
        // resetCountersForUpdateMain.
        return pages("LatestUpdatedDeletedProductCountTotalPages");
    }

    public int getProductModelToUpdateCountTotalPages() {
        // The model counterpart of the products-to-update total.
        return pages("ProductModelToUpdateCountTotalPages");
    }

    public int getLatestUpdatedDeletedProductModelCountTotalPages() {
        // The model counterpart of the latest updated or deleted products total.
        return pages("LatestUpdatedDeletedProductModelCountTotalPages");
    }

    public int getClientsTotalPages() {
        return pages("ClientsTotalPages");
    }

    public int getCustomersTotalPages() {
        return pages("CustomersTotalPages");
    }

    public int getSalesOrdersTotalPages() {
        return pages("SalesOrdersTotalPages");
    }

    public int getAuditHeaderTotalPages() {
        return pages("AuditHeaderTotalPages");
    }

    public int getAuditDetailTotalPages() {
        return pages("AuditDetailTotalPages");
    }

    public int getAuditProductModelTotalPages() {
        return pages("AuditProductModelTotalPages");
    }

    public int getAuditProductTotalPages() {
        return pages("AuditProductTotalPages");
    }

    public int getAuditGroupTotalPages() {
        return pages("AuditGroupTotalPages");
    }

    public int getPickingsTotalPages() {
        return pages("PickingsTotalPages");
    }

    public int getPickingDetailsTotalPages() {
        return pages("PickingDetailsTotalPages");
    }

    public int getPickupsTotalPages() {
        return pages("PickupsTotalPages");
    }

    public int getPickupDetailsTotalPages() {
        return pages("PickupDetailsTotalPages");
    }

    public int getPickupPackagesTotalPages() {
        // Reads its own key; nothing here ties it to the pickUpPackages list.
        return pages("PickupPackagesTotalPages");
    }

    public int getExhibitedStockTotalPages() {
        return pages("ExhibitedStockTotalPages");
    }

    public int getExhibitedStockDetailTotalPages() {
        return pages("ExhibitedStockDetailTotalPages");
    }

    public int getExhibitedStockDetailProductsTotalPages() {
        return pages("ExhibitedStockDetailProductsTotalPages");
    }

    public int getPackageTotalPages() {
        // Half of getTotalPagesForReceptionWithoutExpedition.
        return pages("PackageTotalPages");
    }

    public int getPackageDetailTotalPages() {
        // The other half of getTotalPagesForReceptionWithoutExpedition.
        return pages("PackageDetailTotalPages");
    }

    public int getPackageEpcTotalPages() {
        return pages("PackageEpcTotalPages");
    }

    public int getDespatchNoteDetailCountTotalPages() {
        return pages("DespatchNoteDetailCountTotalPages");
    }

    public int getDeliveryCountTotalPages() {
        // Half of getTotalPagesForDelivery.
        return pages("DeliveryCountTotalPages");
    }

    public int getDeliveryDetailCountTotalPages() {
        // The other half of getTotalPagesForDelivery.
        return pages("DeliveryDetailCountTotalPages");
    }
    // endregion

    // region Ids of a product download
    public List<Long> getProductIds() {
        // Returns the list that the next set clears and refills, so a caller holding it sees the
        // new ids.
        return productIds;
    }

    public List<Long> getProductModelIds() {
        return productModelIds;
    }

    public List<Long> getColorIds() {
        return colorIds;
    }

    public List<Long> getSizeIds() {
        return sizeIds;
    }

    public List<Long> getBrandIds() {
        return brandIds;
    }

    public List<Long> getGroupIds() {
        return groupIds;
    }
    // endregion

    // region Collected entities
    public List<Store> getStores() {
        // The live list; entries from every page added so far, in the order added.
        return stores;
    }

    public void addStores(Collection<Store> stores) {
        // addAll throws NullPointerException on a null collection. Of the add methods here, only
        // addProductBarcodes skips null.
        this.stores.addAll(stores);
    }

    public List<StoreWarehouse> getStoreWarehouses() {
        return storeWarehouses;
    }

    public void addStoreWarehouses(Collection<StoreWarehouse> storeWarehouses) {
        this.storeWarehouses.addAll(storeWarehouses);
    }

    public List<CancellationReasons> getCancellationReasons() {
        return cancellationReasons;
    }

    public void addCancellationReasons(Collection<CancellationReasons> cancellationReasons) {
        this.cancellationReasons.addAll(cancellationReasons);
    }

    public List<Brand> getBrands() {
        return brands;
    }

    public void addBrands(Collection<Brand> brands) {
        this.brands.addAll(brands);
    }

    public List<Color> getColors() {
        return colors;
    }

    public void addColors(Collection<Color> colors) {
        this.colors.addAll(colors);
    }

    public List<Size> getSizes() {
        return sizes;
    }

    public void addSizes(Collection<Size> sizes) {
        this.sizes.addAll(sizes);
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void addGroups(Collection<Group> groups) {
        this.groups.addAll(groups);
    }

    public List<ProductModel> getProductModels() {
        return productModels;
    }

    public void addProductModels(Collection<ProductModel> productModels) {
        // Duplicates across pages are kept; nothing here checks ids.
        this.productModels.addAll(productModels);
    }

    public List<ProductModel> getProductModelsToDelete() {
        return productModelsToDelete;
    }

    public void addProductModelsToDelete(Collection<ProductModel> productModels) {
        productModelsToDelete.addAll(productModels);
    }

    public List<Long> getProductModelsIdsToDelete() {
        // Builds a new list on each call, in the order of productModelsToDelete, with duplicates
        // kept. Changing it leaves the stored models untouched.
        List<Long> ids = new ArrayList<>();
        for (ProductModel productModel : productModelsToDelete) {
            ids.add(productModel.getId());
        }
        return ids;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void addProducts(Collection<Product> products) {
        this.products.addAll(products);
    }

    public List<Product> getProductsToDelete() {
        return productsToDelete;
    }

    public void addProductsToDelete(Collection<Product> products) {
        productsToDelete.addAll(products);
    }

    public List<Long> getProductIdsToDelete() {
        // A new list each call, in the order of productsToDelete, with repeated ids kept.
        List<Long> ids = new ArrayList<>();
        for (Product product : productsToDelete) {
            ids.add(product.getId());
        }
        return ids;
    }

    public List<ProductBarcode> getProductBarcodes() {
        return productBarcodes;
    }

    public void addProductBarcodes(Collection<ProductBarcode> productBarcodes) {
        // A null page is ignored here, unlike in the other add methods.
        if (productBarcodes != null) {
            this.productBarcodes.addAll(productBarcodes);
        }
    }

    public List<CustomEpc> getCustomEpcs() {
        return customEpcs;
    }

    public void addCustomEpc(Collection<CustomEpc> customEpcs) {
        // Appends even when the tenant does not download custom EPCs; the filter lives only in
        // getTotalPages.
        this.customEpcs.addAll(customEpcs);
    }

    public List<PrinterLabel> getPrinterLabels() {
        return printerLabels;
    }

    public void addPrinterLabels(Collection<PrinterLabel> printerLabels) {
        this.printerLabels.addAll(printerLabels);
    }

    public List<StockAdjustmentDiffMotive> getStockAdjustmentDiffMotives() {
        return stockAdjustmentDiffMotives;
    }

    public void addStockAdjustementDiffMotives(Collection<StockAdjustmentDiffMotive> motives) {
        stockAdjustmentDiffMotives.addAll(motives);
    }

    public List<Checkpoint> getCheckpoints() {
        return checkpoints;
    }

    public void addCheckpoints(Collection<Checkpoint> checkpoints) {
        this.checkpoints.addAll(checkpoints);
    }

    public List<Client> getClients() {
        return clients;
    }

    public void addClients(Collection<Client> clients) {
        this.clients.addAll(clients);
    }

    public List<Customer> getCustomers() {
        return customers;
    }

    public void addCustomers(Collection<Customer> customers) {
        this.customers.addAll(customers);
    }

    public List<SaleOrder> getSalesOrders() {
        return salesOrders;
    }

    public void addSalesOrders(Collection<SaleOrder> saleOrders) {
        salesOrders.addAll(saleOrders);
    }

    public List<SaleOrderPackage> getSaleOrderPackages() {
        return saleOrderPackages;
    }

    public void addSaleOrderPackages(Collection<SaleOrderPackage> saleOrderPackages) {
        this.saleOrderPackages.addAll(saleOrderPackages);
    }

    public List<PackageStorage> getPackageStorages() {
        return packageStorages;
    }

    public void addPackageStorage(Collection<PackageStorage> packageStorages) {
        this.packageStorages.addAll(packageStorages);
    }

    public List<PrePicking> getPrePickings() {
        return prePickings;
    }

    public void addPrePicking(Collection<PrePicking> prePickings) {
        this.prePickings.addAll(prePickings);
    }

    public List<MailCompany> getMailCompanies() {
        return mailCompanies;
    }

    public void addMailCompanies(Collection<MailCompany> mailCompanies) {
        this.mailCompanies.addAll(mailCompanies);
    }

    public List<RoadMapPackage> getRoadMapPackages() {
        return roadMapPackages;
    }

    public void addRoadMapPackages(Collection<RoadMapPackage> roadMapPackages) {
        this.roadMapPackages.addAll(roadMapPackages);
    }

    public List<RoadMapEpc> getRoadMapEpcs() {
        return roadMapEpcs;
    }

    public void addRoadMapEpcs(Collection<RoadMapEpc> roadMapEpcs) {
        this.roadMapEpcs.addAll(roadMapEpcs);
    }

    public List<RoadMapDispatch> getRoadMapDispatches() {
        return roadMapDispatches;
    }

    public void addRoadMapDispatches(Collection<RoadMapDispatch> roadMapDispatches) {
        this.roadMapDispatches.addAll(roadMapDispatches);
    }

    public List<RoadMapDispatchPackage> getRoadMapDispatchPackages() {
        return roadMapDispatchPackages;
    }

    public void addRoadMapDispatchPackages(Collection<RoadMapDispatchPackage> roadMapDispatchPackages) {
        this.roadMapDispatchPackages.addAll(roadMapDispatchPackages);
    }

    public List<RoadMapDispatchEpc> getRoadMapDispatchEpcs() {
        return roadMapDispatchEpcs;
    }

    public void addRoadMapDispatchEpcs(Collection<RoadMapDispatchEpc> roadMapDispatchEpcs) {
        this.roadMapDispatchEpcs.addAll(roadMapDispatchEpcs);
    }

    public List<RoadMapDispatchGuide> getRoadMapDispatchGuide() {
        return roadMapDispatchGuides;
    }

    public void addRoadMapDispatchGuide(Collection<RoadMapDispatchGuide> roadMapDispatchGuides) {
        this.roadMapDispatchGuides.addAll(roadMapDispatchGuides);
    }

    public List<RoadMapReception> getRoadMapReception() {
        return roadMapReceptions;
    }

    public void addRoadMapReceptions(Collection<RoadMapReception> roadMapReceptions) {
        this.roadMapReceptions.addAll(roadMapReceptions);
    }

    public List<RoadMapReceptionPackage> getRoadMapReceptionPackages() {
        return roadMapReceptionPackages;
    }

    public void addRoadMapReceptionPackage(Collection<RoadMapReceptionPackage> roadMapReceptionPackages) {
        this.roadMapReceptionPackages.addAll(roadMapReceptionPackages);
    }

    public List<RoadMapReceptionPackageEpc> getRoadMapReceptionPackageEpc() {
        return roadMapReceptionPackageEpcs;
    }

    public void addRoadMapReceptionPackageEpc(Collection<RoadMapReceptionPackageEpc> roadMapReceptionPackageEpcs) {
        this.roadMapReceptionPackageEpcs.addAll(roadMapReceptionPackageEpcs);
    }

    public List<CDInventoryPackage> getCDInventoryPackages() {
        return cdInventoryPackages;
    }

    public void addCdInventoryPackages(Collection<CDInventoryPackage> cdInventoryPackages) {
        this.cdInventoryPackages.addAll(cdInventoryPackages);
    }

    public List<AuditHeader> getAuditHeaders() {
        return auditHeaders;
    }

    public void addAuditHeaders(Collection<AuditHeader> auditHeaders) {
        this.auditHeaders.addAll(auditHeaders);
    }

    public List<AuditDetail> getAuditDetails() {
        return auditDetails;
    }

    public void addAuditDetails(Collection<AuditDetail> auditDetails) {
        this.auditDetails.addAll(auditDetails);
    }

    public List<AuditProductModel> getAuditProductModels() {
        return auditProductModels;
    }

    public void addAuditProductModels(Collection<AuditProductModel> auditProductModels) {
        this.auditProductModels.addAll(auditProductModels);
    }

    public List<AuditProduct> getAuditProducts() {
        return auditProducts;
    }

    public void addAuditProducts(Collection<AuditProduct> auditProducts) {
        this.auditProducts.addAll(auditProducts);
    }

    public List<AuditGroup> getAuditGroups() {
        return auditGroups;
    }

    public void addAuditGroups(Collection<AuditGroup> auditGroups) {
        this.auditGroups.addAll(auditGroups);
    }

    public List<ExpeditionPackageEpc> getAuditExcludedEpcs() {
        return auditExcludedEpcs;
    }

    public void addAuditExcludesEpcs(Collection<ExpeditionPackageEpc> excludedEpcs) {
        // Excluded EPCs are kept as ExpeditionPackageEpc entities.
        auditExcludedEpcs.addAll(excludedEpcs);
    }

    public List<Picking> getPickings() {
        return pickings;
    }

    public void addPickings(Collection<Picking> pickings) {
        this.pickings.addAll(pickings);
    }

    public List<InterstoreShipmentPicking> getInterstoreShipmentPickings() {
        return interstoreShipmentPickings;
    }

    public void addInterstoreShipmentPickings(Collection<InterstoreShipmentPicking> pickings) {
        interstoreShipmentPickings.addAll(pickings);
    }

    public List<PickingDetail> getPickingDetails() {
        return pickingDetails;
    }

    public void addPickingDetails(Collection<PickingDetail> pickingDetails) {
        this.pickingDetails.addAll(pickingDetails);
    }

    public List<Pickup> getPickups() {
        return pickups;
    }

    public void addPickups(Collection<Pickup> pickups) {
        this.pickups.addAll(pickups);
    }

    public List<PickupDetail> getPickupDetails() {
        return pickupDetails;
    }

    public void addPickupDetails(Collection<PickupDetail> pickupDetails) {
        this.pickupDetails.addAll(pickupDetails);
    }

    public List<ExhibitedStock> getExhibitedStocks() {
        return exhibitedStocks;
    }

    public void addExhibitedStocks(Collection<ExhibitedStock> exhibitedStocks) {
        this.exhibitedStocks.addAll(exhibitedStocks);
    }

    public List<ExhibitedStockDetail> getExhibitedStockDetails() {
        return exhibitedStockDetails;
    }

    public void addExhibitedStockDetails(Collection<ExhibitedStockDetail> exhibitedStockDetails) {
        this.exhibitedStockDetails.addAll(exhibitedStockDetails);
    }

    public List<ExhibitedStockDetailProduct> getExhibitedStockDetailProducts() {
        return exhibitedStockDetailProducts;
    }

    public void addExhibitedStockDetailProducts(Collection<ExhibitedStockDetailProduct> exhibitedStockDetailProducts) {
        this.exhibitedStockDetailProducts.addAll(exhibitedStockDetailProducts);
    }

    public List<Package> getPackages() {
        return packages;
    }

    public void addPackages(Collection<Package> packages) {
        this.packages.addAll(packages);
    }

    public List<Package> getPickUpPackages() {
        return pickUpPackages;
    }

    public void addPickUpPackages(Collection<Package> packages) {
        // Kept apart from packages, although both lists hold Package.
        pickUpPackages.addAll(packages);
    }

    public List<PackageEpc> getPackageEpcs() {
        return packageEpcs;
    }

    public void addPackageEpcs(Collection<PackageEpc> packageEpcs) {
        this.packageEpcs.addAll(packageEpcs);
    }

    public List<OutboundDespatchNote> getOutboundDespatchNotes() {
        return outboundDespatchNotes;
    }

    public void addOutboundDespatchNotes(Collection<OutboundDespatchNote> outboundDespatchNotes) {
        this.outboundDespatchNotes.addAll(outboundDespatchNotes);
    }

    public ArrayList<OutboundDespatchNotePackage> getOutboundDespatchNotesPackage() {
        return outboundDespatchNotesPackage;
    }

    public void addOutboundDespatchNotesPackage(Collection<OutboundDespatchNotePackage> packages) {
        outboundDespatchNotesPackage.addAll(packages);
    }

    public ArrayList<OutboundDespatchNotePackageDetail> getOutboundDespatchNotePackageDetails() {
        // There is no add method for this list, so entries reach it only through the ArrayList
        // this getter returns.
        return outboundDespatchNotePackageDetails;
    }

    public List<OutboundDespatchNotePackageEpc> getOutboundDespatchNotesPackageEpc() {
        return outboundDespatchNotesPackageEpc;
    }

    public void addOutboundDespatchNotesPackageEpc(Collection<OutboundDespatchNotePackageEpc> packageEpcs) {
        // Appends to the EPC list; the package list and the detail list are separate.
        outboundDespatchNotesPackageEpc.addAll(packageEpcs);
    }

    public List<PickupAuditPackage> getPickupAuditPackages() {
        return pickupAuditPackages;
    }

    public void addPickupAuditPackages(Collection<PickupAuditPackage> pickupAuditPackages) {
        this.pickupAuditPackages.addAll(pickupAuditPackages);
    }

    public List<PickupAuditPackageEpc> getPickupAuditPackageEpcs() {
        return pickupAuditPackageEpcs;
    }

    public void addPickupAuditPackageEpcs(Collection<PickupAuditPackageEpc> pickupAuditPackageEpcs) {
        this.pickupAuditPackageEpcs.addAll(pickupAuditPackageEpcs);
    }

    public List<IntermediateReceptionPackage> getIntermediateReceptionPackages() {
        return intermediateReceptionPackages;
    }

    public void addIntermediateReceptionPackages(Collection<IntermediateReceptionPackage> packages) {
        // Appends each page of intermediate reception packages.
        intermediateReceptionPackages.addAll(packages);
    }

    public List<Delivery> getDeliveries() {
        return deliveries;
    }

    public void addDeliveries(Collection<Delivery> deliveries) {
        // Appends each page of deliveries; their details go to deliveryDetails.
        this.deliveries.addAll(deliveries);
    }

    public List<DeliveryDetail> getDeliveryDetail() {
        return deliveryDetails;
    }

    public void addDeliveryDetail(Collection<DeliveryDetail> deliveryDetails) {
        // Appends detail rows to deliveryDetails; nothing links them to the deliveries list.
        this.deliveryDetails.addAll(deliveryDetails);
    }
    // endregion
}
