/*
 * Runs the client side of an RFID audit. The user scans a barcode holding the audit server
 * address, the activity asks that server for the audit's start status, and then it switches the
 * reader from barcode to RFID. EPCs that pass validation go to ClientAuditManager. A send loop
 * takes batches from the manager and posts them through AuditServer, and each response updates the
 * count fields that a 300 ms display loop shows. The display loop, a 100 ms beeper and a send
 * watchdog all reschedule themselves through Handler and stop once isActivityDestroyed is set;
 * they start only after the first successful start response.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.dtos.ClientAuditDTO;
import com.fendatro.android.smartretail.dtos.ClientAuditStatusDTO;
import com.fendatro.android.smartretail.enumerators.RFID_METHOD;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.ClientAuditManager;
import com.fendatro.android.smartretail.server.AuditServer;
import com.fendatro.android.smartretail.server.EpcCommand;
import com.fendatro.android.smartretail.server.StartCommand;
import com.fendatro.android.smartretail.server.StatusCommand;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.Calendar;
import java.util.Date;

public class ClientAuditActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BarcodeListener, BackActionHandler {

    private Button auditButton;
    private ConstraintLayout readServerLayout;
    private ConstraintLayout auditInfoLayout;
    private TextView readServerText;
    private TextView auditNameText;
    private TextView uniqueTagsText;
    private TextView pendingTagsText;
    private TextView validTagsText;
    private TextView surplusTagsText;
    private TextView serverTagsText;

    /**
     * Context used inside lambdas for colors; getInitialAuditStatus declares a local of the same
     * name that shadows it there.
     */
    private Context self;

    /**
     * Records which input started reading. BUTTON makes trigger events return early, TRIGGER makes
     * button clicks return early, and stopRfid puts it back to UNDEFINED.
     */
    private RFID_METHOD currentRfidMethod = RFID_METHOD.UNDEFINED;

    /**
     * Set only after a start response has switched the device to RFID; trigger presses are ignored
     * until then.
     */
    private boolean rfidValid = false;

    /**
     * True while a start request is in flight; it blocks a second request and makes scanned
     * barcodes be ignored.
     */
    private boolean contactingServer = false;

    /**
     * Milliseconds of idle send-loop passes; it is reset to 0 whenever a batch goes out, and at
     * 5000 it triggers a status request.
     */
    private int statusTimerCounter;

    private boolean timersStarted = false;

    /**
     * Generation number of the send loop. Each pass captures it, and a pass whose captured value
     * no longer matches stops, so incrementing it retires the running loop.
     */
    private int sendLoopId;

    private final ClientAuditManager clientAuditManager = new ClientAuditManager(this);

    /**
     * Last counts accepted from the server; uniqueTags holds the server's total reads and only
     * grows (see updateValues).
     */
    private int uniqueTags;
    private int pending;
    private int valid;
    private int surplus;

    /**
     * Stamped at the start of each send-loop pass and read by the watchdog to decide whether the
     * loop has stalled.
     */
    private Date lastServerContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.statusTimerCounter = 0;

        setContentView(R.layout.activity_client_audit);

        readServerLayout = this.findViewById(R.id.read_server_layout);
        readServerText = this.findViewById(R.id.text_read_server);

        auditInfoLayout = this.findViewById(R.id.audit_info_layout);
        auditNameText = this.findViewById(R.id.audit_name_text);
        uniqueTagsText = this.findViewById(R.id.text_unique_tags);
        pendingTagsText = this.findViewById(R.id.text_tags_pending);
        validTagsText = this.findViewById(R.id.text_tags_valid);
        surplusTagsText = this.findViewById(R.id.text_tags_surplus);
        serverTagsText = this.findViewById(R.id.text_server_tags);

        auditButton = this.findViewById(R.id.button_audit);

        self = this;

        // Start one hour in the past so the first server contact happens right away
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        lastServerContact = calendar.getTime();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Barcode mode comes first so a QR code with the server address can be scanned; if an
        // address is already known, the start request is sent right away.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.useBarcode();
        }

        if (TextUtils.isEmpty(Application.AUDIT_INFO.AuditServerIp)) {
            this.readServerLayout.setVisibility(View.VISIBLE);
            this.readServerText.setText(R.string.client_audit_read_qr);
        } else {
            this.getInitialAuditStatus();
        }
    }

    @Override
    protected void onDestroy() {
        // Only EPC checking is stopped here. The timer loops stop themselves through
        // isActivityDestroyed.
        this.clientAuditManager.stopCheckingEpcs();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_audit_client, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The join item lets the user scan a different server address while the timers keep
        // running.
        if (id == R.id.item_join) {
            this.reJoin();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches back to barcode scanning and shows the scan prompt. It neither clears the stored
     * address nor stops the timer loops, so a new scan reuses the loops already running because
     * timersStarted stays true.
     */
    private void reJoin() {
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.useBarcode();
        }

        this.auditInfoLayout.setVisibility(View.GONE);
        this.readServerLayout.setVisibility(View.VISIBLE);
        this.readServerText.setText(R.string.client_audit_read_qr);
    }

    @Override
    public void onBarcodeListened(String barcode, int symbology) {
        // The scanned text itself becomes the server address; scans that arrive while a start
        // request is pending are dropped.
        if (!this.contactingServer) {
            Application.AUDIT_INFO.AuditServerIp = barcode;
            this.getInitialAuditStatus();
        }
    }

    @Override
    public void onEpcListened(String rawEpc, String epc) {
        if (this.isActivityDestroyed) {
            return;
        }

        // Only EPCs that pass the shared validity check are queued in the manager for the send
        // loop.
        if (Application.EPC_INFO.isValidEpc(rawEpc)) {
            this.clientAuditManager.processEpc(rawEpc);
        }
    }

    @Override
    public void onTriggerPressed() {
        // The trigger is ignored while on-screen button reading runs, before RFID is set up, and
        // when reading has already started.
        if (this.currentRfidMethod == RFID_METHOD.BUTTON) {
            return;
        }

        if (this.isActivityDestroyed) {
            return;
        }

        if (!this.rfidValid) {
            return;
        }

        if (Application.IS_RFID_STARTED) {
            return;
        }

        // Set before starting so that button clicks are ignored for as long as the trigger drives
        // reading.
        this.currentRfidMethod = RFID_METHOD.TRIGGER;
        this.startRfid();
    }

    @Override
    public void onTriggerReleased() {
        if (this.currentRfidMethod == RFID_METHOD.BUTTON) {
            return;
        }

        if (this.isActivityDestroyed) {
            return;
        }

        // Release only stops reading; stopRfid resets the method so either input can start the
        // next read.
        if (!Application.IS_RFID_STARTED) {
            return;
        }

        this.stopRfid();
    }

    /**
     * Toggles reading on and off, unless the trigger is currently driving it or the device is not
     * in a valid state.
     */
    public void onClick(View view) {
        if (this.currentRfidMethod == RFID_METHOD.TRIGGER) {

            return;
        }

        if (!Application.DEVICE_HANDLER.isDeviceInValidState()) {

            return;
        }

        if (!Application.IS_RFID_STARTED) {
            this.currentRfidMethod = RFID_METHOD.BUTTON;
            this.startRfid();
        } else {
            this.stopRfid();
        }
    }

    /**
     * Display loop, every 300 ms. The shown unique count is the server total plus unsent tags:
     * with 120 on the server and 5 unsent, the display shows 125 in the error color and "Serv.:
     * 120 / Pend.: 5"; with 0 unsent it shows the sync text in green.
     */
    private void checkInventoryStatus() {
        if (this.isActivityDestroyed) {
            return;
        }

        // The Handler binds to the looper of the calling thread; the first call is made inside
        // runOnUiThread, so later passes also run on the main looper.
        new Handler().postDelayed(() -> {
            runOnUiThread(() -> {

                int notSentTags = this.clientAuditManager.getNotSentTags();

                if (notSentTags > 0) {
                    serverTagsText.setText("Serv.: " + this.uniqueTags + " / Pend.: " + notSentTags);
                } else {
                    serverTagsText.setText(getString(R.string.client_audit_sync_ok));
                }

                uniqueTagsText.setText(String.valueOf(uniqueTags + notSentTags));
                pendingTagsText.setText(String.valueOf(this.pending));
                validTagsText.setText(String.valueOf(this.valid));
                surplusTagsText.setText(String.valueOf(this.surplus));

                if (notSentTags == 0)
                    uniqueTagsText.setTextColor(ContextCompat.getColor(self, R.color.colorGreen));
                else
                    uniqueTagsText.setTextColor(ContextCompat.getColor(self, R.color.colorError));

            });

            checkInventoryStatus();
        }, 300);
    }

    /**
     * Watchdog that runs every 10 s (the first time after 1 ms when checked). If no pass of the
     * send loop has stamped lastServerContact in the last 10 s, it starts the loop again. It then
     * reschedules itself with checked=false. It stops once the activity is destroyed.
     */
    private void sendEpcsToServer(boolean checked) {
        new Handler().postDelayed(() -> {
            if (this.isActivityDestroyed) {
                return;
            }

            // Restart sending if the server has not been contacted in the last 10 seconds
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MILLISECOND, -10000);

            // Example: the last pass stamped at t=0 s and the watchdog runs at t=11 s, so the
            // stamp is older than t-10 s. The id is bumped, the old loop's next pass sees a
            // mismatch and stops, and a new loop starts after 1 ms.
            if (this.lastServerContact.before(calendar.getTime())) {
                this.sendLoopId++;
                this.sendEpcsToServer(1L);
            }

            // Rescheduled through runOnUiThread so that the next Handler is created on the main
            // thread.
            runOnUiThread(() -> this.sendEpcsToServer(false));

        }, checked ? 1L : 10000L);
    }

    /**
     * One pass of the send loop, run after interval ms. When a batch is waiting, the next pass is
     * scheduled only from the response callback, so each loop keeps at most one request in flight.
     * When nothing is waiting, the loop idles in 100 ms steps, and after 50 idle passes (5000 ms)
     * it asks the server for status.
     */
    private void sendEpcsToServer(long interval) {
        if (this.isActivityDestroyed) {
            return;
        }

        // Captured now so that the delayed pass and the callbacks can tell whether the watchdog
        // has since replaced this loop.
        final int loopId = this.sendLoopId;

        new Handler().postDelayed(() -> {
            if (loopId != this.sendLoopId) {
                return;
            }

            // This stamp is taken before the request goes out, so a call that never answers leaves
            // it stale and lets the watchdog start a replacement loop; the older loop then stops.
            this.lastServerContact = Calendar.getInstance().getTime();

            final String epcs = this.clientAuditManager.getNextEpcsToSend();

            if (epcs != null) {
                this.statusTimerCounter = 0;

                AuditServer.send(new EpcCommand(epcs, this.clientAuditManager.getStartTime()), new EpcCommand.OnServerResponseListener() {
                    @Override
                    public void onServerResponse(ClientAuditStatusDTO dto, String serverTime) {

                        if (isActivityDestroyed) {
                            return;
                        }

                        // When the manager rejects the server time, the loop ends here without
                        // another pass and the finished dialog is shown; the batch is neither
                        // saved nor re-queued.
                        if (!clientAuditManager.checkStartTime(serverTime)) {
                            runOnUiThread(() -> showAuditFinishedDialog());
                            return;
                        }

                        // A batch counts as sent only after a successful response; onCallFailed
                        // instead hands it back to the manager for the next pass.
                        clientAuditManager.saveEpcs(epcs);

                        // Status saving and the count update are done under the manager's lock,
                        // which the status callback also takes, so the two updates do not
                        // interleave.
                        synchronized (clientAuditManager) {
                            clientAuditManager.saveStatus(dto);

                            updateValues(dto);
                        }

                        runOnUiThread(() -> {
                            // Continues only if no newer loop was started while this request was
                            // out; otherwise two loops would send at the same time.
                            if (loopId == sendLoopId) {
                                sendEpcsToServer(1L);
                            }
                        });
                    }

                    @Override
                    public void onCallFailed() {
                        if (isActivityDestroyed) {
                            return;
                        }

                        synchronized (clientAuditManager) {
                            clientAuditManager.addEpcsToSend(epcs);
                        }

                        runOnUiThread(() -> {
                            if (loopId == sendLoopId) {
                                sendEpcsToServer(1L);
                            }
                        });
                    }
                });
                return;
            }

            // Reached only when no batch is waiting; each idle pass adds the 100 ms delay that the
            // next line schedules.
            this.statusTimerCounter += 100;

            if (this.statusTimerCounter >= 5000) {
                this.statusTimerCounter = 0;

                this.getStatusFromServer();
            }

            this.sendEpcsToServer(100L);

        }, interval);
    }

    /**
     * The button label changes on the UI thread, because trigger events may arrive from another
     * thread.
     */
    private void startRfid() {
        runOnUiThread(() -> auditButton.setText(R.string.audit_reading));

        RfidService.startAction(this);
    }

    private void stopRfid() {
        RfidService.stopAction(this);

        this.currentRfidMethod = RFID_METHOD.UNDEFINED;

        runOnUiThread(() -> auditButton.setText(R.string.audit_start));
    }

    /**
     * Sends the start request. On success it resets the counts, configures the reader for the
     * audit and starts the loops. On failure it offers to resume the audit the manager has stored,
     * or else returns to scanning.
     */
    private void getInitialAuditStatus() {
        if (this.contactingServer) {
            return;
        }

        this.contactingServer = true;

        runOnUiThread(() -> readServerText.setText(R.string.client_audit_contacting_server));

        ClientAuditActivity self = this;

        AuditServer.send(new StartCommand(), new StartCommand.OnServerResponseListener() {
            @Override
            public void onServerResponse(ClientAuditDTO auditDTO) {
                if (isActivityDestroyed) {
                    return;
                }

                clientAuditManager.checkInitialStatus(auditDTO);

                // Counts are reset because updateValues ignores totals lower than the current one;
                // without the reset, a fresh audit with fewer reads would never show.
                uniqueTags = 0;
                pending = 0;
                valid = 0;
                surplus = 0;
                updateValues(auditDTO.getStatus());

                // Sets the reader to RFID using the audit's session, the audit power level and the
                // header filter, and only then allows trigger reading.
                if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
                    Application.USE_FILTER = true;
                    Application.DEVICE_HANDLER.setSession(Application.AUDIT_INFO.getSession());
                    Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForAudit());
                    Application.DEVICE_HANDLER.applyHeaderFilter();
                    Application.DEVICE_HANDLER.useRfid();
                    rfidValid = true;
                }

                runOnUiThread(() -> {

                    readServerLayout.setVisibility(View.GONE);
                    auditInfoLayout.setVisibility(View.VISIBLE);

                    auditNameText.setText(auditDTO.getAuditName());

                    // Starts the three timer loops: the display refresh, the new-tag beeper, and
                    // the send watchdog (its first pass after 1 ms). They are started only once
                    // per activity.
                    if (!timersStarted) {
                        timersStarted = true;

                        checkInventoryStatus();

                        runActivateBeeperForNewTags();

                        sendEpcsToServer(true);
                    }
                });

                // Cleared once the UI work has been posted, not after it has run.
                contactingServer = false;
            }

            @Override
            public void onCallFailed() {
                if (isActivityDestroyed) {
                    return;
                }

                final ClientAuditDTO clientAuditDTO = clientAuditManager.getCurrentAudit();

                // A stored audit lets work go on without the server: choosing yes replays the
                // success path with the stored DTO, and the send loop retries the server later.
                if (clientAuditDTO != null) {
                    runOnUiThread(() -> {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(self);

                        builder.setCancelable(false);
                        builder.setIcon(R.drawable.ic_alert_confirm);
                        builder.setMessage(getString(R.string.client_audit_continue_previous, clientAuditDTO.getAuditName()));
                        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                            dialog.dismiss();
                            // Here this is the anonymous listener, so the stored audit goes
                            // through the same path as a live start response.
                            this.onServerResponse(clientAuditDTO);
                        });
                        builder.setNegativeButton(R.string.no, (dialog, which) -> {

                            readServerText.setText(R.string.client_audit_read_qr);
                            readServerLayout.setVisibility(View.VISIBLE);
                            auditInfoLayout.setVisibility(View.GONE);
                            dialog.dismiss();
                            // The address is cleared so that the next onResume asks for a QR scan
                            // instead of retrying the same server.
                            Application.AUDIT_INFO.AuditServerIp = "";
                            if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
                                Application.DEVICE_HANDLER.useBarcode();
                            }
                        });
                        builder.show();

                    });
                } else {
                    runOnUiThread(() -> {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(self);
                        builder.setCancelable(false);
                        builder.setIcon(R.drawable.ic_alert_confirm);
                        builder.setMessage(R.string.client_audit_cant_contact_server);
                        builder.setNeutralButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                        builder.show();

                        readServerText.setText(R.string.client_audit_read_qr);
                        readServerLayout.setVisibility(View.VISIBLE);
                        auditInfoLayout.setVisibility(View.GONE);
                    });
                    Application.AUDIT_INFO.AuditServerIp = "";
                    if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
                        Application.DEVICE_HANDLER.useBarcode();
                    }
                }

                contactingServer = false;
            }
        });
    }

    /**
     * Not cancelable; OK is the only way out, and it closes the activity.
     */
    private void showAuditFinishedDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_alert_confirm);
        builder.setMessage(R.string.client_audit_finished);
        builder.setNeutralButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.show();
    }

    /**
     * Called by the send loop after 5 s with nothing to send. A failed call is ignored, and the
     * next attempt comes after another 5 s of idle passes.
     */
    private void getStatusFromServer() {

        AuditServer.send(new StatusCommand(), new StatusCommand.OnServerResponseListener() {
            @Override
            public void onServerResponse(ClientAuditStatusDTO dto, String serverTime) {
                if (isActivityDestroyed) {
                    return;
                }

                if (!clientAuditManager.checkStartTime(serverTime)) {
                    runOnUiThread(() -> showAuditFinishedDialog());
                    return;
                }

                synchronized (clientAuditManager) {
                    clientAuditManager.saveStatus(dto);

                    updateValues(dto);
                }
            }

            @Override
            public void onCallFailed() {

            }
        });
    }

    /**
     * Accepts a status only if its total reads is not lower than the current one. With 120 shown,
     * a late response reporting 118 is dropped, while 120 or more replaces all four counts.
     */
    private void updateValues(ClientAuditStatusDTO dto) {
        if (dto.getTotalReads() >= this.uniqueTags) {
            this.uniqueTags = dto.getTotalReads();
            this.pending = dto.getPending();
            this.valid = dto.getValid();
            this.surplus = dto.getSurplus();
        }
    }

    /**
     * Polls the shared NewTagsFound flag every 100 ms and plays one tone per set, however many
     * tags set it in between. It stops once the activity is destroyed.
     */
    public void runActivateBeeperForNewTags() {
        new Handler().postDelayed(() -> {
            if (this.isActivityDestroyed) {
                return;
            }

            // The flag is cleared right after the tone, so tags found between two polls produce a
            // single beep.
            if (Application.AUDIT_INFO.NewTagsFound) {
                ToneHelper.playTagFoundSound();
                Application.AUDIT_INFO.NewTagsFound = false;
            }

            this.runActivateBeeperForNewTags();

        }, 100);
    }
}
