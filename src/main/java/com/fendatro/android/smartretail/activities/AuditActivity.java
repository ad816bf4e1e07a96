/*
 * Runs a store audit on top of AuditManager. Tag reads from the trigger or the on-screen button,
 * and barcodes turned into EPCs, are saved to the manager. A 100 ms main-thread loop turns any
 * burst of reads into one list refresh and one tone. reloadViews rebuilds a drill-down from the
 * chosen grouping method, list and filter: groups at first, then the product models of groupId,
 * then the products of productModelId. It keeps rowIds aligned with the rows so that a tap can
 * open the next level. The trigger and the button share one read through currentRfidMethod, which
 * stopRfid resets.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.entities.Group;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.enumerators.GROUP_METHOD;
import com.fendatro.android.smartretail.enumerators.RFID_METHOD;
import com.fendatro.android.smartretail.exceptions.InvalidAuditException;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.AuditManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The audit of the store: the tags read are saved as reads of the current audit, and the pending,
 * valid and surplus units are listed by group, then product model, then product.
 */
public class AuditActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BarcodeListener, BackActionHandler {

    /**
     * Holds the audit's reads and computes its lists and progress. If its constructor throws
     * InvalidAuditException, the screen closes before any view is wired.
     */
    private AuditManager auditManager;
    private TextView progressText;
    private Spinner groupMethodSpinner;
    private RadioGroup listRadioGroup;
    private RadioButton pendingRadio;
    private RadioButton validRadio;
    private RadioButton surplusRadio;
    private EditText filterEdit;
    private Button button;
    /**
     * Its rows are in the same order as rowIds. At the product level no ids are added, so rowIds
     * stays empty there.
     */
    private ArrayAdapter<String> adapter;
    // The group or product model id of each row, to open it
    private final List<Long> rowIds = new ArrayList<>();
    // The group and product model opened; 0 while the list shows groups or product models
    private long groupId;
    private long productModelId;
    /**
     * Records which control started the current read: TRIGGER or BUTTON, or UNDEFINED when neither
     * did. The other control is ignored until stopRfid resets it to UNDEFINED.
     */
    private RFID_METHOD currentRfidMethod = RFID_METHOD.UNDEFINED;
    /**
     * Raised by onEpcListened when a read is saved, and cleared by the checkReadStatus loop, which
     * then refreshes once.
     */
    private boolean newEpcRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audit);

        // Without a valid audit the screen finishes at once. The return skips all view set-up, and
        // onResume checks isFinishing before it touches the views.
        try {
            auditManager = new AuditManager(this);
        } catch (InvalidAuditException e) {
            finish();
            return;
        }

        progressText = findViewById(R.id.text_audit_progress);
        groupMethodSpinner = findViewById(R.id.spinner_group_method);
        listRadioGroup = findViewById(R.id.radio_group_audit_list);
        pendingRadio = findViewById(R.id.radio_pending);
        validRadio = findViewById(R.id.radio_valid);
        surplusRadio = findViewById(R.id.radio_surplus);
        filterEdit = findViewById(R.id.edit_filter);
        button = findViewById(R.id.button_audit);
        ListView listView = findViewById(R.id.list_audit);
        // This only shows the mode switch; onResume applies its mode through useReadingMode.
        setUpReadingModeSwitch();

        // reloadViews uses the spinner position as a GROUP_METHOD ordinal, so the entries of
        // audit_group_methods must follow the enum's order.
        groupMethodSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.audit_group_methods, android.R.layout.simple_spinner_dropdown_item));
        groupMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                reloadViews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Changing the list, or editing the filter (after every keystroke), rebuilds the whole
        // view.
        listRadioGroup.setOnCheckedChangeListener((group, checkedId) -> reloadViews());
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reloadViews();
            }
        });

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The first tap opens a group and the next opens a product model. Product rows have no
            // ids, so a tap on one returns without reloading.
            if (groupId == 0) {
                groupId = rowIds.get(position);
            } else if (productModelId == 0) {
                productModelId = rowIds.get(position);
            } else {
                return;
            }
            reloadViews();
        });

        // Started once here; the loop reschedules itself until the activity is destroyed.
        checkReadStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }

        // In RFID mode this runs the override of useRfidReading below, so the audit's session,
        // power and filter are reapplied on every resume.
        useReadingMode();
        reloadViews();
    }

    /**
     * Reads the audit's tags: its session and power, with the header filter.
     */
    @Override
    protected void useRfidReading() {
        // Replaces the base set-up without calling super, so it does not clear scanning itself.
        // useReadingMode clears it before calling this.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.USE_FILTER = true;
            Application.DEVICE_HANDLER.setSession(Application.AUDIT_INFO.getSession());
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForAudit());
            Application.DEVICE_HANDLER.applyHeaderFilter();
            Application.DEVICE_HANDLER.useRfid();
        }
    }

    /**
     * Back goes up the drill-down (product, product model, group) before it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (productModelId != 0) {
            // Only productModelId is cleared, so Back from the products returns to the product
            // models of the same group.
            productModelId = 0;
        } else if (groupId != 0) {
            groupId = 0;
        } else {
            super.onBackPressed();
            return;
        }
        reloadViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_audit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_sync_upload) {
            upload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void upload() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_audit_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // The audit is finished in the manager before uploadAudit starts.
                    // showSyncOkAlert is passed as the callback, and accepting that alert closes
                    // the screen.
                    auditManager.finish();
                    uploadAudit(this::showSyncOkAlert);
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void showSyncOkAlert() {
        showUploadedAlertAndFinish(R.string.audit_sync_ok);
    }

    /**
     * This may run on the reader's thread: it saves the read and raises a flag for the polling
     * loop of checkReadStatus.
     */
    @Override
    public void onEpcListened(String epc, String power) {
        // Every EPC goes to the file, including invalid ones and those that arrive after the
        // screen is destroyed.
        saveEPCsInTxt(epc);

        // saveEpc is reached only for a valid EPC while the screen is alive. The flag is raised
        // only when saveEpc returns true.
        if (!isActivityDestroyed && Application.EPC_INFO.isValidEpc(epc) && auditManager.saveEpc(epc)) {
            newEpcRead = true;
        }
    }

    /**
     * A product's barcode counts as one unit of it, read under an EPC made for it.
     */
    @Override
    public void onBarcodeListened(String code, int source) {
        // An empty result means no product matches the code. Otherwise the EPC goes through the
        // same path as a tag read, with a power of "0".
        String epc = Application.EPC_INFO.getDummyEpc(code);

        if (epc.equals("")) {
            showAlertDialogError(getString(R.string.product_doesnt_exist) + " " + code);
        } else {
            onEpcListened(epc, "0");
        }
    }

    private void reloadViews() {
        // For example, spinner position 1 selects GROUP_METHOD.values()[1].
        GROUP_METHOD groupMethod = GROUP_METHOD.values()[groupMethodSpinner.getSelectedItemPosition()];
        int checkedId = listRadioGroup.getCheckedRadioButtonId();
        // Pending is the default whenever neither valid nor surplus is checked, including when no
        // button is checked (-1).
        int list = checkedId == R.id.radio_valid ? AuditManager.VALID :
                checkedId == R.id.radio_surplus ? AuditManager.SURPLUS : AuditManager.PENDING;
        String filter = filterEdit.getText().toString();

        progressText.setText(String.format(getString(R.string.current_audit), Application.AUDIT_INFO.CurrentAuditName, auditManager.getAuditProgress(groupMethod)));
        // The three totals ignore the filter and the drill-down level. For groups with 3 and 5
        // pending units, the pending label shows 8 wherever the user is.
        pendingRadio.setText(getString(R.string.audit_pending, getTotal(AuditManager.PENDING, groupMethod)));
        validRadio.setText(getString(R.string.audit_valid, getTotal(AuditManager.VALID, groupMethod)));
        surplusRadio.setText(getString(R.string.audit_surplus, getTotal(AuditManager.SURPLUS, groupMethod)));

        List<String> rows = new ArrayList<>();
        // rowIds is rebuilt together with rows, so index i of rowIds always matches adapter
        // position i.
        rowIds.clear();
        if (groupId == 0) {
            for (Map.Entry<Group, Long> entry : auditManager.getGroups(list, filter, groupMethod).entrySet()) {
                rowIds.add(entry.getKey().getId());
                rows.add(String.format("%s - %s: %d", entry.getKey().getCode(), entry.getKey().getDescription(), entry.getValue()));
            }
        } else if (productModelId == 0) {
            for (Map.Entry<ProductModel, Long> entry : auditManager.getProductModels(list, groupId, filter, groupMethod).entrySet()) {
                rowIds.add(entry.getKey().getId());
                rows.add(String.format("%s - %s: %d", entry.getKey().getCode(), entry.getKey().getDescription(), entry.getValue()));
            }
        } else {
            // Products are listed with neither the filter nor the grouping method, and they add no
            // ids.
            for (Map.Entry<Product, Long> entry : auditManager.getProducts(list, productModelId).entrySet()) {
                rows.add(String.format("%s: %d", entry.getKey().getCode(), entry.getValue()));
            }
        }
        adapter.clear();
        adapter.addAll(rows);
    }

    /**
     * Sums the units of every group in the given list, with an empty filter. Each reload calls
     * this three times, and each call queries the manager.
     */
    private long getTotal(int list, GROUP_METHOD groupMethod) {
        long total = 0;
        for (long units : auditManager.getGroups(list, "", groupMethod).values()) {
            total += units;
        }
        return total;
    }

    @Override
    public void onTriggerPressed() {
        // Trigger and button exclude each other: whichever started the read owns it until
        // stopRfid.
        if (currentRfidMethod != RFID_METHOD.BUTTON && !scanning && !isActivityDestroyed && !Application.IS_RFID_STARTED) {
            currentRfidMethod = RFID_METHOD.TRIGGER;
            startRfid();
        }
    }

    @Override
    public void onTriggerReleased() {
        // A release never stops a read that the button started; it does stop a trigger read or one
        // with no owner.
        if (currentRfidMethod != RFID_METHOD.BUTTON && !isActivityDestroyed && Application.IS_RFID_STARTED) {
            stopRfid();
        }
    }

    /**
     * Toggles the read. It starts a button-owned read when none is running and otherwise stops the
     * running read. It is ignored while the trigger owns a read or the device is not in a valid
     * state.
     */
    public void onClick(View view) {
        if (currentRfidMethod != RFID_METHOD.TRIGGER && Application.DEVICE_HANDLER.isDeviceInValidState()) {
            if (!Application.IS_RFID_STARTED) {
                currentRfidMethod = RFID_METHOD.BUTTON;
                startRfid();
            } else {
                stopRfid();
            }
        }
    }

    private void startRfid() {
        // The label change is posted to the main thread, so this works from whichever thread the
        // trigger callback runs on.
        runOnUiThread(() -> button.setText(R.string.audit_reading));
        RfidService.startAction(this);
    }

    private void stopRfid() {
        RfidService.stopAction(this);
        // Resetting the owner lets either the trigger or the button start the next read.
        currentRfidMethod = RFID_METHOD.UNDEFINED;
        runOnUiThread(() -> button.setText(R.string.audit_start));
    }

    /**
     * Polls every 100 ms on the main thread, so that any number of reads give one refresh and one
     * tone. It stops once the activity is destroyed.
     */
    private void checkReadStatus() {
        // Created on the main thread in onCreate, so the handler posts to the main looper and the
        // loop never races the views.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isActivityDestroyed) {
                    return;
                }

                // Clearing the flag before the reload means reads that arrive during the reload
                // raise it again for the next tick.
                if (newEpcRead) {
                    newEpcRead = false;
                    reloadViews();
                    ToneHelper.playTagFoundSound();
                }

                // Reschedules itself; the isActivityDestroyed check above is the only way the loop
                // stops.
                handler.postDelayed(this, 100);
            }
        });
    }
}
