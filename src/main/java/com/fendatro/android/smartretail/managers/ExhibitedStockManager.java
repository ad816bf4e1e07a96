/*
 * Runs a store's exhibited-stock audit in two phases. In the read phase, RFID EPCs are mapped to a
 * product and then to an exhibited stock detail. In the lookup phase, the user searches for the
 * item of one chosen detail. The constructor loads the store's exhibited stock, the timers stored
 * for the current audit in SharedPreferences and the set of EPCs already recorded; start or
 * startLookup must then run to load the result record and rebuild the per-detail counters.
 * Read-phase hits are buffered in memory until saveReadEPCsToDatabase flushes them, while lookup
 * hits are saved at once. A Handler loop plays at most one tone per 100 ms for new hits.
 */
package com.fendatro.android.smartretail.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.ExhibitedStock;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetail;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetailProduct;
import com.fendatro.android.smartretail.entities.ExhibitedStockResult;
import com.fendatro.android.smartretail.entities.ExhibitedStockResultEpc;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.exceptions.InvalidExhibitedException;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.listitems.ItemToExhibitedStock;
import com.fendatro.android.smartretail.listitems.ItemToExhibitedStockLookup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ExhibitedStockManager {
    /**
     * Both keys hold accumulated seconds; savePreferences writes them and loadExhibitedInfo reads
     * them back into Application.EXHIBITED_INFO.
     */
    private static final String PREF_EXHIBITED_STOCK_TIME = "PREF_STOCK_TIME";
    private static final String PREF_EXHIBITED_LOOKUP_TIME = "PREF_TOTAL_TIME";
    /**
     * The constructor appends the current audit id to this prefix, so each audit keeps its own
     * timer file.
     */
    private static final String PREFS_NAME = "EXHIBITED_PREFS_";
    private Context context;
    private UnitOfWork unitOfWork;
    private SharedPreferences preferences;
    /**
     * Set by start; while it is null, getStockTimeSecondsElapsed adds nothing to the stored stock
     * time.
     */
    private Date timeStarted;
    private Date timeLookupStarted;
    private ExhibitedStockResult exhibitedStockResult;
    /**
     * Read-phase records waiting to be written; every access in this class locks on the list
     * itself.
     */
    private List<ExhibitedStockResultEpc> listOfExhibitedStockResultEpcToSaveLater;
    private ExhibitedStock exhibitedStock;
    private List<ExhibitedStockDetail> exhibitedStockDetails;
    private List<String> uniqueTags;
    /**
     * Seeded with every stored EPC, so handleEpcRead ignores tags recorded in an earlier session;
     * this class only ever adds to it.
     */
    private HashSet<String> processedEpcs;
    /**
     * Raised by the save methods and consumed by the beeper loop, which turns many hits within one
     * tick into one tone.
     */
    private boolean newTagsFound = false;
    private final Handler beeperHandler = new Handler();
    /**
     * Read-phase list rows keyed by detail id, kept between refreshes so rows are replaced in
     * place and removed once their detail's counter reaches zero.
     */
    private ConcurrentHashMap<Long, ItemToExhibitedStock> itemToExhibitedStocks = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, ItemToExhibitedStockLookup> itemToExhibitedStockLookups = new ConcurrentHashMap<>();
    /**
     * Maps product id to detail id; if a product belongs to several details, only the last one
     * loaded by setExhibitedVariables is kept.
     */
    private ConcurrentHashMap<Long, Long> exhibitedStockDetailProducts = new ConcurrentHashMap<>();
    /**
     * Units still to be found per detail; each counter starts at the detail's minimum stock and
     * counts down as EPCs are matched.
     */
    private ConcurrentHashMap<Long, Integer> currentStockByDetail = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, Integer> minStockByDetail = new ConcurrentHashMap<>();

    /**
     * EPC regex per product id, filled lazily by getItemToExhibitedStockLookupForList.
     */
    private ConcurrentHashMap<Long, String> productEpcRegexCache = new ConcurrentHashMap<>();


    /**
     * Detail ids no longer accepting EPCs; code only checks membership, so a repeated id has no
     * extra effect.
     */
    private List<Long> completedDetails = new ArrayList<>();
    /**
     * Zero means no detail is selected, and handleEpcLookup then rejects every EPC.
     */
    private long expectedReadDetailId = 0;

    /**
     * Fails fast with InvalidExhibitedException when the store has no exhibited stock or when its
     * stock quantity is zero. The current exhibited stock id must be set by loadBaseInfo before
     * the timers are loaded.
     */
    public ExhibitedStockManager(Context context) throws InvalidExhibitedException {
        this.context = context;
        this.uniqueTags = new ArrayList<>();
        this.unitOfWork = new UnitOfWork(this.context);
        this.exhibitedStock = this.unitOfWork.getExhibitedStockRepository().getByStoreId(Application.STORE_ID);
        this.processedEpcs = this.unitOfWork.getExhibitedStockResultEpcRepository().getAllEpc();
        this.listOfExhibitedStockResultEpcToSaveLater = new ArrayList<>();

        if (this.exhibitedStock == null) {
            throw new InvalidExhibitedException(context.getString(R.string.exhibition_not_found_synchronize));
        }

        long stockQuantity = this.unitOfWork.getExhibitedStockDetailRepository().getStockQuantity(this.exhibitedStock);

        if (stockQuantity == 0) {
            throw new InvalidExhibitedException(context.getString(R.string.the_system_does_not_detect_any_stock));
        }

        this.loadBaseInfo(exhibitedStock);
        // With an audit id of 42, for example, the file name is EXHIBITED_PREFS_42; mode 0 is
        // Context.MODE_PRIVATE.
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME + Application.AUDIT_INFO.CurrentAuditId, 0);
        this.preferences = preferences;
        this.loadExhibitedInfo();
    }

    /**
     * processedEpcs is left untouched, so EPCs handled before this call are still skipped by
     * handleEpcRead.
     */
    public void clearUniqueTags() {
        this.uniqueTags = new ArrayList<>();
    }

    /**
     * Deletes every stored result and result EPC, then resets the shared exhibited info. Both
     * start times are cleared before savePreferences, so no elapsed seconds are added to what the
     * reset leaves in StockTime and LookupTime.
     */
    public void cancel() {
        this.exhibitedStockResult = null;
        this.unitOfWork.getExhibitedStockResultRepository().deleteAll();
        this.unitOfWork.getExhibitedStockResultEpcRepository().deleteAll();
        Application.EXHIBITED_INFO.reset();
        this.timeLookupStarted = null;
        this.timeStarted = null;
        this.savePreferences();
        stopBeeperForNewTags();
    }

    /**
     * Resumes the stored result for the current exhibited stock or creates and saves a new one. A
     * result that already has a finish date is rejected, so finish makes the audit read-only for
     * this manager.
     */
    public void start() throws InvalidExhibitedException {
        this.timeStarted = new Date();

        this.exhibitedStockResult = this.unitOfWork.getExhibitedStockResultRepository().getByExhibitedStockId(Application.EXHIBITED_INFO.CurrentExhibitedStockId);

        if (this.exhibitedStockResult == null) {
            ExhibitedStockResult exhibitedStockResult = new ExhibitedStockResult();
            exhibitedStockResult.setStartDate(this.timeStarted);
            exhibitedStockResult.setExhibitedStockId(Application.EXHIBITED_INFO.CurrentExhibitedStockId);

            this.unitOfWork.getExhibitedStockResultRepository().save(exhibitedStockResult);
            this.exhibitedStockResult = exhibitedStockResult;
        }

        if (this.exhibitedStockResult.getFinishDate() != null) {
            throw new InvalidExhibitedException(context.getString(R.string.exhibition_finished_synchronize));
        }

        // Reloading the stored EPCs of this result stops handleEpcRead from counting them again in
        // this session.
        this.uniqueTags = this.unitOfWork.getExhibitedStockResultEpcRepository().getEpcForExhibitedStockResult(this.exhibitedStockResult.getId());
        // One loop per manager, however often start runs
        stopBeeperForNewTags();
        runActivateBeeperForNewTags();
        this.setExhibitedVariables();
    }

    /**
     * Needs start or startLookup to have run first; before that exhibitedStockResult is null.
     */
    public boolean isExhibitedStockLookupStarted() {
        return this.exhibitedStockResult.getStartLookupDate() != null;
    }

    /**
     * Once the finish date is stored, a later start throws InvalidExhibitedException.
     */
    public void finish() {
        if (this.exhibitedStockResult != null) {
            this.exhibitedStockResult.setFinishDate(new Date());
        }

        this.unitOfWork.getExhibitedStockResultRepository().save(this.exhibitedStockResult);
    }

    /**
     * Stores the earlier sessions' seconds plus the seconds since start: a StockTime of 120 with
     * start 30.5 s ago gives 150.
     */
    public void saveStockTime() {
        if (this.exhibitedStockResult != null) {
            this.exhibitedStockResult.setStockTime(this.getStockTime());
        }

        this.unitOfWork.getExhibitedStockResultRepository().save(this.exhibitedStockResult);
    }

    public void saveLookupTime() {
        if (this.exhibitedStockResult != null) {
            this.exhibitedStockResult.setLookupTime(this.getLookupTime());
        }

        this.unitOfWork.getExhibitedStockResultRepository().save(this.exhibitedStockResult);
    }

    /**
     * apply writes in the background; in the shown code only cancel calls this.
     */
    private void savePreferences() {
        SharedPreferences prefs = this.preferences;
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(PREF_EXHIBITED_LOOKUP_TIME, this.getLookupTime());
        e.putLong(PREF_EXHIBITED_STOCK_TIME, this.getStockTime());
        e.apply();
    }

    /**
     * Needs the result created by start and throws without it. The start lookup date is stamped
     * only on the first call, so a resumed lookup keeps its original date, but timeLookupStarted
     * restarts on every call.
     */
    public void startLookup() throws InvalidExhibitedException {
        this.timeLookupStarted = new Date();
        long exhibitedStockId = Application.EXHIBITED_INFO.CurrentExhibitedStockId;

        this.exhibitedStock = this.unitOfWork.getExhibitedStockRepository().findById(exhibitedStockId);
        this.exhibitedStockResult = this.unitOfWork.getExhibitedStockResultRepository().getByExhibitedStockId(exhibitedStockId);

        if (this.exhibitedStockResult == null) {
            throw new InvalidExhibitedException(context.getString(R.string.exhibition_not_found));
        }

        if (this.exhibitedStockResult.getStartLookupDate() == null) {
            this.exhibitedStockResult.setStartLookupDate(this.timeLookupStarted);
            this.unitOfWork.getExhibitedStockResultRepository().save(this.exhibitedStockResult);
        }

        this.setExhibitedVariables();
    }

    /**
     * Rebuilds the per-detail counters from the repositories: each counter is reset to the minimum
     * stock, and then one unit is taken off for each stored EPC of this result. Because put
     * overwrites the counters, calling it again does not double-count.
     */
    private void setExhibitedVariables() {
        this.exhibitedStockDetails = this.unitOfWork.getExhibitedStockDetailRepository().getAll();

        for (ExhibitedStockDetail exhibitedStockDetail : this.exhibitedStockDetails) {
            long id = exhibitedStockDetail.getId();
            this.minStockByDetail.put(id, exhibitedStockDetail.getMinStock());

            // Starting at the minimum means the counter holds how many units are still missing.
            this.currentStockByDetail.put(id, exhibitedStockDetail.getMinStock());
        }

        List<ExhibitedStockDetailProduct> exhibitedStockDetailProducts = this.unitOfWork.getExhibitedStockDetailProductRepository().getAll();

        for (ExhibitedStockDetailProduct exhibitedStockDetailProduct : exhibitedStockDetailProducts) {
            this.exhibitedStockDetailProducts.put(exhibitedStockDetailProduct.getProductId(), exhibitedStockDetailProduct.getExhibitedStockDetailId());
        }

        List<ExhibitedStockResultEpc> stockResultEpcs = this.unitOfWork.getExhibitedStockResultEpcRepository().getByExhibitedStockResultId(this.exhibitedStockResult.getId());

        for (ExhibitedStockResultEpc stockResultEpc : stockResultEpcs) {
            // Status 2: EPC found during the lookup
            if (stockResultEpc.getExhibitedStockResultStatusId() == 2L) {
                // A lookup hit marks its detail completed at once and also takes one unit off its
                // counter.
                long detailId = stockResultEpc.getExhibitedStockDetailId();
                this.completedDetails.add(detailId);

                if (!this.currentStockByDetail.containsKey(detailId)) {
                    continue;
                }

                int stock = this.currentStockByDetail.get(detailId) - 1;
                this.currentStockByDetail.replace(detailId, stock);

                continue;
            }

            // Hits with any other status count only while their EPC still maps to a product linked
            // to some detail. Example: a minimum of 3 with two such stored EPCs leaves the counter
            // at 1.
            ProductInfo productInfo = Application.EPC_INFO.getProductInfo(stockResultEpc.getEpc());
            if (productInfo == null) {
                return;
            }
            long productModelId = productInfo.getProductModelId();
            long sizeId = productInfo.getSizeId();
            long colorId = productInfo.getColorId();

            Product product = this.unitOfWork.getProductRepository().findByParts(productModelId, colorId, sizeId);

            if (!this.exhibitedStockDetailProducts.containsKey(product.getId())) {
                continue;
            }

            long detailId = stockResultEpc.getExhibitedStockDetailId();

            if (!this.currentStockByDetail.containsKey(detailId)) {
                continue;
            }

            int stock = this.currentStockByDetail.get(detailId) - 1;
            this.currentStockByDetail.replace(detailId, stock);
        }

        // Marks as completed every detail whose counter fell below its minimum, that is, one with
        // at least one counted EPC. A minimum of 3 with a counter of 2 is therefore completed.
        for (Long detailId : this.currentStockByDetail.keySet()) {
            if (!this.minStockByDetail.containsKey(detailId)) {
                return;
            }
            Integer minStock = this.minStockByDetail.get(detailId);
            // A missing value counts as zero on both sides of the comparison.
            int minStockQuantity = minStock != null ? minStock : 0;
            Integer currentStock = this.currentStockByDetail.get(detailId);
            int currentStockQuantity = currentStock != null ? currentStock : 0;


            if (currentStockQuantity < minStockQuantity) {
                this.completedDetails.add(detailId);
            }
        }
    }

    private long getStockTime() {
        return Application.EXHIBITED_INFO.StockTime + this.getStockTimeSecondsElapsed();
    }

    private long getLookupTime() {
        return Application.EXHIBITED_INFO.LookupTime + this.getLookupSecondsElapsed();
    }

    /**
     * Integer division drops the remainder: 1999 ms counts as 1 second.
     */
    private long getLookupSecondsElapsed() {
        if (this.timeLookupStarted == null) {
            return 0;
        }

        Date now = new Date();
        long difference = now.getTime() - this.timeLookupStarted.getTime();

        return difference / 1000;
    }

    private long getStockTimeSecondsElapsed() {
        if (this.timeStarted == null) {
            return 0;
        }

        Date now = new Date();
        long difference = now.getTime() - this.timeStarted.getTime();

        return difference / 1000;
    }

    /**
     * Filters duplicates in two steps (processedEpcs across sessions, uniqueTags within this run),
     * then maps the EPC to a product and its detail. Any exception is printed and swallowed so the
     * caller keeps receiving reads.
     */
    public void handleEpcRead(String epc) {
        try {
            if (this.processedEpcs.contains(epc)) {
                return;
            }

            // The EPC is marked as processed before any mapping check, so an EPC that matches no
            // product is not examined again.
            this.processedEpcs.add(epc);

            if (this.uniqueTags == null) {
                this.uniqueTags = new ArrayList<>();
                return;
            } else if (this.uniqueTags.size() > 0 && this.uniqueTags.contains(epc)) {
                return;
            }

            this.uniqueTags.add(epc);

            ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);

            if (productInfo == null) {
                return;
            }

            long productModelId = productInfo.getProductModelId();
            long sizeId = productInfo.getSizeId();
            long colorId = productInfo.getColorId();

            Product product = this.unitOfWork.getProductRepository().findByParts(productModelId, colorId, sizeId);

            if (this.exhibitedStockDetailProducts == null) {
                return;
            }

            if (!this.exhibitedStockDetailProducts.containsKey(product.getId())) {
                return;
            }

            Long detailIdObj = this.exhibitedStockDetailProducts.get(product.getId());
            long detailId = detailIdObj != null ? detailIdObj : 0;
            // Status 1 marks a read-phase hit, as opposed to status 2 written by handleEpcLookup.
            this.saveEpcIfDetailIsPending(detailId, epc, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each selection accepts one matching EPC, because handleEpcLookup clears it after a match.
     */
    public void setExpectedReadDetailId(long detailId) {
        this.expectedReadDetailId = detailId; // Set the expected deposit detail ID
    }

    /**
     * Returns true only for an EPC not yet stored that maps to a product of the selected detail.
     * It then saves the EPC at once, refreshes the lookup rows and plays a tone. Unlike
     * handleEpcRead, it has no catch block.
     */
    public boolean handleEpcLookup(String epc) {
        if (expectedReadDetailId == 0) {
            return false; // No deposit detail expected
        }

        ExhibitedStockResultEpc result = this.unitOfWork.getExhibitedStockResultEpcRepository().getByEpc(epc);

        if (result != null) {
            return false; // EPC already scanned
        }

        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);

        if (productInfo == null) {
            return false;
        }

        long productModelId = productInfo.getProductModelId();
        long sizeId = productInfo.getSizeId();
        long colorId = productInfo.getColorId();

        Product product = this.unitOfWork.getProductRepository().findByParts(productModelId, colorId, sizeId);

        if (this.exhibitedStockDetailProducts == null || !this.exhibitedStockDetailProducts.containsKey(product.getId())) {
            return false;
        }

        // In the check below, comparing this Long with the long field unboxes it, so it is a value
        // comparison, not a reference comparison.
        Long detailIdObj = this.exhibitedStockDetailProducts.get(product.getId());

        // Verify if the found depositDetail is the expected one
        if (detailIdObj == null || detailIdObj != expectedReadDetailId) {
            return false; // Scanned depositDetail does not match the expected depositDetailId
        }

        long detailId = detailIdObj;

        if (detailId <= 0) {
            return false;
        }

        // Cleared before saving, so a second tag of the same detail needs a new selection.
        expectedReadDetailId = 0; // Clear the expected depositDetailId

        this.saveEpcIfDetailIsPendingInTheDeposit(detailId, epc, 2);
        // Read after the save, so the value already includes the decrement made when the detail
        // was pending.
        int stock = this.currentStockByDetail.get(detailId) != null ? this.currentStockByDetail.get(detailId) : 0;

        if (stock <= 0 || this.completedDetails.contains(detailId)) {
            this.itemToExhibitedStockLookups.remove(detailId);//We only remove if the stock is 0 or completed
        }

        ToneHelper.playTagFoundSound();

        return true;
    }
    /**
     * Records an EPC only when isPendingDetail accepts the detail, meaning exactly one unit was
     * left. In that case the counter is set to the decremented value, a record is queued for the
     * next flush and the tone flag is raised. A counter of 1 becomes 0 and the detail is
     * completed; a counter of 3 is left as it is and nothing is recorded.
     */
    private void saveEpcIfDetailIsPending(long detailId, String epc, int status) {
        Integer stockObj = this.currentStockByDetail.get(detailId);
        // The zero fallback is never stored, because isPendingDetail rejects a detail with no
        // counter.
        int stock = stockObj != null ? stockObj - 1 : 0;

        if (!this.isPendingDetail(detailId)) {
            return;
        }

        this.currentStockByDetail.put(detailId, stock);

        ExhibitedStockResultEpc exhibitedStockResultEpc = new ExhibitedStockResultEpc();
        exhibitedStockResultEpc.setExhibitedStockDetailId(detailId);
        exhibitedStockResultEpc.setExhibitedStockResultId(this.exhibitedStockResult.getId());
        exhibitedStockResultEpc.setExhibitedStockResultStatusId(status);
        exhibitedStockResultEpc.setEpc(epc);
        exhibitedStockResultEpc.setDate(new Date());
        synchronized (listOfExhibitedStockResultEpcToSaveLater) {
            listOfExhibitedStockResultEpcToSaveLater.add(exhibitedStockResultEpc);
        }
        this.newTagsFound = true;
    }

    /**
     * Same pending test as the read-phase variant, but the record is saved straight to the
     * repository. In the non-pending branch the counter also drops by one and no tone flag is
     * raised: a counter of 3 gives a stored record and a counter of 2.
     */
    private void saveEpcIfDetailIsPendingInTheDeposit(long detailId, String epc, int status) {
        Integer stockObj = this.currentStockByDetail.get(detailId);
        int stock = (stockObj != null) ? stockObj - 1 : 0;

        if (isPendingDetail(detailId)) {
            this.currentStockByDetail.put(detailId, stock);

            ExhibitedStockResultEpc exhibitedStockResultEpc = new ExhibitedStockResultEpc();
            exhibitedStockResultEpc.setExhibitedStockDetailId(detailId);
            exhibitedStockResultEpc.setExhibitedStockResultId(this.exhibitedStockResult.getId());
            exhibitedStockResultEpc.setExhibitedStockResultStatusId(status);
            exhibitedStockResultEpc.setEpc(epc);
            exhibitedStockResultEpc.setDate(new Date());
            this.unitOfWork.getExhibitedStockResultEpcRepository().save(exhibitedStockResultEpc); // Save directly
            this.newTagsFound = true;
            return;
        }

        // Not pending: still record the EPC unless it is already stored
        ExhibitedStockResultEpc previousResult = this.unitOfWork.getExhibitedStockResultEpcRepository().getByEpc(epc);
        if (previousResult == null) {
            this.currentStockByDetail.put(detailId, stock);

            ExhibitedStockResultEpc previousExhibitedStockResultEpc = new ExhibitedStockResultEpc();
            previousExhibitedStockResultEpc.setExhibitedStockDetailId(detailId);
            previousExhibitedStockResultEpc.setExhibitedStockResultId(this.exhibitedStockResult.getId());
            previousExhibitedStockResultEpc.setExhibitedStockResultStatusId(status);
            previousExhibitedStockResultEpc.setEpc(epc);
            previousExhibitedStockResultEpc.setDate(new Date());
            this.unitOfWork.getExhibitedStockResultEpcRepository().save(previousExhibitedStockResultEpc); // Save directly
        }
    }
    /**
     * Copies and clears the buffer under the lock, then writes outside it, so reads can keep
     * queueing while saveAll runs.
     */
    public void saveReadEPCsToDatabase() {
        List<ExhibitedStockResultEpc> epcsToSave;
        synchronized (listOfExhibitedStockResultEpcToSaveLater) {
            if (listOfExhibitedStockResultEpcToSaveLater.isEmpty()) {
                return;
            }
            epcsToSave = new ArrayList<>(listOfExhibitedStockResultEpcToSaveLater);
            listOfExhibitedStockResultEpcToSaveLater.clear();
        }

        // Zapisz wszystkie EPC na raz
        unitOfWork.getExhibitedStockResultEpcRepository().saveAll(epcsToSave);
    }

    /**
     * Accepts a detail only when its counter is exactly 1 and the detail is not completed yet.
     * Accepting also marks it completed, so a second call for the same detail returns false.
     */
    private boolean isPendingDetail(long detailId) {
        if (this.completedDetails.contains(detailId)) {
            return false;
        }

        if (!this.currentStockByDetail.containsKey(detailId)) {
            return false;
        }

        Integer newQuantity = this.currentStockByDetail.get(detailId);
        // The count left after this unit; any value other than zero rejects the detail.
        int resultNumerus = (newQuantity != null ? newQuantity : 0) - 1;

        if (resultNumerus != 0) {
            return false;
        }

        this.completedDetails.add(detailId);

        return true;
    }

    /**
     * Needs start or startLookup first, since exhibitedStockDetails is loaded there. The returned
     * list is a copy in ConcurrentHashMap value order, not in detail order.
     */
    public List<ItemToExhibitedStock> getItemToExhibitedStockForList() {
        for (ExhibitedStockDetail exhibitedStockDetail : this.exhibitedStockDetails) {
            long detailId = exhibitedStockDetail.getId();

            if (!this.currentStockByDetail.containsKey(detailId)) {
                continue;
            }

            int stock = this.currentStockByDetail.get(detailId) != null ? this.currentStockByDetail.get(detailId) : 0;

            if (stock <= 0) {
                if (this.itemToExhibitedStocks.containsKey(detailId)) {
                    this.itemToExhibitedStocks.remove(detailId);
                }

                continue;
            }

            // The row carries both the remaining count and the detail's total stock quantity.
            ItemToExhibitedStock itemToExhibitedStock = new ItemToExhibitedStock(
                detailId,
                exhibitedStockDetail.getCode(),
                exhibitedStockDetail.getDescription(),
                stock,
                exhibitedStockDetail.getCategoryCode(),
                exhibitedStockDetail.getCategoryDescription(),
                    exhibitedStockDetail.getStockQuantity()
            );

            this.itemToExhibitedStocks.put(detailId, itemToExhibitedStock);
        }

        return new ArrayList<>(this.itemToExhibitedStocks.values());
    }

    /**
     * Like the read-phase list, but it also drops completed details and gives each row the EPC
     * regexes of all products linked to its detail, so the lookup screen can match tags.
     */
    public List<ItemToExhibitedStockLookup> getItemToExhibitedStockLookupForList() {
        for (ExhibitedStockDetail exhibitedStockDetail : this.exhibitedStockDetails) {
            long detailId = exhibitedStockDetail.getId();

            if (!this.currentStockByDetail.containsKey(detailId)) {
                continue;
            }

            int stock = this.currentStockByDetail.get(detailId) != null ? this.currentStockByDetail.get(detailId) : 0;

            if (stock <= 0 || this.completedDetails.contains(detailId)) {
                if (this.itemToExhibitedStockLookups.containsKey(detailId)) {
                    this.itemToExhibitedStockLookups.remove(detailId);
                }

                continue;
            }

            List<String> itemEpcRegexes = new ArrayList<>();
            List<ExhibitedStockDetailProduct> exhibitedStockDetailProducts = this.unitOfWork.getExhibitedStockDetailProductRepository().getAllByExhibitedStockDetail(detailId);

            for (ExhibitedStockDetailProduct exhibitedStockDetailProduct : exhibitedStockDetailProducts) {
                long productId = exhibitedStockDetailProduct.getProductId();

                // Cached regexes spare two repository lookups per product on each refresh.
                if (this.productEpcRegexCache.containsKey(productId)) {
                    itemEpcRegexes.add(this.productEpcRegexCache.get(productId));

                    continue;
                }

                Product product = this.unitOfWork.getProductRepository().findById(productId);

                // A product missing from the repository contributes no regex, but the row is still
                // built.
                if (product == null) {
                    continue;
                }

                long productModelId = product.getProductModelId();
                long colorId = product.getColorId();
                long sizeId = product.getSizeId();
                ProductModel productModel = this.unitOfWork.getProductModelRepository().findById(productModelId);
                long groupId = productModel.getGroupId();
                // The regex is built from the product model's group together with the model, color
                // and size ids.
                String itemEpcRegex = Application.EPC_INFO.getEpcRegex(groupId, productModelId, colorId, sizeId);
                itemEpcRegexes.add(itemEpcRegex);
                this.productEpcRegexCache.put(productId, itemEpcRegex);
            }

            ItemToExhibitedStockLookup itemToExhibitedStockLookup = new ItemToExhibitedStockLookup(
                detailId,
                exhibitedStockDetail.getDescription(),
                exhibitedStockDetail.getCode(),
                stock,
                itemEpcRegexes,
                exhibitedStockDetail.getCategoryCode(),
                exhibitedStockDetail.getCategoryDescription(),
                    exhibitedStockDetail.getStockQuantity()
            );

            this.itemToExhibitedStockLookups.put(detailId, itemToExhibitedStockLookup);
        }

        return new ArrayList<>(this.itemToExhibitedStockLookups.values());
    }

    /**
     * Sets the shared current exhibited stock id that start and startLookup read.
     */
    private void loadBaseInfo(ExhibitedStock exhibitedStock) {
        Application.EXHIBITED_INFO.CurrentExhibitedStockId = exhibitedStock.getId();
    }

    /**
     * A new audit has no stored values, so both timers start at 0.
     */
    private void loadExhibitedInfo() {
        Application.EXHIBITED_INFO.StockTime = this.preferences.getLong(PREF_EXHIBITED_STOCK_TIME, 0);
        Application.EXHIBITED_INFO.LookupTime = this.preferences.getLong(PREF_EXHIBITED_LOOKUP_TIME, 0);
    }

    /**
     * Polls every 100 ms on the looper of the thread that created the Handler, so start must run
     * on a looper thread. Several tags found within one tick give a single beep. The loop
     * reschedules itself until stopBeeperForNewTags.
     */
    private void runActivateBeeperForNewTags()
    {
        beeperHandler.postDelayed(() -> {
                if (this.newTagsFound) ToneHelper.playTagFoundSound();
                this.newTagsFound = false;
                this.runActivateBeeperForNewTags();
            }, 100);
    }

    /**
     * Ends the beeper loop, once the audit is cancelled or its screen closes.
     */
    public void stopBeeperForNewTags()
    {
        // Passing null removes every pending post on this Handler, and only the beeper loop posts
        // to it.
        beeperHandler.removeCallbacksAndMessages(null);
    }
}
