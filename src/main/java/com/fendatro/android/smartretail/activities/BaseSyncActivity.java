/*
 * Drives the app's download and upload synchronisations with the server, along with the progress
 * and error dialogs around them, as a base activity that screens extend. Many downloads run in two
 * stages. First, DownloadManager.downloadInfo runs with a mode constant while an indeterminate
 * progress dialog shows. Then the data call goes through a baseDownloadAction overload, which
 * swaps in a determinate bar and, on success, runs an ok action or the caller's
 * OnSyncFinishedListener on the UI thread. Uploads follow the same pattern through
 * baseUploadAction and UploadManager, and permission checks and confirmation dialogs decide
 * whether a step runs. Both managers are created in onCreate and are shared by every method; the
 * isErrorDialogShowing flag is shared by every path that uses showAlertDialogError.
 */
package com.fendatro.android.smartretail.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.dtos.WildcardTagAssociateDTO;
import com.fendatro.android.smartretail.enumerators.SYSTEM_MODULE;
import com.fendatro.android.smartretail.exceptions.InvalidAuditException;
import com.fendatro.android.smartretail.helpers.ProgressHelper;
import com.fendatro.android.smartretail.helpers.UpdateMasterTablesHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.listitems.ItemToPickingLabelPrint;
import com.fendatro.android.smartretail.managers.AuditManager;
import com.fendatro.android.smartretail.managers.DownloadManager;
import com.fendatro.android.smartretail.managers.LocationBySerialNumberManager;
import com.fendatro.android.smartretail.managers.PackageLocateManager;
import com.fendatro.android.smartretail.managers.UploadManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

/**
 * Subclasses start a sync by calling one of the protected or public methods and passing a
 * listener. In many flows that listener is the only way the caller learns the step has ended.
 */
public abstract class BaseSyncActivity extends AppCompatActivity {

    /**
     * Created in onCreate with this activity as context and reused by every download method. Calls
     * such as clearUrls and setSyncStatus change its state between the steps of a flow.
     */
    protected DownloadManager downloadManager;
    /**
     * Created alongside downloadManager and used by every upload method, and by
     * downloadPickingData to confirm a picking download.
     */
    protected UploadManager uploadManager;
    /**
     * Raised before the shared error dialog is posted and cleared by that dialog's dismiss
     * listener. While it is true, further showAlertDialogError calls are dropped, so a burst of
     * failures yields a single dialog. Dialogs built directly with AlertDialog.Builder elsewhere
     * neither read nor set it.
     */
    private boolean isErrorDialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The managers are built here, so a subclass must run super.onCreate before starting any
        // sync; otherwise every sync method dereferences a null manager.
        downloadManager = new DownloadManager(this);
        uploadManager = new UploadManager(this);
        // The up arrow appears only when an action bar exists and the activity implements
        // BackActionHandler. A press on it then goes through onSupportNavigateUp.
        if (getSupportActionBar() != null && this instanceof BackActionHandler) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Locks these screens to portrait, so rotating the device does not trigger the
        // configuration change that recreates the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is turned into a back press, so both follow one path, including any
        // subclass override of onBackPressed; returning true marks the event as handled.
        onBackPressed();
        return true;
    }

    /**
     * Single completion callback. Several paths also call it when the user declines a prompt or
     * lacks the module permission, so it signals that the step has ended rather than that data
     * arrived.
     */
    public interface OnSyncFinishedListener {
        void OnSyncFinished();
    }

    /**
     * Two-outcome callback. Methods taking it pass onFinished::OnSyncFinished to the
     * single-callback drivers and reach OnSyncFailed only through their own error handling.
     */
    public interface OnSyncFinishedOrFailedListener {
        void OnSyncFinished();
        void OnSyncFailed();
    }

    /**
     * Runs a download whose manager call reports only success or failure, for callers that need
     * both outcomes. Java picks this overload over the progress one when the first argument is an
     * OnSyncFinishedOrFailedListener. onFinished may be null, in which case only the progress
     * dismissal and the error dialog happen.
     */
    private void baseDownloadAction(final OnSyncFinishedOrFailedListener onFinished, final DownloadActionListenerWithoutProgress actionListener) {
        actionListener.downloadAction(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                // Each callback is posted to the UI thread, so the manager may call back from any
                // thread while the dialog work and the listener run where UI access is allowed.
                runOnUiThread(() -> {
                        ProgressHelper.dismiss();
                        if (onFinished != null) {
                            onFinished.OnSyncFinished();
                        }
                    }
                );
            }

            @Override
            public void onSyncError(String error) {
                runOnUiThread(() -> {
                        ProgressHelper.dismiss();
                        // On failure the shared error dialog is queued first, and then
                        // OnSyncFailed runs, so the caller reacts while the dialog is on screen.
                        showAlertDialogError(error);
                        if (onFinished != null) {
                            onFinished.OnSyncFailed();
                        }
                    }
                );
            }
        });
    }

    /**
     * Shorthand for the progress driver with no custom ok or error action and the store loading
     * text. With okAction null, success calls onFinished.OnSyncFinished, so onFinished must not be
     * null. With errorAction null, a failure shows only the shared dialog and does not call the
     * listener.
     */
    private void baseDownloadAction(final OnSyncFinishedListener onFinished, final DownloadActionListener actionListener) {
        baseDownloadAction(onFinished, actionListener, null, null, R.string.sync_loading_from_store);
    }

    /**
     * Skips the dialog when the activity is finishing or destroyed, where no window can be added,
     * or while an earlier error dialog from this guard is still open. The flag is raised here,
     * before the dialog is posted.
     */
    protected void showAlertDialogError(String message) {
        if (isFinishing() || isDestroyed() || isErrorDialogShowing) {
            return;
        }
        isErrorDialogShowing = true;
        showAlertDialogErrorOnUiThread(message);
    }

    /**
     * Same guard as the String overload. The resource text is resolved only when the dialog will
     * actually be shown.
     */
    protected void showAlertDialogError(@StringRes int messageStringId) {
        if (isFinishing() || isDestroyed() || isErrorDialogShowing) {
            return;
        }
        isErrorDialogShowing = true;
        showAlertDialogErrorOnUiThread(getString(messageStringId));
    }

    /**
     * Posts the dialog to the UI thread, so sync callbacks on any thread may call it. The dialog
     * is not cancelable and closes only through its accept button, and its dismiss listener clears
     * isErrorDialogShowing so the next error can appear.
     */
    private void showAlertDialogErrorOnUiThread(final String message) {
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(R.string.error)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(R.string.accept, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> isErrorDialogShowing = false)
                .show());
    }

    /**
     * Core download driver: it starts the manager call with a progress-aware listener and maps the
     * callbacks onto ProgressHelper and the caller's actions. On success it runs okAction if
     * given, else onFinished, on the UI thread. On failure it shows the shared dialog, then runs
     * errorAction if given; onFinished is never called on failure. loadingMessage labels only the
     * downloading phase.
     */
    private void baseDownloadAction(final OnSyncFinishedListener onFinished, final DownloadActionListener actionListener, final DownloadOkListener okAction,
                                    final DownloadErrorListener errorAction, @StringRes final int loadingMessage) {
        actionListener.downloadAction(new DownloadManager.OnSyncListenerWithProgress() {
            @Override
            public void onSyncOk() {
                // The progress dialog is dismissed before the ok action is posted, so an ok action
                // that starts another stage can open a fresh progress dialog.
                ProgressHelper.dismiss();
                runOnUiThread(() -> {
                    if (okAction != null) {
                        okAction.onDownloadOk();
                    } else {
                        // Reached only when okAction is null. A caller that passes an ok action
                        // must call onFinished itself if the flow should continue.
                        onFinished.OnSyncFinished();
                    }
                });
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                // The shared dialog is queued before errorAction runs, so callers that build their
                // own error dialog in errorAction get both on screen; the shared one is still
                // subject to the isErrorDialogShowing guard.
                showAlertDialogError(error);
                if (errorAction != null) {
                    errorAction.onDownloadError(error);
                }
            }

            @Override
            public void onSyncProgressMax(int count, int mode) {
                // Each phase change replaces the dialog instead of resetting it, so the text and
                // the new maximum take effect together. For example, mode 1 with count 250 shows
                // loadingMessage with a bar to 250. A later mode 2 with count 250 reopens it as
                // sync_saving, and any other mode shows sync_error text with that count.
                ProgressHelper.dismiss();
                @StringRes int downloadStringId;
                // 1: downloading, 2: saving to the database
                switch (mode) {
                    case 1:
                        downloadStringId = loadingMessage;
                        break;
                    case 2:
                        downloadStringId = R.string.sync_saving;
                        break;
                    default:
                        downloadStringId = R.string.sync_error;
                }
                ProgressHelper.show(BaseSyncActivity.this, false, downloadStringId, count);
            }

            @Override
            public void onSyncProgress(int progress) {
                // Values go unscaled to whichever dialog the last onSyncProgressMax opened.
                ProgressHelper.setProgress(progress);
            }
        });
    }

    /**
     * Variant whose manager call reports no progress. Success behaves as in the progress driver.
     * Failure shows its own titled error dialog outside the isErrorDialogShowing guard and calls
     * neither onFinished nor any error action.
     */
    private void baseDownloadActionWithoutProgressAndError(final OnSyncFinishedListener onFinished, final DownloadActionListenerWithoutProgressAndError actionListener, final DownloadOkListener okAction) {
        actionListener.downloadAction(new DownloadManager.OnSyncListenerWithProgressAndError() {
            @Override
            public void onSyncOk() {
                ProgressHelper.dismiss();
                runOnUiThread(() -> {
                    if (okAction != null) {
                        okAction.onDownloadOk();
                    } else {
                        onFinished.OnSyncFinished();
                    }
                });
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseSyncActivity.this);
                builder.setTitle(getString(R.string.sync_error_title));
                builder.setMessage(error);
                builder.setNeutralButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                builder.show();
            }
        });
    }

    /**
     * Asks before downloading master data, unless the local store reports missing required info;
     * in that case the download starts without a prompt, because there is nothing usable to keep.
     */
    protected void downloadMainSyncInfo(final OnSyncFinishedListener onFinished) {
        UnitOfWork uow = new UnitOfWork(this);
        if (uow.isMissingRequiredInfo()) {
            performMainSyncInfo(onFinished);
            return;
        }
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.download_main_data))
                .setMessage(R.string.sync_download_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> performMainSyncInfo(onFinished))
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    // Declining still calls OnSyncFinished so a chain of syncs moves on, and only
                    // then records status 2 on the download manager; code run from the listener
                    // sees the earlier status.
                    onFinished.OnSyncFinished();
                    downloadManager.setSyncStatus(2);
                })
                .show();
    }

    /**
     * Like downloadMainSyncInfo, but the dialog chooses the download type instead of asking yes or
     * no. Updates runs the incremental path, which can still fall back to a full download, and
     * Complete forces a full one. The dialog is cancelable, so backing out starts nothing and does
     * not call onFinished.
     */
    protected void downloadMainSync(final OnSyncFinishedListener onFinished) {
        UnitOfWork uow = new UnitOfWork(this);
        if (uow.isMissingRequiredInfo()) {
            performMainSyncInfo(onFinished);
            return;
        }
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.download_main_data))
                .setMessage(R.string.select_the_download_type)
                .setPositiveButton(R.string.updates, (dialog, which) -> downloadMainDataUpdateInfo(onFinished))
                .setNegativeButton(R.string.complete, (dialog, which) -> downloadFullMainData(onFinished))
                .show();
    }

    /**
     * Chooses the master-data path from local state: when the product repository allows an
     * incremental update, that path is tried; otherwise a full download runs. The product info
     * cached by GTIN and the product barcodes kept in Application are cleared first, so nothing
     * cached from the old data is read after the sync.
     */
    public void performMainSyncInfo(OnSyncFinishedListener onFinished) {
        ProgressHelper.dismiss();
        Application.EPC_INFO.clearProductInfoByGtin();
        Application.clearProductBarcode();

        UnitOfWork uow = new UnitOfWork(this);
        if(uow.getProductRepository().canMainDataUpdate()) {
            downloadMainDataUpdateInfo(onFinished);
            return;
        }
        downloadFullMainData(onFinished);
    }

    /**
     * Entry point for callers that want the incremental path without the local canMainDataUpdate
     * check; it only closes any open progress dialog first.
     */
    public void performMainSyncDownloadMainDataUpdateInfo(OnSyncFinishedListener onFinished) {
        ProgressHelper.dismiss();
        downloadMainDataUpdateInfo(onFinished);
    }

    /**
     * First stage of the incremental path. It shows the preparing dialog, clears the cached
     * product lookups and the download manager's URL list, then fetches sync info in UPDATING_MAIN
     * mode.
     */
    public void downloadMainDataUpdateInfo(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        Application.EPC_INFO.clearProductInfoByGtin();
        Application.clearProductBarcode();

        downloadManager.clearUrls();
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                // The synchronization info now held by the download manager decides the second
                // stage: incremental changes when it still allows them, otherwise the full master
                // download. Either way, onFinished is called only by that stage's success.
                if (downloadManager.getSynchronizationInfo().canMainDataUpdate()) {
                    updateMainData(onFinished);
                    return;
                }
                downloadFullMainData(onFinished);
            }

            @Override
            public void onSyncError(String error) {
                // An info failure is reported but does not end the flow. After the dialog is
                // queued, the full download is attempted anyway, so onFinished can still be
                // reached.
                ProgressHelper.dismiss();
                showAlertDialogError(error);
                downloadFullMainData(onFinished);
            }
        }, DownloadManager.UPDATING_MAIN);
    }

    /**
     * Downloads product data only for the ids the repository returns for parentProductIds. When
     * that list is empty, onFinished runs at once with no progress dialog and no network call.
     */
    public void updateProductDataInfo(final OnSyncFinishedListener onFinished, final List<Long> parentProductIds) {
        List<Long> productIds = new UnitOfWork(this).getProductRepository().getProductsThatAreNotInDatabase(parentProductIds);
        // No existen nuevos productos, no se necesita descargar ninguna información
        if (productIds.isEmpty()) {
            onFinished.OnSyncFinished();
            return;
        }

        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        Application.EPC_INFO.clearProductInfoByGtin();
        Application.clearProductBarcode();
        downloadManager.clearUrls();
        // Two stages again: product info for the ids, then downloadProductsByIds fetches the data
        // with a progress bar.
        downloadManager.downloadProductDataInfo(new DownloadManager.OnSyncListener() {

            @Override
            public void onSyncOk() {
                downloadProductsByIds(onFinished);
            }

            @Override
            public void onSyncError(String error) {
                // A failure here is not shown to the user, and the flow continues as if finished,
                // so the package download that calls this still reaches its listener.
                onFinished.OnSyncFinished();
            }
        }, productIds);
    }

    /**
     * Full master download. Any dialog left by a caller is dismissed before a fresh indeterminate
     * one appears, because this is reached both directly and from the incremental path's
     * callbacks, where the preparing dialog is still open.
     */
    private void downloadFullMainData(final OnSyncFinishedListener onFinished) {
        ProgressHelper.dismiss();
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        Application.EPC_INFO.clearProductInfoByGtin();
        Application.clearProductBarcode();
        downloadManager.clearUrls();
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadMainData(onFinished);
            }

            // An info failure here ends the flow with only the error dialog; onFinished is not
            // called.
            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_MAIN);
    }

    /**
     * Full master download with the generic loading text. The last-update and EPC-file expiration
     * dates are saved only in the ok action, so a failed download leaves the previously saved
     * dates in place.
     */
    private void downloadMainData(final OnSyncFinishedListener onFinished) {
        baseDownloadAction(onFinished, progressListener -> downloadManager.download(progressListener), () -> {
                //SI SE DESCARGÓ CORRECTAMENTE, SE GUARDA LA FECHA DE ESTA DESCARGA
                onFinished.OnSyncFinished();
                //guarda la fecha de la última actualización
                UpdateMasterTablesHelper helper = new UpdateMasterTablesHelper(getApplicationContext());
                // The listener is notified before the dates are written, so code run synchronously
                // from OnSyncFinished still sees the earlier dates.
                helper.saveLastUpdate();
                UpdateMasterTablesHelper updateMasterTableHelper = new UpdateMasterTablesHelper(getApplicationContext());
                updateMasterTableHelper.saveExpirationDateOfSavingEpcsInTxt();
            }, null, R.string.sync_loading);
    }

    private void updateMainData(final OnSyncFinishedListener onFinished) {
        // Same completion handling as downloadMainData, but it applies the incremental changes and
        // shows the updating text, so both paths refresh the saved dates after success.
        baseDownloadAction(onFinished, progressListener -> downloadManager.updateMainData(progressListener), () -> {
                //SI SE DESCARGÓ CORRECTAMENTE, SE GUARDA LA FECHA DE ESTA DESCARGA
                onFinished.OnSyncFinished();
                //guarda la fecha de la última actualización
                UpdateMasterTablesHelper helper = new UpdateMasterTablesHelper(getApplicationContext());
                helper.saveLastUpdate();
                UpdateMasterTablesHelper updateMasterTableHelper = new UpdateMasterTablesHelper(getApplicationContext());
                updateMasterTableHelper.saveExpirationDateOfSavingEpcsInTxt();
            }, null, R.string.sync_master_updating);
    }

    private void downloadProductsByIds(final OnSyncFinishedListener onFinished) {
        // The ok action is the listener itself, so success behaves as if no ok action were given.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadProductsByIds(progressListener), onFinished::OnSyncFinished, null, R.string.sync_loading);
    }

    protected void downloadMastersIfAreExpired(final OnSyncFinishedListener onFinished) {
        // Starts the master sync only when the helper reports that its stored period has expired;
        // otherwise the flow continues at once with no dialog or network call.
        UpdateMasterTablesHelper updateMasterTablesHelper = new UpdateMasterTablesHelper(getApplicationContext());
        if (updateMasterTablesHelper.haveTheDaysExpired()) { //revisa si los maestros han expirado
            performMainSyncInfo(onFinished);
        } else {
            onFinished.OnSyncFinished();
        }
    }

    /**
     * Without the AUDIT permission the step is skipped and the flow continues. Yes may first
     * refresh masters, depending on isFromMenu, and only then downloads the audit. No calls the
     * listener and then records status 5.
     */
    protected void downloadAuditSyncInfo(final OnSyncFinishedListener onFinished, boolean isFromMenu) {
        if (!Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.AUDIT)) {
            onFinished.OnSyncFinished();
            return;
        }
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_audit_download_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> downloadMastersBeforeOtherDownloads(isFromMenu, () -> downloadAuditSyncInfoDirect(onFinished)))
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    onFinished.OnSyncFinished();
                    downloadManager.setSyncStatus(5);
                })
                .show();
    }

    /**
     * With isFromMenu true, the master update is skipped and onFinished, here the next download,
     * runs at once. Otherwise the incremental master update runs first, and onFinished runs only
     * if that update path ends in success, because its failures are reported only through dialogs.
     */
    public void downloadMastersBeforeOtherDownloads(boolean isFromMenu, OnSyncFinishedListener onFinished) {
        if (isFromMenu) {
            onFinished.OnSyncFinished();
        } else {
            downloadMainDataUpdateInfo(onFinished);
        }
    }

    /**
     * Any audit in progress is cancelled before the new one is fetched. An InvalidAuditException
     * from the cancel is only logged, so the download still proceeds.
     */
    protected void downloadAuditSyncInfoDirect(final OnSyncFinishedListener onFinished) {
        try {
            new AuditManager(this).cancel();
        } catch (InvalidAuditException e) {
            Logger.getLogger(this.getClass().getName()).severe(e.toString());
        }
        performAuditSyncInfo(onFinished);
    }

    /**
     * Two-stage pattern used by many per-module downloads below: an indeterminate dialog while
     * info for the mode is fetched, then the data stage through baseDownloadAction, which replaces
     * the dialog with a determinate bar. An info failure dismisses the dialog, shows the shared
     * error and ends the flow without calling onFinished.
     */
    private void performAuditSyncInfo(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadAuditData(onFinished);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_STORE_AUDIT);
    }

    private void downloadAuditData(final OnSyncFinishedListener onFinished) {
        // Two-argument overload: success calls onFinished directly, and failure shows only the
        // shared dialog.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadAuditForStore(progressListener));
    }

    protected void uploadStockAdjusmtenDetails(OnSyncFinishedListener onFinished) {
        // Default upload with the stock-adjustment progress text: success calls onFinished, and
        // failure shows the shared dialog without calling it.
        baseUploadAction(onFinished, syncListener -> uploadManager.sendStockAdjustmentDetails(syncListener), R.string.sync_stock_adjustments);
    }

    /**
     * Same confirm-then-download shape as the audit prompt, gated by the EXHIBITION permission and
     * without the master refresh step. Declining calls the listener and records the same status 5.
     */
    protected void downloadExhibitedStockSyncInfo(final OnSyncFinishedListener onFinished) {
        if (!Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.EXHIBITION)) {
            onFinished.OnSyncFinished();
            return;
        }
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_exhibited_download_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> performExhibitedStockSyncInfo(onFinished))
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    onFinished.OnSyncFinished();
                    downloadManager.setSyncStatus(5);
                })
                .show();
    }

    private void performExhibitedStockSyncInfo(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadExhibitedStockData(onFinished);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_STORE_EXHIBITED);
    }

    private void downloadExhibitedStockData(final OnSyncFinishedListener onFinished) {
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadExhibitedStockForStore(progressListener));
    }

    /**
     * The package overloads all funnel into performDownloadPackageSyncInfo. The single-argument
     * one passes RECEPTION as the module and false for both flags.
     */
    protected void downloadPackageSyncInfo(final OnSyncFinishedListener onFinished, boolean ignoreAcceptForLater, boolean isFromMenu, SYSTEM_MODULE module) {
        performDownloadPackageSyncInfo (onFinished, ignoreAcceptForLater, isFromMenu, module);
    }

    protected void downloadOutboundDespatchNoteInfoSyncInfo(final OnSyncFinishedListener onFinished) {
        performOutboundDespatchNoteInfo(onFinished);
    }

    protected void downloadPackageSyncInfo(final OnSyncFinishedListener onFinished, boolean ignoreAcceptForLater, SYSTEM_MODULE module) {
        // isFromMenu defaults to false, so the store-selection prompt is never used through this
        // overload.
        downloadPackageSyncInfo(onFinished, ignoreAcceptForLater, false, module);
    }

    protected void downloadReceptionWithoutExpeditionInfo(final OnSyncFinishedListener onFinished) {
        performReceptionWithoutExpeditionInfo(onFinished);
    }

    public int getTotalPagesForReceptionWithoutExpeditionInfo() {
        return downloadManager.getTotalPagesForReceptionWithoutExpedition();
    }

    protected void downloadReceptionPreviousReadingWithoutExpeditionInfo(final OnSyncFinishedListener onFinished, ArrayList<String> lpnList) {
        performReceptionPreviousReadingWithoutExpeditionInfo(onFinished, lpnList);
    }

    /**
     * Uses the same info mode as the other reception-without-expedition downloads. Its data stage
     * runs through the progress-less variant, so its errors appear in that variant's own dialog
     * rather than the shared one.
     */
    protected void downloadReceptionPackageWithoutExpeditionPreviousReadingInfo(final OnSyncFinishedListener onFinished, ArrayList<String> lpnList) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadReceptionPackageWithoutExpeditionPreviousReadingWithoutExpedition(onFinished, lpnList);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_RECEPTION_WITHOUT_EXPEDITION);
    }

    /**
     * lpnList is captured here and used only in the data stage that follows a successful info
     * fetch.
     */
    private void performReceptionPreviousReadingWithoutExpeditionInfo(final OnSyncFinishedListener onFinished, ArrayList<String> lpnList) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadReceptionPreviousReadingWithoutExpedition(onFinished, lpnList);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_RECEPTION_WITHOUT_EXPEDITION);
    }

    /**
     * Plain variant without an LPN list. Its data stage's ok action is the listener itself.
     */
    private void performReceptionWithoutExpeditionInfo(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadReceptionWithoutExpedition(onFinished);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_RECEPTION_WITHOUT_EXPEDITION);
    }

    /**
     * Default package download: RECEPTION module, a prompt only when packages are pending upload,
     * and declining calls onFinished.
     */
    protected void downloadPackageSyncInfo(final OnSyncFinishedListener onFinished) {
        downloadPackageSyncInfo(onFinished, false, SYSTEM_MODULE.RECEPTION);
    }

    private void performDownloadPackageSyncInfo(final OnSyncFinishedListener onFinished, boolean ignoreAcceptForLater, boolean isFromMenu, SYSTEM_MODULE module) {
        // The permission check applies only to a real module; null or NONE skips it and goes
        // straight to the prompt logic.
        if (module != null && module != SYSTEM_MODULE.NONE && !Application.PERMISSIONS.hasPermission(module)) {
            onFinished.OnSyncFinished();
            return;
        }
        // Prompt text is picked in order: pending packages to upload first, then a menu-started
        // download. For example, isFromMenu false with nothing pending leaves message 0, so no
        // dialog appears and the download starts at once.
        @StringRes int message = 0;
        if (downloadManager.isThereAnyPackagePendingToUpload(isFromMenu)) {
            message = R.string.sync_reception_download_confirm;
        } else if (isFromMenu) {
            message = R.string.sync_reception_download_confirm_store_selection;
        }
        if (message != 0) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_question_confirm)
                    .setTitle(getString(R.string.sync_title))
                    .setMessage(message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> performPackageSyncInfo(onFinished))
                    .setNegativeButton(R.string.no, (dialog, which) -> {
                        // With ignoreAcceptForLater true, declining stops the flow: the listener
                        // is not called and only status 5 is recorded.
                        if (!ignoreAcceptForLater) {
                            onFinished.OnSyncFinished();
                        }
                        downloadManager.setSyncStatus(5);
                    })
                    .show();
            return;
        }
        performPackageSyncInfo(onFinished);
    }

    /**
     * Info stage in DOWNLOADING_STORE_PACKAGES mode; success moves on to downloadPackageData.
     */
    private void performPackageSyncInfo(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadPackageData(onFinished);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_STORE_PACKAGES);
    }

    /**
     * Info stage in DOWNLOADING_OUTBOUND_DESPATCH_NOTE mode; success moves on to the despatch note
     * data download.
     */
    private void performOutboundDespatchNoteInfo(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadOutboundDespatchNoteData(onFinished);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_OUTBOUND_DESPATCH_NOTE);
    }

    private void downloadPackageData(final OnSyncFinishedListener onFinished) {
        // After the package data is saved, every product id referenced by package EPCs goes to
        // updateProductDataInfo so missing products are fetched. Only after that does
        // onDownloadPickingDataOk run, and it may add a pickup download before the caller is
        // notified.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadPackageForStore(progressListener), () -> {
            // Este proceso se hace sólo después de obtener de forma exitosa la información de la recepción.
            List<Long> allProductIds = new UnitOfWork(this).getPackageEpcRepository().getAllProductIds();
            updateProductDataInfo(() -> onDownloadPickingDataOk(onFinished), allProductIds);
            // The date is set right after updateProductDataInfo starts, not after it completes.
            // When no product needs fetching, the listener chain has already been entered by this
            // point.
            Application.RECEPTION_INFO.setPrefDownloadDate(new Date());
        }, null, R.string.sync_loading_from_store);
    }

    private void downloadOutboundDespatchNoteData(final OnSyncFinishedListener onFinished) {
        // The ok action only calls the listener, so the despatch note download behaves as if no ok
        // action were given.
        baseDownloadAction(onFinished,
                progressListener -> downloadManager.downloadOutboundDespatchNote(progressListener),
                () -> {
                        // Este proceso se hace sólo después de obtener de forma exitosa la información del despacho.
                        onFinished.OnSyncFinished();
                    },
                null, R.string.sync_loading_from_store);
    }

    /**
     * Chains an extra pickup-package download when Tenant.receivesPickupsFromCD() is true, passing
     * the same listener along so the caller is notified once, after that download.
     */
    private void onDownloadPickingDataOk(OnSyncFinishedListener onFinished) {
        // Si el tenant recibe pickups desde el CD.
        if (Tenant.receivesPickupsFromCD()) {
            performPickUpSyncInfo(onFinished);
            return;
        }
        // Si no se requiere descargar Pickups desde CD, se invoca al listener que implementa el evento
        onFinished.OnSyncFinished();
    }

    private void downloadReceptionWithoutExpedition(final OnSyncFinishedListener onFinished) {
        // Data stage for reception without expedition; success calls the listener and failure
        // shows the shared dialog.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadReceptionWithoutExpedition(progressListener), onFinished::OnSyncFinished, null, R.string.sync_loading_from_store);
    }

    private void downloadReceptionPreviousReadingWithoutExpedition(final OnSyncFinishedListener onFinished, ArrayList<String> lpnList) {
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadReceptionPreviousReadingWithoutExpedition(progressListener, lpnList), onFinished::OnSyncFinished, null, R.string.sync_loading_from_store);
    }

    private void downloadReceptionPackageWithoutExpeditionPreviousReadingWithoutExpedition(final OnSyncFinishedListener onFinished, ArrayList<String> lpnList) {
        // Uses the progress-less driver, so no determinate bar appears, and a failure shows that
        // driver's titled dialog instead of the shared one.
        baseDownloadActionWithoutProgressAndError(onFinished, progressListener -> downloadManager.downloadTotalPreviousReadingWithoutExpedition(progressListener, lpnList), onFinished::OnSyncFinished);
    }

    /**
     * Unlike the other two-stage downloads, the info stage is a dedicated call keyed by
     * fromStoreId rather than downloadInfo with a mode; the same id is reused for the data stage.
     */
    protected void downloadIntermediateReceptionInfo(final OnSyncFinishedListener onFinished, long fromStoreId) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadIntermediateReceptionInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadIntermediateReceptionData(onFinished, fromStoreId);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, fromStoreId);
    }

    private void downloadIntermediateReceptionData(final OnSyncFinishedListener onFinished, long fromStoreId) {
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadIntermediateReceptionForStore(progressListener, fromStoreId), onFinished::OnSyncFinished, null, R.string.sync_loading_from_store);
    }

    protected void uploadIntermediateReceptionPackages(final OnSyncFinishedListener onFinished) {
        // Default upload for intermediate reception packages with the generic sync text.
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadIntermediateReceptionPackages(syncListener), R.string.sync_message);
    }


    protected void downloadPickupAuditPackageSyncInfo(final OnSyncFinishedListener onFinished) {
        performDownloadPickupAuditPackageSyncInfo(onFinished);
    }

    /**
     * Gated by RECEPTION and uses the reception prompt. Declining only records status 5 and does
     * not call onFinished, unlike the package prompt's default behaviour.
     */
    private void performDownloadPickupAuditPackageSyncInfo(final OnSyncFinishedListener onFinished) {
        if (!Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.RECEPTION)) {
            onFinished.OnSyncFinished();
            return;
        }
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_reception_download_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> performPickupAuditPackageSyncInfo(onFinished))
                .setNegativeButton(R.string.no, (dialog, which) -> downloadManager.setSyncStatus(5))
                .show();
    }

    /**
     * Single stage: only the info call in DOWNLOADING_EPC_PREVIOSLY_READ mode runs, and its
     * success ends the flow. The listener is called before the progress dialog is dismissed.
     */
    public void downloadEpcPreviouslyRead(OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                onFinished.OnSyncFinished();
                ProgressHelper.dismiss();
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_EPC_PREVIOSLY_READ);
    }

    private void performPickupAuditPackageSyncInfo(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadPickupAuditPackageData(onFinished);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_PICKUP_AUDIT_STORE_PACKAGES);
    }

    private void downloadPickupAuditPackageData(final OnSyncFinishedListener onFinished) {
        // Two-argument overload: success calls onFinished, and failure shows only the shared
        // dialog.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadPickupAuditPackageForStore(progressListener));
    }

    protected void downloadDeliveryItemSyncInfo(final OnSyncFinishedListener onFinished) {
        performDownloadDeliveryItemSyncInfo(onFinished);
    }

    /**
     * Starts the delivery download directly, with no SUPPLIER_RECEPTION check and no prompt.
     */
    protected void downloadDeliveryItemSync(final OnSyncFinishedListener onFinished) {
        performDeliverySyncInfo(onFinished);
    }

    /**
     * Without SUPPLIER_RECEPTION the flow continues at once. Declining the delivery-read prompt
     * records status 5 and does not notify the caller.
     */
    private void performDownloadDeliveryItemSyncInfo(final OnSyncFinishedListener onFinished) {
        if (!Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.SUPPLIER_RECEPTION)) {
            onFinished.OnSyncFinished();
            return;
        }
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(getString(R.string.sync_download_title))
                .setMessage(R.string.sync_delivery_read)
                .setPositiveButton(R.string.yes, (dialog, which) -> performDeliverySyncInfo(onFinished))
                .setNegativeButton(R.string.no, (dialog, which) -> downloadManager.setSyncStatus(5))
                .show();
    }

    protected void downloadDeliverySyncInfo(final OnSyncFinishedListener onFinished) {
        performDownloadDeliverySyncInfo(onFinished);
    }

    /**
     * Same as performDownloadDeliveryItemSyncInfo except for the dialog title and message.
     */
    private void performDownloadDeliverySyncInfo(final OnSyncFinishedListener onFinished) {
        if (!Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.SUPPLIER_RECEPTION)) {
            onFinished.OnSyncFinished();
            return;
        }
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_delivery_download_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> performDeliverySyncInfo(onFinished))
                .setNegativeButton(R.string.no, (dialog, which) -> downloadManager.setSyncStatus(5))
                .show();
    }

    /**
     * Info stage in DOWNLOADING_DELIVERY mode, shared by the three delivery entry points.
     */
    private void performDeliverySyncInfo(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadDeliveryData(onFinished);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_DELIVERY);
    }

    private void downloadDeliveryData(final OnSyncFinishedListener onFinished) {
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadDeliveryForStore(progressListener));
    }

    /**
     * Screen-level download with its own failure handling. The preparing dialog shown here stays
     * until the manager reports a maximum. A failure adds a non-cancelable framework dialog whose
     * accept button finishes the activity, and because the driver also queues the shared dialog,
     * both can appear. onFinished runs only on success.
     */
    public void downloadPackageStorageData(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadPackageStorage(progressListener), null,
                error -> new android.app.AlertDialog.Builder(this)
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.error_during_download_try_again)
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept, (dialog, which) -> finish())
                        .create()
                        .show(),
        R.string.sync_loading_from_store);

    }

    public void downloadRoadMap(final OnSyncFinishedListener onFinished, boolean needToCheckPermissions) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        // Same handling as downloadPackageStorageData. needToCheckPermissions is passed to the
        // manager unchanged.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadRoadMap(progressListener, needToCheckPermissions), null,
                error -> new android.app.AlertDialog.Builder(this)
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.error_during_download_try_again)
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept, (dialog, which) -> finish())
                        .create()
                        .show(),
                R.string.sync_loading_from_store);

    }

    public void downloadSKUsToLocate(final OnSyncFinishedListener onFinished, List<String> skusList) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        // Unlike the road map downloads, accepting the error dialog only closes it, since a null
        // button listener still dismisses, so the activity stays open. The downloading phase shows
        // the SKU text.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadSKUsToLocate(progressListener, skusList), null,
                error -> new android.app.AlertDialog.Builder(this)
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.error_during_download_try_again)
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept, null)
                        .create()
                        .show(),
                R.string.sync_loading_from_sku);
    }

    public void downloadEpcToLocate(final OnSyncFinishedListener onFinished, LocationBySerialNumberManager serialNumberManager) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        // On failure only the error dialog closes and the activity stays open. The serial-number
        // manager is handed to the download manager with the listener.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadEpcToLocate(progressListener, serialNumberManager), null,
                error -> new android.app.AlertDialog.Builder(this)
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.error_during_download_try_again)
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept, (dialog, which) -> dialog.dismiss())
                        .create()
                        .show(),
                R.string.sync_loading_from_store);

    }

    public void downloadEpcByLpn(final OnSyncFinishedListener onFinished, PackageLocateManager packageLocateManager) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        // Same failure handling as downloadEpcToLocate. packageLocateManager is handed to the
        // download manager with the listener.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadEpcByLpn(progressListener, packageLocateManager), null,
                error -> new android.app.AlertDialog.Builder(this)
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.error_during_download_try_again)
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept, (dialog, which) -> dialog.dismiss())
                        .create()
                        .show(),
                R.string.sync_loading_from_store);
    }

    public void downloadCDInventoryPackages(final OnSyncFinishedListener onFinished, long warehouseId) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        // warehouseId is passed to the manager. On failure the activity stays open, and the
        // downloading phase uses the warehouse text.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadCDInventoryPackages(progressListener, warehouseId), null,
                error -> new android.app.AlertDialog.Builder(this)
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.error_during_download_try_again)
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept, (dialog, which) -> dialog.dismiss())
                        .create()
                        .show(),
                R.string.sync_loading_from_warehouse);
    }

    public void downloadRoadMapDispatch(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        // Failure finishes the activity once the user accepts, as in the other road map downloads.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadRoadMapDispatch(progressListener), null,
                error -> new android.app.AlertDialog.Builder(this)
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.error_during_download_try_again)
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept, (dialog, which) -> finish())
                        .create()
                        .show(),
                R.string.sync_loading_from_store);
    }

    public void downloadRoadMapReception(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        // Same failure handling as downloadRoadMapDispatch, for the reception road map.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadRoadMapReception(progressListener), null,
                error -> new android.app.AlertDialog.Builder(this)
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.error_during_download_try_again)
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept, (dialog, which) -> finish())
                        .create()
                        .show(),
                R.string.sync_loading_from_store);
    }

    public void downloadRoadMapDispatchEquus(final OnSyncFinishedListener onFinished, List<Integer> countries, List<Integer> companies) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        // countries and companies are passed to the manager unchanged. Failure finishes the
        // activity, and the downloading phase uses the generic downloading text.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadRoadMapDispatchInfoEquus(progressListener, countries, companies), null,
                error -> new android.app.AlertDialog.Builder(this)
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.error_during_download_try_again)
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept, (dialog, which) -> finish())
                        .create()
                        .show(),
                R.string.sync_downloading);
    }

    protected void downloadPickingSyncInfo(final OnSyncFinishedListener onFinished) {
        // Gated by PICKING. Declining calls the listener and then records status 5, as the other
        // confirm prompts do.
        if (!Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.PICKING)) {
            onFinished.OnSyncFinished();
            return;
        }
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_picking_download_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> performPickingsSyncInfo(onFinished))
                .setNegativeButton(R.string.no, (dialog, which) -> {
                        onFinished.OnSyncFinished();
                        downloadManager.setSyncStatus(5);
                    })
                .show();
    }

    private void performPickingsSyncInfo(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadPickingData(onFinished);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_STORE_PICKINGS);
    }

    private void downloadPickingData(final OnSyncFinishedListener onFinished) {
        // After a successful picking download, the server is told the pickings were received. The
        // listener runs whether that confirmation succeeds or fails, so a failed confirmation
        // neither blocks the flow nor shows an error.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadPickingForStore(progressListener), () ->
            uploadManager.confirmPickingDownloaded(new UploadManager.OnSyncBaseListener() {
                @Override
                public void onSyncOk() {
                    onFinished.OnSyncFinished();
                }

                @Override
                public void onSyncError(String error) {
                    onFinished.OnSyncFinished();
                }
            }), null, R.string.sync_loading_from_store);
    }

    /**
     * Downloads the interstore shipment pickings (DownloadManager.DOWNLOADING_INTERSTORE_SHIPMENT_PICKINGS)
     * or the group pickings (DownloadManager.DOWNLOAD_PICKING_GROUP) of the store.
     */
    protected void downloadPickingSyncInfo(final OnSyncFinishedListener onFinished, final int downloadType) {
        // downloadType is used twice: as the info mode for downloadInfo and to pick the data call.
        // Any value other than DOWNLOAD_PICKING_GROUP leads to the interstore shipment download.
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                // Two-argument overload: success calls onFinished, and failure shows only the
                // shared dialog.
                baseDownloadAction(onFinished, progressListener -> {
                    if (downloadType == DownloadManager.DOWNLOAD_PICKING_GROUP)
                        downloadManager.downloadGroupPickingForStore(progressListener);
                    else
                        downloadManager.downloadInterstoreShipmentPickingForStore(progressListener);
                });
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, downloadType);
    }

    public void downloadPrePicking(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        // Failure finishes the activity once the user accepts the framework error dialog.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadPrePicking(progressListener), null,
                error -> new android.app.AlertDialog.Builder(this)
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.error_during_download_try_again)
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept, (dialog, which) -> finish())
                        .create()
                        .show(),
                R.string.sync_loading_from_store);
    }

    protected void uploadPrePicking(final OnSyncFinishedListener onFinished) {
        // Default upload with the generic sync text.
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadPrePicking(syncListener), R.string.sync_message);

    }

    protected void downloadPickupsSyncInfo(final OnSyncFinishedListener onFinished) {
        // Gated by PICKUP. Declining calls the listener and records status 5.
        if (!Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.PICKUP)) {
            onFinished.OnSyncFinished();
            return;
        }
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_pickups_download_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> performPickupsSyncInfo(onFinished))
                .setNegativeButton(R.string.no, (dialog, which) -> {
                        onFinished.OnSyncFinished();
                        downloadManager.setSyncStatus(5);
                    })
                .show();
    }

    private void performPickupsSyncInfo(final OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadPickupsData(onFinished);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_STORE_PICKUPS);
    }

    private void downloadPickupsData(final OnSyncFinishedListener onFinished) {
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadPickupsForStore(progressListener));
    }

    /**
     * Called only from onDownloadPickingDataOk, after a package download, so it has no prompt or
     * permission check of its own.
     */
    private void performPickUpSyncInfo(OnSyncFinishedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadPickUpPackageData(onFinished);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                showAlertDialogError(error);
            }
        }, DownloadManager.DOWNLOADING_STORE_PICKUP_PACKAGES);
    }

    private void downloadPickUpPackageData(final OnSyncFinishedListener onFinished) {
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadPickUpForStore(progressListener));
    }

    public void downloadRoadMapPackagesForRemoval(OnSyncFinishedOrFailedListener onFinished) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        // Passing the two-outcome listener makes Java pick the progress-less baseDownloadAction.
        // No determinate bar is shown, and the caller gets OnSyncFailed after the shared dialog is
        // queued.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadRoadMapPackagesForRemoval(progressListener));
    }

    public void downloadRoadMapDispatchByCompaniesAndStores(OnSyncFinishedOrFailedListener onFinished, DownloadManager.MailsAndStoresCallback mailsAndStoresCallback) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        // Same two-outcome path. mailsAndStoresCallback is handed to the manager together with the
        // sync listener.
        baseDownloadAction(onFinished, progressListener -> downloadManager.downloadMailCompaniesAndStores(progressListener, mailsAndStoresCallback));
    }

    /**
     * Lambda target that starts one UploadManager call with the listener baseUploadAction
     * supplies.
     */
    protected interface UploadActionListener {
        void uploadAction(UploadManager.OnSyncListener syncListener);
    }

    /**
     * Default upload: with no ok action, success calls onFinished; with no error action, failure
     * shows the shared dialog and does not call onFinished.
     */
    protected void baseUploadAction(final OnSyncFinishedListener onFinished, UploadActionListener actionListener, @StringRes final int loadingMessage) {
        baseUploadAction(onFinished, actionListener, null, null, loadingMessage);
    }

    /**
     * Core upload driver. Unlike the download driver, it opens its own connecting dialog before
     * the manager call. Progress then moves through up to three dialogs: connecting, a determinate
     * bar with loadingMessage once the count is known, and an indeterminate finishing dialog on
     * onFinishing.
     */
    protected void baseUploadAction(final OnSyncFinishedListener onFinished, UploadActionListener actionListener, final Runnable okAction, final UploadErrorListener errorAction, @StringRes final int loadingMessage) {
        ProgressHelper.show(this, true, R.string.sync_connecting, 0);
        actionListener.uploadAction(new UploadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                ProgressHelper.dismiss();
                // Exactly one of okAction or the listener runs, posted to the UI thread; an ok
                // action must call onFinished itself if the caller should continue.
                runOnUiThread(okAction == null ? onFinished::OnSyncFinished : okAction);
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                // A custom error action replaces the shared dialog entirely, unlike the download
                // driver, which shows both.
                if (errorAction != null) {
                    errorAction.onUploadError(error);
                } else {
                    showAlertDialogError(error);
                }
            }

            @Override
            public void onSyncProgressMax(int count) {
                ProgressHelper.dismiss();
                // For example, a count of 40 shows loadingMessage with a bar to 40, which
                // onSyncProgress then fills.
                ProgressHelper.show(BaseSyncActivity.this, false, loadingMessage, count);
            }

            @Override
            public void onSyncProgress(int progress) {
                ProgressHelper.setProgress(progress);
            }

            @Override
            public void onFinishing() {
                ProgressHelper.dismiss();
                ProgressHelper.show(BaseSyncActivity.this, true, R.string.sync_upload_finishing, 0);
            }
        });
    }

    protected void uploadAudit(final OnSyncFinishedListener onFinished) {
        // The audit id is read from Application when the upload starts, so it is whichever audit
        // is current at that moment.
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadAudit(Application.AUDIT_INFO.CurrentAuditId, syncListener), R.string.sync_audit_uploading);
    }

    protected void uploadExhibitedStock(final OnSyncFinishedListener onFinished) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadExhibitedStock(syncListener), R.string.sync_exhibited_stock_uploading);
    }

    protected void uploadPickings(final OnSyncFinishedListener onFinished) {
        // Failure shows the error text in a non-cancelable framework dialog whose accept only
        // closes it, and onFinished is not called.
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadPickings(syncListener, 0L), null,
                error -> new android.app.AlertDialog.Builder(this)
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                        .setTitle(R.string.app_name)
                        .setMessage(error)
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept, (dialog, which) -> {})
                        .create()
                        .show(),
        R.string.sync_pickups_uploading);
    }

    protected void uploadFreePicking(OnSyncFinishedListener onFinished) {
        // Same failure handling as uploadPickings, with the reception progress text.
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadFreePicking(syncListener), null,
                error -> new android.app.AlertDialog.Builder(this)
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sync_black, null))
                        .setTitle(R.string.app_name)
                        .setMessage(error)
                        .setCancelable(false)
                        .setPositiveButton(R.string.accept, (dialog, which) -> {})
                        .create()
                        .show(),
        R.string.sync_reception_uploading);
    }

    protected void notifyRepositorForMissingStock(OnSyncFinishedListener onFinished, long fromStoreId) {
        // fromStoreId is passed to the manager; this is a default upload with the mail-sending
        // text.
        baseUploadAction(onFinished, syncListener -> uploadManager.notifyRepositorForMissingStock(syncListener, fromStoreId), R.string.sync_sending_mail);
    }

    protected void uploadDelivery(final OnSyncFinishedListener onFinished) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadDelivery(syncListener), R.string.sync_reception_uploading);
    }

    protected void printTagsCountSync(final OnSyncFinishedListener onFinished, ArrayList<ItemToPickingLabelPrint> itemsList) {
        baseUploadAction(onFinished, syncListener -> uploadManager.printTagsCountSync(syncListener, itemsList), R.string.sync_print_tags);
    }

    protected void cancelGroupPicking(final OnSyncFinishedListener onFinished) {
        baseUploadAction(onFinished, syncListener -> uploadManager.cancelGroupPickingSync(syncListener), R.string.sync_cancel_group_picking);
    }

    protected void generateWildCardToWrite(final OnSyncFinishedListener onFinished, WildcardTagAssociateDTO wildcardTagAssociateDTO, UploadErrorListener errorAction) {
        // The caller's error handler replaces the shared dialog, and success calls onFinished.
        baseUploadAction(onFinished, syncListener -> uploadManager.generateWildCardToWrite(syncListener, wildcardTagAssociateDTO), null, errorAction, R.string.sync_wildcard_tag_associate);
    }

    protected void uploadInventoryPackage(final OnSyncFinishedListener onFinished, String lpn) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadInventoryPackage(syncListener, lpn), R.string.sync_reception_uploading);
    }
    protected void uploadDespatchNotePackage(final OnSyncFinishedOrFailedListener onFinished) {
        // Delegates to uploadDespatchNotePackageDialog, which maps both outcomes.
        uploadDespatchNotePackageDialog(onFinished);
    }

    protected void uploadOutboundDespatchNotePackageEpc(final OnSyncFinishedOrFailedListener onFinished, String lpn) {
        // Delegates to the dialog variant, which reports failure after the user acknowledges it.
        uploadOutboundDespatchNotePackageEpcDialog(onFinished, lpn);
    }

    protected void downloadOutboundDespatchNotePackageEpc(final OnSyncFinishedListener onFinished, String lpn) {
        downloadOutboundDespatchNotePackageEpcDialog(onFinished, lpn);
    }

    /**
     * Maps the two-outcome listener: success goes through OnSyncFinished, and failure shows a
     * non-cancelable dialog whose OK calls OnSyncFailed. The caller therefore hears about a
     * failure only after the user acknowledges it.
     */
    protected void uploadOutboundDespatchNotePackageEpcDialog(final OnSyncFinishedOrFailedListener onFinished, String lpnList) {
        baseUploadAction(onFinished::OnSyncFinished,
                syncListener -> uploadManager.uploadOutboundDespatchNotePackageEpcs(syncListener, lpnList), null,
                error -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.sync_error_title));
                    builder.setMessage(error);
                    builder.setNeutralButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        runOnUiThread(onFinished::OnSyncFailed);
                    });
                    builder.setCancelable(false);
                    builder.show();
                },
                R.string.sync_message);
    }

    /**
     * Download counterpart with its own error dialog, whose OK calls OnSyncFinished, so the caller
     * continues after a failure just as after success. The driver also queues the shared dialog.
     */
    protected void downloadOutboundDespatchNotePackageEpcDialog(final OnSyncFinishedListener onFinished, String lpnList) {
        baseDownloadAction(onFinished,
                progressListener -> downloadManager.downloadOutboundDespatchNoteByBox(progressListener, lpnList), null,
                error -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.sync_error_title));
                    builder.setMessage(error);
                    builder.setNeutralButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        runOnUiThread(onFinished::OnSyncFinished);
                    });
                    builder.setCancelable(false);
                    builder.show();
                },
                R.string.sync_message);
    }

    protected void uploadReception(final OnSyncFinishedListener onFinished, boolean isRequiredToAskForBlockingConfirmation) {
        // When checkPackagesForUpload returns true, the user must confirm blocking the reception
        // first. Answering no closes the dialog, and neither uploads nor calls onFinished.
        if (uploadManager.checkPackagesForUpload()) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_question_confirm)
                    .setTitle(getString(R.string.sync_title))
                    .setMessage(R.string.sync_block_reception_confirm)
                    .setPositiveButton(R.string.yes, (dialog, which) -> uploadReceptionDialog(onFinished, isRequiredToAskForBlockingConfirmation))
                    .setNegativeButton(R.string.no, null)
                    .show();
            return;
        }
        uploadReceptionDialog(onFinished, isRequiredToAskForBlockingConfirmation);

    }

    private void uploadReceptionDialog(final OnSyncFinishedListener onFinished, boolean isRequiredToAskForBlockingConfirmation) {
        // After the packages upload, tenants that receive pickups from CD also upload pickup
        // packages. The same listener is passed on, so the caller is notified once at the very
        // end, and a failure of either upload stops the chain with the shared dialog.
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadPackages(syncListener, isRequiredToAskForBlockingConfirmation),
                () -> {
                    // Si tenant recibe pickups desde CD
                    if (Tenant.receivesPickupsFromCD()) {
                        uploadPickUpReception(onFinished);
                        return;
                    }
                    onFinished.OnSyncFinished();
                },
                null, R.string.sync_reception_uploading);
    }

    protected void uploadDespatchNotePackageDialog(final OnSyncFinishedOrFailedListener onFinished) {
        // Failure shows a non-cancelable dialog. Its OK starts the background delivered-packages
        // retry loop and then reports OnSyncFailed to the caller.
        baseUploadAction(onFinished::OnSyncFinished,
                syncListener -> uploadManager.uploadDespatchNotePackages(syncListener), null,
                error -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.sync_error_title));
                    builder.setMessage(error);
                    builder.setNeutralButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        retryUploadDeliveredPackages();
                        runOnUiThread(onFinished::OnSyncFailed);
                    });
                    builder.setCancelable(false);
                    builder.show();
                },
                R.string.sync_message);
    }

    public void uploadPickupAudit(OnSyncFinishedListener onFinished, PickupAuditActivity activity) {
        // The pickup audit activity is handed to the upload manager together with the listener.
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadPickupAuditPackages(syncListener, activity), R.string.sync_reception_uploading);
    }

    protected void uploadPickUpReception(OnSyncFinishedListener onFinished) {
        // Default upload, also used as the second step of uploadReceptionDialog for tenants that
        // receive pickups from CD.
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadPickUpPackages(syncListener), R.string.sync_reception_uploading);
    }

    protected void uploadDeliveredPackages(final OnSyncFinishedOrFailedListener onFinished) {
        // On failure, the user acknowledges the error, after which the same upload is retried in
        // the background while the caller is told OnSyncFailed at once.
        baseUploadAction(onFinished::OnSyncFinished,
                syncListener -> uploadManager.uploadDeliveredPackages(syncListener), null,
                error -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.sync_error_title));
                    builder.setMessage(error);
                    builder.setNeutralButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        retryUploadDeliveredPackages();
                        runOnUiThread(onFinished::OnSyncFailed);
                    });
                    builder.setCancelable(false);
                    builder.show();
                },
                R.string.sync_reception_uploading);
    }

    /**
     * Schedules one delivered-packages upload after 10000 ms, ten seconds, on the calling thread's
     * looper, which the no-argument Handler requires; the callers here run it from dialog buttons
     * on the UI thread. No dialog or progress is shown and no caller is notified.
     */
    private void retryUploadDeliveredPackages() {
        new Handler().postDelayed(() ->
                uploadManager.uploadDeliveredPackages(new UploadManager.OnSyncListener() {
                    @Override
                    public void onSyncOk() {
                        // Nothing to do
                    }

                    @Override
                    public void onSyncError(String error) {
                        // A failed attempt schedules the next one after the same delay, so retries
                        // repeat every ten seconds with no limit until one succeeds.
                        retryUploadDeliveredPackages();
                    }

                    @Override
                    public void onSyncProgressMax(int count) {
                        // nothing to do
                    }

                    @Override
                    public void onSyncProgress(int progress) {
                        // nothing to do

                    }

                    @Override
                    public void onFinishing() {
                        // nothing to do
                    }
                }), 10000);
    }

    protected void uploadPickups(final OnSyncFinishedListener onFinished, String uploadType) {
        // uploadType is passed to the manager unchanged, and the counted phase uses the pickups
        // text.
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadPickups(syncListener, uploadType), R.string.sync_pickups_uploading);
    }

    protected void uploadAllExpedition(final OnSyncFinishedListener onFinished) {
        // Failure shows a non-cancelable error dialog that only closes itself, and onFinished is
        // not called.
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadAllExpedition(syncListener), null,
                error -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.sync_error_title));
                    builder.setMessage(error);
                    builder.setNeutralButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                    builder.setCancelable(false);
                    builder.show();
                },
                R.string.sync_expeditions_uploading);
    }

    protected void uploadRoadMapPackagesForRemoval(final OnSyncFinishedListener onFinished) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadRoadMapPackagesForRemoval(syncListener), R.string.sync_expeditions_uploading);
    }

    protected void uploadPendingTags(final OnSyncFinishedListener onFinished) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadPendingTags(syncListener), R.string.sync_pending_tags_uploading);
    }

    protected void uploadCloneTags(final OnSyncFinishedListener onFinished) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadCloneTags(syncListener), R.string.sync_clone_tags_uploading);
    }

    protected void uploadPackageConcatenation(final OnSyncFinishedOrFailedListener onFinished, String epc, String lpn) {
        // Failure handling matches uploadDespatchNotePackageDialog, including starting the
        // delivered-packages retry loop before OnSyncFailed.
        baseUploadAction(onFinished::OnSyncFinished,
                syncListener -> uploadManager.uploadPackageConcatenation(syncListener, epc, lpn), null,
                error -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.sync_error_title));
                    builder.setMessage(error);
                    builder.setNeutralButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        retryUploadDeliveredPackages();
                        runOnUiThread(onFinished::OnSyncFailed);
                    });
                    builder.setCancelable(false);
                    builder.show();
                },
                R.string.sync_message);
    }

    protected void uploadRoadMap(final OnSyncFinishedListener onFinished) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadRoadMap(syncListener), R.string.sync_message);
    }

    protected void uploadInboundFromSupplierWithoutDelivery(final OnSyncFinishedListener onFinished, List<String> forcedEpcRead, String containerNumber) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadInboundFromSupplierWithoutDelivery(syncListener, forcedEpcRead, containerNumber), R.string.sync_message);
    }

    protected void uploadTagReactivation(final OnSyncFinishedListener onFinished, HashSet<String> epcs) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadTagReactivation(syncListener, epcs), R.string.sync_message);
    }

    protected void uploadTagBlocking(final OnSyncFinishedListener onFinished, HashSet<String> epcs, String reason) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadTagBlocking(syncListener, epcs, reason), R.string.sync_message);
    }

    protected void uploadLpnRfidPackage(final OnSyncFinishedOrFailedListener onFinished, String lpn, String subInventoryCode, String subInventoryLocatorsCode) {
        // Failure handling matches uploadPackageConcatenation; lpn and both inventory codes are
        // passed to the manager unchanged.
        baseUploadAction(onFinished::OnSyncFinished,
                syncListener -> uploadManager.uploadLpnRfidPackage(syncListener, lpn, subInventoryCode, subInventoryLocatorsCode), null,
                error -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.sync_error_title));
                    builder.setMessage(error);
                    builder.setNeutralButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        retryUploadDeliveredPackages();
                        runOnUiThread(onFinished::OnSyncFailed);
                    });
                    builder.setCancelable(false);
                    builder.show();
                },
                R.string.sync_message);
    }

    protected void uploadCDInventoryPackage(final OnSyncFinishedListener onFinished) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadCDInventoryPackage(syncListener), R.string.sync_message);
    }

    protected void cancelCDInventoryPackage(final OnSyncFinishedListener onFinished) {
        baseUploadAction(onFinished, syncListener -> uploadManager.cancelCDInventoryPackage(syncListener), R.string.sync_message);
    }

    protected void uploadRoadMapReception(final OnSyncFinishedListener onFinished) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadRoadMapReception(syncListener), R.string.sync_message);
    }

    protected void uploadRoadMapDispatch(final OnSyncFinishedListener onFinished) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadRoadMapDispatch(syncListener), R.string.sync_message);
    }

    protected void uploadPackageStorage(final OnSyncFinishedListener onFinished) {
        baseUploadAction(onFinished, syncListener -> uploadManager.uploadPackageStorage(syncListener), R.string.sync_message);
    }

    protected void uploadEcommerceEgressPackages(final OnSyncFinishedOrFailedListener onFinished) {
        // Handles OnSyncWithMessageListener directly, since its success can carry a server message
        // that must be shown before the caller continues. The connecting, counted and finishing
        // dialogs follow the same sequence as baseUploadAction, with the expeditions text for the
        // counted phase.
        ProgressHelper.show(this, true, R.string.sync_connecting, 0);
        uploadManager.uploadEcommerceEgressPackages(new UploadManager.OnSyncWithMessageListener() {
            @Override
            public void onSyncOk() {
                // The plain success path also dismisses the progress dialog.
                ProgressHelper.dismiss();
                runOnUiThread(onFinished::OnSyncFinished);
            }

            @Override
            public void onSyncOk(String message) {
                // A null or empty message counts as plain success. Otherwise the message dialog
                // appears first, and the caller is notified only after OK, through the same plain
                // success path.
                if (TextUtils.isEmpty(message)) {
                    onSyncOk();
                } else {
                    ProgressHelper.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseSyncActivity.this);
                    builder.setTitle(getString(R.string.sync_message_title));
                    builder.setMessage(message);
                    builder.setNeutralButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        onSyncOk();
                    });
                    builder.show();
                }
            }

            @Override
            public void onSyncError(String error) {
                ProgressHelper.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseSyncActivity.this);
                builder.setTitle(getString(R.string.sync_error_title));
                builder.setMessage(error);
                // The caller learns of the failure only after the user closes this dialog.
                builder.setNeutralButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    runOnUiThread(onFinished::OnSyncFailed);
                });
                builder.show();
            }

            @Override
            public void onSyncProgressMax(int count) {
                ProgressHelper.dismiss();
                ProgressHelper.show(BaseSyncActivity.this, false, R.string.sync_expeditions_uploading, count);
            }

            @Override
            public void onSyncProgress(int progress) {
                ProgressHelper.setProgress(progress);
            }

            @Override
            public void onFinishing() {
                ProgressHelper.dismiss();
                ProgressHelper.show(BaseSyncActivity.this, true, R.string.sync_upload_finishing, 0);
            }
        });
    }

    /**
     * Lambda target for manager calls that take a plain OnSyncListener; it selects the two-outcome
     * baseDownloadAction.
     */
    private interface DownloadActionListenerWithoutProgress {
        void downloadAction(DownloadManager.OnSyncListener syncListener);
    }

    /**
     * Lambda target for manager calls that report progress phases and counts, used by the core
     * download driver.
     */
    private interface DownloadActionListener {
        void downloadAction(DownloadManager.OnSyncListenerWithProgress syncListener);
    }

    /**
     * Replaces the default onFinished call on download success, and runs on the UI thread.
     */
    private interface DownloadOkListener {
        void onDownloadOk();
    }

    /**
     * Same method shape as DownloadActionListenerWithoutProgress, but as a separate type it is
     * accepted only by baseDownloadActionWithoutProgressAndError.
     */
    private interface DownloadActionListenerWithoutProgressAndError {
        void downloadAction(DownloadManager.OnSyncListener syncListener);
    }

    /**
     * Replaces the shared error dialog on upload failure and receives the manager's error text.
     */
    protected interface UploadErrorListener {
        void onUploadError(String error);
    }

    /**
     * Runs after the shared error dialog has been queued for a download failure, and receives the
     * same error text.
     */
    private interface DownloadErrorListener {
        void onDownloadError(String error);
    }
}
