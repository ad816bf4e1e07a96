package com.fendatro.android.smartretail.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.dtos.ClientAuditDTO;
import com.fendatro.android.smartretail.dtos.ClientAuditStatusDTO;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The client side of an audit run by an audit server: the audit joined and its last counters, and
 * the EPCs read for it, queued until the server has them. The audit and the EPCs the server
 * already holds are kept in the preferences, so the audit can be resumed and a tag is sent once.
 */
public class ClientAuditManager {
    private static final String TAG = "ClientAuditManager";
    private static final String PREFS_NAME = "CLIENT_AUDIT_PREFS";
    private static final String PREF_AUDIT = "Audit";
    private static final String PREF_SENT_EPCS = "SentEpcs";
    /**
     * A batch holds at most 100 EPCs, so 250 queued tags go out as batches of 100, 100 and 50.
     */
    private static final int EPCS_PER_BATCH = 100;

    private final Context context;

    private ClientAuditDTO currentAudit;
    private boolean auditLoaded = false;
    /**
     * Only stopCheckingEpcs changes this flag, so once it is stopped, reads are ignored for the
     * life of this manager.
     */
    private boolean checkingEpcs = true;

    // Every EPC of the audit seen here: sent, being sent or queued
    private final Set<String> readEpcs = new HashSet<>();
    /**
     * EPCs the server confirmed; the only set kept in the preferences.
     */
    private final Set<String> sentEpcs = new HashSet<>();
    /**
     * EPCs handed out by getNextEpcsToSend and not answered yet; they still count as not sent.
     */
    private final Set<String> sendingEpcs = new HashSet<>();
    /**
     * The queue is sent in read order, oldest first.
     */
    private final LinkedList<String> epcsToSend = new LinkedList<>();

    /**
     * The preferences are read on first use, as the screen creates its manager before it has a
     * context to read them with.
     */
    public ClientAuditManager(Context context) {
        this.context = context;
    }

    /**
     * Queues a tag for the server the first time it is read, and raises AUDIT_INFO.NewTagsFound
     * for the screen's beeper.
     */
    public synchronized void processEpc(String epc) {
        if (!this.checkingEpcs) {
            return;
        }

        // Loading first puts the stored sent EPCs into readEpcs, so a tag sent before a restart is
        // not queued again.
        this.loadAudit();

        // add is false for an EPC already seen, so each tag is queued once per audit.
        if (this.readEpcs.add(epc)) {
            this.epcsToSend.add(epc);
            Application.AUDIT_INFO.NewTagsFound = true;
        }
    }

    public synchronized void stopCheckingEpcs() {
        this.checkingEpcs = false;
    }

    /**
     * The tags read that the server has not confirmed yet: queued or in a batch on its way.
     */
    public synchronized int getNotSentTags() {
        return this.epcsToSend.size() + this.sendingEpcs.size();
    }

    /**
     * Takes the next batch off the queue, as comma separated EPCs, or null when nothing is queued.
     * The batch must come back through saveEpcs or addEpcsToSend.
     */
    public synchronized String getNextEpcsToSend() {
        if (this.epcsToSend.isEmpty()) {
            return null;
        }

        List<String> batch = new ArrayList<>();
        while (!this.epcsToSend.isEmpty() && batch.size() < EPCS_PER_BATCH) {
            batch.add(this.epcsToSend.removeFirst());
        }
        this.sendingEpcs.addAll(batch);

        // saveEpcs and addEpcsToSend split on commas, so this only round-trips EPCs that contain
        // no comma.
        return TextUtils.join(",", batch);
    }

    /**
     * The server has the batch.
     */
    public synchronized void saveEpcs(String epcs) {
        List<String> batch = Arrays.asList(epcs.split(","));
        this.sendingEpcs.removeAll(batch);
        this.sentEpcs.addAll(batch);

        // A copy is stored, so later additions to sentEpcs do not change the set held by the
        // preferences.
        this.getPreferences().edit().putStringSet(PREF_SENT_EPCS, new HashSet<>(this.sentEpcs)).apply();
    }

    /**
     * The batch did not reach the server: it goes back to the head of the queue.
     */
    public synchronized void addEpcsToSend(String epcs) {
        List<String> batch = Arrays.asList(epcs.split(","));
        this.sendingEpcs.removeAll(batch);
        // Inserting at index 0 keeps the batch's order and sends it again before newer reads.
        this.epcsToSend.addAll(0, batch);
    }

    /**
     * Takes the audit the server answered when joined. A start time other than the one of the
     * audit held here means another audit: what was read for the old one is dropped.
     */
    public synchronized void checkInitialStatus(ClientAuditDTO auditDTO) {
        this.loadAudit();

        // With no audit held, any audit answered counts as a new one.
        if (this.currentAudit == null || !this.currentAudit.getStartTime().equals(auditDTO.getStartTime())) {
            this.readEpcs.clear();
            this.sentEpcs.clear();
            this.sendingEpcs.clear();
            this.epcsToSend.clear();
            // loadAudit has already run here, so removing the stored EPCs only matters after a
            // restart.
            this.getPreferences().edit().remove(PREF_SENT_EPCS).apply();
        }

        this.currentAudit = auditDTO;
        this.storeAudit();
    }

    /**
     * The audit held here, the last one joined, with its last counters; null when none was.
     */
    public synchronized ClientAuditDTO getCurrentAudit() {
        this.loadAudit();
        return this.currentAudit;
    }

    public synchronized String getStartTime() {
        this.loadAudit();
        return this.currentAudit == null ? null : this.currentAudit.getStartTime();
    }

    /**
     * Whether the server still runs the audit held here.
     */
    public synchronized boolean checkStartTime(String serverTime) {
        this.loadAudit();
        // A null serverTime is false.
        return this.currentAudit != null && this.currentAudit.getStartTime().equals(serverTime);
    }

    public synchronized void saveStatus(ClientAuditStatusDTO dto) {
        this.loadAudit();

        // A status that arrives with no audit held is dropped.
        if (this.currentAudit != null) {
            this.currentAudit.setStatus(dto);
            this.storeAudit();
        }
    }

    private SharedPreferences getPreferences() {
        return this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void loadAudit() {
        if (this.auditLoaded) {
            return;
        }
        // Set before reading, so a missing or unreadable audit is not read again on every call.
        this.auditLoaded = true;

        SharedPreferences preferences = this.getPreferences();
        String json = preferences.getString(PREF_AUDIT, null);
        if (json == null) {
            return;
        }

        try {
            this.currentAudit = new ClientAuditDTO(new JSONObject(json));
        } catch (JSONException e) {
            Log.w(TAG, "Stored audit unreadable, dropped", e);
            // The sent EPCs are not loaded either; the audit stays null, so the next join starts
            // afresh.
            return;
        }

        Set<String> stored = preferences.getStringSet(PREF_SENT_EPCS, new HashSet<>());
        this.sentEpcs.addAll(stored);
        this.readEpcs.addAll(stored);
    }

    private void storeAudit() {
        try {
            // Both callers set currentAudit before this, so it is never null here.
            this.getPreferences().edit().putString(PREF_AUDIT, this.currentAudit.toJson().toString()).apply();
        } catch (JSONException e) {
            Log.w(TAG, "Audit not stored", e);
        }
    }
}
