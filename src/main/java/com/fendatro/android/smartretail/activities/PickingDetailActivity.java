/*
 * Runs the picking screen for one order. RFID tags or barcodes are matched to picking detail lines
 * through PickingManager, each read is stored against the currently open package, and the order is
 * synced with UploadManager and DownloadManager. RFID reads flow from onEpcListened through the
 * trigger-mode handling into a bounded queue. A background worker thread drains that queue into
 * processEpc and posts screen updates back with runOnUiThread. The reader callbacks, the worker
 * and the UI thread share selectedPickingDetailId, pickingPackageEPCId, inventoryType, triggerSeq,
 * epcsThisTrigger and blockRfidProcessing. onCreate must resolve the open package and the selected
 * detail before building the adapter, because the pending list is queried by package id.
 */
package com.fendatro.android.smartretail.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.ItemToPickingDetailAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.PickingPackageEPC;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.enumerators.COMPONENT;
import com.fendatro.android.smartretail.enumerators.OPERATING_MODE;
import com.fendatro.android.smartretail.enumerators.ORDER_MODE;
import com.fendatro.android.smartretail.enumerators.PICKING_TRIGGER_MODE;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.helpers.Chronometer;
import com.fendatro.android.smartretail.helpers.ProgressHelper;
import com.fendatro.android.smartretail.helpers.SnackBarHelper;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetail;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetailTotal;
import com.fendatro.android.smartretail.managers.DownloadManager;
import com.fendatro.android.smartretail.managers.PickingManager;
import com.fendatro.android.smartretail.managers.UploadManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Receives scanner events through the three listener interfaces; barcode events act only in
 * barcode mode, while trigger events act only outside it and EPC events are dropped only while
 * processing is blocked.
 */
public class PickingDetailActivity extends BaseReceiverActivity implements BarcodeListener, EpcListener, TriggerListener {
    /**
     * Mode codes passed to setMode; they are also compared with
     * Application.PICKING_INFO.OperatingMode.getEnumValue(), so the two numbering schemes must
     * stay aligned.
     */
    public static final int INVENTORY_RFID = 0;
    public static final int INVENTORY_BARCODE = 1;
    /**
     * Mode saved when a package scan starts, and restored when the scan completes, is cancelled or
     * cannot start.
     */
    private int inventoryTypeBeforePackageRead = INVENTORY_RFID;
    /**
     * Evaluated when the activity is instantiated, so PICKING_INFO must already be set; afterwards
     * only setMode changes it, and only while the device is in a valid state.
     */
    private int inventoryType = Application.PICKING_INFO.OperatingMode.getEnumValue();
    /**
     * Falls back to 0 when the launching intent carries no pickingId extra.
     */
    protected long pickingId;
    protected RecyclerView pickingDetailRecycleView;
    protected Menu menu;
    protected PickingManager pickingManager;
    protected UploadManager uploadManager;
    protected DownloadManager downloadManager;
    private ItemToPickingDetailAdapter itemToPickingDetailAdapter;
    private BottomNavigationView bottomNavigationView;
    /**
     * Id of the open package that newly read products are stored into; it is refreshed whenever a
     * package is closed or the picking is reopened.
     */
    protected long pickingPackageEPCId;
    private TextView pickingDetailTotalTextView;
    protected Chronometer chronometer;
    /**
     * A value of 0 is treated as "no detail selected" by locateProduct and
     * pickingDetailItemPausedBottomMenu.
     */
    protected long selectedPickingDetailId;
    /**
     * True only while packageDialog is waiting for a package barcode; onBarcodeListened ignores
     * package barcodes otherwise.
     */
    private boolean scanningPackage;
    AlertDialog packageDialog;
    /**
     * Guards sendBeepError so that error beeps requested within 120 ms of each other play once.
     */
    private boolean beepErrorRunning;
    private AlertDialog tagAlreadyReadDialog;
    private TextView warehouseTextView;
    /**
     * Incremented on every trigger press and stamped on each queued read; processEpc runs its
     * repeated-tag check only for reads with a value of 2 or more, so reads from the first press
     * after start skip that check.
     */
    private volatile int triggerSeq = 0;
    /**
     * Set when a repeated tag blocks reading and cleared only by the Accept button of
     * tagAlreadyReadDialog; reader callbacks, trigger presses and the worker all discard work
     * while it is true.
     */
    private volatile boolean blockRfidProcessing = false;
    private volatile boolean triggerDown = false;
    /**
     * EPCs already handled since the last trigger press; it is synchronized because the worker
     * adds to it while onTriggerPressed clears it from another thread.
     */
    private final Set<String> epcsThisTrigger = Collections.synchronizedSet(new HashSet<>());
    /**
     * Pairs an EPC with the trigger sequence that was current when it was enqueued, so the worker
     * judges it by the press during which it was read, not the current one.
     */
    private static class EpcRead { final String epc; final int triggerSeq; EpcRead(String e,int s){epc=e;triggerSeq=s;} }
    /**
     * The worker loop keeps running only while this field still refers to the worker itself;
     * onDestroy clears it to end the loop.
     */
    private volatile Thread thread;
    /**
     * Holds at most 1000 reads; put blocks the reader callback when it is full.
     */
    private BlockingQueue<EpcRead> queue;


    /**
     * Selects the interstore-shipment variant of every manager call for time, finish, reopen,
     * cancel, upload and download.
     */
    private boolean fromInterstoreShipment;


    /**
     * Selection remembered before a read changes it; -1 means none, and setSelectedPickingDetailId
     * falls back to it only when it is greater than 0.
     */
    long lastSelectedPickingDetailId = -1L;

    /**
     * Filled only when CLIENT_ID is 1; these products let a tag match a picking line by model and
     * size when its exact product is not in the picking.
     */
    List<Product> productsWithOmitedColorInDB = new ArrayList<>();

    private Toast currentToast;
    /**
     * Throttles the repeated-tag toast so a burst of repeated reads shows one toast per 3500 ms
     * window.
     */
    private boolean isToastShowing = false;
    /**
     * Bound to the main looper so the toast reset runs on the UI thread, whichever thread queued
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picking_detail);

        setActivityName("Picking");

        // Managers are created first because every later setup step queries them.
        pickingManager = new PickingManager(this);
        uploadManager = new UploadManager(this);
        downloadManager = new DownloadManager(this);

        pickingDetailRecycleView = findViewById(R.id.list_picking_detail);
        bottomNavigationView = findViewById(R.id.picking_detail_navigation);
        pickingDetailTotalTextView = findViewById(R.id.text_pickings_totals);
        TextView pickingTimeTextView = (TextView) findViewById(R.id.pickingTimeTextView);

        warehouseTextView = (TextView) findViewById(R.id.text_warehouse);

        Intent intent = getIntent();
        // Missing extras fall back to 0.
        pickingId = intent.getLongExtra("pickingId", 0);
        String pickingCode = intent.getStringExtra("pickingCode");
        // The launching intent must carry pickingWarehouse, because setWarehouseTextView calls
        // isEmpty on it.
        setWarehouseTextView(intent);
        setTitle(pickingCode);


        // Read before setPastTime, which uses this flag to choose which stored time to load.
        fromInterstoreShipment = intent.getBooleanExtra("fromInterstoreShipment", false);
        if (fromInterstoreShipment){
            // Stores the picking code's brand for the isMarketBrandInStore check made on RFID
            // reads when CLIENT_ID is 22.
            pickingManager.marketBrandInStore(pickingCode);
        }

        // The chronometer runs on its own thread and writes to the time view; setPastTime then
        // seeds it with the time already stored for this picking.
        chronometer = new Chronometer("pickingTime", pickingTimeTextView);

        new Thread(chronometer).start();

        setPastTime(pickingId);

        // Order matters: the package id and the selection must be known before setAdapter queries
        // pending details by package and before the totals are drawn.
        getOrCreateCurrentPickingPackage();
        setSelectedPickingDetailId();
        setAdapter();
        SetPickingTotals();

        bottomNavigationView.setOnItemSelectedListener(menuItem -> {
            onBottomNavigationItemSelected(menuItem);
            return true;
        });

        // Dialog shown while waiting for a package barcode; cancelling it clears scanningPackage
        // and restores the saved mode. Each key event it receives is handed to the base class's
        // onKeyUp, whose result decides whether the dialog treats the key as consumed.
        packageDialog = new AlertDialog.Builder(this)
                .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_barcode_disabled, null))
                .setTitle(R.string.picking_detail_read)
                .setMessage(R.string.picking_detail_barcode_scan_message)
                .setCancelable(true)
                .setOnKeyListener((dialog, keyCode, event) -> super.onKeyUp(keyCode, event))
                .setOnCancelListener(dialog -> {
                    scanningPackage = false;
                    setMode(inventoryTypeBeforePackageRead);
                }).create();

        // Applies the same reader setup as setMode's RFID branch (filter on, picking power,
        // session S1, header filter) before switching to the configured mode.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.USE_FILTER =true;
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForPicking());
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
            Application.DEVICE_HANDLER.applyHeaderFilter();
            setMode(inventoryType);
        }

        if (Application.PICKING_INFO.OperatingMode == OPERATING_MODE.MODE_RFID) {
            // Temporary components are loaded only for RFID operation.
            pickingManager.loadTempComponents(pickingId);
        }

        // The lock is local to onCreate, so only this worker synchronizes on it.
        Object lock = new Object();
        queue = new ArrayBlockingQueue<>(1000);
        thread = new Thread() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                // Exits once onDestroy clears the thread field, or once any later assignment
                // points it elsewhere.
                while (thread == current) {
                    try {
                        // The 200 ms timeout lets the loop recheck the thread field regularly even
                        // when no tags arrive.
                        EpcRead item = queue.poll(200, TimeUnit.MILLISECONDS); // poll + timeout
                        if (item == null) continue;
                        // Reads dequeued while processing is blocked are dropped, not put back.
                        if(blockRfidProcessing){
                            continue;}
                        synchronized (lock) {
                            processEpc(item);
                        }
                    } catch (InterruptedException e) {
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();

        // Loaded once per screen when CLIENT_ID is 1, for the omitted-colour matching in
        // setPickingProductFromRFID.
        if ( Application.CLIENT_ID == 1){
            productsWithOmitedColorInDB = pickingManager.getProductsWithOmitColor();
        }

    }

    /**
     * Runs on the worker thread. A tag reported several times during one press is handled once,
     * because add returns false for duplicates until the next press clears the set. From the
     * second press on, a tag already stored in the picking either blocks reading or shows a toast,
     * depending on getBlockOnRepeated. Otherwise the read goes to setPickingProductFromRFID, which
     * repeats the stored-tag check on its own.
     */
    private void processEpc(EpcRead item){
        if (item == null || item.epc == null) return;
        if (!epcsThisTrigger.add(item.epc)) return;
        if(item.triggerSeq>=2 && pickingManager.findPickingEPC(item.epc)!=null){
           if(Application.PICKING_INFO.getBlockOnRepeated()) showTagAlreadyReadAndBlock();
            else{
            showTagAlreadyReadToast();
            }
        }else{
            setPickingProductFromRFID(item.epc);

        }

    }
    /**
     * Posted to the UI thread because it is called from the worker. While isToastShowing is true,
     * further calls show nothing; the handler clears the flag 3500 ms later.
     */
    private void showTagAlreadyReadToast() {
        runOnUiThread(() -> {
            if (!isToastShowing) {
                currentToast = Toast.makeText(this, getString(R.string.picking_detail_product_tag_prepared), Toast.LENGTH_LONG);
                isToastShowing = true;
                currentToast.show();
                handler.postDelayed(() -> {
                    isToastShowing = false;
                }, 3500);
            }
        });
    }


    /**
     * Protected hooks that isolate adapter access, used by the click listener,
     * scrollToSelelectedDetail and reloadPickingDetailList.
     */
    protected Object getAdapterItem(int position) {
        return itemToPickingDetailAdapter.getItem(position);
    }

    /**
     * Builds the list from the pending details of the current package. A click on a detail that is
     * not in state 4 moves the selection through setNextPickingDetail, then redraws; clicks on
     * prepared details do nothing.
     */
    protected void setAdapter() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        pickingDetailRecycleView.setLayoutManager(linearLayoutManager);
        List<ItemToPickingDetail> pickings = pickingManager.getPendingDetails(pickingId, pickingPackageEPCId);
        itemToPickingDetailAdapter = new ItemToPickingDetailAdapter(pickings, position -> {
            ItemToPickingDetail item = (ItemToPickingDetail) getAdapterItem(position);
            // state 4: detail already prepared
            if (item != null && item.getState() != 4) {
                this.selectedPickingDetailId = pickingManager.setNextPickingDetail(selectedPickingDetailId, item.getId());
                reloadPickingDetailList();
            }
        });
        pickingDetailRecycleView.setAdapter(itemToPickingDetailAdapter);
    }

    @Override
    protected void onDestroy() {
        // Any open repeated-tag dialog is dismissed so it does not outlive the activity window.
        super.onDestroy();
        if (tagAlreadyReadDialog != null && tagAlreadyReadDialog.isShowing()) {
            tagAlreadyReadDialog.dismiss();
        }
        // The worker may still finish the read it is processing and exits at its next check,
        // within one 200 ms poll.
        thread = null; // Esto hará que el bucle de escucha salga limpiamente.
    }

    protected int getAdapterCount() {
        return itemToPickingDetailAdapter.getItemCount();
    }

    protected void setAdapterList(List<ItemToPickingDetail> dataList) {
        itemToPickingDetailAdapter.setList(dataList);
    }

    /**
     * The id argument is not read; the time is loaded for the pickingId field from the store
     * chosen by fromInterstoreShipment.
     */
    protected void setPastTime(long id) {
        String time = fromInterstoreShipment ? pickingManager.getInterstoreShipmentPickingTime(pickingId) : pickingManager.getPickingTime(pickingId);
        chronometer.setPastTime(time);
    }


    /**
     * The warehouse line stays in its layout default state unless the extra is non-empty, in which
     * case it is shown through the picking_warehouse format string.
     */
    private void setWarehouseTextView(Intent intent) {
        String warehouse = intent.getStringExtra("pickingWarehouse");
        if (!warehouse.isEmpty()) {
            this.warehouseTextView.setVisibility(View.VISIBLE);
            this.warehouseTextView.setText(String.format(getString(R.string.picking_warehouse), warehouse));
        }
    }

    /**
     * Reloads the package, the selection and the list from PickingManager on every resume, so
     * changes stored while the screen was paused are shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        getOrCreateCurrentPickingPackage();
        setSelectedPickingDetailId();
        reloadPickingDetailList();

        // menu is null until onCreateOptionsMenu has run, so on the first resume the mode reset
        // and menu refresh are skipped; onCreate has already set the mode.
        if (menu == null) return;

        // If a package scan was in progress, barcode mode is kept; otherwise the configured
        // operating mode is restored.
        if (!scanningPackage) {
            setMode(Application.PICKING_INFO.OperatingMode.getEnumValue());
        } else {
            setMode(INVENTORY_BARCODE);
        }
        // Forces onPrepareOptionsMenu to run again, which recomputes the sync icon.
        invalidateOptionsMenu();
    }

    /**
     * Ignored in barcode mode or while blocked. Each press starts a new trigger sequence and
     * clears the per-trigger duplicate set before RfidService starts reading, so reads from this
     * press are deduplicated afresh.
     */
    @Override
    public void onTriggerPressed() {
        if (isActivityDestroyed || inventoryType == INVENTORY_BARCODE) {
            return;}
        if (blockRfidProcessing)return;
        triggerDown = true;
        triggerSeq++;
        epcsThisTrigger.clear();
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            RfidService.startAction(this);
        }
    }

    /**
     * Stops reading; readOnlyOneEPCPerTrigger also calls this to end a press after its first valid
     * tag.
     */
    @Override
    public void onTriggerReleased() {
        if (isActivityDestroyed || inventoryType == INVENTORY_BARCODE){
            return;}
        triggerDown = false;
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            RfidService.stopAction(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_picking_detail_top, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The sync icon is shown enabled only when at least one prepared package exists for this
        // picking.
        List<PickingPackageEPC> packages = pickingManager.getPreparedPickingPackages(pickingId);
        if (packages != null && packages.size() > 0) {
            menu.findItem(R.id.item_sync).setIcon(R.drawable.ic_sync_enabled);
        } else {
            menu.findItem(R.id.item_sync).setIcon(R.drawable.ic_sync_white);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dispatches top-menu actions; every path still calls super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_cancel) {
            cancelPicking();
        } else if (item.getItemId() == R.id.item_pause_all) {
            pauseAllPicking();
        } else if (item.getItemId() == R.id.item_cancel_current_package) {
            cancelPackageInProcess();
        } else if (item.getItemId() == R.id.item_finish) {
            finishPickingTopMenu();
        } else if (item.getItemId() == R.id.item_packages) {
            Intent intent = new Intent(this, PickingPackagesActivity.class);
            intent.putExtra("pickingId", pickingId);
            startActivity(intent);
        } else if (item.getItemId() == R.id.item_sync) {
            uploadPickings();
        } else if (item.getItemId() == R.id.locate_product) {
            locateProduct();
        } else if(item.getItemId() == R.id.restart_readings){
            cancelPickingAlertDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation of a hard reset, then runs cancelGroupPicking with
     * showCancelOkToServer as its completion callback.
     */
    private void cancelPickingAlertDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this).setIcon(R.drawable.ic_question_confirm)
                .setTitle(R.string.cancel_title)
                .setMessage(R.string.do_you_want_to_do_a_hard_reset_of_the_readings)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    cancelGroupPicking(this::showCancelOkToServer);
                }).setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Runs after the server accepted the cancellation: local readings are deleted before the list
     * is redrawn, so the list shows the cleared state.
     */
    private void showCancelOkToServer() {
        pickingManager.deleteAllReadings();
        reloadPickingDetailList();
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_sync_ok)
                .setTitle(R.string.sync_successful_cancellation)
                .setMessage(R.string.the_readings_have_been_successfully_cancelled)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(false)
                .show();

    }

    /**
     * Used in multi-EPC trigger mode. Invalid EPCs are dropped; each valid one is queued with the
     * current trigger sequence, and put waits while the queue holds 1000 reads. An interrupt
     * during the wait is rethrown unchecked.
     */
    private void readMoreEPCsPerTrigger(String epc) {
        if(!Application.EPC_INFO.isValidEpc(epc)) return;
        try {
            queue.put(new EpcRead(epc, triggerSeq));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The block flag is set first so that reader callbacks and the worker stop accepting work at
     * once. Stopping RfidService is posted to the UI thread, and queued reads are cleared on the
     * calling thread. If the dialog is already showing, only the beep repeats. The dialog cannot
     * be cancelled, so its Accept button is the only way to clear the flag.
     */
    private void showTagAlreadyReadAndBlock(){
        blockRfidProcessing = true;
        runOnUiThread(()-> {
            try{RfidService.stopAction(this);}catch(Exception e){};
        });
        queue.clear();

        runOnUiThread(()->{
            sendBeepError();
            if(tagAlreadyReadDialog != null && tagAlreadyReadDialog.isShowing()){
                return;
            }
         tagAlreadyReadDialog=new AlertDialog.Builder(this).setIcon(R.drawable.ic_alert_confirm)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.picking_detail_product_tag_prepared))
                    .setCancelable(false)
                    .setPositiveButton(R.string.accept, ((dialog, which) -> {
                        blockRfidProcessing = false;
                    })).create();
            tagAlreadyReadDialog.show();
        });
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        // Cheap early exit so that blocked reads never reach the synchronized trigger-mode
        // handling.
        if (blockRfidProcessing)return;
            processEpcAccordingToTriggerMode(epc);
    }

    /**
     * Synchronized on the activity, so concurrent reader callbacks are handled one at a time; the
     * nested synchronized method re-enters the same lock.
     */
    private synchronized void processEpcAccordingToTriggerMode(String epc) {
        if (Application.PICKING_INFO.getTriggerMode() == PICKING_TRIGGER_MODE.MODE_ONE_EPC) {
            readOnlyOneEPCPerTrigger(epc);
        } else {
            readMoreEPCsPerTrigger(epc);
        }
    }

    /**
     * One-EPC mode stops reading on the first valid tag and enqueues it only if the queue is
     * empty. Tags reported before the reader actually stops are therefore dropped; for example,
     * with tags A then B in one press, A is queued and B is discarded while A is still waiting.
     */
    private synchronized void readOnlyOneEPCPerTrigger(String epc) {
        if(!Application.EPC_INFO.isValidEpc(epc)) return;
        onTriggerReleased();
        try {
            if (queue.size() == 0) {
                queue.put(new EpcRead(epc, triggerSeq));
            }
        }catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }



    /**
     * Acts only in barcode mode and hands the work to the UI thread. A product barcode is picked
     * at once. A package barcode counts only while a package scan is pending; otherwise it is
     * ignored.
     */
    @Override
    public void onBarcodeListened(String barcode, int type) {
        if (isActivityDestroyed || inventoryType != INVENTORY_BARCODE) return;
        if (barcode == null || barcode.isEmpty()) return;

        runOnUiThread(()-> {
            if (!Application.BARCODE_INFO.isPackage(barcode)) {
                setPickingProductFromBarcode(barcode);
            } else {
                if (scanningPackage) {
                    // The package is assigned first, then the scan state is cleared and the saved
                    // mode restored here, because dismiss does not run the dialog's cancel
                    // listener.
                    setPreparedPickingProductsToPackage(barcode);
                    scanningPackage = false;
                    setMode(inventoryTypeBeforePackageRead);
                    packageDialog.dismiss();
                }
            }
        });

    }

    /**
     * Builds the totals line. When CLIENT_ID is 1 a rounded percentage is added: 7 read of 20
     * gives 700 / 20 = 35, shown as "35%", and 1 of 3 gives 33.33, shown as "33%". A total of 0
     * leaves the percentage empty instead of dividing by zero.
     */
    private void SetPickingTotals() {
        ItemToPickingDetailTotal totals = pickingManager.getPickingTotals(pickingId);
        String text;

        if (Application.CLIENT_ID == 1) {
            text = getString(R.string.read_colon) + " " +
                    totals.getReaded() + " / " +
                    totals.getTotal() + " - " +
                    (totals.getTotal() > 0
                            ? Math.round((double) (totals.getReaded() * 100) / totals.getTotal()) + "%"
                            : "") +
                    " - " +
                    getString(R.string.pending_colon) + " " +
                    totals.getPending();
        } else {
            text = getString(R.string.read_colon) + " " +
                    totals.getReaded() + " / " +
                    totals.getTotal() + " - " +
                    getString(R.string.pending_colon) + " " +
                    totals.getPending();
        }

        pickingDetailTotalTextView.setText(text);
    }


    private void onBottomNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_barcode) {
            packageScanBottomMenu();
        } else if (item.getItemId() == R.id.action_pause) {
            pickingDetailItemPausedBottomMenu();
        }
    }


    /**
     * Needs a selected detail; the product code of that detail is passed to ProductLocateActivity.
     */
    private void locateProduct() {
        if (selectedPickingDetailId == 0) {
            showAlertDialogError(R.string.picking_detail_not_product_selected_to_locate);
            return;
        }
        String productCode = pickingManager.getPickingDetailProductCode(selectedPickingDetailId);
        Intent Intent = new Intent(this, ProductLocateActivity.class);
        Intent.putExtra("productCode", productCode);
        startActivity(Intent);
    }

    /**
     * Saves the current mode and switches to barcode before checking, so the scanner is ready when
     * the dialog opens. The scan is allowed only when the open package already has at least one
     * associated product.
     */
    private void packageScanBottomMenu() {
        inventoryTypeBeforePackageRead = inventoryType;
        setMode(INVENTORY_BARCODE);
        if (pickingManager.anyProductAssociatedWithPackage(pickingPackageEPCId)) {
            scanningPackage = true;
            packageDialog.show();
        } else {
            showAlertDialogError(R.string.picking_detail_not_enough_products_to_associate_to_the_package);
            setMode(inventoryTypeBeforePackageRead);  // volver al modo anterior ya que no vamos a poner el modo barcode
        }
    }

    /**
     * Does nothing without a selected detail or when the manager refuses the pause. After pausing,
     * the next detail is selected with 0L as its last argument.
     */
    private void pickingDetailItemPausedBottomMenu() {
        if (selectedPickingDetailId == 0) {
            return;
        }
        if (!pickingManager.canPickingDetailSetOnPause(selectedPickingDetailId)) {
            return;
        }
        showMailSendMessage(selectedPickingDetailId);
        pickingManager.setPickingDetailOnPause(selectedPickingDetailId);
        selectedPickingDetailId = pickingManager.selectNextPickingDetailOnly(pickingId, selectedPickingDetailId, true, 0L);
        reloadPickingDetailList();
    }

    /**
     * The dialog does not block, so the pause and the new selection are stored before the user
     * answers; answering yes notifies for the given detail id afterwards.
     */
    private void showMailSendMessage(long pickingDetailId) {
        if (Application.CONFIG_INFO.MISSING_STOCK_MAIL) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setIcon(R.drawable.ic_alert_confirm)
                    .setMessage(R.string.show_mail_send_message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        notifyRepositorForMissingStock(this::showSuccessfulNotification, pickingDetailId);
                    })
                    .setNegativeButton(R.string.no, null).show();
        }
    }

    private void showSuccessfulNotification() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_sync_ok)
                .setTitle(R.string.sync_ok_alert)
                .setMessage(R.string.repositor_was_successfully_notified)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                })
                .setCancelable(false)
                .show();

    }

    /**
     * Does nothing, and leaves inventoryType unchanged, when the device is not in a valid state.
     * The RFID branch reapplies filter, power, session and header filter before enabling RFID. A
     * code matching neither case is still stored in inventoryType.
     */
    public void setMode(int type) {
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            switch (type) {
                case INVENTORY_BARCODE:
                    Application.DEVICE_HANDLER.useBarcode();
                    break;
                case INVENTORY_RFID:
                    Application.USE_FILTER =true;
                    Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForPicking());
                    Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
                    Application.DEVICE_HANDLER.applyHeaderFilter();
                    Application.DEVICE_HANDLER.useRfid();
                    break;
            }
            inventoryType = type;
        }
    }

    /**
     * After confirmation the checks run in a fixed order: products read but not yet put in a
     * package, summed through getInPreparation, block finishing; then pending details block it;
     * then paused details ask for a second confirmation. Only a picking that passes all three
     * finishes directly.
     */
    private void finishPickingTopMenu() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.picking_detail_finish_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    int inPreparation = 0;
                    List<ItemToPickingDetail> pickings = pickingManager.getPendingDetails(pickingId, pickingPackageEPCId);
                    for (ItemToPickingDetail item : pickings) {
                        inPreparation += item.getInPreparation();
                    }
                    if (inPreparation > 0) {
                        showAlertDialogError(R.string.picking_detail_missing_association_of_products_in_a_package);
                    } else if (pickingManager.anyPickingDetailPending(pickingId)) {
                        showAlertDialogError(R.string.picking_detail_pending_details);
                    } else if (pickingManager.anyPickingDetailInPause(pickingId)) {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.app_name))
                                .setIcon(R.drawable.ic_alert_confirm)
                                .setMessage(R.string.picking_detail_existing_detail_in_pause)
                                .setPositiveButton(R.string.yes, (dialog1, which1) -> {
                                    finishPickingAndUpload();
                                })
                                .setNegativeButton(R.string.no, null).show();
                    } else {
                        finishPickingAndUpload();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    /**
     * Marks the picking finished and saves its time before removing the open package when it is
     * empty; only then are upload and download started.
     */
    private void finishPickingAndUpload() {
        finishPicking();
        savePickingTime();
        pickingManager.removeEmptyPackagePicking(pickingPackageEPCId);
        uploadAndDownloadPicking();
    }

    protected void finishPicking() {
        if (fromInterstoreShipment)
            pickingManager.finishInterstoreShipmentPicking(pickingId);
        else
            pickingManager.finishPicking(pickingId);
    }

    /**
     * On upload success, downloadManager.urlsCompleted is cleared before downloading again. On
     * failure the picking is reopened and the open package is looked up or recreated, since
     * finishPickingAndUpload may have just removed it as empty.
     */
    protected void uploadAndDownloadPicking() {
        ProgressHelper.show(this, true, R.string.sync_connecting, 0);

        uploadPickings(new UploadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                runOnUiThread(() -> {
                    ProgressHelper.dismiss();
                    downloadManager.urlsCompleted.clear();
                    downloadPickings();
                });
            }

            @Override
            public void onSyncError(String message) {
                runOnUiThread(() -> {
                    ProgressHelper.dismiss();
                    if (fromInterstoreShipment)
                        pickingManager.reOpenInterstoreShipmentPicking(pickingId);
                    else
                        pickingManager.reOpenPicking(pickingId);
                    getOrCreateCurrentPickingPackage();
                    new AlertDialog.Builder(PickingDetailActivity.this)
                            .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                            .setTitle(R.string.app_name)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.accept, (dialog, which) -> {
                            })
                            .create().show();
                });
            }

            @Override
            public void onSyncProgressMax(int maxValue) {
                // Each progress callback switches to the UI thread before touching ProgressHelper,
                // and each phase replaces the progress dialog with one carrying its own label.
                runOnUiThread(() -> {
                    ProgressHelper.dismiss();
                    ProgressHelper.show(PickingDetailActivity.this, false, R.string.sync_pickups_uploading, maxValue);
                });
            }

            @Override
            public void onSyncProgress(int progressValue) {
                runOnUiThread(() -> ProgressHelper.setProgress(progressValue));
            }

            @Override
            public void onFinishing() {
                runOnUiThread(() -> {
                    ProgressHelper.dismiss();
                    ProgressHelper.show(PickingDetailActivity.this, true, R.string.sync_upload_finishing, 0);
                });
            }
        }, 0L);
    }

    /**
     * Downloading runs in two stages: downloadInfo first, then downloadPickingData on success. The
     * download kind follows fromInterstoreShipment.
     */
    protected void downloadPickings() {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);

        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadPickingData();
            }

            @Override
            public void onSyncError(String message) {
                ProgressHelper.dismiss();
                showAlertDialogError(message);
            }
        }, fromInterstoreShipment ? DownloadManager.DOWNLOADING_INTERSTORE_SHIPMENT_PICKINGS : DownloadManager.DOWNLOADING_STORE_PICKINGS);
    }

    protected void downloadPickingData() {
        DownloadManager.OnSyncListenerWithProgress listener = new DownloadManager.OnSyncListenerWithProgress() {
            @Override
            public void onSyncOk() {
                // A completed download closes the screen.
                ProgressHelper.dismiss();
                finish();
            }

            @Override
            public void onSyncError(String message) {
                ProgressHelper.dismiss();
                showAlertDialogError(message);
            }

            @Override
            public void onSyncProgressMax(int maxValue, int urlIndex) {
                ProgressHelper.dismiss();
                // urlIndex 1 shows the loading-from-store label; any other index shows the saving
                // label.
                ProgressHelper.show(PickingDetailActivity.this, false, urlIndex == 1 ? R.string.sync_loading_from_store : R.string.sync_saving, maxValue);
            }

            @Override
            public void onSyncProgress(int progressValue) {
                ProgressHelper.setProgress(progressValue);
            }
        };
        if (fromInterstoreShipment)
            downloadManager.downloadInterstoreShipmentPickingForStore(listener);
        else
            downloadManager.downloadPickingForStore(listener);
    }

    /**
     * Guarantees that pickingPackageEPCId names a package that exists: the current package if
     * there is one, otherwise a newly created one.
     */
    protected void getOrCreateCurrentPickingPackage() {
        PickingPackageEPC pickingPackage = pickingManager.getCurrentPickingPackage(pickingId);
        if (pickingPackage != null) {
            pickingPackageEPCId = pickingPackage.getId();
        } else {
            pickingPackageEPCId = pickingManager.createCurrentPickingPackage(pickingId).getId();
        }
    }

    /**
     * The selection stored by the manager wins. Failing that, the remembered
     * lastSelectedPickingDetailId is written back to the manager and used. If neither exists, the
     * field keeps its value.
     */
    private void setSelectedPickingDetailId() {
        PickingDetail pickingDetail = pickingManager.getPickingDetailSelected(pickingId);
        if (pickingDetail != null) {
            selectedPickingDetailId = pickingDetail.getId();
        } else if (lastSelectedPickingDetailId > 0) {
            pickingManager.setPickingDetailSelected(lastSelectedPickingDetailId);
            selectedPickingDetailId = lastSelectedPickingDetailId;
        }
    }

    /**
     * Runs on the worker thread, which is why sounds and list reloads are posted with
     * runOnUiThread. A tag that does not decode to a ProductInfo is ignored. Every rejection
     * alerts and beeps; only a read that passes every check is stored against the selected detail
     * and the open package.
     */
    protected void setPickingProductFromRFID(String rfidTag) {

        ProductInfo productTag = Application.EPC_INFO.getProductInfo(rfidTag);
        if (productTag != null) {
            Long colorId=null, sizeId, productId=null, productModelId;

            productModelId = productTag.getProductModelId();
            sizeId = productTag.getSizeId();
            colorId = productTag.getColorId();

            // SMART_RETAIL looks the product up by model, colour and size, giving 0 when none
            // exists; SGTIN, SUPPLIER and BAS take the product id straight from the tag.
            switch (Application.EPC_INFO.getEpcMode()) {
                case SMART_RETAIL:
                    Product product = pickingManager.getProduct(productModelId, colorId, sizeId);
                    productId =  product == null ? 0 : product.getId();
                    break;

                case SGTIN:
                case SUPPLIER:
                case BAS:
                    productId=productTag.getId();
                    break;

            }

            if (productId == 0) {
                showAlertDialogError(R.string.picking_detail_product_not_found);
                // The list is reloaded only when no reads are waiting, so a burst of tags redraws
                // once after the last one instead of once per tag.
                if (queue.size() == 0) {
                    runOnUiThread(() -> reloadPickingDetailList());}
            } else {
                // The tag is already stored in this picking: without blocking it beeps and shows
                // the throttled toast; with blocking it shows an error dialog, beeps and reloads.
                if (pickingManager.findPickingEPC(rfidTag) != null) {
                    if(!Application.PICKING_INFO.getBlockOnRepeated()){
                        runOnUiThread(()->{
                            sendBeepError();
                            showTagAlreadyReadToast();
                        });
                    }else {
                        showAlertDialogError(R.string.picking_detail_product_tag_prepared);
                    runOnUiThread(()->{sendBeepError();
                    });
                        if (queue.size() == 0) {
                            runOnUiThread(() -> reloadPickingDetailList());
                        }
                    }
                } else {
                    // For interstore shipments when CLIENT_ID is 22, a tag whose model's brand
                    // fails isMarketBrandInStore is rejected with a dialog and nothing is stored.
                    if(fromInterstoreShipment && Application.CLIENT_ID == 22){
                        if(!pickingManager.isMarketBrandInStore(productTag.getProductModelId())){
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                            String message = String.format(getString(R.string.expedition_package_epc_brand_incorrect), productTag.getCode());
                            builder.setMessage(message)
                                    .setPositiveButton(R.string.accept, (dialog, which) -> {

                                    });
                            runOnUiThread(() -> {
                                builder.create();
                                builder.show();
                            });
                            return;
                        }
                    }
                    // Omitted-colour matching, only when CLIENT_ID is 1. For example, a tag for
                    // product 55 with model 10 and size 3, in a picking that does not contain 55
                    // but does contain an omitted-colour product with model 10 and size 3, sets
                    // isOmitColorProduct and clears productId. The detail is then looked up by
                    // model and size alone.
                    boolean isOmitColorProduct = false;
                    Long productModelIdAux = null;
                    Long sizeIdAux = null;
                    if (Application.CLIENT_ID == 1) {
                        productModelIdAux = productTag.getProductModelId();
                        sizeIdAux =  productTag.getSizeId();

                        if(!pickingManager.checkProductInPickingDetail(pickingId, productId, null, null, null)){
                            for(Product product : productsWithOmitedColorInDB){
                                if(pickingManager.checkProductInPickingDetail(pickingId, product.getId(), null, null, null)){
                                    if (product.getProductModelId() == productModelIdAux
                                            && product.getSizeId() == sizeIdAux){
                                        isOmitColorProduct=true;
                                    }
                                }
                            }
                            if(isOmitColorProduct==false) {
                                showAlertDialogError(R.string.picking_detail_product_not_found_for_picking_order);
                                runOnUiThread(()-> {sendBeepError();});
                                if (queue.size() == 0) {
                                    runOnUiThread(() -> reloadPickingDetailList());
                                }
                                return;
                            }
                            productId=null;
                        }
                        else {
                            // Even when the exact product is in the picking, the manager is asked
                            // to confirm it with model and size before going on.
                            if (pickingManager.checkProductNotInPickingDetail(pickingId, productId, productModelIdAux, null, sizeIdAux)) {
                                showAlertDialogError(R.string.picking_detail_product_not_found_for_picking_order);
                                runOnUiThread(()-> {sendBeepError();});
                                if (queue.size() == 0) {
                                    runOnUiThread(() -> reloadPickingDetailList());
                                }
                                return;
                            }
                            // if the exact product is already prepared, try a product with omitted colour
                            PickingDetail currentDetail = getPickingDetail(productModelIdAux, sizeIdAux, null, productId, false);
                            if (currentDetail == null) {
                                return;
                            }
                            if (currentDetail.getStateId() == 4) {
                                for(Product product : productsWithOmitedColorInDB){
                                    if(pickingManager.checkProductInPickingDetail(pickingId, product.getId(), null, null, null)){
                                        if (product.getProductModelId() == productModelIdAux
                                                && product.getSizeId() == sizeIdAux){
                                            isOmitColorProduct=true;
                                        }
                                    }
                                }
                                if(!isOmitColorProduct){
                                    showAlertDialogError(R.string.picking_detail_picking_prepared);
                                    runOnUiThread(()->{sendBeepError();});
                                    if (queue.size() == 0) {
                                        runOnUiThread(() -> reloadPickingDetailList());
                                    }
                                    return;
                                }
                                productId=null;
                            }
                        }
                    }

                    // The selection is remembered before the lookup changes it, and is handed to
                    // selectNextPickingDetailOnly as a hint.
                    lastSelectedPickingDetailId = selectedPickingDetailId;
                    // Outside CLIENT_ID 1 the model and size arguments stay null, so the detail is
                    // matched by productId alone.
                    PickingDetail pickingDetail = getPickingDetail(productModelIdAux, sizeIdAux, null, productId, isOmitColorProduct);

                    if (pickingDetail == null) { //producto no encontrado en el detalle
                        showAlertDialogError(R.string.picking_detail_product_not_found_for_picking_order);
                        runOnUiThread(()-> {sendBeepError();});
                        if (queue.size() == 0) {
                            runOnUiThread(() -> reloadPickingDetailList());
                        }
                    }
                    else {
                        if (pickingDetail.getStateId() == 4) {
                            showAlertDialogError(R.string.picking_detail_picking_prepared);
                            runOnUiThread(()-> {sendBeepError();});
                            if (queue.size() == 0) {
                                runOnUiThread(() -> reloadPickingDetailList());
                            }
                        } else {
                            String tagToSet = rfidTag;
                            // A tag whose component is set and is not SKU is stored as the EPC
                            // returned by getComplementEpc; when that returns null, nothing is
                            // stored for this read.
                            if (productTag.getComponent() != null && (productTag.getComponent() == null || productTag.getComponent() != COMPONENT.SKU)) {
                                tagToSet = pickingManager.getComplementEpc(productTag, rfidTag, pickingId, selectedPickingDetailId);
                                if (tagToSet == null) {
                                    if (queue.size() == 0) {
                                        runOnUiThread(() -> reloadPickingDetailList());
                                    }
                                    return;
                                }
                            }
                            // selectedPickingDetailId now names the matched detail: either the one
                            // required in order mode, or the one getPickingDetail switched to.
                            pickingManager.setPickingProduct(selectedPickingDetailId, pickingPackageEPCId, tagToSet);
                            // A detail in state 2 is passed to setPickingDetailOnPending once a
                            // product has been stored for it.
                            if (pickingDetail.getStateId() == 2) {
                                pickingManager.setPickingDetailOnPending(pickingDetail.getId());}
                            // When this read completes the detail, it is marked prepared and the
                            // selection advances to the next detail.
                            if (pickingManager.isPickingDetailPrepared(selectedPickingDetailId)) {
                                pickingManager.changePickingDetailToPrepared(selectedPickingDetailId);
                                selectedPickingDetailId = pickingManager.selectNextPickingDetailOnly(pickingId, selectedPickingDetailId, true, lastSelectedPickingDetailId);
                                lastSelectedPickingDetailId = selectedPickingDetailId;
                        }
                            runOnUiThread(()->ToneHelper.playTagFoundSound());
                            // Resynchronizes the field with whichever detail the manager now marks
                            // as selected.
                            setSelectedPickingDetailId();
                            if (queue.size() == 0) {
                                runOnUiThread(() -> reloadPickingDetailList());
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * With an order, the product must belong to the selected detail, otherwise it alerts, beeps
     * and returns null. Without an order, the manager finds a matching detail, using the current
     * selection and the omit flag, and the selection moves to it. A null result there returns
     * silently.
     */
    private PickingDetail getPickingDetail(Long productModelId, Long sizeId, Long colorId, Long productId, boolean isOmitColorProduct) {
        PickingDetail pickingDetail;
        if (Application.PICKING_INFO.getOrderMode() == ORDER_MODE.MODE_WITH_ORDER) {
            if (pickingManager.checkProductNotInSelectedPickingDetail(pickingId, selectedPickingDetailId, productId, productModelId, colorId, sizeId)) {
                showAlertDialogError(R.string.picking_detail_product_not_found_for_selected_picking_detail);
                runOnUiThread(()-> {sendBeepError();});
                if (queue.size() == 0) {
                    runOnUiThread(() -> reloadPickingDetailList());
                }
                return null;
            }
            pickingDetail = pickingManager.getPickingDetail(selectedPickingDetailId);
        }
        else {
            pickingDetail = pickingManager.getPickingDetail(pickingId, productId, productModelId, colorId, sizeId, selectedPickingDetailId,isOmitColorProduct);
            if (pickingDetail == null) {
                return null;
            }
            pickingManager.unSelectPickingDetail(selectedPickingDetailId);
            selectedPickingDetailId = pickingDetail.getId();
        }
        return pickingDetail;
    }

    // package scanned setted
    private void setPreparedPickingProductsToPackage(String barcode) {
        String epc = Application.EPC_INFO.getPackageEpcFromBarcode(barcode);
        if (pickingManager.isPickingPackagePrepared(epc)) {
            showAlertDialogError(R.string.picking_detail_package_prepared);
        } else {
            pickingManager.setPickingPackage(pickingPackageEPCId, epc);
            getOrCreateCurrentPickingPackage();
            Snackbar snackbar = SnackBarHelper.getSnackbar(findViewById(R.id.main_layout), getString(R.string.picking_detail_package_success) + barcode, Snackbar.LENGTH_LONG, R.color.colorSuccess, R.color.white);
            snackbar.setDuration(4000);
            snackbar.show();
            menu.findItem(R.id.item_sync).setIcon(R.drawable.ic_sync_enabled);
            reloadPickingDetailList();
        }
    }

    /**
     * Runs on the UI thread and follows the RFID path without per-trigger deduplication, component
     * handling or client-specific matching. The selection is remembered first so
     * selectNextPickingDetailOnly can use it as a hint.
     */
    private void setPickingProductFromBarcode(String barcode) {
        lastSelectedPickingDetailId = selectedPickingDetailId;
        Product product = pickingManager.checkProduct(barcode);
        if (product == null) {
            showAlertDialogError(R.string.picking_detail_product_not_found);
            return;
        }

        long productId = product.getId();
        // A barcode whose product is not anywhere in the picking is rejected before the order-mode
        // check.
        if (pickingManager.checkProductNotInPickingDetail(pickingId, productId, null, null, null)) {
            showAlertDialogError(R.string.picking_detail_product_not_found_for_picking_order);
            sendBeepError();
            return;
        }

        PickingDetail pickingDetail;
        if (Application.PICKING_INFO.getOrderMode() == ORDER_MODE.MODE_WITH_ORDER) {
            if (pickingManager.checkProductNotInSelectedPickingDetail(pickingId, selectedPickingDetailId, productId, null, null, null)) {
                showAlertDialogError(R.string.picking_detail_product_not_found_for_selected_picking_detail);
                sendBeepError();
                return;
            }
            pickingDetail = pickingManager.getPickingDetail(selectedPickingDetailId);
        } else {
            pickingDetail = pickingManager.getPickingDetail(pickingId, productId, null, null, null, selectedPickingDetailId,false);
            pickingManager.unSelectPickingDetail(selectedPickingDetailId);
            selectedPickingDetailId = pickingDetail.getId();
        }

        if (pickingDetail.getStateId() == 4) {
            showAlertDialogError(R.string.picking_detail_picking_prepared);
            sendBeepError();
        } else {
            pickingManager.setPickingProduct(selectedPickingDetailId, pickingPackageEPCId, barcode);
            if (pickingDetail.getStateId() == 2) {
                pickingManager.setPickingDetailOnPending(pickingDetail.getId());
            }
            if (pickingManager.isPickingDetailPrepared(selectedPickingDetailId)) {
                pickingManager.changePickingDetailToPrepared(selectedPickingDetailId);
                selectedPickingDetailId = pickingManager.selectNextPickingDetailOnly(pickingId, selectedPickingDetailId, true, lastSelectedPickingDetailId);
            }
            ToneHelper.playTagFoundSound();
            setSelectedPickingDetailId();
            reloadPickingDetailList();
        }
    }

    /**
     * Redraws the totals, the pending list and the first bottom-navigation title. That title shows
     * how many read products still wait for a package, for example "(3)".
     */
    protected void reloadPickingDetailList() {
        SetPickingTotals();
        List<ItemToPickingDetail> list = pickingManager.getPendingDetails(pickingId, pickingPackageEPCId);
        if (list != null) {
            int productsInBox = calculatePendingProductToPackages(list);
            String boxTitle = getString(R.string.menu_picking_detail_bottom_add_to_box) + " (" + productsInBox + ")";
            bottomNavigationView.getMenu().getItem(0).setTitle(boxTitle);
        }
        setAdapterList(list);
        scrollToSelelectedDetail();
    }


    /**
     * Sums getInPreparation over the list; an empty list gives 0.
     */
    private int calculatePendingProductToPackages(List<ItemToPickingDetail> itemToPickingDetailList) {
        int totalItemToPutInPackages = 0;
        for (ItemToPickingDetail itemToPickingDetail : itemToPickingDetailList) {
            totalItemToPutInPackages += itemToPickingDetail.getInPreparation();
        }
        return totalItemToPutInPackages;
    }

    /**
     * The last item whose id equals the selection wins; with no match the list scrolls to position
     * 0.
     */
    private void scrollToSelelectedDetail() {
        int position = 0;

        for (int i = 0; i < (getAdapterCount()); i++) {
            ItemToPickingDetail thisItem = (ItemToPickingDetail) getAdapterItem(i);

            if (thisItem.getId() == selectedPickingDetailId) {
                position = i;
            }
        }
        pickingDetailRecycleView.scrollToPosition(position);
    }

    /**
     * Manual sync from the top menu: it needs at least one prepared package and, unlike finishing,
     * leaves the picking open. Success resets the sync icon.
     */
    public void uploadPickings() {
        List<PickingPackageEPC> packages = pickingManager.getPickingPackagesPrepared(pickingId);
        if (packages == null || packages.size() <= 0) {
            showAlertDialogError(R.string.picking_detail_no_prepared_packages_to_sync_message);
        } else {
            ProgressHelper.show(this, true, R.string.sync_connecting, 0);
            uploadPickings(new UploadManager.OnSyncListener() {
                @Override
                public void onSyncOk() {
                    ProgressHelper.dismiss();
                    runOnUiThread(() -> {
                        menu.findItem(R.id.item_sync).setIcon(R.drawable.ic_sync_white);
                    });
                }

                @Override
                public void onSyncError(String message) {
                    runOnUiThread(() -> {
                        ProgressHelper.dismiss();
                        new AlertDialog.Builder(PickingDetailActivity.this)
                                .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                                .setTitle(R.string.app_name)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.accept, (dialog, which) -> {
                                })
                                .create().show();
                    });
                }

                @Override
                public void onSyncProgressMax(int maxValue) {
                    ProgressHelper.dismiss();
                    ProgressHelper.show(PickingDetailActivity.this, false, R.string.sync_picking_uploading, maxValue);
                }

                @Override
                public void onSyncProgress(int progressValue) {
                    ProgressHelper.setProgress(progressValue);
                }

                @Override
                public void onFinishing() {
                    ProgressHelper.dismiss();
                    ProgressHelper.show(PickingDetailActivity.this, true, R.string.sync_upload_finishing, 0);
                }
            }, pickingId);
        }
    }

    /**
     * After confirmation, every pending detail of this picking is paused and the list redrawn.
     */
    private void pauseAllPicking() {

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.picking_detail_pause_all_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    runOnUiThread(() -> {
                        pickingManager.pausePendingDetails(pickingId);
                        reloadPickingDetailList();
                    });
                })
                .setNegativeButton(R.string.no, null).show();
    }

    /**
     * After confirmation the cancellation is sent to the server. Success closes the screen; an
     * error only dismisses the progress dialog and leaves the picking as it was.
     */
    protected void cancelPicking() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.picking_detail_cancel_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    runOnUiThread(() -> {
                        ProgressHelper.show(this, true, R.string.sync_connecting, 0);
                        UploadManager.OnSyncListener listener = new UploadManager.OnSyncListener() {
                            @Override
                            public void onSyncOk() {
                                finish();
                            }

                            @Override
                            public void onSyncError(String message) {
                                runOnUiThread(() -> ProgressHelper.dismiss());
                            }

                            @Override
                            public void onSyncProgressMax(int maxValue) {
                            }

                            @Override
                            public void onSyncProgress(int progressValue) {
                            }

                            @Override
                            public void onFinishing() {
                            }
                        };
                        if (fromInterstoreShipment)
                            uploadManager.cancelInterstoreShipmentPicking(pickingId, listener);
                        else
                            uploadManager.cancelPicking(pickingId, listener);
                    });
                })
                .setNegativeButton(R.string.no, null).show();
    }

    /**
     * An empty open package cannot be cancelled; otherwise, after confirmation, its products are
     * cleared and the list redrawn.
     */
    public void cancelPackageInProcess() {
        if (pickingManager.isPackageInProcessEmpty(pickingPackageEPCId)) {
            showAlertDialogError(R.string.picking_detail_cancel_package_in_process_without_products_message);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(R.string.picking_detail_cancel_package_in_process_message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        pickingManager.clearPackageInProcess(pickingPackageEPCId);
                        reloadPickingDetailList();
                    })
                    .setNegativeButton(R.string.no, null).show();
        }
    }

    /**
     * Debounces error beeps: calls within 120 ms of the one that played are ignored. The handler
     * binds to the calling thread's looper, so this must be called on a thread that has one, such
     * as the UI thread.
     */
    private void sendBeepError() {
        if (beepErrorRunning) return;

        beepErrorRunning = true;
        ToneHelper.playErrorSound();
        new Handler().postDelayed(() -> beepErrorRunning = false, 120);
    }

    @Override
    public void onBackPressed() {
        // The elapsed time is saved before leaving through the back action.
        savePickingTime();
        super.onBackPressed();
    }

    /**
     * Stores the chronometer's current reading for this picking, in the interstore store when
     * fromInterstoreShipment is set.
     */
    protected void savePickingTime() {
        if (fromInterstoreShipment)
            pickingManager.saveInterstoreShipmentPickingTime(pickingId, chronometer.getCurrentTime());
        else
            pickingManager.savePickingTime(pickingId, chronometer.getCurrentTime());
    }

    /**
     * The parameter shadows the field: uploadAndDownloadPicking passes 0L and the manual sync
     * passes the current pickingId, each forwarded to UploadManager unchanged.
     */
    private void uploadPickings(UploadManager.OnSyncListener listener, long pickingId) {
        if (fromInterstoreShipment)
            uploadManager.uploadInterstoreShipmentPickings(listener, pickingId);
        else
            uploadManager.uploadPickings(listener, pickingId);
    }
}
