/*
 * Lets the user pick a store for intermediate reception from a searchable spinner listing every
 * store except the one in the account's expedition setting. It downloads that store's reception
 * data and opens IntermediateReceptionActivity only when the download left the reception
 * repository non-empty; otherwise it shows an error.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.List;

public class IntermediateReceptionStoreSelectionActivity extends BaseReceiverActivity implements BackActionHandler {
    String storeList;
    protected SearchableSpinner storeSpinner;
    protected UnitOfWork unitOfWork;
    private Button nextButton;
    private Context context;
    private Store selectedStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Captured before super.onCreate and used later as the context for the next activity's
        // intent.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intermediate_reception_store_selection);

        unitOfWork = new UnitOfWork(this);
        storeSpinner = findViewById(R.id.expedition_spinner_store);
        // The account's expedition store value, passed to the repository so that store is excluded
        // from the list.
        storeList = new AccountManager(this).getExpeditionStore();
        nextButton = findViewById(R.id.expedition_next_button);
        loadSpinnerData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached on each resume; setting a new listener replaces the previous one.
        setSelectButtonClick();
    }

    private void loadSpinnerData() {
        List<Store> list = unitOfWork.getStoreRepository().getAllSortedExceptCurrent(storeList);

        ArrayAdapter<Store> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, list);
        storeSpinner.setAdapter(arrayAdapter);
        storeSpinner.setTitle(getString(R.string.expedition_select_store));
        storeSpinner.setPositiveButton(getString(R.string.close));
    }

    private void setSelectButtonClick() {
        nextButton.setOnClickListener(v -> {
            selectedStore = (Store) storeSpinner.getSelectedItem();

            // A missing selection or a store id of 0 or less counts as no store chosen.
            if (selectedStore == null || selectedStore.getId() <= 0) {
                showAlertDialogError(R.string.expedition_select_store);
                return;
            }

            download();
        });
    }

    protected void download() {
        downloadIntermediateReceptionInfo(() -> {
            // Runs after the download completes; an empty reception repository means there is
            // nothing to receive for that store.
            if (unitOfWork.getIntermediateReceptionRepository().isEmpty()) {
                showAlertDialogError(R.string.intermediate_reception_empty_data_error);
            } else
                goToIntermediateReceptionActivity();
        }, selectedStore.getId());
    }

    private void goToIntermediateReceptionActivity() {
        finish();
        Intent intent = new Intent(
                context,
                IntermediateReceptionActivity.class
        );

        // Passes the chosen store id as the "idStore" extra.
        intent.putExtra("idStore", selectedStore.getId());
        startActivity(intent);
        finish();
    }
}
