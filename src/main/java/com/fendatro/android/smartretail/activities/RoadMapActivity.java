/*
 * Keeps a count of read packages against the stored total and drives their reading and syncing.
 * onCreate builds the UnitOfWork, shows the counts and offers a download when nothing is stored,
 * and onResume sets up the reader. Each EPC or barcode goes onto the UI thread through onCodeRead
 * into read, and a new read refreshes the counts and plays a tone. Upload runs canUpload, then a
 * confirmation, then uploadReads, and a successful upload clears the data. The protected hooks
 * from readsByRfid to clearData are the ones RoadMapByMailActivity and RoadMapReceptionActivity
 * override to work on their own tables.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.RoadMapPackage;
import com.fendatro.android.smartretail.enumerators.OPERATING_MODE;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.services.RfidService;

/**
 * Road map: the packages of the store's dispatch guides are downloaded, their tags read (or their
 * barcodes scanned, when road maps are not read by RFID) and the packages read are uploaded. The
 * road map reception and the unloading of road map packages read their packages the same way, over
 * their own data, through the methods at the end.
 */
public class RoadMapActivity extends BaseReceiverActivity implements EpcListener, BarcodeListener, TriggerListener, BackActionHandler {
    /**
     * Created in onCreate and shared with subclasses. Every count, read and clear below goes
     * through its repositories, so none of them may run before onCreate.
     */
    protected UnitOfWork unitOfWork;
    private TextView totalPackagesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_map);

        totalPackagesText = findViewById(R.id.text_total_packages);
        // Must come after the text view and the UnitOfWork are set, since reloadTextViews uses the
        // view and reads both counts through the UnitOfWork.
        unitOfWork = new UnitOfWork(this);
        reloadTextViews();

        // The download is offered on opening only when the store is empty. isEmpty is the hook a
        // subclass points at its own table.
        if (isEmpty()) {
            showDownloadConfirmationAlertDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            // Filters are removed and USE_FILTER is turned off so no tag is skipped. Session S1
            // and the road map dispatch power are then set, and the reader mode follows
            // readsByRfid. Nothing is configured while the device is not in a valid state.
            Application.DEVICE_HANDLER.removeFilters();
            Application.USE_FILTER = false;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForRoadMapDispatch());
            if (readsByRfid()) {
                Application.DEVICE_HANDLER.useRfid();
            } else {
                Application.DEVICE_HANDLER.useBarcode();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pickup_audit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the download and upload items are handled here; any other item goes to the base
        // class.
        if (item.getItemId() == R.id.item_sync_download) {
            showDownloadConfirmationAlertDialog();
            return true;
        }

        if (item.getItemId() == R.id.item_sync_upload) {
            upload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showDownloadConfirmationAlertDialog() {
        // The download starts only on yes; no closes the dialog and does nothing else.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.sync_road_map_confirm))
                .setMessage(R.string.sync_road_map_download_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> download())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void upload() {
        // canUpload has already shown the reason to the user, so this only stops.
        if (!canUpload()) {
            return;
        }

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_package_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> uploadReads())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    protected void showSyncOkAlert() {
        // The data is cleared before the success alert, so the uploaded reads are already gone
        // from the store when the alert appears.
        clearData();
        showUploadedAlertAndFinish(R.string.package_sync_ok_to_server);
    }

    @Override
    public void onEpcListened(String epc, String power) {
        // Every EPC is saved to the text file, even after the activity is destroyed; only the
        // matching and the UI update are skipped then.
        saveEPCsInTxt(epc);

        if (!isActivityDestroyed) {
            // read and reloadTextViews touch the store and the views, so they run on the UI thread
            // whichever thread delivers the EPC.
            runOnUiThread(() -> onCodeRead(epc));
        }
    }

    @Override
    public void onBarcodeListened(String barcode, int symbology) {
        if (!isActivityDestroyed) {
            runOnUiThread(() -> onCodeRead(barcode));
        }
    }

    private void onCodeRead(String code) {
        // The tone and the refresh happen only for a new read. An unknown code or a package
        // already read makes read return false, so repeated reads stay silent.
        if (read(code)) {
            reloadTextViews();
            ToneHelper.playTagFoundSound();
        }
    }

    @Override
    public void onTriggerPressed() {
        // In barcode mode the trigger does not start the RFID service here.
        if (readsByRfid() && !isActivityDestroyed && Application.DEVICE_HANDLER.isDeviceInValidState())
            RfidService.startAction(this);
    }

    @Override
    public void onTriggerReleased() {
        if (readsByRfid() && !isActivityDestroyed && Application.DEVICE_HANDLER.isDeviceInValidState())
            RfidService.stopAction(this);
    }

    protected void reloadTextViews() {
        // Fills the read count first and the total second, for example 3 read out of 10 stored.
        totalPackagesText.setText(getString(R.string.reception_read_boxes_numbers, readCount(), totalCount()));
    }

    protected boolean readsByRfid() {
        return Application.ROAD_MAP_INFO.operatingMode == OPERATING_MODE.MODE_RFID;
    }

    protected boolean isEmpty() {
        return unitOfWork.getRoadMapPackageRepository().isEmpty();
    }

    protected void download() {
        // The second argument is false here. RoadMapByMailActivity passes true and chooses a mail
        // company after the refresh.
        downloadRoadMap(this::reloadTextViews, false);
    }

    /**
     * Marks read the package with this EPC (or barcode).
     *
     * @return whether it is a package not read before
     */
    protected boolean read(String code) {
        // getUnreadByEpc only finds packages not yet read, so a second read of the same code gives
        // null and the method returns false.
        RoadMapPackage roadMapPackage = unitOfWork.getRoadMapPackageRepository().getUnreadByEpc(code);
        if (roadMapPackage == null) {
            return false;
        }
        roadMapPackage.setRead(true);
        // Saving the flag puts the package among getPackagesRead, so readCount grows by one.
        unitOfWork.getRoadMapPackageRepository().save(roadMapPackage);
        return true;
    }

    protected long readCount() {
        // Counts by loading every read package and taking the size of the list.
        return unitOfWork.getRoadMapPackageRepository().getPackagesRead().size();
    }

    protected long totalCount() {
        return unitOfWork.getRoadMapPackageRepository().count();
    }

    /**
     * Whether there is something read to upload; if not, the user is told.
     */
    protected boolean canUpload() {
        // With zero reads the error alert is shown, and the upload stops before any confirmation.
        if (readCount() == 0) {
            showAlertDialogError(R.string.road_map_no_package_exists_message);
            return false;
        }
        return true;
    }

    protected void uploadReads() {
        // On success, showSyncOkAlert clears the data and shows the uploaded alert.
        uploadRoadMap(this::showSyncOkAlert);
    }

    protected void clearData() {
        // Removes the road map data through the UnitOfWork once the upload has succeeded.
        unitOfWork.clearRoadMap();
    }
}
