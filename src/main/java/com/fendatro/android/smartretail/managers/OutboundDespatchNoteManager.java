/*
 * Builds outbound shipments from tag and barcode reads, and tracks reception of incoming despatch
 * notes. Reads enter through addProductInPackage into productsInPackage (the package being filled)
 * and productsForListView (a count per product). savePackage copies that package into packages
 * under packageTag, and finishPackages writes one Expedition, one ExpeditionPackage per tag and
 * every item EPC row. On the reception side, getPendingPackageEpcs caches the expected EPCs, which
 * processEpc then consumes, marking each matched stored row as read. runActivateBeeperForNewTags
 * polls newTagsRead, which the read-handling methods raise.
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
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageDetail;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageEpc;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.listitems.ItemFromBarcode;
import com.fendatro.android.smartretail.listitems.ItemToExpedition;
import com.fendatro.android.smartretail.listitems.ItemToReceive;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class OutboundDespatchNoteManager {

    public static final String ESTADO_SOLO_PARCIALES = "solo_parciales";
    public static final String ESTADO_SOLO_COMPLETOS = "solo_completos";
    public static final String ESTADO_COMPLETOS_Y_NO_LEIDOS = "completos_y_no_leidos";
    public static final String ESTADO_MIXTO = "mixto";
    public static final String ESTADO_ERROR = "error";
    public static final String ESTADO_SIN_LEIDOS = "sin_leidos";
    public static final String ESTADO_INDEFINIDO = "indefinido";

    private final UnitOfWork unitOfWork;
    private final String shippingType;
    /**
     * Keyed by product id, with one ItemToExpedition per product whose quantity counts the reads
     * of that product in the current package.
     */
    private final ConcurrentHashMap<Long, ItemToExpedition> productsForListView = new ConcurrentHashMap<>();
    /**
     * Stays null until getPendingPackageEpcs runs; processEpc and getPendingPackageEpcsMemory use
     * whatever that call last loaded.
     */
    List<String> PendingPackageEpcs;
    /**
     * Maps a package tag EPC to its items, keyed by item EPC. The second constructor swaps this
     * for the map held in Application.EXPEDITION_INFO.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> packages = new ConcurrentHashMap<>();
    /**
     * The package being filled, keyed by item EPC or by a scanned BARCODE value; savePackage moves
     * it into packages.
     */
    private final ConcurrentHashMap<String, ExpeditionPackageEpc> productsInPackage = new ConcurrentHashMap<>();
    /**
     * Tag of the package being filled; savePackage, cancelPackage and cancelPackages reset it to
     * "".
     */
    private String packageTag;
    private long idStoreDestination;
    /**
     * 0 after clearReadingType, 1 for RFID reading and 2 for barcode reading, as set by
     * setReadingType.
     */
    private int readingType;
    /**
     * Quantity copied onto each ExpeditionPackageEpc created by addProductInPackage; it stays 0
     * unless setCountDecimal is allowed to change it.
     */
    private float countDecimal;
    /**
     * Raised by reads and removals and cleared by the beeper loop, so a burst of reads yields one
     * tone per 100 ms tick.
     */
    private boolean newTagsRead;

    /**
     * Uses its own empty packages map and an empty shipping type, so deleteAllPackages here looks
     * up expeditions with "".
     */
    public OutboundDespatchNoteManager(Context context) {
        unitOfWork = new UnitOfWork(context);
        countDecimal = 0;
        shippingType = "";
    }

    /**
     * Shares packages with Application.EXPEDITION_INFO, so packages saved here persist across
     * manager instances, and clearPackages or cancelPackages empty that shared map.
     */
    public OutboundDespatchNoteManager(Context context, String shippingType) {
        this.shippingType = shippingType;
        unitOfWork = new UnitOfWork(context);
        packages = Application.EXPEDITION_INFO.packages;
        countDecimal = 0;
    }

    public ConcurrentHashMap<String, ExpeditionPackageEpc> getProductsInPackage() {
        return productsInPackage;
    }

    public List<ItemToReceive> getAllItemsToReceive(String numberOutboundDespatchNote) {
        return unitOfWork.getOutboundDespatchNoteRepository().getAllItemsToReceive(numberOutboundDespatchNote);
    }

    public String getStateBox() {
        return unitOfWork.getOutboundDespatchNoteRepository().getStateBox();
    }

    public List<ItemFromBarcode> getAllItemsDetailFromPackages(){
        return unitOfWork.getOutboundDespatchNoteRepository().getAllItemsDetailFromPackages();
    }

    public List<ItemToReceive> getItemsToReceive(String codeInNote) {
        return unitOfWork.getOutboundDespatchNoteRepository().getAllItemsToReceive(codeInNote);
    }

    public List<ItemToReceive> getItemsToReceiveProductDetail(String codeInNote) {
        return unitOfWork.getOutboundDespatchNoteRepository().getAllItemsToReceiveProductDetail(codeInNote);
    }

    /**
     * Clears all four reception tables, including package details, which cancelReception leaves in
     * place.
     */
    public void cancelPackageToReceive() {
        unitOfWork.getOutboundDespatchNoteRepository().deleteAll();
        unitOfWork.getOutboundDespatchNotePackageRepository().deleteAll();
        unitOfWork.getOutboundDespatchNotePackageDetailRepository().deleteAll();
        unitOfWork.getOutboundDespatchNotePackageEpcRepository().deleteAll();
    }

    /**
     * Reuses the scanned item's detail id so the save targets that existing row. The store id is
     * parsed from text, so a non-numeric value throws NumberFormatException.
     */
    public void updateOutboundDespatchNotePackageDetail(ItemFromBarcode entity){
        OutboundDespatchNotePackageDetail outboundDespatchNotePackageDetail = new OutboundDespatchNotePackageDetail();
        outboundDespatchNotePackageDetail.setId(entity.getIdOutboundDespatchNotePackageDetail());
        outboundDespatchNotePackageDetail.setIdOutboundDespatchNotePackage(entity.getIdOutboundDespatchNotePackage());
        outboundDespatchNotePackageDetail.setIdProduct(entity.getIdProduct());
        outboundDespatchNotePackageDetail.setIdStore(Integer.parseInt(entity.getIdStore()));
        outboundDespatchNotePackageDetail.setQuantity(entity.getQuantity());
        outboundDespatchNotePackageDetail.setReceivedQuantity(entity.getQuantityRead());
        unitOfWork.getOutboundDespatchNotePackageDetailRepository().save(outboundDespatchNotePackageDetail);
    }

    public void updateOutboundDespatchNotePackageEpc(ItemFromBarcode entity){
        String idProduct = entity.getIdProduct();
        String epc = entity.getEpc();
        // The new id is the current row count plus one, or the next free id when a removed read
        // left a gap. For example, with 3 stored rows the new EPC gets id 4.
        int index = unitOfWork.getOutboundDespatchNotePackageEpcRepository().getAll().size();
        // Skips ids already taken. Example: rows with ids 1, 2 and 4 give index 3; id 4 exists, so
        // index becomes 4; id 5 is free, so the new row gets 5.
        while (unitOfWork.getOutboundDespatchNotePackageEpcRepository().findById(index + 1) != null)
            index++;

        // The first package detail row of the same product supplies the package id. A row is
        // written only when the product is in the note and the EPC differs from that row's EPC;
        // otherwise nothing is saved.
        Optional<ItemFromBarcode> item = getAllItemsDetailFromPackages().stream()
                .filter(x -> x.getIdProduct().equals(idProduct))
                .findFirst();

        if (item.isPresent() && !epc.equals(item.get().getEpc())){
            OutboundDespatchNotePackageEpc outboundDespatchNotePackageEpc = new OutboundDespatchNotePackageEpc();
            outboundDespatchNotePackageEpc.setEpc(epc);
            outboundDespatchNotePackageEpc.setIdOutboundDespatchNotePackage(item.get().getIdOutboundDespatchNotePackage());
            outboundDespatchNotePackageEpc.setProductId(Long.parseLong(idProduct));
            outboundDespatchNotePackageEpc.setId(index + 1);
            // Stored already marked as read, because it comes from a scan rather than from the
            // note.
            outboundDespatchNotePackageEpc.setRead();
            unitOfWork.getOutboundDespatchNotePackageEpcRepository().save(outboundDespatchNotePackageEpc);
        }

    }

    /**
     * A tag counts as used if it names a package still in memory or any stored expedition package.
     */
    public boolean isBeingUsedPackageTag(String epc) {
        if (packages.containsKey(epc))
            return true;

        return unitOfWork.getExpeditionPackageRepository().getByEpc(epc) != null;
    }

    /**
     * Flattens every stored reception EPC row into a list of EPC strings; returns an empty list
     * when there are none.
     */
    public List<String> GetAllEpcInOutboundDespatchNotePackageEpc(){
        List<String> epcs = new ArrayList<>();
        List<OutboundDespatchNotePackageEpc> result = unitOfWork.getOutboundDespatchNotePackageEpcRepository().getAll();
        if (!result.isEmpty()){
            for (OutboundDespatchNotePackageEpc item : result){
                epcs.add(item.getEpc());
            }
        }
        return epcs;
    }

    /**
     * Resolves the EPC to its product model and returns that model's RFID flag; the overload below
     * starts from a model id.
     */
    public boolean isRFIDProduct(String epc) {
        var product = Application.EPC_INFO.getProductInfo(epc, true);

        var productModel = unitOfWork.getProductModelRepository().findById(product.getProductModelId());

        return productModel.isRfid();
    }

    public boolean isRFIDProduct(long productModelId) {
        var productModel = unitOfWork.getProductModelRepository().findById(productModelId);

        return productModel.isRfid();
    }

    public boolean isClothRoll(String epc) {
        var product = Application.EPC_INFO.getProductInfo(epc, true);

        var group = unitOfWork.getGroupRepository().findById(product.getGroupId());

        //Grupos de Cloth Roll tienen Code = '0'
        return group.getCode().equals("0");
    }

    /**
     * Checks only the package being filled, passing each key, BARCODE values included, to
     * isClothRoll; returns false when the package is empty.
     */
    public boolean anyClothRollInPackage() {
        for (String key : productsInPackage.keySet())
            if (isClothRoll(key))
                return true;

        return false;
    }

    /**
     * Returns a new list, so adding or removing entries does not touch the map, though the items
     * themselves are the same objects.
     */
    public List<ItemToExpedition> getProductsForListView() {
        return new ArrayList<>(productsForListView.values());
    }

    public String getPackageTag() {
        return packageTag;
    }

    /**
     * Raises newTagsRead so the beeper loop sounds once a package tag has been set.
     */
    public void setPackageTag(String packageTag) {
        this.packageTag = packageTag;
        newTagsRead = true;
    }

    public ConcurrentHashMap<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> getPackages() {
        return packages;
    }

    /**
     * True if epc is an item in any package other than currentPackage. The scan keeps going after
     * a match, and the result is the same.
     */
    public boolean isTagInAnotherPackage(String currentPackage, String epc){
        boolean value = false;
        for (Map.Entry<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> entryItem : packages.entrySet()){
            String key = entryItem.getKey();
            ConcurrentHashMap<String, ExpeditionPackageEpc> entryValue = entryItem.getValue();
            if (key.equals(currentPackage)){
                continue;
            }
            for (Map.Entry<String, ExpeditionPackageEpc> item : entryValue.entrySet()){
                if (item.getKey().equals(epc)){
                    value = true;
                }
            }
        }
        return value;
    }

    /**
     * Returns the tag of the other package holding epc, or "" if none does. If several hold it,
     * the last one visited wins.
     */
    public String getTagInAnotherPackage(String currentPackage, String epc){
        String value = "";
        for (Map.Entry<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> entryItem : packages.entrySet()){
            String key = entryItem.getKey();
            ConcurrentHashMap<String, ExpeditionPackageEpc> entryValue = entryItem.getValue();
            if (key.equals(currentPackage)){
                continue;
            }
            for (Map.Entry<String, ExpeditionPackageEpc> item : entryValue.entrySet()){
                if (item.getKey().equals(epc)){
                    value = key;
                }
            }
        }
        return value;
    }

    public long getProductBrandId(String epc) {
        var product = Application.EPC_INFO.getProductInfo(epc);

        if (product == null)
            return 0; //BRAND ID por defecto

        // Brand comes from the product's group, not from the product itself.
        var group = unitOfWork.getGroupRepository().findById(product.getGroupId());

        return group.getBrandId();
    }

    public String getProductSeason(String epc) {
        var product = Application.EPC_INFO.getProductInfo(epc);

        if (product == null)
            return null;

        Product productDB;

        // Tenants with unique products match on the full product info; others match on the product
        // id. Add and remove use the same lookup.
        if (Tenant.hasUniqueProducts())
            productDB = this.unitOfWork.getProductRepository().findByProductInfo(product);
        else
            productDB = this.unitOfWork.getProductRepository().findById(product.getId());

        if (productDB == null)
            return null;

        var productModel = this.unitOfWork.getProductModelRepository().findById(productDB.getProductModelId());

        return productModel.getSeason();
    }

    public void addProductInPackage(String epc) {
        // BARCODE values skip this check, so a repeated barcode scan replaces its own map entry
        // yet still raises the product count. The count can therefore exceed the number of
        // entries.
        if (epc.startsWith("BARCODE") == false && productsInPackage.containsKey(epc) == true) //Si ya leímos ese elemento, no lo agregamos nuevamente
            return;

        var product = Application.EPC_INFO.getProductInfo(epc);

        if (product == null) //Si el EPC no corresponde a un ID de producto valido
            return;

        Product productDB;

        if (Tenant.hasUniqueProducts())
            productDB = this.unitOfWork.getProductRepository().findByProductInfo(product);
        else
            productDB = this.unitOfWork.getProductRepository().findById(product.getId());

        if (productDB == null) //Si no existe un producto con ese id
            return;

        long productId = productDB.getId();

        var expeditionPackageEpc = new ExpeditionPackageEpc();
        expeditionPackageEpc.setProductId(productId);
        expeditionPackageEpc.setEpc(epc);
        expeditionPackageEpc.setQuantityDecimal(countDecimal);
        // The EPC entry is stored before the list view is updated, so even a read whose list item
        // is missing stays in the package.
        productsInPackage.put(epc, expeditionPackageEpc);

        long productModelId = product.getProductModelId();
        var productModel = unitOfWork.getProductModelRepository().findById(productModelId);
        // Starts at quantity 1 and is used only when the product is not listed yet.
        var item = new ItemToExpedition(productId, productDB.getCode(), 1, productModel.getDescription());

        // Example: the first EPC of product 7 adds an item with quantity 1, and a second EPC
        // raises it to 2. In both branches the other-package flag is checked for this EPC.
        if (productsForListView.containsKey(productId)) {
            item = productsForListView.get(productDB.getId());

            if (item != null) {
                item.setQuantity(item.getQuantity() + 1);
                isProductTagInAnotherPackage(epc, item);
            }
        } else {
            isProductTagInAnotherPackage(epc, item);
            productsForListView.put(productId, item);
        }

        newTagsRead = true;

    }

    /**
     * Removes epc only from the package tagged packageId and deletes its stored
     * ExpeditionPackageEpc row. ConcurrentHashMap iterators allow removal during the loop.
     */
    public void removeProductInPackage(String epc, String packageId) {
        for (Map.Entry<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> entryItem : packages.entrySet()){
            String key = entryItem.getKey();
            ConcurrentHashMap<String, ExpeditionPackageEpc> entryValue = entryItem.getValue();
            if (!packageId.equals(key)){
                continue;
            }

            for (Map.Entry<String, ExpeditionPackageEpc> item : entryValue.entrySet()){
                if (item.getKey().equals(epc)){
                    // The tag is removed from memory and its stored row is deleted by its own id.
                    entryValue.remove(item.getKey());
                    //delete from DB
                    unitOfWork.getExpeditionPackageEpcRepository().delete(item.getValue());
                }
            }
        }

        // Drops every package left with no items, not just packageId, so an emptied package
        // disappears from packages.
        for (Map.Entry<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> entryItem : packages.entrySet()){
            String key = entryItem.getKey();
            ConcurrentHashMap<String, ExpeditionPackageEpc> entryValue = entryItem.getValue();
            if (entryValue.values().size() == 0){
                packages.remove(key);
            }
        }
    }

    /**
     * Sets the flag when the EPC sits in another in-memory package (any package except the current
     * tag) or in any stored ExpeditionPackageEpc row. It only ever sets the flag to true and never
     * clears it.
     */
    private void isProductTagInAnotherPackage(String epc, ItemToExpedition item){
        //if exist in context manager
        for (Map.Entry<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> entryItem : packages.entrySet()){
            String key = entryItem.getKey();
            ConcurrentHashMap<String, ExpeditionPackageEpc> entryValue = entryItem.getValue();
            if (key.equals(getPackageTag())){
                continue;
            }

            if (entryValue.containsKey(epc)){
                item.setProductTagInAnotherPackage(true);
            }
        }

        //if exist in repository
        var task = unitOfWork.getExpeditionPackageEpcRepository().getByEpc(epc);
        if (task != null){
            item.setProductTagInAnotherPackage(true);
        }
    }

    public void removeProductInPackage(String epc) {
        // A real EPC that is not in the current package is ignored. BARCODE values go on, because
        // their map key may be another entry of the same product.
        if (productsInPackage.containsKey(epc) == false && !epc.startsWith("BARCODE"))
            return;

        var product = Application.EPC_INFO.getProductInfo(epc);

        if (product == null) //Si el EPC no corresponde a un ID de producto valido
            return;

        Product productDB;

        if (Tenant.hasUniqueProducts())
            productDB = this.unitOfWork.getProductRepository().findByProductInfo(product);
        else
            productDB = this.unitOfWork.getProductRepository().findById(product.getId());

        if (productDB == null) //Si no existe un producto con ese id
            return;

        var productId = productDB.getId();

        if (productsForListView.containsKey(productId)) {
            var item = productsForListView.get(productId);

            if (item != null) {
                // Example: a quantity of 1 drops to 0, so the product is removed from the list
                // view below.
                long newQuantity = item.getQuantity() - 1;
                item.setQuantity(newQuantity);

                // BARCODE  Remover el EPC correcto cuando se trata de un barcode
                if (Application.CLIENT_ID != 21)
                    epc = getEPCToRemove(epc, productId);
                
                // With client 21, the BARCODE string itself is removed, so an entry keyed by a
                // real EPC of the product stays in the package.
                productsInPackage.remove(epc);

                if (newQuantity <= 0)
                    productsForListView.remove(productId);
            }
        }

        newTagsRead = true;
    }

    /**
     * When given a BARCODE value, this picks any entry of that product in productsInPackage, or
     * returns the scanned value if none is left. Any other EPC is returned unchanged.
     */
    private String getEPCToRemove(String epc, Long productId) {
        if (epc.startsWith("BARCODE") == true) {
            return productsInPackage.entrySet().stream()
                    .filter(x -> x.getValue().getProductId() == productId)
                    .findAny()
                    .map(Map.Entry::getKey)
                    .orElse(epc);
        } else {
            return epc;
        }
    }

    /**
     * Persists only packages already in packages, so the package being filled is lost unless
     * savePackage ran first. Every row shares one date, and the map is not cleared afterwards.
     */
    public void finishPackages(String remark) {
        Date date = new Date();

        var expedition = new Expedition();
        expedition.setOriginStoreId(Application.STORE_ID);
        expedition.setDestinationStoreId(idStoreDestination);
        expedition.setCreationDate(date);
        expedition.setShippingType(shippingType);
        // expedition.getId() is read after this save and used as each package's expedition id;
        // each package's id is likewise read after its save for its EPC rows.
        unitOfWork.getExpeditionRepository().save(expedition);

        for (Map.Entry<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> pack : packages.entrySet()) { //Recorremos cada uno de los paquetes
            String epcPackageTag = pack.getKey();
            var expeditionPackage = new ExpeditionPackage();

            expeditionPackage.setDate(date);
            expeditionPackage.setEpc(epcPackageTag);
            expeditionPackage.setExpeditionId(expedition.getId());
            expeditionPackage.setRemark(remark);
            unitOfWork.getExpeditionPackageRepository().save(expeditionPackage);

            for (Map.Entry<String, ExpeditionPackageEpc> item : pack.getValue().entrySet()) { //Recorremos cada uno de los epcs
                var expeditionPackageEpc = item.getValue();
                expeditionPackageEpc.setExpeditionPackageId(expeditionPackage.getId());

                unitOfWork.getExpeditionPackageEpcRepository().save(expeditionPackageEpc);
            }

        }
    }

    /**
     * Clears memory only; stored expeditions stay. With the second constructor this also empties
     * the shared packages map.
     */
    public void cancelPackages() {
        packageTag = "";
        packages.clear();
        productsForListView.clear();
        productsInPackage.clear();
    }

    public void removeAllProductsInPackage() {
        productsForListView.clear();
        productsInPackage.clear();
    }

    /**
     * Copies the current package into a new map, so clearing productsInPackage afterwards leaves
     * the saved copy intact. Reusing an existing tag replaces that package. If nothing was read,
     * nothing is stored, but the tag is still reset.
     */
    public void savePackage() {
        if (productsInPackage.size() > 0) {
            packages.put(packageTag, new ConcurrentHashMap<>(productsInPackage));
            removeAllProductsInPackage();
        }

        packageTag = "";
    }

    public void cancelPackage() {
        removeAllProductsInPackage();
        packageTag = "";
    }

    public void setIdStoreDestination(long idStoreDestination) {
        this.idStoreDestination = idStoreDestination;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one. Each run reposts itself after 100 ms, so the loop never stops, and each further
     * call starts another loop.
     */
    public void runActivateBeeperForNewTags() {
        var manager = this;

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (newTagsRead) {
                    ToneHelper.playTagFoundSound();
                    newTagsRead = false;
                }

                manager.runActivateBeeperForNewTags();
            }
        }, 100);
    }

    public void deletePackage(String epc) {
        // Sibling packages are fetched before the delete, so a size of 1 means this was the
        // expedition's only package and the expedition row goes too.
        var item = unitOfWork.getExpeditionPackageRepository().getExpeditionPackageByEpc(epc);

        List<ExpeditionPackage> expeditionPackages = unitOfWork.getExpeditionPackageRepository().getAllByExpedition(item.getExpeditionId());

        unitOfWork.getExpeditionPackageRepository().delete(item);

        unitOfWork.getExpeditionPackageEpcRepository().deleteByExpeditionPackage(item.getId());

        if (expeditionPackages.size() == 1) {
            unitOfWork.getExpeditionRepository().delete(item.getExpeditionId());
        }
    }

    /**
     * Deletes every stored expedition of this manager's shipping type, removing EPC rows before
     * their package and packages before their expedition.
     */
    public void deleteAllPackages() {
        var expeditions = unitOfWork.getExpeditionRepository().getAllExpedition(shippingType);

        for (Expedition expedition : expeditions) {
            List<ExpeditionPackage> expeditionPackages = unitOfWork.getExpeditionPackageRepository().getAllByExpedition(expedition.getId());

            for (ExpeditionPackage expeditionPackage : expeditionPackages) {
                unitOfWork.getExpeditionPackageEpcRepository().deleteByExpeditionPackage(expeditionPackage.getId());
                unitOfWork.getExpeditionPackageRepository().delete(expeditionPackage.getId());
            }

            unitOfWork.getExpeditionRepository().delete(expedition.getId());
        }
    }

    public String getStoreType(long destinationId) {
        return unitOfWork.getStoreRepository().getStoreType(destinationId);
    }

    public long getIdStoreDestination() {
        return idStoreDestination;
    }

    /**
     * Only client 16 enforces the reading type. A cleared type (0) accepts anything. Example: with
     * type 1 and a non-RFID model, the result is false.
     */
    public boolean isTypeOfReadingCorrect(long productModelId) {
        if (Application.CLIENT_ID != 16)
            return true;

        var productModel = unitOfWork.getProductModelRepository().findById(productModelId);

        // 1: lectura de productos RFID
        if (readingType == 1)
            return productModel.isRfid();

        // 2: lectura de productos por código de barras
        if (readingType == 2)
            return !productModel.isRfid();

        return true;
    }

    /**
     * Returns 1 for an RFID model and 2 otherwise, matching the codes tested in
     * isTypeOfReadingCorrect.
     */
    public int getReadingType(long productModelId) {
        var productModel = unitOfWork.getProductModelRepository().findById(productModelId);

        if (productModel.isRfid())
            return 1;
        else
            return 2;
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

    /**
     * Ignored unless the tenant ships cloth rolls. The value applies only to reads added
     * afterwards; entries already in the package keep their quantity.
     */
    public void setCountDecimal(float countDecimal) {
        if (Tenant.hasShipmentsOfClothRoll())
            this.countDecimal = countDecimal;
    }

    public boolean hasCounterDecimals() {
        // Example: 2.5 has floor 2, so it returns true; 3.0 equals its floor, so it returns false.
        return countDecimal != Math.floor(countDecimal);
    }

    public List<String> getPendingPackageEpcs(String numberInNote){
        // Caches the list that processEpc consumes, so it must run before processEpc.
        PendingPackageEpcs = unitOfWork.getOutboundDespatchNoteRepository().getAllPendingForPackageId(numberInNote);
        return PendingPackageEpcs;
    }

    public List<String> getPendingPackageEpcsMemory(){
        return PendingPackageEpcs;
    }

    public boolean getHaveData(){
        return unitOfWork.getOutboundDespatchNoteRepository().hasData();
    }

    public int getTotalExpeditionBoxes(List<ItemToReceive> pendingBoxesList){
        return pendingBoxesList.size();
    }

    /**
     * Counts boxes whose received quantity equals the pending quantity. Example: boxes (3 of 3)
     * and (1 of 2) give 1.
     */
    public int getFullyReadExpeditionBoxes(List<ItemToReceive> pendingBoxesList){
        int size = 0;
        for (ItemToReceive item : pendingBoxesList){
            if (item.getQuantityReceived() == item.getQuantityPending()){
                size++;
            }
        }
        return size;
    }

    /**
     * A valid EPC found in the pending list is removed from it and marked read in storage, so a
     * second read of the same EPC returns false.
     */
    public boolean processEpc(String epc){
        boolean result = false;

        if (Application.EPC_INFO.isValidEpc(epc)){
            if (PendingPackageEpcs.contains(epc)){
                result = true;
                PendingPackageEpcs.remove(epc);
                saveChangeStatusToRead(epc);
            }
        }
        return result;
    }

    /**
     * Unlike cancelPackageToReceive, this leaves the package detail table untouched.
     */
    public void cancelReception() {
        unitOfWork.getOutboundDespatchNoteRepository().deleteAll();
        unitOfWork.getOutboundDespatchNotePackageRepository().deleteAll();
        unitOfWork.getOutboundDespatchNotePackageEpcRepository().deleteAll();
    }

    /**
     * Loads the stored EPC row, marks it read and saves it back. It is called only for EPCs taken
     * from the pending list.
     */
    private void saveChangeStatusToRead(String epc){
        var task = unitOfWork.getOutboundDespatchNotePackageEpcRepository().getByEpc(epc);
        task.setRead();

        unitOfWork.getOutboundDespatchNotePackageEpcRepository().save(task);
    }
}
