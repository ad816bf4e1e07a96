/*
 * Builds shipments of tagged packages from RFID and barcode reads and stores them through the
 * UnitOfWork repositories. Reads for the package being filled go into productsInPackage, which
 * holds one entry per tag, and into productsForListView, which holds a unit count per product.
 * savePackage copies that package into the packages map under packageTag, and finishPackages
 * writes one Expedition, one ExpeditionPackage per saved tag and all their EPC rows. The packages
 * map is the one held by Application.EXPEDITION_INFO, so clearing or editing it here also changes
 * what that holder sees. runActivateBeeperForNewTags polls the newTagsRead flag, which the add,
 * remove and setPackageTag calls raise.
 */
package com.fendatro.android.smartretail.managers;

import android.content.Context;
import android.os.Handler;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Expedition;
import com.fendatro.android.smartretail.entities.ExpeditionPackage;
import com.fendatro.android.smartretail.entities.ExpeditionPackageEpc;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.listitems.ItemToExpedition;
import com.fendatro.android.smartretail.listitems.ItemToReceive;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExpeditionManager {

    private final String shippingType; //Se setea en el constructor

    /**
     * Destination store used by finishPackages and marketBrandInStore; it stays 0 until
     * setIdStoreDestination is called.
     */
    private long idStoreDestination;
    /**
     * Per-product rows for the screen, keyed by product id, with the number of units read in the
     * current package.
     */
    private final ConcurrentHashMap<Long, ItemToExpedition> productsForListView = new ConcurrentHashMap<>();
    /**
     * Tag of the package being filled; it is reset to "" rather than null after a save or a
     * cancel.
     */
    private String packageTag;
    /**
     * Set when a read changes the package; the beeper loop plays one tone and lowers it again.
     */
    private boolean newTagsRead;
    /**
     * Saved packages keyed by package tag, each mapping read keys to their EPC rows. The
     * constructor replaces this empty map with the shared one.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> packages = new ConcurrentHashMap<>();
    /**
     * Reads of the current package, keyed by EPC. A repeated barcode gets a "#n" suffix on its
     * key, so keys are not always plain EPCs.
     */
    private final ConcurrentHashMap<String, ExpeditionPackageEpc> productsInPackage = new ConcurrentHashMap<>();
    private final UnitOfWork unitOfWork;
    /**
     * Comma-separated brand list of the destination store, loaded by marketBrandInStore; null
     * until then.
     */
    private String storeDestinationBrands;
    /**
     * 0 means no reading type is fixed, 1 means RFID models only and 2 means non-RFID models only,
     * as set by setReadingType.
     */
    private int readingType;
    /**
     * Quantity stamped on each new EPC row; only setCountDecimal changes it.
     */
    private float countDecimal;

    /**
     * Attaches to the application-wide packages map, so packages saved through an earlier manager
     * that used the same map are still present here.
     */
    public ExpeditionManager(Context context, String shippingType) {
        this.shippingType = shippingType;
        unitOfWork = new UnitOfWork(context);
        packages = Application.EXPEDITION_INFO.packages;
        countDecimal = 0F;
    }

    public ConcurrentHashMap<String, ExpeditionPackageEpc> getProductsInPackage() {
        return productsInPackage;
    }

    public List<ItemToReceive> getAllItemsToReceive(String referenceFilter) {
        return getItemsToReceive(referenceFilter);
    }

    public List<ItemToReceive> getItemsToReceive(String referenceFilter) {
        return unitOfWork.getOutboundDespatchNoteRepository().getAllItemsToReceive(referenceFilter);
    }

    /**
     * The in-memory saved packages are checked first, so the repository is queried only for tags
     * not yet saved in this session.
     */
    public boolean isBeingUsedPackageTag(String packageTag) {
        if (packages.containsKey(packageTag)) {
            return true;
        }
        ExpeditionPackage ep = unitOfWork.getExpeditionPackageRepository().getByEpc(packageTag);
        return ep != null;
    }

    public boolean isRFIDProduct(String epc) {
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc, true);
        ProductModel pm = unitOfWork.getProductModelRepository().findById(productInfo.getProductModelId());
        return pm.isRfid();
    }

    public boolean isRFIDProduct(long productModelId) {
        ProductModel pm = unitOfWork.getProductModelRepository().findById(productModelId);
        return pm.isRfid();
    }

    /**
     * The destination brand list must be loaded through marketBrandInStore after
     * setIdStoreDestination; until then every model passes.
     */
    public boolean isMarketBrandInStore(long productModelId) {
        ProductModel pm = unitOfWork.getProductModelRepository().findById(productModelId);
        String modelBrand = pm.getBrandAttribute();
        if(storeDestinationBrands == null || storeDestinationBrands.isEmpty())
            return true;

        // Store brands are trimmed but the model brand is not. For example, "A, B" splits into "A"
        // and " B", and a model brand of "B" matches after the trim.
        String[] storeBrands = storeDestinationBrands.split(",");
        for (String brand : storeBrands) {
            if (brand.trim().equals(modelBrand)) {
                return true;
            }
        }
        return false;
    }

    public void marketBrandInStore() {
        storeDestinationBrands = unitOfWork.getStoreRepository().getBrandsMeta(idStoreDestination);
    }

    /**
     * Returns true only when the product's group has the code "0".
     */
    public boolean isClothRoll(String epc) {
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc, true);
        return unitOfWork.getGroupRepository().findById(productInfo.getGroupId()).getCode().equals("0");
    }

    public boolean anyClothRollInPackage() {
        // The keys checked can carry a "#n" suffix from repeated barcode reads.
        for (String epc : productsInPackage.keySet()) {
            if (isClothRoll(epc)) {
                return true;
            }
        }
        return false;
    }

    public List<ItemToExpedition> getProductsForListView() {
        return new ArrayList<>(productsForListView.values());
    }

    public String getPackageTag() {
        return packageTag;
    }

    public void setPackageTag(String packageTag) {
        this.packageTag = packageTag;
        newTagsRead = true;
    }

    public ConcurrentHashMap<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> getPackages() {
        return packages;
    }

    /**
     * The package named packageTag is skipped, so a tag already in the current package does not
     * count. Only an exact key match counts.
     */
    public boolean isTagInAnotherPackage(String packageTag, String epc) {
        boolean flag = false;
        for (Map.Entry<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> _package : packages.entrySet()) {
            String p_tag = _package.getKey();
            ConcurrentHashMap<String, ExpeditionPackageEpc> p_epcs = _package.getValue();
            if(p_tag.equals(packageTag)) {
                continue;
            }
            for(Map.Entry<String, ExpeditionPackageEpc> p_epc : p_epcs.entrySet()) {
                if(p_epc.getKey().equals(epc)) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Returns "" when no other package holds the EPC. If several do, the one kept is the last
     * found in the map's iteration order, which is not fixed.
     */
    public String getTagInAnotherPackage(String packageTag, String epc) {
        String targetPackage = "";
        for (Map.Entry<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> _package : packages.entrySet()) {
            String p_tag = _package.getKey();
            ConcurrentHashMap<String, ExpeditionPackageEpc> p_epcs = _package.getValue();
            if(p_tag.equals(packageTag)) {
                continue;
            }
            for(Map.Entry<String, ExpeditionPackageEpc> p_epc : p_epcs.entrySet()) {
                if(p_epc.getKey().equals(epc)) {
                    targetPackage = p_tag;
                }
            }
        }
        return targetPackage;
    }

    /**
     * Returns 0 when the EPC resolves to no product info.
     */
    public long getProductBrandId(String epc) {
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
        if(productInfo == null) {
            return 0;
        }
        return unitOfWork.getGroupRepository().findById(productInfo.getGroupId()).getBrandId();
    }
    public String getProductSeason(String epc) {
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
        if(productInfo == null) {
            return null;
        }
        Product product = null;
        // Tenants with unique products resolve the product from the whole product info, and other
        // tenants resolve it by its id. The add and remove methods use the same lookup.
        if(Tenant.hasUniqueProducts()) {
            product = unitOfWork.getProductRepository().findByProductInfo(productInfo);
        } else {
            product = unitOfWork.getProductRepository().findById(productInfo.getId());
        }

        if(product == null) {
            return null;
        }

        // Returns null when either the product info or the product cannot be found.
        return unitOfWork.getProductModelRepository().findById(product.getProductModelId()).getSeason();
    }

    public void addProductInPackage(String epc) {
        // Barcode reads are accepted every time, each one being a unit, while an RFID EPC is taken
        // only on its first read.
        if (epc.startsWith("BARCODE") || !productsInPackage.containsKey(epc)) {
            ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
            // Tags with no product info or no product return early and leave newTagsRead unset, so
            // they make no beep.
            if(productInfo == null) {
                return;
            }
            Product product = null;
            if(Tenant.hasUniqueProducts()) {
                product = unitOfWork.getProductRepository().findByProductInfo(productInfo);
            } else {
                product = unitOfWork.getProductRepository().findById(productInfo.getId());
            }
            if(product == null) {
                return;
            }

            long productId = product.getId();

            ExpeditionPackageEpc epcInfo = new ExpeditionPackageEpc();
            epcInfo.setProductId(productId);
            epcInfo.setEpc(epc);
            // The current countDecimal is copied now, so a later setCountDecimal does not change
            // reads already taken.
            epcInfo.setQuantityDecimal(countDecimal);
            // A repeated barcode scan is another unit, so it is kept under a key of its own
            String key = epc;
            // For example, scanning "BARCODE1" three times gives the keys "BARCODE1", "BARCODE1#2"
            // and "BARCODE1#3".
            for (int n = 2; productsInPackage.containsKey(key); n++) {
                key = epc + "#" + n;
            }
            productsInPackage.put(key, epcInfo);

            long productModelId = productInfo.getProductModelId();
            ProductModel pm = unitOfWork.getProductModelRepository().findById(productModelId);

            // Built with a quantity of 1 and kept only when the product has no row yet.
            ItemToExpedition newItem = new ItemToExpedition(productId, product.getCode(), 1, pm.getDescription());

            if (productsForListView.containsKey(productId)) {
                ItemToExpedition item = productsForListView.get(product.getId());
                // The null check covers a row removed between the containsKey and the get calls.
                if (item != null) {
                    long quantity = item.getQuantity() + 1;
                    item.setQuantity(quantity);
                    // The other-package flag is checked again on each new read, so one read found
                    // elsewhere marks the whole product row.
                    isProductTagInAnotherPackage(epc, item);
                }
            } else {
                isProductTagInAnotherPackage(epc, newItem);
                productsForListView.put(productId, newItem);
            }
            newTagsRead = true;
        }
    }

    public void removeProductInPackage(String epc, String currentPackageTag) {
        // Only the entry whose key equals currentPackageTag is searched; the matching EPC is
        // removed in memory and its row is deleted by its own id.
        for (Map.Entry<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> _package : packages.entrySet()) {
            if(!currentPackageTag.equals(_package.getKey())) {
                continue;
            }
            ConcurrentHashMap<String, ExpeditionPackageEpc> p_epcs = _package.getValue();
            for(Map.Entry<String, ExpeditionPackageEpc> p_epc : p_epcs.entrySet()) {
                if(p_epc.getKey().equals(epc)) {
                    p_epcs.remove(p_epc.getKey());
                    unitOfWork.getExpeditionPackageEpcRepository().delete(p_epc.getValue());
                }
            }
        }
        // This pass drops every package that is now empty, not only the current one. Removing
        // while iterating is allowed on a ConcurrentHashMap.
        for(Map.Entry<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> _package : packages.entrySet()) {
            if(_package.getValue().values().size() == 0) {
                packages.remove(_package.getKey());
            }
        }
    }

    /**
     * Marks the item instead of returning a result. First it checks the other saved packages in
     * memory, then the stored rows.
     */
    private void isProductTagInAnotherPackage(String epc, ItemToExpedition item) {
        for (Map.Entry<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> _package : packages.entrySet()) {
            if (_package.getKey().equals(getPackageTag())) {
                continue;
            }
            if (_package.getValue().containsKey(epc)) {
                item.setProductTagInAnotherPackage(true);
            }
        }

        ExpeditionPackageEpc epcDb = unitOfWork.getExpeditionPackageEpcRepository().getByEpc(epc);
        if (epcDb != null) {
            // Looks up a stored package through the stored row's package id. If one is found, the
            // item is flagged with that package's tag.
            ExpeditionPackage packageDb = unitOfWork.getExpeditionPackageRepository().getLastByExpedition(epcDb.getExpeditionPackageId());
            if (packageDb != null) {
                item.setProductTagInAnotherPackage(true, packageDb.getEpc());
            }
        }
    }

    public void removeProductInPackage(String epc) {
        // Mirrors addProductInPackage: barcodes are always processed, and an EPC only if it is in
        // the current package.
        if (productsInPackage.containsKey(epc) || epc.startsWith("BARCODE")) {
            ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
            if(productInfo == null) {
                return;
            }
            Product product = null;
            if(Tenant.hasUniqueProducts()) {
                product = unitOfWork.getProductRepository().findByProductInfo(productInfo);
            } else {
                product = unitOfWork.getProductRepository().findById(productInfo.getId());
            }
            if(product == null) {
                return;
            }

            Long productId = product.getId();
            if (productsForListView.containsKey(productId)) {
                ItemToExpedition item = productsForListView.get(productId);
                if (item != null) {
                    // Example: a product with 2 units drops to 1, and on the next removal to 0,
                    // which removes its row.
                    long quantity = item.getQuantity() - 1;
                    item.setQuantity(quantity);
                    // For a barcode read, the entry removed is any EPC of the same product rather
                    // than the scanned key; client 21 skips this and removes a read of the scanned
                    // value, whichever key a repeated scan got.
                    String scanned = epc;
                    // The scanned value is kept in scanned because epc is reassigned here, and a
                    // lambda can only capture a variable that is never reassigned.
                    epc = Application.CLIENT_ID != 21 ? getEPCToRemove(epc, productId) : productsInPackage.entrySet().stream()
                            .filter(x -> x.getValue().getEpc().equals(scanned)).map(Map.Entry::getKey).findAny().orElse(epc);
                    productsInPackage.remove(epc);
                    if (quantity <= 0) {
                        productsForListView.remove(productId);
                    }
                }
            }
            // Raised even when the product had no row, so the beeper sounds for any known tag read
            // in removal mode.
            newTagsRead = true;
        }
    }

    /**
     * For BARCODE keys, picks any package entry with the same product id; if none matches,
     * the scanned key is returned.
     */
    private String getEPCToRemove(String epc, Long productId) {
        if (epc.startsWith("BARCODE")) {
            // If several entries share the product id, which key is picked is not fixed.
            return productsInPackage.entrySet().stream()
                    .filter(x -> x.getValue().getProductId() == productId)
                    .map(Map.Entry::getKey)
                    .findAny().orElse(epc);
        } else {
            // RFID EPCs are already their own keys.
            return epc;
        }
    }

    /**
     * Only saved packages are written, so the package being filled must go through savePackage
     * first. The in-memory packages stay in place afterwards.
     */
    public void finishPackages(String remark, String deliveryDate) {
        Date date = new Date();

        Expedition expedition = new Expedition();
        expedition.setOriginStoreId(Application.STORE_ID);
        expedition.setDestinationStoreId(idStoreDestination);
        expedition.setCreationDate(date);
        expedition.setShippingType(shippingType);
        // Saved first so that its id can be set on each package.
        unitOfWork.getExpeditionRepository().save(expedition);

        for (Map.Entry<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> _package : packages.entrySet()) {
            String epc = _package.getKey();

            ExpeditionPackage packageDb = new ExpeditionPackage();
            packageDb.setDate(date);
            packageDb.setEpc(epc);
            // Every package in one call gets the same date, remark and delivery date.
            packageDb.setExpeditionId(expedition.getId());
            packageDb.setRemark(remark);
            packageDb.setDeliveryDate(deliveryDate);
            unitOfWork.getExpeditionPackageRepository().save(packageDb);

            for(Map.Entry<String, ExpeditionPackageEpc> packageEpc : _package.getValue().entrySet()) {
                ExpeditionPackageEpc pEpc = packageEpc.getValue();
                // Each EPC row is linked to the id of the package saved just before it.
                pEpc.setExpeditionPackageId(packageDb.getId());
                unitOfWork.getExpeditionPackageEpcRepository().save(pEpc);
            }
        }
    }

    public void cancelPackages() {
        packageTag = "";
        // Clears the shared map, which also empties it for Application.EXPEDITION_INFO.
        packages.clear();
        productsForListView.clear();
        productsInPackage.clear();
    }

    public void removeAllProductsInPackage() {
        productsForListView.clear();
        productsInPackage.clear();
    }

    public void savePackage() {
        if (productsInPackage.size() > 0) {
            // A copy is stored because the working map is cleared next. An empty package is not
            // saved, and a tag already saved is overwritten.
            packages.put(packageTag, new ConcurrentHashMap<>(productsInPackage));
            removeAllProductsInPackage();
        }
        packageTag = "";
    }

    public void cancelPackage() {
        // Drops only the current reads; saved packages are kept.
        removeAllProductsInPackage();
        packageTag = "";
    }

    public void setIdStoreDestination(long idStoreDestination) {
        this.idStoreDestination = idStoreDestination;
    }

    /**
     * Each tick posts the next one, so the loop runs every 100 ms with no way to stop it. Each
     * call starts another loop. The no-argument Handler binds to the calling thread's Looper, so
     * this must run on such a thread. Many tags read within one tick give one tone.
     */
    public void runActivateBeeperForNewTags() {
        Handler h = new Handler();
        h.postDelayed(() -> {
            if (newTagsRead) {
                ToneHelper.playTagFoundSound();
                newTagsRead = false;
            }
            runActivateBeeperForNewTags();
        }, 100);
    }

    public void deletePackage(String packageEPC) {
        ExpeditionPackage expeditionPackage = unitOfWork.getExpeditionPackageRepository().getExpeditionPackageByEpc(packageEPC);
        // The sibling list is read before the delete so it can tell whether this package was the
        // expedition's last one.
        List<ExpeditionPackage> expeditionPackages = unitOfWork.getExpeditionPackageRepository().getAllByExpedition(expeditionPackage.getExpeditionId());
        unitOfWork.getExpeditionPackageRepository().delete(expeditionPackage);
        unitOfWork.getExpeditionPackageEpcRepository().deleteByExpeditionPackage(expeditionPackage.getId());
        // Example: if an expedition has one package, deleting it also deletes the expedition. If
        // it has three, the expedition stays.
        if (expeditionPackages.size() == 1){
            unitOfWork.getExpeditionRepository().delete(expeditionPackage.getExpeditionId());
        }
    }

    public void deleteAllPackages() {
        // Only expeditions of this manager's shipping type are removed. For each one, the EPC rows
        // go first, then the packages, then the expedition.
        List<Expedition> expeditions = unitOfWork.getExpeditionRepository().getAllExpedition(shippingType);
        for(Expedition expedition: expeditions) {
            List<ExpeditionPackage> expeditionPackages = unitOfWork.getExpeditionPackageRepository().getAllByExpedition(expedition.getId());
            for(ExpeditionPackage expeditionPackage: expeditionPackages) {
                unitOfWork.getExpeditionPackageEpcRepository().deleteByExpeditionPackage(expeditionPackage.getId());
                unitOfWork.getExpeditionPackageRepository().delete(expeditionPackage.getId());
            }
            unitOfWork.getExpeditionRepository().delete(expedition.getId());
        }
    }

    public String getStoreType(long storeId) {
        return unitOfWork.getStoreRepository().getStoreType(storeId);
    }

    public long getIdStoreDestination() {
        return idStoreDestination;
    }

    /**
     * Only client 16 enforces this. With readingType 0 or any other client every model passes.
     * Example: after setReadingType on an RFID model, a non-RFID model returns false.
     */
    public boolean isTypeOfReadingCorrect(long productModelId) {
        if(Application.CLIENT_ID ==  16)
        {
            ProductModel pm = unitOfWork.getProductModelRepository().findById(productModelId);
            if(readingType == 1)
            {
                return pm.isRfid();
            }
            else if(readingType == 2)
            {
                return !pm.isRfid();
            }
        }
        return true;
    }

    public int getReadingType(long productModelId)
    {
        ProductModel pm = unitOfWork.getProductModelRepository().findById(productModelId);
        // 1 for RFID models and 2 for the rest, which are the values isTypeOfReadingCorrect tests.
        return pm.isRfid()? 1 : 2;
    }

    public void setReadingType(long productModelId) {
        readingType = getReadingType(productModelId);
    }

    public void clearReadingType() {
        readingType = 0;
    }

    public void clearPackages() {
        packages.clear();
    }

    public void setCountDecimal(float value) {
        // Ignored unless the tenant ships cloth rolls, so countDecimal stays 0 otherwise.
        if(Tenant.hasShipmentsOfClothRoll()) {
            countDecimal = value;
        }
    }

    public boolean hasCounterDecimals() {
        // True when the value has a fractional part. For example, 2.5 floors to 2.0 and gives
        // true, while 3.0 gives false.
        return countDecimal != Math.floor(countDecimal);
    }
}
