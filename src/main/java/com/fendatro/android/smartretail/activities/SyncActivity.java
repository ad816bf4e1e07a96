/*
 * Shows a three-column grid of sync actions with two top-level groups, upload and download, and
 * opens a group's children in the same grid when it is tapped. A tapped leaf is routed by its id
 * to one method. Some methods ask for confirmation first, then call a sync routine inherited from
 * BaseSyncActivity and pass it a completion callback. The innerMenu flag records whether a group's
 * children are on screen, so back returns to the top level before the activity is left. validAudit
 * is refreshed on every resume and gates audit upload. The options menu exports the database and
 * shared preferences into a zip on a background thread, then offers to mail it.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.transition.ChangeBounds;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.HomeMenuGridItemAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.enumerators.SYSTEM_MODULE;
import com.fendatro.android.smartretail.exceptions.InvalidAuditException;
import com.fendatro.android.smartretail.helpers.DevicePermissionsHelper;
import com.fendatro.android.smartretail.helpers.FileHelper;
import com.fendatro.android.smartretail.helpers.MailHelper;
import com.fendatro.android.smartretail.helpers.ProgressHelper;
import com.fendatro.android.smartretail.helpers.ZipHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.listitems.ItemGridHome;
import com.fendatro.android.smartretail.managers.AuditManager;
import com.fendatro.android.smartretail.managers.LicenseManager;
import com.fendatro.android.smartretail.services.AuditService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own grid click listener and back handler, so the adapter and the back button both
 * call back into this instance.
 */
public class SyncActivity extends BaseSyncActivity implements BackActionHandler, HomeMenuGridItemAdapter.ItemClickListener {
    private RecyclerView recyclerView;
    private HomeMenuGridItemAdapter adapter;
    private ConstraintLayout backBtn;
    /**
     * Set only by validateCurrentAudit in onResume; read by uploadAuditSync to decide between the
     * confirm dialog and the error dialog.
     */
    boolean validAudit = false;
    /**
     * True while a group's children replace the top-level list; onItemClick sets it and
     * onBackPressed clears it.
     */
    private boolean innerMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        // Stores the server base URL in a static field on Application before any sync action can
        // run, so the inherited sync routines can read it from there.
        Application.BASE_URL=new LicenseManager(this).getBaseUrl(false);
        // The result is ignored here; confirmExport checks permission again before it writes
        // anything to external storage.
        DevicePermissionsHelper.checkStoragePermissionGranted(this);
        List<ItemGridHome> listItems = getHomeItems();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new HomeMenuGridItemAdapter(this, listItems);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        // Kept so it can be made visible when a group is opened.
        backBtn = findViewById(R.id.btn_back);
    }

    @Override
    public void onBackPressed() {
        // Inside a group, back rebuilds the top-level list with a slide transition and returns
        // early, so the activity is not finished.
        if(innerMenu){
            recyclerView.invalidate();
            TransitionManager.beginDelayedTransition(recyclerView,
                    new Slide());

            adapter.updateList(getHomeItems());
            innerMenu = false;
            return;
        }
        // Only at the top level does back fall through to the default behaviour.
        super.onBackPressed();
        return;
    }

    @Override
    public void onItemClick(View view, int position) {
        ItemGridHome homeItem = adapter.getItem(position);

        // Groups carry a non-null child list and open in place; leaves run an action. For example,
        // tapping the upload group replaces the grid with its nine upload items.
        if(homeItem.getChildren() != null){
            recyclerView.invalidate();
            TransitionManager.beginDelayedTransition(recyclerView,
               new ChangeBounds());

            backBtn.setVisibility(View.VISIBLE);
            adapter.updateList(homeItem.getChildren());
            innerMenu = true;
        }
        else{
            navigateToActivity(homeItem.getId());
        }

    }

    /**
     * Public dispatcher from item id to action. An id matching none of the branches, such as a
     * group title id, does nothing.
     */
    public void navigateToActivity(int viewId){

        if (viewId == R.id.btn_sync_upload_audit) uploadAuditSync();
        else if (viewId == R.id.btn_sync_exhibited_stock_upload) uploadExhibitedStockSync();
        else if (viewId == R.id.btn_sync_expeditions) uploadExpeditions();
        else if (viewId == R.id.btn_sync_upload_reception) uploadReceptionSync();
        else if (viewId == R.id.btn_sync_upload_delivered_packages) uploadDeliveredPackagesSync();
        else if (viewId == R.id.btn_sync_pending_tags) uploadPendingTags();
        else if (viewId == R.id.btn_sync_clone_tags) uploadCloneTags();
        else if (viewId == R.id.btn_sync_pickups) uploadPickupsSync();
        else if (viewId == R.id.btn_sync_picking) uploadPickingsSync();
        else if (viewId == R.id.btn_sync_download_main) mainDataSync();
        else if (viewId == R.id.btn_sync_download_audit) downloadAuditSync();
        else if (viewId == R.id.btn_sync_exhibited_stock) downloadExhibitedStockSync();
        else if (viewId == R.id.btn_sync_download_packages) downloadPackagesSync();
        else if (viewId == R.id.btn_sync_download_pickups) downloadPickupsSync();
    }
    /**
     * Builds a new list on every call: an upload group with nine leaves and a download group with
     * five. Each leaf carries a SYSTEM_MODULE value along with its id, label and icon.
     * Arrays.asList gives fixed-size lists, so callers must not add to or remove from them.
     */
    private List<ItemGridHome> getHomeItems(){
        return Arrays.asList(
                new ItemGridHome(R.id.sync_upload_title,
                                R.string.sync_upload_title,
                                R.drawable.ic_baseline_cloud_upload,
                                Arrays.asList(
                                        new ItemGridHome(R.id.btn_sync_upload_audit,
                                                R.string.sync_upload_audit,
                                                R.drawable.ic_baseline_cloud_upload,
                                                SYSTEM_MODULE.AUDIT),
                                        new ItemGridHome(R.id.btn_sync_exhibited_stock_upload,
                                                R.string.sync_upload_exhibited_stock,
                                                R.drawable.ic_baseline_cloud_upload,
                                                SYSTEM_MODULE.EXHIBITION),
                                        new ItemGridHome(R.id.btn_sync_expeditions,
                                                R.string.sync_expeditions,
                                                R.drawable.ic_baseline_cloud_upload,
                                                SYSTEM_MODULE.EXPEDITION),
                                        new ItemGridHome(R.id.btn_sync_upload_reception,
                                                R.string.sync_upload_reception,
                                                R.drawable.ic_baseline_cloud_upload,
                                                SYSTEM_MODULE.RECEPTION),
                                        new ItemGridHome(R.id.btn_sync_upload_delivered_packages,
                                                R.string.sync_confirm_delivered_packages,
                                                R.drawable.ic_baseline_cloud_upload,
                                                SYSTEM_MODULE.DELIVER_PICKUP),
                                        new ItemGridHome(R.id.btn_sync_pending_tags,
                                                R.string.sync_pending_tags,
                                                R.drawable.ic_baseline_cloud_upload,
                                                SYSTEM_MODULE.WRITE_TAG),
                                        new ItemGridHome(R.id.btn_sync_clone_tags,
                                                R.string.sync_clone_tags,
                                                R.drawable.ic_baseline_cloud_upload,
                                                SYSTEM_MODULE.CLONE_TAG),
                                        new ItemGridHome(R.id.btn_sync_pickups,
                                                R.string.sync_upload_pickups,
                                                R.drawable.ic_baseline_cloud_upload,
                                                SYSTEM_MODULE.PICKUP),
                                        new ItemGridHome(R.id.btn_sync_picking,
                                                R.string.sync_upload_pickings,
                                                R.drawable.ic_baseline_cloud_upload,
                                                SYSTEM_MODULE.PICKING))
                ),
                new ItemGridHome(R.id.sync_download_title,
                                R.string.sync_download_title,
                                R.drawable.ic_baseline_cloud_download,
                                Arrays.asList(
                                        new ItemGridHome(R.id.btn_sync_download_main,
                                                R.string.sync_download_main,
                                                R.drawable.ic_baseline_cloud_download,
                                                SYSTEM_MODULE.ADVANCED_CONFIGURATION),
                                        new ItemGridHome(R.id.btn_sync_download_audit,
                                                R.string.sync_download_audits,
                                                R.drawable.ic_baseline_cloud_download,
                                                SYSTEM_MODULE.AUDIT),
                                        new ItemGridHome(R.id.btn_sync_exhibited_stock,
                                                R.string.sync_exhibited_stock,
                                                R.drawable.ic_baseline_cloud_download,
                                                SYSTEM_MODULE.EXHIBITION),
                                        new ItemGridHome(R.id.btn_sync_download_packages,
                                                R.string.sync_download_packages,
                                                R.drawable.ic_baseline_cloud_download,
                                                SYSTEM_MODULE.RECEPTION),
                                        new ItemGridHome(R.id.btn_sync_download_pickups,
                                                R.string.sync_download_pickups,
                                                R.drawable.ic_baseline_cloud_download,
                                                SYSTEM_MODULE.PICKUP))
                )
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Audit validity is checked on every resume, so audit changes made on other screens are
        // picked up when the user returns here.
        validateCurrentAudit();
    }

    // An audit is valid when AuditManager can be created without InvalidAuditException
    private void validateCurrentAudit(){
        // The constructor is called only for its validation side effect; the instance is
        // discarded.
        try {
            new AuditManager(this);
            validAudit=true;
        }catch (InvalidAuditException e){
            validAudit =false;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sync, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The export item is handled here and the event is consumed; every other item goes to the
        // superclass.
        if (id == R.id.item_export) {
            confirmExport();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private void confirmExport(){
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_alert_confirm).setTitle(getString(R.string.export_configuration_dialog_title))
                .setMessage(getString(R.string.export_configuration_dialog_text))
                .setPositiveButton(R.string.yes,  (dialog, which) -> {
                    // Permission is checked again when the user confirms; if it is not granted,
                    // nothing happens and no progress dialog is shown.
                    if(DevicePermissionsHelper.checkStoragePermissionGranted(SyncActivity.this)){
                        ProgressHelper.show(SyncActivity.this, true, R.string.exporting_please_wait, 0);
                        // Copying and zipping run on a worker thread so the UI stays responsive;
                        // this is why exportDatabase later returns to the UI thread before showing
                        // a dialog.
                        new Thread(this::exportDatabase).start();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }
    // Copies the database and shared preferences into a timestamped folder, zips it and offers to mail the zip
    private void exportDatabase(){
        // Locale.US keeps the digits ASCII, so the folder name is a sortable
        // year-month-day_hour-minute-second stamp whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

        // The timestamp names both the working folder and the zip, so repeated exports do not
        // overwrite each other.
        String currentDateAndTime = sdf.format(new Date());
        // Documents under the FileProvider's external-path root, as FileHelper's folders
        File exportPathDirectory = new File(new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                + File.separator + "SmartRetail" + File.separator
                + "data" + File.separator + currentDateAndTime);
        // mkdirs also creates the missing parent folders under Documents.
        if(!exportPathDirectory.exists()) exportPathDirectory.mkdirs();

        File exportFile = new File(exportPathDirectory.getAbsolutePath() + File.separator + "rfidMobile.db");
        // Resolves the app-private path of the SQLite database, which is copied under the same
        // file name.
        File currentFile = getApplicationContext().getDatabasePath("rfidMobile.db");
        FileHelper.copyFile(currentFile,exportFile);
        // The app data folder is found as the parent of the databases folder. If either parent is
        // null, the method stops after copying only the database.
        File databaseDir = currentFile.getParentFile();
        if(databaseDir==null) return;
        File dataDir = databaseDir.getParentFile();
        if(dataDir==null) return;
        // Shared preferences sit in a shared_prefs folder next to the databases folder inside the
        // app data folder.
        String sharedPrefsPath = dataDir.getAbsolutePath()+File.separator+"shared_prefs";
        File[] sharedPrefsFiles = new File(sharedPrefsPath).listFiles();
        File[] files = null;
        // Zipping, cleanup and the mail prompt happen only when the shared_prefs folder can be
        // listed; otherwise the timestamped folder keeps just the database copy.
        if(sharedPrefsFiles!=null){
            for(File f: sharedPrefsFiles){
                // Each preferences XML file is copied flat into the export folder beside the
                // database copy, keeping its name.
                File fileExport = new File(exportPathDirectory + File.separator + f.getName());
                FileHelper.copyFile(f,fileExport);
            }
            // The zip sits beside the working folder with the same timestamp name plus .zip, so it
            // survives when the folder is removed.
            String zipFile = exportPathDirectory.getAbsolutePath()+".zip";
            // Listed after the copies are made, so the zip holds the database and every
            // preferences file.
            files = exportPathDirectory.listFiles();
            if(files!=null){
                ZipHelper.zip(files,zipFile);
                // Files are deleted first because File.delete on a folder only succeeds when the
                // folder is empty.
                for(File f:files){
                    f.delete();
                }
            }

            exportPathDirectory.delete();
            ProgressHelper.dismiss();
            // Dialogs must be created on the UI thread, so the mail prompt is posted back to it
            // with the zip path.
            SyncActivity.this.runOnUiThread(()-> confirmSendByEmail(zipFile));
        }
    }
    private void confirmSendByEmail(String fileName){
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_alert_confirm).setTitle(getString(R.string.sync_activity_send_configuration))
                .setMessage(getString(R.string.sync_activity_send_configuration_confirm))
                .setPositiveButton(R.string.yes,  (dialog, which) -> sendEmail(fileName)).setNegativeButton(R.string.no, null).show();
    }
    private void sendEmail(String fileName){
        File file = new File(fileName);
        // The subject includes the zip file name, so each mailed export can be told apart by its
        // timestamp.
        Intent emailIntent = MailHelper.getMailIntent(this, "Config SmartRetail - "+file.getName(),file);
        // A chooser lets the user pick any app that can handle the mail intent.
        startActivity(Intent.createChooser(emailIntent,getString(R.string.send_configuration_subject)));
    }
    public void mainDataSync() {
        // Starts the main download directly, without a confirmation dialog, and passes a callback
        // that does nothing.
        downloadMainSync(() -> {});
    }
    public void uploadPendingTags() {
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_question_confirm).setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_pending_tags_confirm)
                .setPositiveButton(R.string.yes,  (dialog, which) -> uploadPendingTags(() -> {})).setNegativeButton(R.string.no, null).show();
    }
    public void uploadExpeditions() {
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_question_confirm).setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_expeditions_confirm)
                .setPositiveButton(R.string.yes,  (dialog, which) -> uploadAllExpedition(() -> {})).setNegativeButton(R.string.no, null).show();
    }
    public void uploadCloneTags() {
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_question_confirm).setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_clone_tags_confirm)
                .setPositiveButton(R.string.yes,  (dialog, which) -> uploadCloneTags(() -> {})).setNegativeButton(R.string.no, null).show();
    }
    public void uploadAuditSync() {
        // Audit upload needs both a valid audit and the current audit state 4 in the global audit
        // info; anything else shows the invalid-audit error instead.
        if(validAudit && Application.AUDIT_INFO.CurrentAuditState == 4) {
            new AlertDialog.Builder(this).setIcon(R.drawable.ic_question_confirm).setTitle(getString(R.string.sync_title))
                    .setMessage(R.string.sync_audit_confirm)
                    .setPositiveButton(R.string.yes, (dialog, which) -> uploadAudit(() -> {})).setNegativeButton(R.string.no, null).show();
        }
        else{
            showAlertDialogError(getString(R.string.sync_audit_invalid));
        }
    }
    public void downloadAuditSync( ) {
        // Starts the audit download without confirmation; its callback calls
        // AuditService.cancelAction with this activity.
        downloadAuditSyncInfo(() -> AuditService.cancelAction(this), false);
    }
    public void downloadExhibitedStockSync( ) {
        downloadExhibitedStockSyncInfo(() -> {});
    }
    public void uploadExhibitedStockSync( ) {
        // Refuses to upload when the repository has no finished exhibited stock results, since
        // there would be nothing to send.
        if(new UnitOfWork(this).getExhibitedStockResultRepository().getAllFinished().isEmpty()){
            showAlertDialogError(getString(R.string.sync_exhibited_stock_invalid));
        }
        else{
            new AlertDialog.Builder(this).setIcon(R.drawable.ic_question_confirm).setTitle(getString(R.string.sync_title))
                    .setMessage(R.string.sync_exhibited_stock_confirm)
                    .setPositiveButton(R.string.yes,  (dialog, which) -> uploadExhibitedStock(() -> {})).setNegativeButton(R.string.no, null).show();
        }
    }
    public void uploadReceptionSync( ) {
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_question_confirm).setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_reception_confirm)
                .setPositiveButton(R.string.yes,  (dialog, which) -> uploadReception(() -> {
                    // Once the reception upload completes, packages are downloaded again for the
                    // RECEPTION module; the boolean arguments are passed as they stand.
                    downloadPackageSyncInfo(() -> {},false,true, SYSTEM_MODULE.RECEPTION);
                },true)).setNegativeButton(R.string.no, null).show();
    }
    public void downloadPackagesSync( ) {
        downloadPackageSyncInfo(() -> {});
    }
    public void downloadPickupsSync( ) {
        downloadPickupsSyncInfo(() -> {});
    }
    public void uploadPickupsSync( ) {
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_question_confirm).setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_pickups_confirm)
                .setPositiveButton(R.string.yes,  (dialog, which) -> uploadPickups(() -> downloadPackageSyncInfo(() -> {}),null )).setNegativeButton(R.string.no, null).show();

    }
    public void uploadPickingsSync( ) {
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_question_confirm).setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_pickings_confirm)
                .setPositiveButton(R.string.yes,  (dialog, which) -> uploadPickings(() -> downloadPickingSyncInfo(() -> {}))).setNegativeButton(R.string.no, null).show();
    }
    public void uploadDeliveredPackagesSync( ) {
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_question_confirm).setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_delivered_packages_confirm)
                .setPositiveButton(R.string.yes,  (dialog, which) -> uploadDeliveredPackages(new OnSyncFinishedOrFailedListener() {
                    @Override
                    public void OnSyncFinished() {

                    }

                    @Override
                    public void OnSyncFailed() {

                    }
                })).setNegativeButton(R.string.no, null).show();
    }

    /**
     * Takes a View so a layout click can call it; it sends the button through the same logic as
     * the system back key, closing an open group before leaving the activity.
     */
    public void onBack(View view) {
        onBackPressed();
    }
}
