/*
 * Runs the client side of an audit under Robolectric. setUp stores a licence with an EPC header,
 * connects the simulated RFID reader, starts an audit server holding an audit with two expected
 * EPCs, and writes the server's port into the static Application.AUDIT_INFO. Each test opens
 * ClientAuditActivity and scans the server's address as a QR code. One test then reads tags with
 * the audit button and checks the counters shown after the sync; the other restarts the audit on
 * the server before reading and expects the client to be told that its audit ended. tearDown
 * resets AUDIT_INFO so later tests start from its defaults.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.server.AuditServer;
import com.fendatro.android.smartretail.stubs.audit.AuditServerStandIn;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import static com.fendatro.android.smartretail.TestSetup.runStartedService;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A client audit as the user runs it: the screen joins the audit server read from its QR code,
 * the reader's tags are read with the screen's button and reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientAuditActivityTest {
    private static final String EXPECTED_EPC = "3034257BF7194E4000001A85";
    private static final String OTHER_EXPECTED_EPC = "3034257BF7194E4000001A86";
    /**
     * This EPC is not in the first audit's list, so reading it counts as surplus.
     */
    private static final String SURPLUS_EPC = "3034257BF7194E4000001A87";

    private final Context context = RuntimeEnvironment.getApplication();
    private AuditServerStandIn server;

    @Before
    public void setUp() throws Exception {
        storeLicence(context, new JSONObject().put("EpcHeader", "30"));

        connectReader(context);

        server = AuditServerStandIn.start();
        server.startAudit("Inventario tienda", Arrays.asList(EXPECTED_EPC, OTHER_EXPECTED_EPC));
        // AUDIT_INFO is static and is read by the screen; the port comes from the server this
        // setUp started.
        Application.AUDIT_INFO.AuditServerIp = "";
        Application.AUDIT_INFO.AuditServerPort = server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Resetting the IP and port keeps the joined server from leaking into later tests in the
        // same JVM.
        Application.AUDIT_INFO.AuditServerIp = null;
        Application.AUDIT_INFO.AuditServerPort = AuditServer.DEFAULT_PORT;
    }

    @Test
    public void joinsTheServerFromItsQrCodeAndSendsItTheTagsRead() {
        // The reader holds one expected tag and one surplus tag; OTHER_EXPECTED_EPC is never
        // present, so it stays pending.
        SimulatedReader.get().addTag(EXPECTED_EPC, null, null);
        SimulatedReader.get().addTag(SURPLUS_EPC, null, null);
        ClientAuditActivity activity = Robolectric.buildActivity(ClientAuditActivity.class).setup().get();

        // Before a server is joined, the screen shows the layout that asks for the server's code.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.read_server_layout).getVisibility());

        // The scanned text is the server's address, as its QR code would deliver it.
        scan(server.getAddress());
        waitFor(() -> activity.findViewById(R.id.audit_info_layout).getVisibility() == View.VISIBLE);

        assertEquals("Inventario tienda", text(activity, R.id.audit_name_text));

        // The first click starts reading and the second stops it; each click queues a service
        // intent that runStartedService executes, and IS_RFID_STARTED is polled because it changes
        // asynchronously.
        activity.findViewById(R.id.button_audit).performClick();
        runStartedService();
        waitFor(() -> Application.IS_RFID_STARTED);
        activity.findViewById(R.id.button_audit).performClick();
        runStartedService();
        waitFor(() -> !Application.IS_RFID_STARTED);

        // Both conditions are polled together, because the tags reach the server before the screen
        // shows the sync message.
        waitFor(() -> server.getReceivedEpcs().size() == 2
                && context.getString(R.string.client_audit_sync_ok).equals(text(activity, R.id.text_server_tags)));

        assertEquals(new HashSet<>(Arrays.asList(EXPECTED_EPC, SURPLUS_EPC)), new HashSet<>(server.getReceivedEpcs()));
        // Expected {…85, …86} and read {…85, …87} give 2 unique tags: …85 is valid, …86 pending
        // and …87 surplus, 1 each.
        assertEquals("2", text(activity, R.id.text_unique_tags));
        assertEquals("1", text(activity, R.id.text_tags_pending));
        assertEquals("1", text(activity, R.id.text_tags_valid));
        assertEquals("1", text(activity, R.id.text_tags_surplus));

        // Rejoining a new audit, with no reads yet, shows its counters
        shadowOf(activity).clickMenuItem(R.id.item_join);
        // The new audit expects all three EPCs, so with no reads the counters are 0 unique, 3
        // pending, 0 valid and 0 surplus.
        server.startAudit("Inventario nuevo", Arrays.asList(EXPECTED_EPC, OTHER_EXPECTED_EPC, SURPLUS_EPC));
        scan(server.getAddress());
        waitFor(() -> "Inventario nuevo".equals(text(activity, R.id.audit_name_text)));
        // Gives work posted to the main looper 300 ms of simulated time so the counters are
        // refreshed before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("0", text(activity, R.id.text_unique_tags));
        assertEquals("3", text(activity, R.id.text_tags_pending));
        assertEquals("0", text(activity, R.id.text_tags_valid));
        assertEquals("0", text(activity, R.id.text_tags_surplus));
    }

    @Test
    public void anAuditRestartedOnTheServerEndsTheClientsOne() {
        ClientAuditActivity activity = Robolectric.buildActivity(ClientAuditActivity.class).setup().get();
        scan(server.getAddress());
        waitFor(() -> activity.findViewById(R.id.audit_info_layout).getVisibility() == View.VISIBLE);

        // The audit is restarted on the server after the client joined, so the client's reads
        // belong to an audit that no longer runs.
        server.startAudit("Inventario nuevo", Arrays.asList(EXPECTED_EPC));
        SimulatedReader.get().addTag(EXPECTED_EPC, null, null);
        activity.findViewById(R.id.button_audit).performClick();
        runStartedService();

        // The dialog is shown asynchronously once the server has answered, so the test polls for
        // it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.client_audit_finished), message.getText().toString());
        // The tag read for the ended audit is not recorded by the server.
        assertTrue(server.getReceivedEpcs().isEmpty());
    }

    private static String text(ClientAuditActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
