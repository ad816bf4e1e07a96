package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.runStartedService;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.follow;
import static com.fendatro.android.smartretail.TestSetup.idle;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.enumerators.SGTIN_FILTER;
import com.fendatro.android.smartretail.helpers.SgtinHelper;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The store audit from the menu's Audit entry: the store's audit "Inventario enero" expects 5 x
 * CAM01-BLA-S (group TOP) and 3 x PAN01-AZU-S (group BOT); one CAM01-BLA-S and two products
 * that it doesn't expect are read and the audit is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditActivityTest {
    /**
     * The tag the audit expects, built with the same arguments as TestSetup.epc; reading it makes
     * one audit line valid.
     */
    private static final String EXPECTED_EPC = SgtinHelper.getEpc("8400000000017", 1, 7, SGTIN_FILTER.RETAIL_CONSUMER_TRADE_ITEM);
    /**
     * A tag the audit doesn't expect; it later appears among the surplus rows as CAM01-NEG-S.
     */
    private static final String NOT_EXPECTED_EPC = SgtinHelper.getEpc("8400000000048", 2, 7, SGTIN_FILTER.RETAIL_CONSUMER_TRADE_ITEM);

    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl())
                .put("ClientId", 2).put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        // The menu offers the audit entry only to a user with this module.
        Application.PERMISSIONS.set("AUDIT");
        // Resets the simulated field, so no tag added by another test is still read here.
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tagsReadAreListedByGroupModelAndProductAndTheAuditIsUploaded() throws Exception {
        // The audit is loaded before the menu opens, so the menu's status can report it at 0%.
        StartTest.downloadTheStoresAudit();
        ActivityController<MainActivity> menuController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity menu = menuController.get();
        TextView menuStatus = menu.findViewById(R.id.text_audit_status);
        // The status is filled in after the menu is set up, so the test runs the looper until it
        // shows.
        waitFor(() -> menuStatus.getText().toString().equals("Current audit: Inventario enero (0%)"));

        // The masters were never downloaded: they are, then the audit opens
        menu.findViewById(R.id.button_audit).performClick();
        AuditActivity audit = follow(menu, AuditActivity.class);
        // The catalogue was not stored in setUp, so this count shows that opening the audit
        // downloaded it.
        assertEquals(server.getRecords("Products").size(), new UnitOfWork(context).getProductRepository().count());
        assertEquals("Current audit: Inventario enero (0%)", text(audit, R.id.text_audit_progress));
        // 5 expected CAM01-BLA-S plus 3 expected PAN01-AZU-S make 8 pending.
        assertEquals("Pending (8)", text(audit, R.id.radio_pending));
        assertEquals(List.of("BOT - Prendas inferiores: 3", "TOP - Prendas superiores: 5"), rows(audit));

        SimulatedReader.get().addTag(EXPECTED_EPC, "E2801160000000000000B001", null);
        SimulatedReader.get().addTag(NOT_EXPECTED_EPC, "E2801160000000000000B002", null);
        SimulatedReader.get().pressTrigger();
        // The trigger press only asks RfidService to start the reader; running that service is
        // what starts the inventory.
        runStartedService();
        waitFor(() -> text(audit, R.id.radio_surplus).equals("Surplus (1)"));
        SimulatedReader.get().releaseTrigger();
        runStartedService();
        // The scan below checks that DataWedge is enabled, which it isn't while the screen holds
        // the reader in RFID mode, so the inventory must have stopped first.
        waitFor(() -> !SimulatedReader.get().isInventoryRunning());
        // The code of CAM01-BLA-M scanned, which the audit doesn't expect either
        audit.findViewById(R.id.BARCODE).performClick();
        scan("CAM01-BLA-M");
        waitFor(() -> text(audit, R.id.radio_surplus).equals("Surplus (2)"));

        // By SKU the unexpected products are surplus
        assertEquals("Current audit: Inventario enero (12%)", text(audit, R.id.text_audit_progress));
        assertEquals("Pending (7)", text(audit, R.id.radio_pending));
        assertEquals("Valid (1)", text(audit, R.id.radio_valid));
        // TOP drops from 5 to 4 because its one read is now valid.
        assertEquals(List.of("BOT - Prendas inferiores: 3", "TOP - Prendas superiores: 4"), rows(audit));
        audit.findViewById(R.id.radio_surplus).performClick();
        assertEquals(List.of("TOP - Prendas superiores: 2"), rows(audit));
        // The rows drill down from group to product model to product, and each back press climbs
        // one level.
        click(audit, 0);
        assertEquals(List.of("CAM01 - Camiseta basica: 2"), rows(audit));
        click(audit, 0);
        assertEquals(List.of("CAM01-BLA-M: 1", "CAM01-NEG-S: 1"), rows(audit));
        audit.onBackPressed();
        audit.onBackPressed();
        assertEquals(List.of("TOP - Prendas superiores: 2"), rows(audit));

        // By product model the three reads count for CAM01, which expects 5: 3 of 8
        ((Spinner) audit.findViewById(R.id.spinner_group_method)).setSelection(1);
        idle();
        // All three reads are CAM01, which the audit expects 5 of, so 3 of 8 give 37.5%, shown as
        // 37, and pending falls to 5.
        assertEquals("Current audit: Inventario enero (37%)", text(audit, R.id.text_audit_progress));
        assertEquals("Pending (5)", text(audit, R.id.radio_pending));
        assertEquals("Valid (3)", text(audit, R.id.radio_valid));
        assertEquals("Surplus (0)", text(audit, R.id.radio_surplus));
        audit.findViewById(R.id.radio_valid).performClick();
        click(audit, 0);
        assertEquals(List.of("CAM01 - Camiseta basica: 3"), rows(audit));

        // Only the read of an audit line counts on the menu: 1 of 8
        menuController.pause().resume();
        waitFor(() -> menuStatus.getText().toString().equals("Current audit: Inventario enero (12%)"));

        shadowOf(audit).clickMenuItem(R.id.item_sync_upload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> isDialogShown(context.getString(R.string.audit_sync_ok)));
        JSONObject reset = server.getUploads("reset_audit_service").get(0);
        assertEquals(1, reset.getInt("Id"));
        assertEquals(4, reset.getInt("AuditStateId"));
        JSONObject results = server.getUploads("set_audit_results_epc_service").get(0);
        assertEquals(1, results.getInt("AuditHeaderId"));
        List<String> epcs = strings(results.getJSONArray("Epc"));
        // The two tags come first, in the order they were read. The third EPC stands for the
        // scanned product and is checked only by count.
        assertEquals(List.of(EXPECTED_EPC, NOT_EXPECTED_EPC), epcs.subList(0, 2));
        assertEquals(3, epcs.size());
        assertEquals(0, results.getJSONArray("InvalidEpcs").length());
        assertEquals(1, server.getUploads("finalize_audit_service").size());
    }

    @Test
    public void withNoAuditLoadedTheMenuSaysSoAndStaysOpen() {
        // No audit was loaded in this test.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView menuStatus = menu.findViewById(R.id.text_audit_status);
        waitFor(() -> menuStatus.getText().toString().equals(context.getString(R.string.current_audit_invalid)));

        menu.findViewById(R.id.button_audit).performClick();
        idle();
        assertTrue(shows(menu.getWindow().getDecorView(), context.getString(R.string.audit_invalid_exception)));
        // The menu shows its error and starts no screen.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    private static String text(AuditActivity audit, int id) {
        return ((TextView) audit.findViewById(id)).getText().toString();
    }

    /**
     * Reads the adapter's items rather than drawn views, so the list needs no layout.
     */
    private static List<String> rows(AuditActivity audit) {
        ListView list = audit.findViewById(R.id.list_audit);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static void click(AuditActivity audit, int position) {
        ListView list = audit.findViewById(R.id.list_audit);
        // A null view is enough for the screen's item listener, which the test uses by position
        // only.
        list.performItemClick(null, position, 0);
    }

    private static List<String> strings(org.json.JSONArray array) throws Exception {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }

    /**
     * Searches depth-first and stops at the first match. A TextView that doesn't match ends its
     * own branch, even if it is a ViewGroup.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
