/*
 * Drives the pickups screen under Robolectric against a local RetailServer, reaching it from the
 * menu and from the new-pickup notification. setUp starts the server, stores a licence pointing at
 * it, sets the user token and the static user name and store, and copies the server's stores,
 * product models and products into the local database before connecting the simulated reader. Both
 * tests end in prepareThePickup, which accepts the download dialog, opens PED-1001 and reads one
 * tag for its first line. The menu test then reads the second line, finishes with a seller code
 * and checks the uploaded payload.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.runStartedService;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.follow;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Pickup;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.enumerators.SGTIN_FILTER;
import com.fendatro.android.smartretail.helpers.SgtinHelper;
import com.fendatro.android.smartretail.listitems.ItemToPickupDetail;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.receivers.AlertReceiver;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The pickups screen, from the menu and from the new-pickup notification, against the retail
 * server stand-in, whose store 1 has pickups PED-1001 (CAM01-BLA-M and PAN01-AZU-M) and PED-1002;
 * PED-1001 fully read, the detail's button finishes and uploads it.
 */
@RunWith(RobolectricTestRunner.class)
public class PickupActivityTest {
    private static final String CAM01_BLA_M_EPC = SgtinHelper.getEpc("8400000000024", 1, 7, SGTIN_FILTER.RETAIL_CONSUMER_TRADE_ITEM);
    private static final String PAN01_AZU_M_EPC = SgtinHelper.getEpc("8400000000086", 1, 7, SGTIN_FILTER.RETAIL_CONSUMER_TRADE_ITEM);
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started first because the licence stored next takes its BaseUrl from the
        // running server.
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        // Static fields read by the screens; store 1 is the server store whose pickups PED-1001
        // and PED-1002 are listed.
        Application.USER_NAME = "demo";
        Application.STORE_ID = 1;

        // The master data, as downloaded
        UnitOfWork unitOfWork = new UnitOfWork(context);
        // Master data is saved straight into the repositories, so only the pickups are left for
        // the screen to download.
        for (JSONObject store : server.getRecords("Stores")) {
            unitOfWork.getStoreRepository().save(new Store(store));
        }
        for (JSONObject model : server.getRecords("ProductModels")) {
            unitOfWork.getProductModelRepository().save(new ProductModel(model));
        }
        for (JSONObject product : server.getRecords("Products")) {
            unitOfWork.getProductRepository().save(new Product(product));
        }

        // The reader is connected after the data is in place, so reads can be matched to the saved
        // products.
        connectReader(context);
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one is stopped here.
        server.stop();
    }

    @Test
    public void thePickupsFromTheMenuAreDownloadedAndOneIsPrepared() throws Exception {
        // No pickups here yet: the screen offers their download
        PickupDetailActivity detail = prepareThePickup(openFromMenu("PICKUP", R.id.button_pickup, PickupActivity.class));

        // Its other line read, the screen's button finishes the pickup with the seller's code
        ListView details = detail.findViewById(R.id.list_pickup_detail);
        read(() -> ((ItemToPickupDetail) details.getAdapter().getItem(1)).getPreparedQuantity() == 1, PAN01_AZU_M_EPC);
        Button button = detail.findViewById(R.id.pickup_detail_button);
        assertEquals(context.getString(R.string.pickup_detail_finish_button), button.getText().toString());
        button.performClick();
        // The seller-code dialog is the most recent dialog shown after the click; its EditText and
        // button are found by id.
        Dialog sellerCode = ShadowDialog.getLatestDialog();
        ((EditText) sellerCode.findViewById(R.id.editText)).setText("V1234");
        sellerCode.findViewById(R.id.button).performClick();
        // The upload runs asynchronously, so the test polls until the server has recorded a
        // set_pickups call.
        waitFor(() -> !server.getUploads("set_pickups").isEmpty());
        JSONObject pickup = server.getUploads("set_pickups").get(0).getJSONArray("PickupDetails").getJSONObject(0);
        // PickupId 1 is PED-1001, and its two products are the two lines read.
        assertEquals(1, pickup.getLong("PickupId"));
        assertEquals("V1234", pickup.getString("SellerCode"));
        assertEquals(2, pickup.getJSONArray("Products").length());
        // The detail screen closes on its own after the upload.
        waitFor(detail::isFinishing);
    }

    @Test
    public void theNewPickupNotificationOpensThePickupsToDownload() throws Exception {
        // PED-1001 was downloaded before, PED-1002 is new
        new UnitOfWork(context).getPickupRepository().save(new Pickup(server.getRecords("Pickups").get(0)));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // onReceive is called directly rather than through a broadcast, so the notification can be
        // awaited right after.
        new AlertReceiver().onReceive(context, new Intent(context, AlertReceiver.class));
        waitFor(() -> shadowOf(notifications).getNotification(AlertReceiver.NOTIFICATION_ID) != null);

        // The pickups screen over the main one, asked to synchronize
        Notification notification = shadowOf(notifications).getNotification(AlertReceiver.NOTIFICATION_ID);
        // The content intent holds a stack of two intents: MainActivity below PickupActivity, in
        // that order.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(PickupActivity.class.getName(), opened[1].getComponent().getClassName());
        assertTrue(opened[1].getBooleanExtra("showSync", false));

        // The activity is built directly here rather than through openFromMenu, so the PICKUP
        // permission is set by hand.
        Application.PERMISSIONS.set("PICKUP");
        // Building from opened[1] carries the showSync extra, which brings up the download dialog
        // that prepareThePickup confirms first.
        prepareThePickup(Robolectric.buildActivity(PickupActivity.class, opened[1]).setup().get());
    }

    private PickupDetailActivity prepareThePickup(PickupActivity pickups) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = pickups.findViewById(R.id.list_pickups);
        // Two rows appear once PED-1001 and PED-1002 are downloaded.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("PED-1001", list.getAdapter().getItem(0).toString());

        shadowOf(list).performItemClick(0);
        // follow takes the detail activity started by the row click.
        PickupDetailActivity detail = follow(pickups, PickupDetailActivity.class);
        assertEquals("PED-1001", ((TextView) detail.findViewById(R.id.text_order_note)).getText().toString());

        SimulatedReader.get().addTag(CAM01_BLA_M_EPC, "E2801160600002084F4B7A10", null);
        SimulatedReader.get().pressTrigger();
        runStartedService();
        ListView details = detail.findViewById(R.id.list_pickup_detail);
        waitFor(() -> ((ItemToPickupDetail) details.getAdapter().getItem(0)).getPreparedQuantity() == 1);
        // Releasing the trigger starts another service run, which stops reading before the
        // assertions.
        SimulatedReader.get().releaseTrigger();
        runStartedService();

        assertEquals("CAM01-BLA-M", ((ItemToPickupDetail) details.getAdapter().getItem(0)).getProductCode());
        // The read is also stored: the detail repository's entry looked up with 1 and 2 holds one
        // prepared unit.
        assertEquals(1, new UnitOfWork(context).getPickupDetailRepository().getProductInDetail(1, 2).getPreparedQuantity());
        assertEquals(0, ((ItemToPickupDetail) details.getAdapter().getItem(1)).getPreparedQuantity());
        return detail;
    }
}
