/*
 * Drives the preparation of one pickup order. When built with a pickup id above zero, it maps each
 * order detail to EPC regexes or barcode strings. It then matches scanned EPCs or barcodes against
 * those keys and links each accepted code, as a PackageEpc, to a single package that is created
 * for the pickup on first use. Other methods change pickup and detail states (prepare, restore,
 * cancel, partial cancel, finish), read cancellation reasons, and schedule or cancel a repeating
 * alarm that broadcasts to AlertReceiver. Scan results reach the caller through
 * OnProductFoundListener, as the product or a localized error message.
 */
package com.fendatro.android.smartretail.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Package;
import com.fendatro.android.smartretail.entities.PackageEpc;
import com.fendatro.android.smartretail.entities.Pickup;
import com.fendatro.android.smartretail.entities.PickupDetail;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.listitems.ItemToPickup;
import com.fendatro.android.smartretail.listitems.ItemToPickupDetail;
import com.fendatro.android.smartretail.repositories.CancellationReasonsRepository;
import com.fendatro.android.smartretail.repositories.PickupDetailRepository;
import com.fendatro.android.smartretail.receivers.AlertReceiver;
import com.fendatro.android.smartretail.repositories.PickupRepository;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class PickupManager {

    /**
     * Static, so processEpc calls from every instance run one at a time; processBarcode does not
     * take this lock.
     */
    private static final Object processEpcLock = new Object();
    private static final int CHECK_FOR_NEW_PICKUPS_REQUEST_CODE = 5010;
    protected final Context context;
    protected final UnitOfWork unitOfWork;
    private final long pickupId;
    /**
     * Keys are EPC regexes for RFID details, or product codes and extra barcodes for the others,
     * all matched with Pattern.matches. Stays null when pickupId is 0, so the scanning methods
     * need the two-argument constructor with a positive id.
     */
    private Hashtable<String,ItemToPickupDetail> itemsByEpcRegex;

    public PickupManager(Context context){
        this(context, 0);
    }

    public PickupManager(Context context, long pickupId){
        this.context = context;
        this.unitOfWork = new UnitOfWork(context);
        this.pickupId = pickupId;

        if (pickupId > 0) {
            itemsByEpcRegex = new Hashtable<>();
            loadPickupInfo();
        }
    }

    /**
     * Adds one prepared unit, and sets state 2 once prepared reaches the ordered quantity.
     * Example: quantity 3, prepared 2 becomes 3, and the state becomes 2.
     */
    public void setPickupDetailProductPrepared(long pickupId, long productId) {

        PickupDetail pickupDetail = unitOfWork.getPickupDetailRepository().getProductInDetail(pickupId, productId);

        pickupDetail.setPreparedQuantity(pickupDetail.getPreparedQuantity() + 1);

        if(pickupDetail.getPreparedQuantity() >= pickupDetail.getQuantity())
            pickupDetail.setStateId(2L);

        unitOfWork.getPickupDetailRepository().save(pickupDetail);
    }

    /**
     * For each pickup package, its EPC rows are deleted before the package row.
     */
    public void deletePickupsPackages() {
        List<Package> packages = unitOfWork.getPackageRepository().getAllPickupsPackages();
        for(Package pack : packages){
            unitOfWork.getPackageEpcRepository().deleteByPackage(pack.getId());
            unitOfWork.getPackageRepository().delete(pack);
        }
    }

    /**
     * Resets every detail to zero prepared and state 1, then deletes the pickup's package and its
     * EPC links, so scanning can start over.
     */
    public void restorePickup(long pickupId) {
        List<PickupDetail> pickupDetails = unitOfWork.getPickupDetailRepository().getPickupDetails(pickupId);
        for(PickupDetail detail : pickupDetails){
            detail.setPreparedQuantity(0);
            detail.setStateId(1L);
            unitOfWork.getPickupDetailRepository().save(detail);
        }

        Package pack = unitOfWork.getPackageRepository().getPickupPackage(pickupId);

        if (pack != null) {
            unitOfWork.getPackageEpcRepository().deleteByPackage(pack.getId());
            unitOfWork.getPackageRepository().delete(pack);
        }
    }

    public void cancelPickup(long pickupId){
        Pickup pickup = unitOfWork.getPickupRepository().findById(pickupId);
        pickup.setStateId(3L);
        unitOfWork.getPickupRepository().save(pickup);
    }

    /**
     * With a package, the pickup gets state 2 and the package state 7; with no package, nothing
     * was scanned, and the pickup gets state 3, the same state cancelPickup sets.
     */
    public void finishPickup(long pickupId) {
        Pickup pickup = unitOfWork.getPickupRepository().findById(pickupId);

        Package pack = unitOfWork.getPackageRepository().getPickupPackage(pickupId);

        if(pack != null) {
            pickup.setStateId(2L);
            unitOfWork.getPickupRepository().save(pickup);
            pack.setPackageStateId(7L);
            unitOfWork.getPackageRepository().save(pack);
        }
        else {
            pickup.setStateId(3L);
            unitOfWork.getPickupRepository().save(pickup);
        }
    }

    public boolean canPickupDetailFinish(long pickupDetailId) {
        return unitOfWork.getPickupDetailRepository().canPickupDetailFinish(pickupDetailId);
    }

    public boolean canPickupFinish(long pickupId) {
        return unitOfWork.getPickupRepository().canFinishPickup(pickupId);
    }

    public List<ItemToPickup> getPickups(long pickupId){

        List<ItemToPickup> items = unitOfWork.getPickupRepository().getPickups(pickupId);

        return items;
    }

    public List<ItemToPickupDetail> getPickupDetails(long pickupId){

        // The store's isEcommercePreparationAllRfid flag is passed through to the detail query.
        boolean showRfidProducts  = unitOfWork.getStoreRepository().findById(Application.STORE_ID).isEcommercePreparationAllRfid();

        List<ItemToPickupDetail> items = unitOfWork.getPickupRepository().getPickupDetails(pickupId, showRfidProducts);

        return items;
    }

    public List<ItemToPickup> getPickupsWithDate(long pickupId){
        
        List<ItemToPickup> items = unitOfWork.getPickupRepository().getPickupsWithDate(pickupId);

        return items;
    }

    //Identification - Barcode
    public void processBarcode(String barcode, OnProductFoundListener listener) {

        // A barcode that matches no key fails at once, before any EPC is generated.
        if (isBarcodeNotPartOfTheOrder(barcode)) {
            listener.onFailure(context.getResources().getString(R.string.the_label_is_not_part_of_the_order));
            return;
        }

        // The loop does not stop at the first match: each matching key is processed in turn, and
        // the loop ends early only when setUpPickup fails.
        for (String key : itemsByEpcRegex.keySet()) {

            if (Pattern.matches(key, barcode)) {

                // Barcode reads have no tag, so the EPC repository supplies a generated EPC that
                // stands in as the PackageEpc key.
                String epc = createEpcForBarcodeReading();

                boolean pickupSetup = setUpPickup(epc, listener, key, true );

                if (!pickupSetup) {
                    break;
                }

                // Looks up the PackageEpc that setUpPickup has just saved under the generated EPC
                // and stores the scanned barcode on it.
                setBarcodeToPackage(barcode, epc);
            }
        }
    }

    private boolean isBarcodeNotPartOfTheOrder(String barcode) {

        for (String key : itemsByEpcRegex.keySet()) {
            if (Pattern.matches(key, barcode))
                return false;
        }

        return true;
    }

    private String createEpcForBarcodeReading() {
        return String.valueOf((unitOfWork.getPackageEpcRepository().createEpcForBarcode()));
    }

    public void processEpc(String epc, OnProductFoundListener listener) {

        synchronized (processEpcLock) {

            if (!Application.EPC_INFO.isValidEpc(epc)) {
                listener.onFailure(context.getResources().getString(R.string.epc_is_not_valid));
                return;
            }

            if (isEpcNotPartOfTheOrder(epc)) {
                listener.onFailure(context.getResources().getString(R.string.the_label_is_not_part_of_the_order));
                return;
            }

            for (String regexKey : itemsByEpcRegex.keySet()) {
                // An EPC matches when either its raw form or its bit string from EPC_INFO matches
                // the key; only the first matching key is used.
                if (Pattern.matches(regexKey, epc) || Pattern.matches(regexKey, Application.EPC_INFO.getBitStringForEpc(epc))) {
                    setUpPickup(epc, listener, regexKey, false);
                    break;
                }
            }
        }
    }

    private boolean isEpcNotPartOfTheOrder(String epc){

        for (String key : itemsByEpcRegex.keySet()) {

            // Here the bit-string form is tried only for EPCs of 24 characters.
            if (Pattern.matches(key, epc) || (epc.length() == 24 && Pattern.matches(key, Application.EPC_INFO.getBitStringForEpc(epc)))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true only after a successful link and onSuccess; every failure calls onFailure and
     * returns false. The prepared quantity is not changed here.
     */
    private boolean setUpPickup(String epc, OnProductFoundListener listener, String key, boolean codeIsBarcode) {

        Package pickingPackage = unitOfWork.getPackageRepository().getPickupPackage(pickupId);

        PackageEpc packageEpc = unitOfWork.getPackageEpcRepository().getByEpc(epc);

        // Barcode codes skip both "already read" checks, because their EPC was generated just
        // before this call.
        if(!codeIsBarcode && packageEpc != null && pickingPackage != null && pickingPackage.getId() == packageEpc.getPackageId()){
            listener.onFailure(context.getResources().getString(R.string.epc_was_already_read));
            return false;
        }
        else {
            if (!codeIsBarcode && packageEpc != null) {
                Package pckg = unitOfWork.getPackageRepository().getById(packageEpc.getPackageId());

                // When the other package's EPC starts with the package header, the error names
                // that box number without the header.
                if(pckg != null && pckg.getEpc().startsWith(Application.EPC_INFO.getPackageEpcHeader()))
                    listener.onFailure(String.format(context.getResources().getString(R.string.epc_belongs_to_box),pckg.getEpc().replace(Application.EPC_INFO.getPackageEpcHeader(),"")));
                else
                    listener.onFailure(context.getResources().getString(R.string.epc_has_already_been_assigned_to_another_package));
                return false;
            } else {

                ItemToPickupDetail pickingDetail = itemsByEpcRegex.get(key);

                if (pickingDetail != null) {

                    Product product;

                    // With unique products, the product is found by model, color and size;
                    // otherwise by product id.
                    if (Tenant.hasUniqueProducts())
                        product = unitOfWork.getProductRepository().findByParts(pickingDetail.getProductModelId(), pickingDetail.getColorId(), pickingDetail.getSizeId());
                    else
                        product = unitOfWork.getProductRepository().findById(pickingDetail.getProductId());

                    PickupDetail pickupDetail = unitOfWork.getPickupDetailRepository().getProductInDetail(pickupId, product.getId());

                    // A detail already fully prepared rejects further units, even though the code
                    // matched.
                    if (pickupDetail.getPreparedQuantity() >= pickupDetail.getQuantity()) {
                        listener.onFailure(context.getResources().getString(R.string.product_has_already_been_prepared));
                        return false;
                    }

                    // The first accepted code creates the pickup package; later codes reuse it.
                    if (pickingPackage == null) {
                        long packageId = setPickupPackage(pickupId);
                        setEpcToPackage(packageId,epc);
                    } else {
                        PackageEpc pckgEpc = unitOfWork.getPackageEpcRepository().getByEpcAndPackage(epc, pickingPackage.getId());

                        // Links the EPC only when it is not already in this package, so no
                        // duplicate link row is saved.
                        if(pckgEpc == null)
                            setEpcToPackage(pickingPackage.getId(), epc);
                    }

                    listener.onSuccess(product);

                    return true;
                } else {
                    listener.onFailure(context.getResources().getString(R.string.order_a_is_completed));
                    return false;
                }
            }
        }
    }

    /**
     * Starts the periodic alarm that makes AlertReceiver ask the backoffice for new pickups. Calling
     * it again replaces the alarm instead of adding one.
     */
    public void scheduleCheckForNewPickups() {
        // Uses an inexact repeating elapsed-realtime wakeup alarm; the first broadcast comes one
        // interval after scheduling.
        long interval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, getCheckForNewPickupsIntent());
    }

    public void cancelCheckForNewPickups() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getCheckForNewPickupsIntent());
    }

    /**
     * Scheduling and cancelling build the same request code and intent, so the PendingIntent
     * matches and cancel removes the alarm; FLAG_IMMUTABLE is set together with
     * FLAG_UPDATE_CURRENT.
     */
    private PendingIntent getCheckForNewPickupsIntent() {
        Intent intent = new Intent(context, AlertReceiver.class);
        return PendingIntent.getBroadcast(context, CHECK_FOR_NEW_PICKUPS_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public long getLastPickupId(long orderId) {
        PickupRepository pickupRepository = unitOfWork.getPickupRepository();

        return pickupRepository.getLastPickupId(orderId);
    }

    public boolean canBePartial(long orderId) {
        PickupRepository pickupRepository = unitOfWork.getPickupRepository();

       return pickupRepository.findById(orderId).canBePartial();
    }

    /**
     * A detail with some units prepared gets state 4, one with none gets state 3. Returns whether
     * the repository now finds the whole pickup cancelled.
     */
    public boolean partiallyCancelPickupDetail(long pickupDetailId) {

        PickupDetailRepository pickupDetailRepository = unitOfWork.getPickupDetailRepository();
        PickupDetail pickupDetail = pickupDetailRepository.findById(pickupDetailId);

        if(pickupDetail.getPreparedQuantity() > 0 )
            pickupDetail.setStateId(4L);
        else
            pickupDetail.setStateId(3L);

        pickupDetailRepository.save(pickupDetail);

        return  pickupDetailRepository.isPickupCompletelyCancelled(pickupDetail.getPickupId());
    }

    //region private methods

    private void loadPickupInfo() {

        // Client 13 uses SGTIN regexes built from model, color and size; tenants with unique
        // products use EPC regexes from the same parts; all others use the product id.
        List<ItemToPickupDetail> pickingDetails = getPickupDetails(pickupId);

        for (ItemToPickupDetail detail : pickingDetails) {

            Set<String> epcRegex = new HashSet<>();

            if(Application.CLIENT_ID == 13)
                epcRegex.addAll(Application.EPC_INFO.getSgtinEpcRegexList(
                        detail.getProductModelId(), detail.getColorId(), detail.getSizeId()));
            else if(Tenant.hasUniqueProducts())
                epcRegex.addAll(Application.EPC_INFO.getEpcRegexList(null,
                        Long.valueOf(detail.getProductModelId()), Long.valueOf(detail.getColorId()), Long.valueOf(detail.getSizeId())));
            else
                epcRegex.addAll(Application.EPC_INFO.getEpcRegexList(Long.valueOf(detail.getProductId())));

                // RFID details register every regex; other details register their product code and
                // a distinct, non-empty extra barcode. A key shared with an earlier detail is
                // overwritten by the later one.
                if(detail.isRfid()) {
                    for (String regex : epcRegex) {
                        itemsByEpcRegex.put(regex, detail);
                    }
                } else {
                    itemsByEpcRegex.put(detail.getProductCode(), detail);

                    if(detail.getProductExtraBarcodes() != null && !detail.getProductExtraBarcodes().isEmpty() && !detail.getProductExtraBarcodes().equals(detail.getProductCode()))
                        itemsByEpcRegex.put(detail.getProductExtraBarcodes(), detail);
                }
        }
    }
    /**
     * Takes the next package id from the repository and creates the package in state 9. The
     * pickup's order note is both its EPC and its order note code, and the customer and current
     * store are copied onto it.
     */
    private long setPickupPackage(long pickupId) {

        Pickup pickup = unitOfWork.getPickupRepository().findById(pickupId);

        Package pack = new Package();

        long packageId = unitOfWork.getPackageRepository().getNextPackageId();

        pack.setId(packageId);
        pack.setPackageStateId(9L);
        pack.setEpc(pickup.getOrderNote());
        pack.setPickupId(pickupId);
        pack.setCustomerId(pickup.getCustomerId());
        pack.setOrderNoteCode(pickup.getOrderNote());
        pack.setStoreId(Application.STORE_ID);

        unitOfWork.getPackageRepository().save(pack);

        return pack.getId();
    }

    private void setEpcToPackage(long packageId, String epc) {

        PackageEpc packageEpc = new PackageEpc();

        packageEpc.setId(unitOfWork.getPackageEpcRepository().getNextPackageEpcId());
        packageEpc.setEpc(epc);
        packageEpc.setPackageId(packageId);

        // The product id is set only when EPC_INFO can decode the EPC to product info; otherwise
        // it is left unset.
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
        if (productInfo != null)
            packageEpc.setProductId(productInfo.getId());

        unitOfWork.getPackageEpcRepository().save(packageEpc);
    }

    private void setBarcodeToPackage(String barcode, String epc){
        PackageEpc packageEpc = unitOfWork.getPackageEpcRepository().getByEpc(epc);
        packageEpc.setBarcode(barcode);
        unitOfWork.getPackageEpcRepository().save(packageEpc);
    }

    //endregion

    public String[] getCancellationReasons(){

        CancellationReasonsRepository cancellationReasonsRepository = unitOfWork.getCancellationReasonsRepository();

        String[] reasons = cancellationReasonsRepository.getCancellationReasons();

        return reasons;
    }

    public void updateCancellationReason(int reasonId, String comment){
        // Uses this instance's pickupId, not a parameter, and stores the comment in the seller
        // code field.
        Pickup pickup = unitOfWork.getPickupRepository().findById(pickupId);

        pickup.setCancellationReasonId(reasonId);
        pickup.setSellerCode(comment);
        unitOfWork.getPickupRepository().save(pickup);

    }

    /**
     * Reloads the details on each call; an order with no details returns true here and in
     * areAllItemsBarcode.
     */
    public boolean areAllItemsRFID(){

        List<ItemToPickupDetail> pickingDetails = getPickupDetails(pickupId);

        for (ItemToPickupDetail detail : pickingDetails) {

            if(!detail.isRfid())
                return false;
        }

        return true;
    }

    public boolean areAllItemsBarcode(){

        List<ItemToPickupDetail> pickingDetails = getPickupDetails(pickupId);

        for (ItemToPickupDetail detail : pickingDetails) {
            if(detail.isRfid())
                return false;
        }

        return true;
    }

    public interface OnProductFoundListener {

        void onSuccess(Product product);

        void onFailure(String message);
    }

    public Product getProduct(long productId){

        return unitOfWork.getProductRepository().findById(productId);

    }

}
