/*
 * Drives the picking workflow over local repositories reached through one UnitOfWork. It lists
 * pickings and interstore shipment pickings by state, records each read EPC against a picking
 * detail and a package, and moves details, packages and pickings between numeric states. Detail
 * state 1 is set for pending, 2 for paused and 4 for prepared; picking state 1 reopens and 2
 * finishes, matching the values passed by the pending and prepared list queries. The current
 * detail is a selected flag saved on detail rows and moved by the select-next methods. For
 * products read as separate components, an in-memory map keyed by product id mirrors persisted
 * complement rows, so a read of one component can be paired with a waiting read of the other.
 */
package com.fendatro.android.smartretail.managers;

import android.content.Context;
import android.util.LongSparseArray;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.InterstoreShipmentPicking;
import com.fendatro.android.smartretail.entities.Picking;
import com.fendatro.android.smartretail.entities.PickingComplementEpc;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.PickingEPC;
import com.fendatro.android.smartretail.entities.PickingPackageEPC;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.enumerators.COMPONENT;
import com.fendatro.android.smartretail.enumerators.EPC_MODE;
import com.fendatro.android.smartretail.listitems.ItemToPicking;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetail;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetailTotal;
import com.fendatro.android.smartretail.listitems.ItemToPickingPackages;
import com.fendatro.android.smartretail.listitems.ItemToPickingPackagesDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class PickingManager {
    /**
     * Product id to the EPCs of one component still waiting for a partner read. It is filled by
     * loadTempComponents and getComplementEpc, and an entry is removed once its last EPC has been
     * paired, so every stored entry holds at least one EPC.
     */
    private final LongSparseArray<ComplementEpcs> tempComplements = new LongSparseArray<>();
    private final Context context;
    private final UnitOfWork unitOfWork;
    /**
     * Comma-separated brand list of the destination store, set by marketBrandInStore; while it is
     * null or empty, isMarketBrandInStore accepts every model.
     */
    private String storeDestinationBrands;

    /**
     * Each manager builds its own UnitOfWork on the given context, and every method below reaches
     * storage through it.
     */
    public PickingManager(Context context){
        this.context = context;
        this.unitOfWork = new UnitOfWork(this.context);
    }

    public List<Product> getProductsWithOmitColor() {
        return this.unitOfWork.getProductRepository().getProductsByOmitColor();
    }

    public PickingEPC findPickingEPC(String epcValue){
        return this.unitOfWork.getPickingEPCRepository().findByEPC(epcValue);
    }

    public List<ItemToPicking> getPendingPickings() {
        // State 1 here is the same value reOpenPicking writes, so reopened pickings appear in this
        // list.
        return this.unitOfWork.getPickingRepository().getPickings(Application.STORE_ID, 1);
    }

    public List<ItemToPicking> getPendingInterstoreShipmentPickings(){
        return this.unitOfWork.getInterstoreShipmentPickingRepository().getPickings(Application.STORE_ID, 1);
    }

    public List<Picking> getPickings() {
        return this.unitOfWork.getPickingRepository().getAll();
    }

    public List<InterstoreShipmentPicking> getInterstoreShipmentPickings() {
        return this.unitOfWork.getInterstoreShipmentPickingRepository().getAll();
    }

    public List<ItemToPicking> getPreparedPickings() {
        // State 2 is the value finishPicking writes, so finished pickings are listed here rather
        // than as pending.
        return this.unitOfWork.getPickingRepository().getPickings(Application.STORE_ID, 2);
    }

    public List<ItemToPicking> getPreparedInterstoreShipmentPickings() {
        return this.unitOfWork.getInterstoreShipmentPickingRepository().getPickings(Application.STORE_ID, 2);
    }

    public List<PickingPackageEPC> getPreparedPickingPackages(long pickingId){
        return this.unitOfWork.getPickingPackageEPCRepository().getAllPrepared(pickingId);
    }

    public ItemToPickingDetailTotal getPickingTotals(long pickingId) {
        return this.unitOfWork.getPickingDetailRepository().getPickingTotals(pickingId);
    }

    public List<ItemToPickingDetail> getPendingDetails(long pickingId, long stateId) {
        return this.unitOfWork.getPickingDetailRepository().getPickingDetails(pickingId, stateId);
    }

    public List<ItemToPickingDetail> getPendingPickingByPackageDetails(long pickingId, long packageId) {
        return this.unitOfWork.getPickingDetailRepository().getPickingByPackageDetails(pickingId, packageId);
    }

    public boolean anyPickingDetailInPause(long pickingId) {
        return this.unitOfWork.getPickingDetailRepository().anyPickingDetailInPause(pickingId);
    }

    public boolean anyPickingDetailPending(long pickingId) {
        return this.unitOfWork.getPickingDetailRepository().anyPickingDetailPending(pickingId);
    }

    public Product checkProduct(String code){
        return this.unitOfWork.getProductRepository().getProductByCode(code);
    }

    public List<Product> checkProductByPackaging(long productModelId, long sizeId){
        return this.unitOfWork.getProductRepository().findByParts(productModelId, sizeId);
    }

    public ProductModel checkProductModel(String code){
        return this.unitOfWork.getProductModelRepository().getByCode(code);
    }

    public Color checkColor(String code){
        return this.unitOfWork.getColorRepository().getByCode(code);
    }

    public PickingDetail getPickingDetailSelected(long pickingId) {
        return this.unitOfWork.getPickingDetailRepository().getPickingDetailSelected(pickingId);
    }

    public PickingDetail getPickingDetailForSelect(long pickingId) {
        return this.unitOfWork.getPickingDetailRepository().getPickingDetailSelect(pickingId);
    }

    public String getPickingDetailProductCode(long pickingDetailId) {
        return this.unitOfWork.getPickingDetailRepository().getPickingDetailProductCode(pickingDetailId);
    }

    public void setPickingDetailSelected(long pickingDetailId){
        this.unitOfWork.getPickingDetailRepository().setPickingDetailSelected(pickingDetailId);
    }

    public PickingPackageEPC getCurrentPickingPackage(long pickingId) {
        return this.unitOfWork.getPickingPackageEPCRepository().getCurrentPickingPackage(pickingId);
    }

    /**
     * Creates and saves a package in state 1 for the picking; it stays in state 1 until
     * setPickingPackage stores the real package EPC and moves it to state 2.
     */
    public PickingPackageEPC createCurrentPickingPackage(long pickingId) {
        PickingPackageEPC pickingPackageEPC = new PickingPackageEPC();
        // The EPC field holds a localized placeholder text from the string resources until a real
        // package EPC is read.
        pickingPackageEPC.setEpc(this.context.getString(R.string.picking_package_in_process));
        pickingPackageEPC.setPickingId(pickingId);
        pickingPackageEPC.setState(1L);
        this.unitOfWork.getPickingPackageEPCRepository().save(pickingPackageEPC);
        return pickingPackageEPC;
    }

    public boolean checkProductInPickingDetail(long pickingId, Long productId, Long productModelId, Long productIdDetail, Long sizeIdDetail) {
        return this.unitOfWork.getPickingDetailRepository().checkProductInPickingDetail(pickingId, productId, productModelId, productIdDetail, sizeIdDetail);
    }

    public boolean checkProductForRemoveInPickingDetail(long pickingId, long pickingDetailId) {
        return this.unitOfWork.getPickingDetailRepository().checkForRemoveProductInPickingDetail(pickingId, pickingDetailId);
    }

    public boolean checkProductForRemoveInPickingDetail(long pickingId, Long productId, Long productModelId, Long productIdDetail) {
        return this.unitOfWork.getPickingDetailRepository().checkForRemoveProductInPickingDetail(pickingId, productId, productModelId, productIdDetail);
    }

    public List<PickingEPC> checkPickingEPCForRemove(long pickingId, long pickingPackageId, String epc) {
        return this.unitOfWork.getPickingEPCRepository().checkPickingEPCForRemove(pickingId, pickingPackageId, epc);
    }

    public List<PickingEPC> checkPickingEPCForRemove(long pickingId, Long productId, Long productModelId, Long productIdDetail, String epc) {
        // The primitive picking id is boxed so the repository overload that takes Long criteria is
        // the one called.
        return this.unitOfWork.getPickingEPCRepository().checkPickingEPCForRemove(Long.valueOf(pickingId), productId, productModelId, productIdDetail, epc);
    }

    /**
     * Negation of checkProductInPickingDetail with the same five criteria, so it is true exactly
     * when no matching detail exists in the picking.
     */
    public boolean checkProductNotInPickingDetail(long pickingId, Long productIdByCode, Long productModelId, Long productIdByColorModelId, Long productIdBySize) {
        return !this.unitOfWork.getPickingDetailRepository().checkProductInPickingDetail(pickingId, productIdByCode, productModelId, productIdByColorModelId, productIdBySize);
    }

    public boolean checkProductInSelectedPickingByPackageDetail(long pickingId, long pickingPackageEPCId, long productModelId, long sizeId) {
        return this.unitOfWork.getPickingDetailRepository().checkProductInSelectedPickingByPackageDetail(pickingId, pickingPackageEPCId, productModelId, sizeId);
    }

    public PickingDetail getPickingDetail(long pickingDetailId) {
        return this.unitOfWork.getPickingDetailRepository().findById(pickingDetailId);
    }

    public boolean checkProductNotInSelectedPickingDetail(long pickingId, long pickingPackageEPCId, Long productIdByCode, Long productModelId, Long productIdByColorModelId, Long productIdBySize) {
        return !this.unitOfWork.getPickingDetailRepository().checkProductInSelectedPickingDetail(
                pickingId, pickingPackageEPCId, productIdByCode, productModelId, productIdByColorModelId, productIdBySize);
    }

    public PickingDetail getPickingByPackageDetail(long pickingId, long productModelId, long productId) {
        // The fourth criterion is always passed as null, so the lookup uses only the picking,
        // model and product ids.
        return this.unitOfWork.getPickingDetailRepository().getPickingByPackageDetail(pickingId, productModelId, productId, null);
    }

    public void setPickingProduct(long pickingDetailId, long pickingPackageEPCId, String epc) {
        PickingEPC pickingEPC = new PickingEPC();
        pickingEPC.setEpc(epc);
        pickingEPC.setPickingDetailId(pickingDetailId);
        pickingEPC.setPickingPackageEpcId(pickingPackageEPCId);
        this.unitOfWork.getPickingEPCRepository().save(pickingEPC);
    }

    /**
     * Saves epcCount separate rows that all carry the same EPC, so one package read can count for
     * several units; a count of zero or less saves nothing.
     */
    public void setPickingByPackageProduct(long pickingDetailId, long pickingPackageEPCId, String epc, int epcCount) {
        for(int index = 0; index < epcCount; index++) {
            PickingEPC pickingEPC = new PickingEPC();
            pickingEPC.setEpc(epc);
            pickingEPC.setPickingDetailId(pickingDetailId);
            pickingEPC.setPickingPackageEpcId(pickingPackageEPCId);
            this.unitOfWork.getPickingEPCRepository().save(pickingEPC);
        }
    }

    public void removePickingProduct(long pickingEPCId) {
        this.unitOfWork.getPickingEPCRepository().delete(pickingEPCId);
    }

    /**
     * Counts the EPCs already recorded for the detail and compares the count with the quantity the
     * detail asks for.
     */
    public boolean isPickingDetailPrepared(long pickingDetailId) {
        PickingDetail pickingDetail = this.unitOfWork.getPickingDetailRepository().findById(pickingDetailId);
        List<PickingEPC> pickingEPCList = this.unitOfWork.getPickingEPCRepository().getPickingEPCList(pickingDetailId);
        if(pickingEPCList == null)
            return false;
        // Prepared once the read count reaches the quantity: with quantity 3, three EPCs gives
        // true and two gives false. The detail must exist, since it is not null-checked.
        return pickingDetail.getQuantity() <= pickingEPCList.size();
    }

    /**
     * Tells whether adding count more reads would exceed the detail quantity. For example,
     * quantity 5 with 3 reads: count 3 gives 5 < 6, true; count 2 gives 5 < 5, false.
     */
    public boolean willBeGreaterThanPackageDetail(long pickingDetailId, int count) {
        PickingDetail pickingDetail = this.unitOfWork.getPickingDetailRepository().findById(pickingDetailId);
        List<PickingEPC> pickingEPCList = this.unitOfWork.getPickingEPCRepository().getPickingEPCList(pickingDetailId);
        if(pickingEPCList == null)
            return false;
        return pickingDetail.getQuantity() < pickingEPCList.size() + count;
    }

    /**
     * Writes state 4, the value that selectNextPickingDetailOnly and canPickingDetailSetOnPause
     * treat as prepared.
     */
    public void changePickingDetailToPrepared(long pickingDetailId) {
        PickingDetail pickingDetail = this.unitOfWork.getPickingDetailRepository().findById(pickingDetailId);
        pickingDetail.setStateId(4L);
        this.unitOfWork.getPickingDetailRepository().save(pickingDetail);
    }

    public void changePickingDetailToPending(long pickingDetailId){
        PickingDetail pickingDetail = this.unitOfWork.getPickingDetailRepository().findById(pickingDetailId);
        pickingDetail.setStateId(1L);
        this.unitOfWork.getPickingDetailRepository().save(pickingDetail);
    }

    /**
     * Deletes the package only when no EPC rows point to it any more and it is in state 2 or 4, so
     * a package still in process keeps its row.
     */
    public void checkPickingDetailsAndRemovePackage(long pickingPackageEPCId) {
        List<PickingEPC> pickingEPCList = this.unitOfWork.getPickingEPCRepository().getByPackage(pickingPackageEPCId);
        if(pickingEPCList == null || pickingEPCList.size() <= 0){
            PickingPackageEPC pickingPackageEPC = this.unitOfWork.getPickingPackageEPCRepository().findById(pickingPackageEPCId);
            // A package in state 1, as created by createCurrentPickingPackage, is never removed
            // here even when empty.
            if(pickingPackageEPC.getState() == 2 || pickingPackageEPC.getState() == 4)
                this.unitOfWork.getPickingPackageEPCRepository().delete(pickingPackageEPCId);
        }
    }

    /**
     * Undoes a whole package: each of its EPCs is deleted and the owning detail goes back to
     * pending, then the package row itself is deleted. The EPC list is iterated without a null
     * check.
     */
    public void clearPackage(long pickingPackageEPCId){
        List<PickingEPC> pickingEPCList = this.unitOfWork.getPickingEPCRepository().getByPackage(pickingPackageEPCId);
        for(PickingEPC pickingEPC: pickingEPCList){
            // The detail is set to pending once per EPC, so a detail with several EPCs in this
            // package is written several times with the same state.
            changePickingDetailToPending(pickingEPC.getPickingDetailId());
            this.unitOfWork.getPickingEPCRepository().delete(pickingEPC.getId());
        }
        // The package goes last, after every EPC that referenced it has been removed.
        this.unitOfWork.getPickingPackageEPCRepository().delete(pickingPackageEPCId);
    }

    /**
     * Empties a package but keeps its row, unlike clearPackage. Each detail returns to pending
     * only if it no longer has enough reads left.
     */
    public void clearPackageInProcess(long pickingPackageEPCId){
        List<PickingEPC> pickingEPCList = this.unitOfWork.getPickingEPCRepository().getByPackage(pickingPackageEPCId);
        for(PickingEPC pickingEPC: pickingEPCList){
            long pickingDetailId = pickingEPC.getPickingDetailId();
            // The EPC is deleted before isPickingDetailPrepared runs, so the count it compares
            // against the quantity already excludes this read.
            this.unitOfWork.getPickingEPCRepository().delete(pickingEPC.getId());
            // All persisted complement rows of the detail are dropped, not only those matching
            // this EPC; the in-memory tempComplements map is not touched here.
            this.unitOfWork.getPickingComplementEpcRepository().deleteFromPickingDetail(pickingDetailId);
            if(!isPickingDetailPrepared(pickingDetailId))
                changePickingDetailToPending(pickingDetailId);
        }
    }

    /**
     * True when no EPC row references the package; the repository list is used without a null
     * check.
     */
    public boolean isPackageInProcessEmpty(long pickingPackageEPCId){
        List<PickingEPC> pickingEPCList = this.unitOfWork.getPickingEPCRepository().getByPackage(pickingPackageEPCId);
        return pickingEPCList.size() == 0;
    }

    /**
     * Does nothing when no detail exists for the id.
     */
    public void unSelectPickingDetail(long pickingDetailId){
        PickingDetail pickingDetail = this.unitOfWork.getPickingDetailRepository().findById(pickingDetailId);
        if(pickingDetail != null){
            pickingDetail.setSelected(false);
            this.unitOfWork.getPickingDetailRepository().save(pickingDetail);
        }
    }

    /**
     * Moves the selection flag from the previous detail to the next one in the given direction.
     * The previous detail must exist, and the next id is looked up before the previous one is
     * unselected.
     */
    public long selectNextPickingDetail(long pickingId, long previousPickingDetailId, boolean ascending) {
        long selectedPickingDetailId = this.unitOfWork.getPickingDetailRepository().getNextPickingDetail(pickingId, ascending);
        PickingDetail pickingDetailUnSelected = this.unitOfWork.getPickingDetailRepository().findById(previousPickingDetailId);
        pickingDetailUnSelected.setSelected(false);
        this.unitOfWork.getPickingDetailRepository().save(pickingDetailUnSelected);
        // An id of 0 means there is no next detail; the previous one stays unselected and 0 is
        // returned.
        if (selectedPickingDetailId != 0L) {
            PickingDetail pickingDetailSelected = this.unitOfWork.getPickingDetailRepository().findById(selectedPickingDetailId);
            pickingDetailSelected.setSelected(true);
            this.unitOfWork.getPickingDetailRepository().save(pickingDetailSelected);
        }
        return selectedPickingDetailId;
    }

    /**
     * Selection move limited to one package, with different handling depending on whether the
     * previous detail is prepared (state 4).
     */
    public long selectNextPickingDetailOnly(long pickingId, long packageId, boolean forward, long previousPickingDetailId) {
        long pickingDetailId = this.unitOfWork.getPickingDetailRepository().getNextPickingDetail(pickingId, forward, packageId);
        PickingDetail pickingDetail = this.unitOfWork.getPickingDetailRepository().findById(previousPickingDetailId);
        // Only a prepared previous detail gives up its selection; otherwise the code below keeps
        // or re-establishes a selection without advancing.
        if (pickingDetail != null && pickingDetail.getStateId() == 4) {
            pickingDetail.setSelected(false);
            this.unitOfWork.getPickingDetailRepository().save(pickingDetail);
            if (pickingDetailId != 0) {
                PickingDetail nextPickingDetail = this.unitOfWork.getPickingDetailRepository().findById(pickingDetailId);
                nextPickingDetail.setSelected(true);
                this.unitOfWork.getPickingDetailRepository().save(nextPickingDetail);
                return pickingDetailId;
            }
            // No detail left in the package: only report the next one overall, without selecting it
            return this.unitOfWork.getPickingDetailRepository().getNextPickingDetail(pickingId, forward);
        }
        // When the previous id matches no detail, it falls back first to the next detail in the
        // package, then to the next detail of the whole picking.
        if(pickingDetail == null){
            pickingDetail = this.unitOfWork.getPickingDetailRepository().findById(pickingDetailId);
            if(pickingDetail == null){
                previousPickingDetailId = this.unitOfWork.getPickingDetailRepository().getNextPickingDetail(pickingId, forward);
                pickingDetail = this.unitOfWork.getPickingDetailRepository().findById(previousPickingDetailId);
            }
        }
        if(pickingDetail != null){
            pickingDetail.setSelected(true);
            this.unitOfWork.getPickingDetailRepository().save(pickingDetail);
        }
        // Example: previous 12 in state 1 keeps 12 selected and returns 12. If previous is not
        // found and the package has next 15, 15 is selected and returned. If neither exists and
        // the picking has next 20, 20 is selected and returned.
        return (previousPickingDetailId != 0) ? previousPickingDetailId : pickingDetailId;
    }

    /**
     * Either id may be 0 to mean none: 0 as the first skips unselecting, 0 as the second skips
     * selecting. The second id is always returned unchanged.
     */
    public long setNextPickingDetail(long pickingDetailId, long nextPickingDetailId) {
        if(pickingDetailId != 0) {
            PickingDetail pickingDetailUnSelected = this.unitOfWork.getPickingDetailRepository().findById(pickingDetailId);
            pickingDetailUnSelected.setSelected(false);
            this.unitOfWork.getPickingDetailRepository().save(pickingDetailUnSelected);
        }
        if(nextPickingDetailId != 0) {
            PickingDetail pickingDetailSelected = this.unitOfWork.getPickingDetailRepository().findById(nextPickingDetailId);
            pickingDetailSelected.setSelected(true);
            this.unitOfWork.getPickingDetailRepository().save(pickingDetailSelected);
        }
        return nextPickingDetailId;
    }

    public void setPickingDetailOnPending(long pickingDetailId) {
        PickingDetail pickingDetail = this.unitOfWork.getPickingDetailRepository().findById(pickingDetailId);
        pickingDetail.setStateId(1L);
        this.unitOfWork.getPickingDetailRepository().save(pickingDetail);
    }

    /**
     * Pausing also clears the selection in the same save, so a paused detail never stays the
     * current one.
     */
    public void setPickingDetailOnPause(long pickingDetailId) {
        PickingDetail pickingDetail = this.unitOfWork.getPickingDetailRepository().findById(pickingDetailId);
        pickingDetail.setStateId(2L);
        pickingDetail.setSelected(false);
        this.unitOfWork.getPickingDetailRepository().save(pickingDetail);
    }

    /**
     * Returns true unless the detail is in state 4. The selected flag is changed only on the
     * loaded object and is not saved by this method.
     */
    public boolean canPickingDetailSetOnPause(long pickingDetailId) {
        PickingDetail pickingDetail = this.unitOfWork.getPickingDetailRepository().findById(pickingDetailId);
        pickingDetail.setSelected(false);
        return pickingDetail.getStateId() != 4;
    }

    /**
     * Replaces the placeholder EPC of an in-process package with the read package EPC and sets
     * state 2, the state checkPickingDetailsAndRemovePackage accepts for removal.
     */
    public void setPickingPackage(long pickingPackageEPCId, String epc) {
        PickingPackageEPC pickingPackageEPC = this.unitOfWork.getPickingPackageEPCRepository().findById(pickingPackageEPCId);
        pickingPackageEPC.setState(2L);
        pickingPackageEPC.setEpc(epc);
        this.unitOfWork.getPickingPackageEPCRepository().save(pickingPackageEPC);
    }

    public boolean isPickingPackagePrepared(String epc) {
        return this.unitOfWork.getPickingPackageEPCRepository().isPickingPackagePrepared(epc);
    }

    public boolean anyProductAssociatedWithPackage(long pickingPackageEPCId) {
        return this.unitOfWork.getPickingEPCRepository().anyProductAssociatedWithPackage(pickingPackageEPCId);
    }

    public ProductModel getProductModel(long productModelId) {
        return this.unitOfWork.getProductModelRepository().findById(productModelId);
    }

    public Product getProduct(long productId, long productModelId, long sizeId) {
        return this.unitOfWork.getProductRepository().findByParts(productId, productModelId, sizeId);
    }

    /**
     * State 2 moves the picking from the pending list to the prepared list; reOpenPicking writes 1
     * to move it back.
     */
    public void finishPicking(long pickingId) {
        Picking picking =this.unitOfWork.getPickingRepository().findById(pickingId);
        picking.setStateId(2L);
        this.unitOfWork.getPickingRepository().save(picking);
    }

    public void finishInterstoreShipmentPicking(long interstoreShipmentPickingId) {
        InterstoreShipmentPicking interstoreShipmentPicking =
                this.unitOfWork.getInterstoreShipmentPickingRepository().findById(interstoreShipmentPickingId);
        interstoreShipmentPicking.setStateId(2L);
        this.unitOfWork.getInterstoreShipmentPickingRepository().save(interstoreShipmentPicking);
    }

    public void reOpenPicking(long pickingId) {
        Picking picking =this.unitOfWork.getPickingRepository().findById(pickingId);
        picking.setStateId(1L);
        this.unitOfWork.getPickingRepository().save(picking);
    }

    public void reOpenInterstoreShipmentPicking(long interstoreShipmentPickingId) {
        InterstoreShipmentPicking interstoreShipmentPicking =
                this.unitOfWork.getInterstoreShipmentPickingRepository().findById(interstoreShipmentPickingId);
        interstoreShipmentPicking.setStateId(1L);
        this.unitOfWork.getInterstoreShipmentPickingRepository().save(interstoreShipmentPicking);
    }

    /**
     * Deletes the package row directly, without checking for EPCs that still reference it.
     */
    public void removeEmptyPackagePicking(long pickingPackageEPCId) {
        this.unitOfWork.getPickingPackageEPCRepository().delete(pickingPackageEPCId);
    }

    public List<ItemToPickingPackages> getPickingPackages(long pickingId){
        return this.unitOfWork.getPickingPackageEPCRepository().getPickingPackages(pickingId);
    }

    public List<ItemToPickingPackagesDetail> getPickingPackagesDetail(long pickingPackageEPCId){
        return this.unitOfWork.getPickingPackageEPCRepository().getPickingPackagesDetail(pickingPackageEPCId);
    }

    public List<PickingPackageEPC> getPickingPackagesPrepared(long pickingPackageEPCId){
        return this.unitOfWork.getPickingPackageEPCRepository().getPickingPackagesPrepared(pickingPackageEPCId);
    }

    public List<PickingPackageEPC> getPickingPackagesPending(long pickingPackageEPCId){
        return this.unitOfWork.getPickingPackageEPCRepository().getPickingPackagesPending(pickingPackageEPCId);
    }

    public PickingPackageEPC getPickingPackage(long pickingPackageEPCId) {
        return this.unitOfWork.getPickingPackageEPCRepository().findById(pickingPackageEPCId);
    }

    public void savePickingTime(long pickingId, String pickingTime) {
        Picking picking =this.unitOfWork.getPickingRepository().findById(pickingId);
        picking.setPickingTime(pickingTime);
        this.unitOfWork.getPickingRepository().save(picking);
    }

    public void saveInterstoreShipmentPickingTime(long interstoreShipmentPickingId, String pickingTime) {
        InterstoreShipmentPicking interstoreShipmentPicking = this.unitOfWork.getInterstoreShipmentPickingRepository().findById(interstoreShipmentPickingId);
        interstoreShipmentPicking.setPickingTime(pickingTime);
        this.unitOfWork.getInterstoreShipmentPickingRepository().save(interstoreShipmentPicking);
    }

    /**
     * Requires the picking to exist; the result of findById is dereferenced without a null check.
     */
    public String getPickingTime(long pickingId){
        return this.unitOfWork.getPickingRepository().findById(pickingId).getPickingTime();
    }

    public String getInterstoreShipmentPickingTime(long interstoreShipmentPickingId){
        return this.unitOfWork.getInterstoreShipmentPickingRepository().findById(interstoreShipmentPickingId).getPickingTime();
    }

    /**
     * Picks one detail among those matching the product criteria, preferring an exact match by
     * rule and falling back to the first match; returns null when nothing matches.
     */
    public PickingDetail getPickingDetail(long pickingId, Long productIdByCode, Long productModelId, Long productIdByColorModelId, Long productIdBySize, long pickingDetailId, boolean omitColor) {
        List<PickingDetail> pickingDetailList = this.unitOfWork.getPickingDetailRepository().getPickingDetailsBy(pickingId, productIdByCode, productModelId, productIdByColorModelId, productIdBySize);
        if (pickingDetailList != null && !pickingDetailList.isEmpty()) {
            // With omitColor, productModelId and productIdBySize must be non-null because they are
            // unboxed in the filter, and each candidate's product is loaded to check its
            // omit-color flag.
            if (omitColor) {
                Optional<PickingDetail> detailOptional = pickingDetailList.stream()
                        .filter(d -> d.getProductModelId() == productModelId.longValue() &&
                                d.getSizeId() == productIdBySize.longValue() &&
                                this.unitOfWork.getProductRepository().findById(d.getProductId()).isOmitColorInPicking())
                        .findFirst();
                if (detailOptional.isPresent())
                    return detailOptional.get();
            } else {
                // Without omitColor, the detail whose id equals pickingDetailId is preferred,
                // which keeps the currently selected detail when it is among the matches.
                for (PickingDetail pickingDetail: pickingDetailList) {
                    if (pickingDetail.getId() == pickingDetailId)
                        return pickingDetail;
                }
            }
            // Reached when no preferred match was found, including when the omit-color filter
            // rejects every candidate.
            return pickingDetailList.get(0);
        }
        return null;
    }

    /**
     * Rebuilds the in-memory complement map from rows persisted for the picking, grouping EPCs by
     * product id in the order the repository returns them.
     */
    public void loadTempComponents(long pickingId) {
        // The method returns early when the in-memory map already holds entries, so persisted
        // complements are only loaded into an empty map. It also returns early when the EPC
        // mode is not SGTIN.
        if (this.tempComplements.size() != 0 || Application.EPC_INFO.getEpcMode() != EPC_MODE.SGTIN)
            return;
        List<PickingComplementEpc> list = this.unitOfWork.getPickingComplementEpcRepository().getAllForPicking(pickingId);
        if (list != null) {
            for (PickingComplementEpc pickingComplementEpc: list) {
                ComplementEpcs complementEpcs = this.tempComplements.get(pickingComplementEpc.getProductId());
                if (complementEpcs == null) {
                    // The component of the first row seen for a product becomes the component of
                    // the whole entry.
                    complementEpcs = new ComplementEpcs(pickingComplementEpc.getComponent(), pickingComplementEpc.getEpc());
                    this.tempComplements.put(pickingComplementEpc.getProductId(), complementEpcs);
                } else {
                    // Later rows for the same product add their EPC without comparing their
                    // component to the entry's.
                    complementEpcs.addEpc(pickingComplementEpc.getEpc());
                }
            }
        }
    }

    public List<Long> getAllPickingDetailIds() {
        return this.unitOfWork.getPickingDetailRepository().getAllProductIds();
    }

    /**
     * Clears reading data in three steps: all EPC rows, then package readings, then detail
     * readings.
     */
    public void deleteAllReadings() {
        this.unitOfWork.getPickingEPCRepository().deleteAll();
        this.unitOfWork.getPickingPackageEPCRepository().deleteAllReadings();
        this.unitOfWork.getPickingDetailRepository().deleteAllReadings();
    }

    // Pairs the read EPC with a pending EPC of the other component of the same product;
    // returns the paired EPC, or null when the read EPC is kept waiting for its complement.
    public String getComplementEpc(ProductInfo productInfo, String epc, long pickingId, long pickingDetailId) {
        COMPONENT requiredComponent;
        long productId;
        ComplementEpcs complementEpcs;
        // The map lookup, pairing and persistence run under the manager's own lock, so two reads
        // on this instance are not paired against the same entry at the same time.
        synchronized (this) {
            String returnEpc = null;
            requiredComponent = productInfo.getComponent();
            productId = productInfo.getId();
            complementEpcs = this.tempComplements.get(productId);
            if (complementEpcs != null) {
                // A differing component means the waiting EPCs can pair with this read. Example:
                // product 7 holds [A, B] of one component; a read C of the other component returns
                // A, deletes A's persisted row, and leaves [B]. C itself is not stored.
                if (!complementEpcs.isComponent(requiredComponent)) {
                    returnEpc = complementEpcs.takeEpc();
                    // The persisted row is deleted by the returned EPC under the current
                    // pickingDetailId.
                    removeTempComplement(returnEpc, pickingDetailId);
                    if (!complementEpcs.hasMore())
                        this.tempComplements.remove(productId);
                } else {
                    // Same component as the waiting EPCs: this read is queued behind them and
                    // persisted, and null is returned.
                    complementEpcs.addEpc(epc);
                    saveTempComplement(productInfo, epc, requiredComponent, pickingId, pickingDetailId);
                }
            } else {
                // First read for the product: it starts a new entry with its component and is
                // persisted, and null is returned.
                complementEpcs = new ComplementEpcs(requiredComponent, epc);
                this.tempComplements.put(productId, complementEpcs);
                saveTempComplement(productInfo, epc, requiredComponent, pickingId, pickingDetailId);
            }
            return returnEpc;
        }
    }

    /**
     * Persists one waiting EPC so loadTempComponents can restore it into the map later.
     */
    private void saveTempComplement(ProductInfo productInfo, String epc, COMPONENT component, long pickingId, long pickingDetailId) {
        PickingComplementEpc pickingComplementEpc =
                new PickingComplementEpc(pickingId, pickingDetailId, epc, productInfo.getId(), component);
        this.unitOfWork.getPickingComplementEpcRepository().save(pickingComplementEpc);
    }

    private void removeTempComplement(String epc, long pickingDetailId) {
        this.unitOfWork.getPickingComplementEpcRepository().deleteFromPickingDetail(pickingDetailId, epc);
    }

    /**
     * Bulk state change done by the repository for all pending details of the picking.
     */
    public void pausePendingDetails(long pickingId) {
        this.unitOfWork.getPickingDetailRepository().pausePendingDetails(pickingId);
    }

    /**
     * Checks the model's brand attribute against the destination store brands loaded by
     * marketBrandInStore; the model must exist, because it is loaded and dereferenced before the
     * list is checked.
     */
    public boolean isMarketBrandInStore(long productModelId) {
        ProductModel productModel = this.unitOfWork.getProductModelRepository().findById(productModelId);
        String brandAttribute = productModel.getBrandAttribute();
        // With no brand list loaded, or an empty one, every model counts as allowed.
        if (this.storeDestinationBrands == null || this.storeDestinationBrands.isEmpty())
            return true;
        String[] brands = this.storeDestinationBrands.split(",");
        for (String brand: brands) {
            // Entries are trimmed and compared exactly and case-sensitively: with "A, B" a brand
            // of "B" matches, while "b" does not.
            if (brand.trim().equals(brandAttribute))
                return true;
        }
        return false;
    }

    /**
     * Resolves the destination store id from its code and caches that store's brand list for later
     * isMarketBrandInStore calls on this manager.
     */
    public void marketBrandInStore(String storeCode) {
        long storeDestinationId = this.unitOfWork.getInterstoreShipmentPickingRepository().getDestinationStoreIdByCode(storeCode);
        this.storeDestinationBrands = this.unitOfWork.getStoreRepository().getBrandsMeta(storeDestinationId);
    }

    /**
     * First-in, first-out queue of EPCs read for one component of a product, waiting for a read of
     * another component.
     */
    private static class ComplementEpcs {
        private final COMPONENT component;
        private final List<String> epcs;

        ComplementEpcs(COMPONENT component, String epc) {
            this.component = component;
            this.epcs = new ArrayList<>();
            this.epcs.add(epc);
        }

        boolean isComponent(COMPONENT component) {
            return this.component == component;
        }

        void addEpc(String epc) {
            epcs.add(epc);
        }

        /**
         * Removes the oldest waiting EPC, or returns null when the queue is empty.
         */
        String takeEpc() {
            if (epcs.size() > 0)
                return epcs.remove(0);
            return null;
        }

        boolean hasMore() {
            return epcs.size() > 0;
        }
    }
}
