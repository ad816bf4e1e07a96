package com.fendatro.android.smartretail.managers;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Picking;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.PickingPackageEPC;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetail;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetailTotal;

import java.util.ArrayList;

/**
 * Group picking: all the store's pickings are prepared together, by SKU or by destination store
 * (each picking goes to one store). A box EPC is read for the selected picking and becomes its box
 * in process (package state 1); product EPCs are then saved into it until the box is closed.
 */
public class GroupPickingManager {
    private final UnitOfWork unitOfWork;
    private final PickingManager pickingManager;
    /**
     * Both ids are 0 until set.
     */
    private long selectedPickingId;
    private long selectedProductId;
    private PickingPackageEPC currentPickingPackage;
    /** The detail the last validated product EPC belongs to; saveProductEPC puts the EPC there. */
    private PickingDetail productPickingDetail;

    public GroupPickingManager(Context context) {
        this.unitOfWork = new UnitOfWork(context);
        this.pickingManager = new PickingManager(context);
    }

    public long getSelectedPickingId() {
        return selectedPickingId;
    }

    public void setSelectedPickingId(long selectedPickingId) {
        this.selectedPickingId = selectedPickingId;
    }

    public void setSelectedProductId(long selectedProductId) {
        this.selectedProductId = selectedProductId;
    }

    public PickingPackageEPC getCurrentPickingPackage() {
        return currentPickingPackage;
    }

    public void setCurrentPickingPackage(PickingPackageEPC currentPickingPackage) {
        this.currentPickingPackage = currentPickingPackage;
    }

    /**
     * The destination store of the selected picking.
     */
    public Store getStore() {
        Picking picking = unitOfWork.getPickingRepository().findById(selectedPickingId);
        // The selected picking must exist, or picking.getDestinationStoreId() fails.
        return unitOfWork.getStoreRepository().findById(picking.getDestinationStoreId());
    }

    public Product getProduct(long productId) {
        return unitOfWork.getProductRepository().findById(productId);
    }

    public Product getProduct(String code) {
        return unitOfWork.getProductRepository().getProductByCode(code);
    }

    /** One row per SKU over every picking. */
    public ArrayList<ItemToPickingDetail> getGroupSKUPickings() {
        return unitOfWork.getPickingDetailRepository().getGroupSKUPickings(0);
    }

    public ItemToPickingDetailTotal getGroupSKUPickingTotals() {
        return unitOfWork.getPickingDetailRepository().getGroupSKUPickingTotals();
    }

    /** One row per SKU of the selected picking. */
    public ArrayList<ItemToPickingDetail> getGroupSKUDetailPickings() {
        return unitOfWork.getPickingDetailRepository().getGroupSKUPickings(selectedPickingId);
    }

    public ItemToPickingDetailTotal getGroupSKUPickingDetailTotals() {
        return pickingManager.getPickingTotals(selectedPickingId);
    }

    /** One row per picking (store) that has the product, or every picking for product 0. */
    public ArrayList<ItemToPickingDetail> getGroupStorePickings(long productId) {
        return unitOfWork.getPickingDetailRepository().getGroupStorePickings(productId, selectedPickingId);
    }

    public ItemToPickingDetailTotal getGroupStorePickingTotals(long productId) {
        return unitOfWork.getPickingDetailRepository().getGroupStorePickingTotals(productId);
    }

    public boolean missingCurrentPackaging() {
        return currentPickingPackage == null;
    }

    /**
     * Makes the box with this EPC the current box of the selected picking: the picking's box in
     * process is reused (it is the same box, see anyPackageEpcAssignedForSelectedStore), or a new
     * one is created.
     */
    public void setPackageToRead(String epc) {
        if (epc == null)
            return;
        // Reusing the box in process keeps a picking to a single box in state 1 at a time.
        PickingPackageEPC pickingPackage = pickingManager.getCurrentPickingPackage(selectedPickingId);
        if (pickingPackage == null) {
            pickingPackage = new PickingPackageEPC();
            pickingPackage.setPickingId(selectedPickingId);
            pickingPackage.setState(1L);
        }
        // On a reused box, the stored EPC is overwritten with the one just read.
        pickingPackage.setEpc(epc);
        unitOfWork.getPickingPackageEPCRepository().save(pickingPackage);
        // The box becomes current only after it is saved, so it has its id for saveProductEPC.
        currentPickingPackage = pickingPackage;
    }

    /**
     * True when the picking has a box in process; it becomes the current box.
     */
    public boolean anyAssignedPackageEpc(long pickingId) {
        PickingPackageEPC pickingPackage = pickingManager.getCurrentPickingPackage(pickingId);
        if (pickingPackage == null)
            return false;
        // Besides answering, this call changes the current box.
        currentPickingPackage = pickingPackage;
        return true;
    }

    /** True when the current box was deleted meanwhile (from the boxes screen). */
    public boolean wasCurrentPackageDeleted() {
        // With no current box, nothing can have been deleted.
        return currentPickingPackage != null
                && pickingManager.getPickingPackage(currentPickingPackage.getId()) == null;
    }

    public boolean isCurrentPackageEmpty() {
        // No current box counts as empty.
        return currentPickingPackage == null
                || !pickingManager.anyProductAssociatedWithPackage(currentPickingPackage.getId());
    }

    /** Closes the current box (state 2, ready to upload); the next read must be a new box. */
    public void closePackage() {
        // There must be a current box; missingCurrentPackaging tells when there is none.
        pickingManager.setPickingPackage(currentPickingPackage.getId(), currentPickingPackage.getEpc());
        currentPickingPackage = null;
    }

    public boolean isEPCFromClosedPackage(String epc) {
        return pickingManager.isPickingPackagePrepared(epc);
    }

    public boolean isEPCFromAnotherStore(String epc) {
        return unitOfWork.getPickingPackageEPCRepository().isPackageEpcOfAnotherPicking(epc, selectedPickingId);
    }

    /**
     * True when the selected picking already has a box in process with another EPC: a store fills
     * one box at a time, so that box must be read (or closed) first.
     */
    public boolean anyPackageEpcAssignedForSelectedStore(String epc) {
        PickingPackageEPC pickingPackage = pickingManager.getCurrentPickingPackage(selectedPickingId);
        // epc must not be null. The box's own EPC gives false, so the box in process can be read
        // again.
        return pickingPackage != null && !epc.equals(pickingPackage.getEpc());
    }

    public boolean wasProductEPCRead(String epc) {
        return pickingManager.findPickingEPC(epc) != null;
    }

    /** True when some picking asks for the product of the EPC. */
    public boolean anyPickingDetailWith(String epc) {
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
        return productInfo != null
                && unitOfWork.getPickingDetailRepository().anyPickingDetailWith(productInfo.getId());
    }

    /** True when the selected picking asks for the product of the EPC. */
    public boolean isProductEpcInSelectedStore(String epc) {
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
        // The detail is replaced on every check, also with null; saveProductEPC uses whatever the
        // last check left.
        productPickingDetail = productInfo == null ? null
                : unitOfWork.getPickingDetailRepository().getPickingDetail(selectedPickingId, productInfo.getId());
        return productPickingDetail != null;
    }

    /** True when the EPC is of the selected product and the selected picking asks for it. */
    public boolean productEPCIsEqualToCurrentProduct(String epc) {
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
        if (productInfo == null || productInfo.getId() != selectedProductId)
            return false;
        productPickingDetail = unitOfWork.getPickingDetailRepository().getPickingDetail(selectedPickingId, selectedProductId);
        return productPickingDetail != null;
    }

    /** True when the product's detail already has all its units read. */
    public boolean isMaximumQuantityExceeded() {
        // A missing detail counts as full, so such an EPC is never saved; the 1 is the unit about
        // to be added.
        return productPickingDetail == null
                || pickingManager.willBeGreaterThanPackageDetail(productPickingDetail.getId(), 1);
    }

    /** Saves the EPC into the current box; the detail becomes prepared once all its units are read. */
    public void saveProductEPC(String epc) {
        // This needs a validated detail and a current box; either one being null fails here.
        long pickingDetailId = productPickingDetail.getId();
        pickingManager.setPickingProduct(pickingDetailId, currentPickingPackage.getId(), epc);
        // Checked after the save, so the unit just saved counts toward completing the detail.
        if (pickingManager.isPickingDetailPrepared(pickingDetailId))
            pickingManager.changePickingDetailToPrepared(pickingDetailId);
    }

    /**
     * Pauses the product in the picking. Group lists show a row as paused when all its details are
     * selected, so the details are marked selected as well as paused.
     */
    public void pausePicking(long pickingId, long productId) {
        PickingDetail pickingDetail = unitOfWork.getPickingDetailRepository().getPickingDetail(pickingId, productId);
        // A product the picking does not ask for is left alone.
        if (pickingDetail == null)
            return;
        pickingDetail.setStateId(2L);
        pickingDetail.setSelected(true);
        unitOfWork.getPickingDetailRepository().save(pickingDetail);
    }
}
