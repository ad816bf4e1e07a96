/*
 * Tracks which pickup audit packages and item tags a store receives as RFID tags are read. The
 * constructors load sets from the repositories: tags already received, which go into the shared
 * Application.RECEPTION_INFO set, plus pending packages for this store, packages pending in
 * another store, and pending item EPCs. processEpc files each new tag against those sets, saves
 * the reception, and drops the tag from its set so it is not handled twice. Successful matches
 * raise a flag that a Handler loop, started at construction and ended by stopBeeperForNewTags,
 * turns into at most one tone per 100 ms tick.
 */
package com.fendatro.android.smartretail.managers;

import android.content.Context;
import android.os.Handler;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.PickupAuditPackage;
import com.fendatro.android.smartretail.entities.PickupAuditPackageEpc;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.listitems.ItemToReceive;
import com.fendatro.android.smartretail.repositories.PickupAuditPackageRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class PickupAuditManager {

    private final UnitOfWork unitOfWork;

    private HashSet<String> pendingPackageEpcs;
    private HashSet<String> pendingPackages;
    private HashSet<String> pendingPackagesForAnotherStore;

    /**
     * Set by processEpc and cleared on every beeper tick, so ten tags matched within one 100 ms
     * window still give a single tone.
     */
    private boolean newTagsFound = false;
    private final Handler beeperHandler = new Handler();

    /**
     * Zero means a store-wide audit; a positive id narrows the pending item EPCs and
     * getItemsToAudit to that package. getPackageNumber reads it too.
     */
    private long packageId = 0;

    public PickupAuditManager(Context context){
        this.unitOfWork = new UnitOfWork(context);
        loadReceptionInfo();
        activateBeeperForNewTags();
    }

    public PickupAuditManager(Context context, long packageId){
        this.unitOfWork = new UnitOfWork(context);
        this.packageId = packageId;
        // The second constructor sets packageId before this call because getPendingPackageEpcs
        // reads it while loading.
        loadReceptionInfo();
        activateBeeperForNewTags();
    }

    private void loadReceptionInfo(){
        // Replaces the shared set with everything already marked received in storage, so tags
        // received in an earlier session are ignored by processEpc.
        Application.RECEPTION_INFO.TagsReadByEpc = getTagsRead();

        long storeId = Application.STORE_ID;
        pendingPackages = getPendingPackages(storeId);
        pendingPackagesForAnotherStore = getPendingPackagesInAnotherStore(storeId);
        pendingPackageEpcs = getPendingPackageEpcs();
    }

    private HashSet<String> getPendingPackagesInAnotherStore(long storeId) {
        return unitOfWork.getPickupAuditPackageRepository().getAllPendingDeliveryInAnotherStore(storeId);
    }

    private HashSet<String> getPendingPackages(long storeId){

        HashSet<String> packages = new HashSet<>();

        List<PickupAuditPackage> pickupAuditPackages = unitOfWork.getPickupAuditPackageRepository().getAllPending(storeId);

        for (PickupAuditPackage auditPackage : pickupAuditPackages) {
            packages.add(auditPackage.getEpc());
        }

        return packages;
    }

    private HashSet<String> getPendingPackageEpcs(){

        HashSet<String> packageEpcs = new HashSet<>();

        List<PickupAuditPackageEpc> packageEpcsList = packageId > 0 ?
                unitOfWork.getPickupAuditPackageEpcRepository().getAllPendingForPackageId(packageId)
                :unitOfWork.getPickupAuditPackageEpcRepository().getAllPendingDelivery(Application.STORE_ID);

        for (PickupAuditPackageEpc pae : packageEpcsList) {
            packageEpcs.add(pae.getEpc());
        }

        return packageEpcs;
    }

    /**
     * Builds the union of received package EPCs and received item EPCs; a value present in both
     * tables appears once.
     */
    private HashSet<String> getTagsRead(){

        HashSet<String> tagsFound = new HashSet<>();

        List<PickupAuditPackage> scannedPackages = unitOfWork.getPickupAuditPackageRepository().getAllReceived();

        for (PickupAuditPackage pap : scannedPackages) {
            tagsFound.add(pap.getEpc());
        }

        List<PickupAuditPackageEpc> scannedPackageEpcs = unitOfWork.getPickupAuditPackageEpcRepository().getAllReceived();

        for (PickupAuditPackageEpc pe : scannedPackageEpcs) {
            tagsFound.add(pe.getEpc());
        }


        return tagsFound;
    }

    /**
     * Rejects EPCs that are neither item nor package EPCs, and tags already in the shared read
     * set.
     */
    public void processEpc(String epc){

        boolean isValidPackageOrEpc = Application.EPC_INFO.isValidEpc(epc) ||
                Application.EPC_INFO.isValidPackageEpc(epc);

        boolean isTagAlreadyRead =  Application.RECEPTION_INFO.TagsReadByEpc.contains(epc);

        if (!isValidPackageOrEpc || isTagAlreadyRead) {
            return;
        }

        // The tag is marked read before any matching, so a valid tag that matches no pending set
        // is still remembered and skipped on every later read.
        Application.RECEPTION_INFO.TagsReadByEpc.add(epc);

        // An item EPC pending delivery is saved as received, and the beeper is flagged.
        if (Application.EPC_INFO.isValidEpc(epc) && pendingPackageEpcs.contains(epc)) {

            savePackageEpc(epc);

            pendingPackageEpcs.remove(epc);

            newTagsFound = true;
        } else {

            // Only reached when the item branch did not match; a package EPC pending for this
            // store marks the whole package received.
            if (Application.EPC_INFO.isValidPackageEpc(epc) && pendingPackages.contains(epc)) {

                savePackage(epc);

                pendingPackages.remove(epc);

                newTagsFound = true;

            } else {
                // A wrong-store reception is saved without setting newTagsFound, so it plays no
                // tone.
                if(Application.EPC_INFO.isValidEpc(epc)) {
                    if (pendingPackagesForAnotherStore.contains(epc)) {
                        if (pendingPackagesForAnotherStore.contains(epc)) {
                            saveWrongStorePackageReception(epc);
                            pendingPackagesForAnotherStore.remove(epc);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns without saving when no row has this EPC; otherwise stamps the current date and then
     * checks whether the parent package is now complete.
     */
    private void savePackageEpc(String epc) {

        PickupAuditPackageEpc packageEpc = unitOfWork.getPickupAuditPackageEpcRepository().getByEpc(epc);

        if (packageEpc == null)
            return;

        packageEpc.setReceived(true);
        packageEpc.setReceptionDate(new Date());

        unitOfWork.getPickupAuditPackageEpcRepository().save(packageEpc);

        checkECommercePackage(packageEpc.getPackageId());
    }

    /**
     * For a package with a customer id above zero, the package itself is saved as received once
     * none of its item EPCs are pending. Example: the third of three pending items is read, the
     * pending list is empty, and savePackage runs.
     */
    private void checkECommercePackage(long packageId) {
        PickupAuditPackage pap = unitOfWork.getPickupAuditPackageRepository().getById(packageId);
        if (pap.getCustomerId() > 0){
            List<PickupAuditPackageEpc> pendingPAE = unitOfWork.getPickupAuditPackageEpcRepository().getAllPendingForPackageId(packageId);
            if (pendingPAE.size() == 0)
                savePackage(pap);
        }
    }

    private void savePackage(String epc) {
        PickupAuditPackage pickupAuditPackage = unitOfWork.getPickupAuditPackageRepository().getByEpc(epc);

        savePackage(pickupAuditPackage);
    }

    /**
     * Moves state 1 to 2 and state 3 to 4; any other state is left as is, but the reception date
     * is still stamped and saved.
     */
    private void savePackage(PickupAuditPackage pickupAuditPackage) {
        if(pickupAuditPackage.getPackageStateId() == 1L)
            pickupAuditPackage.setPackageStateId(2L);
        if(pickupAuditPackage.getPackageStateId() == 3L)
            pickupAuditPackage.setPackageStateId(4L);

        pickupAuditPackage.setReceptionDate(new Date());
        unitOfWork.getPickupAuditPackageRepository().save(pickupAuditPackage);
    }

    /**
     * Finds the package EPC that holds this item EPC, then sets that package to state 8 and
     * records the current store as the wrong reception store.
     */
    private void saveWrongStorePackageReception(String epc) {

        PickupAuditPackageRepository pickupAuditPackageRepository = unitOfWork.getPickupAuditPackageRepository();

        String packageEpc = pickupAuditPackageRepository.getEpcPackage(epc);

        PickupAuditPackage pickupAuditPackage = pickupAuditPackageRepository.getByEpc(packageEpc);

        pickupAuditPackage.setPackageStateId(8L);
        pickupAuditPackage.setReceptionDate(new Date());
        pickupAuditPackage.setWrongReceptionStoreId(Application.STORE_ID);

        unitOfWork.getPickupAuditPackageRepository().save(pickupAuditPackage);
    }

    /**
     * With a packageId, the repository query is returned unfiltered; otherwise the full audit list
     * is filtered below.
     */
    public List<ItemToReceive> getItemsToAudit() {

        if (packageId > 0)
            return unitOfWork.getPickupAuditPackageRepository().getAllItemsToReceive(Application.STORE_ID, packageId);

        List<ItemToReceive> itemsToRemove = new ArrayList<>();

        List<ItemToReceive> auditProducts = unitOfWork.getPickupAuditPackageRepository().getAllItemsForPickupAudit();

        // Items from another store are kept only in state 8; items from this store are dropped
        // when both pending and received are zero. Example: this store, pending 0, received 2 is
        // kept; another store, state 2 is dropped.
        for (ItemToReceive item : auditProducts) {
            if (item.getStoreId() != Application.STORE_ID) {
                if (item.getPackageStateId() != 8L)
                    itemsToRemove.add(item);
            } else if (item.getQuantityPending() == 0 && item.getQuantityReceived() == 0)
                itemsToRemove.add(item);
        }

        // Removal happens after the loop, because removing inside the for-each would throw
        // ConcurrentModificationException.
        auditProducts.removeAll(itemsToRemove);

        return auditProducts;
    }

    /**
     * An item counts as completed when its pending quantity is zero, whatever its received
     * quantity.
     */
    public int getCompletedQuantity(List<ItemToReceive> items){

        int completedItems = 0;

        for (ItemToReceive item : items) {
            if (item.getQuantityPending() == 0)
                completedItems++;
        }

        return  completedItems;
    }

    public String getPackageNumber() {
        PickupAuditPackage pickupAuditPackage = unitOfWork.getPickupAuditPackageRepository().findById(packageId);
        // Strips the package EPC header so only the package number is shown.
        return pickupAuditPackage.getEpc().replace(Application.EPC_INFO.getPackageEpcHeader(), "");
    }

    public int getPendingPackageEpcCount() {
        return pendingPackageEpcs.size();
    }

    /**
     * Reschedules itself every 100 ms until stopBeeperForNewTags. The Handler is bound to the
     * looper of the constructing thread.
     */
    private void activateBeeperForNewTags() {
        beeperHandler.postDelayed(() -> {

            if (newTagsFound) {
                ToneHelper.playTagFoundSound();
            }

            // Cleared after the check, so each tick reports only tags found since the previous
            // tick.
            newTagsFound = false;

            activateBeeperForNewTags();

        }, 100);
    }

    /**
     * Ends the beeper loop, once the screen drops this manager.
     */
    public void stopBeeperForNewTags() {
        beeperHandler.removeCallbacksAndMessages(null);
    }

    public int getAllItemsWrong(){

        return  unitOfWork.getPickupAuditPackageRepository().getPackagesCountInWrongState(Application.STORE_ID);
    }

    /**
     * Deletes every package and item row in both tables, for all stores.
     */
    public void deleteAudit() {
        unitOfWork.getPickupAuditPackageRepository().deleteAll();
        unitOfWork.getPickupAuditPackageEpcRepository().deleteAll();
    }
}
