/*
 * Quick-read screen that collects every EPC read with all of its TIDs, classifies each tag and
 * lists them, refreshing the list every 300 ms. A read is started by either the hardware trigger
 * or the on-screen button, and currentRfidMethod stops the other input from interfering until the
 * read ends. Tapping a row opens a details dialog with copy buttons, and a long press starts
 * locating that exact EPC in LocateItemDialog with session S0 and locating power. While isLocating
 * is true, tag callbacks are ignored, and cancelProcess restores the quick-read setup through
 * onResume. The EPC map is written by the reader callback and read by the UI poll and the export,
 * all under synchronized(this).
 */
package com.fendatro.android.smartretail.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.ItemDuplicateAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.dialogs.LocateItemDialog;
import com.fendatro.android.smartretail.enumerators.RFID_METHOD;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION_RESULT;
import com.fendatro.android.smartretail.helpers.FileHelper;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.interfaces.AccessTagListener;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.listitems.ItemDuplicate;
import com.fendatro.android.smartretail.managers.LocateManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class QuickReadActivity extends BaseReceiverActivity implements
        EpcListener, TriggerListener, AccessTagListener, BackActionHandler {

    private UnitOfWork unitOfWork;
    /**
     * Records which input started the current read; stopRfid resets it to UNDEFINED so either
     * input can start the next one.
     */
    private RFID_METHOD currentRfidMethod = RFID_METHOD.UNDEFINED;
    private ListView listView;
    private Button button;
    /**
     * True while a locate is in progress; onAccessTagListened drops every tag while it is set, so
     * located tags do not enter the quick-read list.
     */
    private boolean isLocating;
    private LocateItemDialog locateDialog;
    private LocateManager locateManager;

    /**
     * One entry per distinct EPC, shared with the reader thread; HashMap order is not kept, so
     * list rows are not in read order.
     */
    HashMap<String, ItemDuplicate> map = new HashMap<>();
    /**
     * Sequence number given to each new EPC: the first distinct EPC gets 1, the next 2, and so on.
     */
    int itemIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_read);
        unitOfWork = new UnitOfWork(this);

        listView = findViewById(R.id.list_item_duplicates);
        button = findViewById(R.id.button_audit);
        ItemDuplicateAdapter adapter = new ItemDuplicateAdapter();
        listView.setAdapter(adapter);
        // Starts the 300 ms refresh loop that keeps the list, the count and the beep up to date.
        checkStatus();
        setLocateDialog();
        // The placeholders stay when the EPC has no product info or when either repository lookup
        // throws, so the details dialog always opens.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ItemDuplicate selectedItem = (ItemDuplicate) listView.getAdapter().getItem(position);
            String sku = "No disponible";
            String model = "No disponible";
            ProductInfo productInfo = Application.EPC_INFO.getProductInfo(selectedItem.getEpc());
            if(productInfo != null) {
                try {
                    long modelId = productInfo.getProductModelId();
                    sku = unitOfWork.getProductRepository().findByProductInfo(productInfo).getCode();
                    model = unitOfWork.getProductModelRepository().findById(modelId).getDescription();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            showItemDetailsDialog(selectedItem, sku, model);
        });
    }

    private void showItemDetailsDialog(ItemDuplicate item, String sku, String modelDescription) {
        final String finalSku = sku;
        final String finalModelDescription = modelDescription;
        // Inflar el layout del diálogo
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_item_details, null);

        // Crear el constructor del diálogo
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        // Inicializar vistas
        TextView tvSku = dialogView.findViewById(R.id.tv_sku);
        TextView tvProductModel = dialogView.findViewById(R.id.tv_product_model);
        TextView tvEpc = dialogView.findViewById(R.id.tv_epc);
        TextView tvTids = dialogView.findViewById(R.id.tv_tids);
        Button btnCopyEpc = dialogView.findViewById(R.id.btn_copy_epc);
        Button btnCopyTid = dialogView.findViewById(R.id.btn_copy_tid);
        Button btnCopySku = dialogView.findViewById(R.id.btn_copy_sku);
        Button btnCopyAll = dialogView.findViewById(R.id.btn_copy_all);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);

        // Obtener información del item
        String epc = item.getEpc();
        // TIDs are shown one per line; an item with no TIDs joins to an empty string, which the
        // view replaces with the placeholder.
        String tids = String.join("\n", item.getTids());

        // Setear información en las vistas
        tvSku.setText(sku != null ? finalSku : "No disponible");
        tvProductModel.setText(modelDescription != null ? finalModelDescription : "No disponible");
        tvEpc.setText(epc);
        tvTids.setText(tids.isEmpty() ? "No disponible" : tids);

        // Crear el diálogo
        AlertDialog dialog = builder.create();
        // Setear listeners para los botones
        btnCopyEpc.setOnClickListener(v -> {
            copyToClipboard("EPC", epc);
            dialog.dismiss();
        });

        btnCopyTid.setOnClickListener(v -> {
            copyToClipboard("TID", tids);
            dialog.dismiss();
        });
        btnCopySku.setOnClickListener(v -> {
            copyToClipboard("SKU", sku);
            dialog.dismiss();
        });

        btnCopyAll.setOnClickListener(v -> {
            String allData = "SKU: " + sku + "\n" +
                    "Modelo: " + modelDescription + "\n" +
                    "EPC: " + epc + "\n" +
                    "TIDs:\n" + tids;
            copyToClipboard("Todo", allData);
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        // Mostrar el diálogo
        dialog.show();
    }

    private void copyToClipboard(String label, String text) {
        // Both null and the placeholder text count as nothing to copy and give a different toast
        // instead.
        if (text != null && !text.equals("No disponible")) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, label + " copiado al portapapeles", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "No hay información para copiar", Toast.LENGTH_SHORT).show();
        }
    }

    private void setLocateDialog(){
        locateManager = new LocateManager(this);
        locateDialog = new LocateItemDialog(this, this::cancelProcess);
        locateDialog.setManager(locateManager);

        // Returning true consumes the long press, so the row's click listener does not also open
        // the details dialog.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            ItemDuplicate selectedItem = (ItemDuplicate) listView.getAdapter().getItem(position);
            String epc = selectedItem.getEpc();
            locateProduct(epc);
            return true; // Consume the long click
        });
    }

    private void locateProduct(String epc) {

        // Nothing changes while the device is not ready, so the locate dialog is not shown either.
        if (!Application.DEVICE_HANDLER.isDeviceInValidState())
            return;

        // Filters are cleared and TID reading is turned off before the single-EPC target is set,
        // then session S0 and locating power are applied; cancelProcess reverts all of these
        // through onResume.
        Application.DEVICE_HANDLER.removeFilters();
        Application.READ_TID = false;

        HashSet<String> regexList = new HashSet<>(Collections.singletonList(epc));
        locateManager.setTargets(regexList);

        Application.USE_FILTER = true;
        Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S0);
        Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForLocating());
        Application.DEVICE_HANDLER.useRfid();
        isLocating = true;
        locateDialog.show();

    }
    private void cancelProcess() {
        // Cancelling restores the quick-read setup (S1, quick-read power, header filter, TID on)
        // by calling onResume directly, then stops any active read. isLocating is reset here.
        isLocating = false;
        onResume();
        onTriggerReleased();
    }

    @Override
    public void onResume() {

        super.onResume();

        // When the device is not ready, the previous session, power and filters stay as they are.
        if (!Application.DEVICE_HANDLER.isDeviceInValidState())
            return;

        Application.READ_TID = true;
        Application.USE_FILTER = true;

        // Quick read uses session S1 with its own power level and the header filter, with TID
        // reading on so each EPC can collect its TIDs.
        Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
        Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForQuickRead());
        Application.DEVICE_HANDLER.applyHeaderFilter();
        Application.DEVICE_HANDLER.useRfid();
    }

    @Override
    public void onPause() {

        super.onPause();

        // TID reading is only on while this screen is resumed; onResume turns it back on.
        Application.READ_TID = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_sync, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        if (itemId == R.id.item_export) {
            saveLog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEpcListened(String epc, String tid) {
        if (locateDialog != null && locateDialog.isShowing()) {
            locateDialog.handleEpcOfAnything(epc, tid);
        }
    }
    @Override
    public void onTriggerPressed() {

        // A trigger press is ignored while a button-started read is running; if nothing is
        // reading, it starts one and claims the trigger as owner.
        if (this.isActivityDestroyed || this.currentRfidMethod == RFID_METHOD.BUTTON) {
            return;
        }

        if (!Application.IS_RFID_STARTED) {

            currentRfidMethod = RFID_METHOD.TRIGGER;
            startRfid();

            runOnUiThread(() -> button.setText(
                    getString(R.string.audit_reading)));
        }

        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            locateDialog.setLocating(true);
            RfidService.startAction(QuickReadActivity.this);
            // isLocating follows the dialog's visibility, so pressing the trigger with the dialog
            // closed clears it and tags are collected into the list again.
            isLocating = locateDialog.isShowing();
        }
    }
    @Override
    public void onTriggerReleased() {

        if (this.isActivityDestroyed || this.currentRfidMethod == RFID_METHOD.BUTTON) {
            return;
        }

        // Releasing the trigger stops only a running read; stopRfid also clears the owner so the
        // button works again.
        if (Application.IS_RFID_STARTED) {
            stopRfid();
        }
    }

    public void onClick(View view) {

        // The button does nothing during a trigger-started read; otherwise it toggles reading on
        // and off, and it needs a ready device both to start and to stop.
        if (this.currentRfidMethod == RFID_METHOD.TRIGGER) {
            return;
        }

        if (!Application.DEVICE_HANDLER.isDeviceInValidState()) {
            return;
        }

        if (!Application.IS_RFID_STARTED) {
            currentRfidMethod = RFID_METHOD.BUTTON;
            startRfid();

            runOnUiThread(() -> button.setText(
                    getString(R.string.reception_stop)));
        } else {
            stopRfid();
        }
    }

    void startRfid() {
        RfidService.startAction(QuickReadActivity.this);
    }

    void stopRfid() {
        RfidService.stopAction(QuickReadActivity.this);
        // Every stop also clears the dialog's locating state and resets the owner, whichever input
        // started the read.
        locateDialog.setLocating(false);
        currentRfidMethod = RFID_METHOD.UNDEFINED;

        runOnUiThread(() -> button.setText(
                getString(R.string.reception_start)));
    }

    /**
     * Set by the reader thread only when an already listed EPC gains a new TID, and cleared by the
     * next poll after one tone.
     */
    private boolean shouldBeep = false;

    @Override
    public void onAccessTagListened(String epc, String tid, TAG_ACCESS_OPERATION accessOperation, TAG_ACCESS_OPERATION_RESULT result) {

        if(isLocating){
            return;
        }

        // Guards the map against the UI poll and the export, which lock the same object.
        synchronized (this) {

            // A repeated EPC only adds a TID it has not seen: EPC A read with t1, then t1 again,
            // then t2 ends with TIDs [t1, t2].
            if (map.containsKey(epc)) {
                ArrayList<String> tids =  map.get(epc).getTids();

                // verify if tid is already in the list
                if (tids.contains(tid))
                    return;

                map.get(epc).getTids().add(tid);
                shouldBeep = true;
            } else {
                ItemDuplicate item = new ItemDuplicate(++itemIndex, epc);

                try {
                    // Package EPCs are checked first, then product info; no product info or any
                    // exception marks the item INVALID.
                    if (Application.EPC_INFO.isValidPackageEpc(epc))
                        item.setType(ItemDuplicate.EpcType.PACKAGE);
                    else {
                        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc, true);
                        if (productInfo != null)
                            item.setType(ItemDuplicate.EpcType.PRODUCT);
                        else
                            item.setType(ItemDuplicate.EpcType.INVALID);
                    }
                }
                catch (Exception e){
                    item.setType(ItemDuplicate.EpcType.INVALID);
                }

                map.put(epc, item);
                map.get(epc).getTids().add(tid);
            }
        }
    }

    private void checkStatus() {

        if (this.isActivityDestroyed) {
            return;
        }

        // The no-argument Handler uses the looper of the thread that calls it, here the main
        // thread from onCreate, so each tick runs on the UI thread and re-posts itself until the
        // activity is destroyed.
        new Handler().postDelayed(() -> {
            setList();
            sendBeep();
            checkStatus();
        }, 300);
    }

    private void setList() {

        synchronized (this) {
            // A snapshot is copied under the lock, so the adapter gets a list the reader thread no
            // longer changes.
            List<ItemDuplicate> list = new ArrayList<>(map.values());

            // Set the updated list in the adapter
            ItemDuplicateAdapter adapter = (ItemDuplicateAdapter) listView.getAdapter();
            adapter.setList(list);

            TextView countTextView = findViewById(R.id.text_count);
            countTextView.setText(getString(R.string.reception_total_equal) + " " + list.size());
        }
    }

    private void sendBeep() {

        // At most one tone per 300 ms tick, however many TIDs arrived since the last tick.
        if (!shouldBeep)
            return;

        ToneHelper.playTagFoundSound();
        shouldBeep = false;
    }

    private void saveLog() {

        StringBuilder data = new StringBuilder();
        // The first line tells spreadsheet programs that the separator is a semicolon; after it,
        // each distinct EPC goes on its own line without its TIDs.
        data.append("sep=;");

        synchronized (this) {
            for (String epc : map.keySet()) {
                data.append(System.lineSeparator());
                data.append(epc);
            }
        }

        FileHelper.saveReadLogAndSendByEmail(this, data.toString(), getString(R.string.quick_read_subject));
    }
}
