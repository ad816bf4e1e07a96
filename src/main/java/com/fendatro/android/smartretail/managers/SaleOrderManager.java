/*
 * Keeps an in-memory map of packages that callers fill with addPackageToProcess, usually after
 * finding one with getSaleOrderPackage, and empty with removePackageToProcess or
 * clearOrderPackagesInProcess. This class never saves the map; it lives only as long as the
 * instance. Package and order lookups go to the UnitOfWork repositories.
 * anyUnreadBoxesForCurrentOrder compares the map with every stored package of the orders it
 * touches.
 */
package com.fendatro.android.smartretail.managers;

import android.content.Context;

import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.SaleOrder;
import com.fendatro.android.smartretail.entities.SaleOrderPackage;
import com.fendatro.android.smartretail.listitems.ItemToSaleOrderPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sale order packages scanned for approval (in process), keyed by their barcode.
 */
public class SaleOrderManager {
    private final UnitOfWork unitOfWork;
    /**
     * A plain HashMap is unsynchronized and has no fixed iteration order, so the list items come
     * out in no set order.
     */
    private final HashMap<String, SaleOrderPackage> saleOrderPackagesInProcess = new HashMap<>();

    public SaleOrderManager(Context context) {
        unitOfWork = new UnitOfWork(context);
    }

    /**
     * Returns the live map, not a copy, so changes a caller makes to it change this manager's
     * state.
     */
    public Map<String, SaleOrderPackage> getSaleOrderPackagesInProcess() {
        return saleOrderPackagesInProcess;
    }

    public boolean isPackageInProcess(String barcode) {
        return saleOrderPackagesInProcess.containsKey(barcode);
    }

    /**
     * The downloaded package with that barcode, or null when none awaits approval.
     */
    public SaleOrderPackage getSaleOrderPackage(String barcode) {
        return unitOfWork.getSaleOrderPackageRepository().getByBarcode(barcode);
    }

    public SaleOrder getSaleOrder(long saleOrderId) {
        return unitOfWork.getSaleOrderRepository().findById(saleOrderId);
    }

    public void addPackageToProcess(SaleOrderPackage saleOrderPackage) {
        // The barcode is the key, so scanning the same package twice keeps a single entry. The
        // second put replaces the first.
        saleOrderPackagesInProcess.put(saleOrderPackage.getBarcode(), saleOrderPackage);
    }

    public void removePackageToProcess(String barcode) {
        saleOrderPackagesInProcess.remove(barcode);
    }

    public void clearOrderPackagesInProcess() {
        saleOrderPackagesInProcess.clear();
    }

    public List<ItemToSaleOrderPackage> getSaleOrderPackagesForList() {
        List<ItemToSaleOrderPackage> items = new ArrayList<>();
        for (SaleOrderPackage saleOrderPackage : saleOrderPackagesInProcess.values()) {
            items.add(new ItemToSaleOrderPackage(saleOrderPackage.getBarcode(), saleOrderPackage.getSaleOrderId()));
        }
        return items;
    }

    /**
     * Whether an order of the packages in process has packages that were not scanned.
     */
    public boolean anyUnreadBoxesForCurrentOrder() {
        // The set makes each order query once. For example, three packages of order 7 and one of
        // order 9 give two queries.
        Set<Long> saleOrderIds = new HashSet<>();
        for (SaleOrderPackage saleOrderPackage : saleOrderPackagesInProcess.values()) {
            saleOrderIds.add(saleOrderPackage.getSaleOrderId());
        }
        for (long saleOrderId : saleOrderIds) {
            for (SaleOrderPackage saleOrderPackage : unitOfWork.getSaleOrderPackageRepository().getAllBySaleOrder(saleOrderId)) {
                // Returns true at the first stored package of those orders whose barcode is not in
                // the map. An empty map returns false.
                if (!saleOrderPackagesInProcess.containsKey(saleOrderPackage.getBarcode())) {
                    return true;
                }
            }
        }
        return false;
    }
}
