package com.fendatro.android.smartretail.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.IntermediateReceptionPackage;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.repositories.IntermediateReceptionRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The intermediate reception in progress: the packages downloaded from the origin store, marked
 * read as their EPCs are read, and the origin store itself.
 */
public class IntermediateReceptionManager {
    private static final String PREFERENCES_NAME = "INTERMEDIATE_RECEPTION";
    private static final String PREF_STORE_ID = "PREF_STORE_ID";
    private static final String EXTRA_STORE_ID = "idStore";

    private final Context context;
    private final UnitOfWork unitOfWork;
    private final SharedPreferences preferences;
    // Package EPCs read on this screen, expected or not; reads come from the reader's thread.
    private final Set<String> readEpcs = ConcurrentHashMap.newKeySet();

    public IntermediateReceptionManager(Context context) {
        this.context = context;
        this.unitOfWork = new UnitOfWork(context);
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The origin store of the reception. The store selection opens the reception screen with it as
     * "idStore"; it is kept, so a reception reopened from the menu goes on with the same store.
     * 0 when no store was chosen.
     */
    public long getCurrentStore() {
        // Only an Activity has an intent; any other context gets the stored store.
        if (context instanceof Activity) {
            long storeId = ((Activity) context).getIntent().getLongExtra(EXTRA_STORE_ID, 0);
            // A missing or 0 extra keeps the stored store, so a reception reopened from the menu
            // goes on with it.
            if (storeId > 0) {
                preferences.edit().putLong(PREF_STORE_ID, storeId).apply();
            }
        }
        return preferences.getLong(PREF_STORE_ID, 0);
    }

    /**
     * The store's description, or an empty text when the store is unknown.
     */
    public String getDescriptionStore(long storeId) {
        Store store = unitOfWork.getStoreRepository().findById(storeId);
        // A store with no description also gives an empty text.
        if (store == null || store.getDescription() == null) {
            return "";
        }
        return store.getDescription();
    }

    public List<IntermediateReceptionPackage> getItemsToReceive() {
        return getRepository().getAll();
    }

    public List<IntermediateReceptionPackage> getReadPackets(List<IntermediateReceptionPackage> packages) {
        List<IntermediateReceptionPackage> readPackages = new ArrayList<>();
        for (IntermediateReceptionPackage receptionPackage : packages) {
            if (receptionPackage.isRead()) {
                readPackages.add(receptionPackage);
            }
        }
        return readPackages;
    }

    public boolean wasEpcRead(String epc) {
        return readEpcs.contains(epc);
    }

    public boolean wasPackageRead(String epc) {
        IntermediateReceptionPackage receptionPackage = getRepository().findByEpc(epc);
        return receptionPackage != null && receptionPackage.isRead();
    }

    /**
     * Records the read EPC and marks its package, if the reception expects one, as read.
     */
    public void savePackageEPC(String epc) {
        // The EPC is recorded even when no package expects it, so wasEpcRead is true for
        // unexpected reads too.
        readEpcs.add(epc);

        IntermediateReceptionPackage receptionPackage = getRepository().findByEpc(epc);
        // A package already read is not saved again.
        if (receptionPackage != null && !receptionPackage.isRead()) {
            receptionPackage.setRead(true);
            getRepository().save(receptionPackage);
        }
    }

    public boolean anyPackageThatWereReadComplete() {
        return !getRepository().getAllPacketsRead().isEmpty();
    }

    /**
     * Ends the reception: its packages, its reads and its origin store are forgotten.
     */
    public void clearDataFromAllTables() {
        getRepository().deleteAll();
        readEpcs.clear();
        // The store is removed last, so a reception started afterwards must choose its store
        // again.
        preferences.edit().remove(PREF_STORE_ID).apply();
    }

    private IntermediateReceptionRepository getRepository() {
        return unitOfWork.getIntermediateReceptionRepository();
    }
}
