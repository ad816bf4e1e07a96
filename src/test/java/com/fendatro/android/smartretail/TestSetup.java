package com.fendatro.android.smartretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fendatro.android.smartretail.activities.MainActivity;
import com.fendatro.android.smartretail.activities.MainMenuActivity;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.BarcodeInfo;
import com.fendatro.android.smartretail.core.EpcInfo;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.enumerators.SGTIN_FILTER;
import com.fendatro.android.smartretail.helpers.SgtinHelper;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.managers.LicenseManager;
import com.fendatro.android.smartretail.services.RfidService;
import com.fendatro.android.smartretail.stubs.server.RetailServer;
import com.fendatro.android.smartretail.views.CaptureSignatureView;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The set-up the tests share: a stored licence, the integrated reader connected to an empty
 * simulated field, and running the main looper until something happens.
 */
public final class TestSetup {

    private TestSetup() {
    }

    /**
     * Stores the licence settings and loads them as the application does on start, with the EPC
     * and barcode decoders built from them.
     */
    public static void storeLicence(Context context, JSONObject settings) {
        new LicenseManager(context).setSettings(settings);
        new LicenseManager(context).load();
        Application.EPC_INFO = new EpcInfo(context);
        Application.BARCODE_INFO = new BarcodeInfo(context);
    }

    /** Connects the integrated reader to a new simulated field, no inventory running. */
    public static void connectReader(Context context) {
        SimulatedReader.reset();
        Application.AVAILABLE_DEVICES.clear();
        Application.CONNECTED_DEVICE = null;
        Application.IS_RFID_STARTED = false;
        Application.createDeviceHandler(context);
        assertTrue(Application.DEVICE_HANDLER.connect(Application.DEVICE_HANDLER.getAvailableReaders().get(0)));
    }

    /** Runs the main looper for 100 ms of its time. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Destroys the screen, as leaving it does, and checks that it left nothing scheduled on the main looper. */
    public static void destroyLeavingNothingScheduled(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Runs the main looper, 100 ms of its time a step, while servers and readers answer on their
     * own threads, until the condition holds (20 s at most).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Opens the list menu of a user with these modules (comma-separated, as the log-in answer
     * gives them), taps the entry and returns the screen that it opens, set up.
     */
    public static <T extends Activity> T openFromMenu(String modules, int buttonId, Class<T> screen) {
        Application.PERMISSIONS.set(modules);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(buttonId).performClick();
        return follow(menu, screen);
    }

    /**
     * Opens the grid menu of a user with these modules, taps the entries with these titles in turn
     * (a submenu, then its entry) and returns the screen that it opens, set up.
     */
    public static <T extends Activity> T openFromGrid(String modules, Class<T> screen, int... titles) {
        Application.PERMISSIONS.set(modules);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        RecyclerView grid = menu.findViewById(R.id.recycler_view);
        for (int title : titles) {
            List<String> shown = gridTitles(grid);
            grid.getChildAt(shown.indexOf(RuntimeEnvironment.getApplication().getString(title))).performClick();
        }
        return follow(menu, screen);
    }

    /** The titles that the grid shows, once its transition has ended and it is laid out. */
    public static List<String> gridTitles(RecyclerView grid) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    /**
     * Waits for the screen to start another (passing over permission requests, which name no
     * class), checks that it is the expected one and returns it, set up with the intent given.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                next = shadowOf(from).peekNextStartedActivity();
            }
            return next != null;
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static int tagCount;

    /**
     * Puts the tags in the simulated field, holds the trigger until the screen shows them and
     * takes them away.
     */
    public static void read(BooleanSupplier shown, String... epcs) {
        List<SimulatedReader.Tag> tags = new ArrayList<>();
        for (String epc : epcs) {
            tags.add(SimulatedReader.get().addTag(epc, String.format("E28011600000000000000%03d", ++tagCount), null));
        }
        SimulatedReader.get().pressTrigger();
        runStartedService();
        waitFor(shown);
        SimulatedReader.get().releaseTrigger();
        runStartedService();
        waitFor(() -> !Application.IS_RFID_STARTED);
        for (SimulatedReader.Tag tag : tags) {
            SimulatedReader.get().removeTag(tag);
        }
    }

    /**
     * Runs the reader's start or stop that the screen asked RfidService for, passing over the
     * other services started before it (such as the menu's upload).
     */
    public static void runStartedService() {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            while (started[0] == null || !RfidService.class.getName().equals(started[0].getComponent().getClassName())) {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (started[0] == null) {
                    return false;
                }
            }
            return true;
        });
        Robolectric.buildService(RfidService.class, started[0]).create().startCommand(0, 1);
    }

    /**
     * Scans the barcode as the device sends it, DataWedge's com.fendatro.DWBARCODE broadcast.
     * DataWedge sends it only while the app has it enabled (the ENABLE_DATAWEDGE extra of the
     * last DataWedge API broadcast; enabled until one is sent), so a screen that left the reader
     * in RFID mode gets no scan, and fails here.
     */
    public static void scan(String barcode) {
        Context context = RuntimeEnvironment.getApplication();
        boolean enabled = true;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.symbol.datawedge.api.ACTION".equals(sent.getAction()) && sent.hasExtra("com.symbol.datawedge.api.ENABLE_DATAWEDGE")) {
                enabled = sent.getBooleanExtra("com.symbol.datawedge.api.ENABLE_DATAWEDGE", true);
            }
        }
        assertTrue("DataWedge is disabled: " + barcode + " is not scanned", enabled);
        context.sendBroadcast(new Intent("com.fendatro.DWBARCODE").putExtra("com.symbol.datawedge.data_string", barcode));
        idle();
    }

    /** Whether a dialog with this message is showing. */
    public static boolean isDialogShown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the retail server stand-in, on a free port, on its shared data file with these
     * collections put in (added, or in place of the file's).
     */
    public static RetailServer startServer(JSONObject collections) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/retail-server-data.json").toPath()), StandardCharsets.UTF_8));
        for (Iterator<String> keys = collections.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.getJSONObject("Collections").put(key, collections.get(key));
        }
        return startServerOn(data);
    }

    /**
     * Starts the retail server stand-in, on a free port, with these collections alone and one
     * user: demo, password demo, token "tok".
     */
    public static RetailServer startBareServer(JSONObject collections) throws Exception {
        return startServerOn(new JSONObject()
                .put("Users", new JSONArray().put(new JSONObject().put("User", "demo").put("Password", "demo").put("Token", "tok")))
                .put("Collections", collections));
    }

    private static RetailServer startServerOn(JSONObject data) throws Exception {
        File dataFile = File.createTempFile("retail-server-data", ".json");
        dataFile.deleteOnExit();
        Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return new RetailServer(dataFile, new File("src/main/res/values/services.xml")).start(0);
    }

    /** Stores the server's product models, colours, sizes and products, as a download does. */
    public static void storeCatalogue(Context context, RetailServer server) throws Exception {
        UnitOfWork unitOfWork = new UnitOfWork(context);
        for (JSONObject record : server.getRecords("ProductModels")) {
            unitOfWork.getProductModelRepository().save(new ProductModel(record));
        }
        for (JSONObject record : server.getRecords("Colors")) {
            unitOfWork.getColorRepository().save(new Color(record));
        }
        for (JSONObject record : server.getRecords("Sizes")) {
            unitOfWork.getSizeRepository().save(new Size(record));
        }
        for (JSONObject record : server.getRecords("Products")) {
            unitOfWork.getProductRepository().save(new Product(record));
        }
    }

    /** The EPC of the retail unit with this GTIN and serial. */
    public static String epc(String gtin, long serial) {
        return SgtinHelper.getEpc(gtin, serial, 7, SGTIN_FILTER.RETAIL_CONSUMER_TRADE_ITEM);
    }

    /**
     * Starts the retail server stand-in on its data file and works as its demo user in store 1,
     * with the server's catalogue stored, EPCs of header 30 then model (6 hex digits), colour (3)
     * and size (3), and the reader connected.
     */
    public static RetailServer startStore(Context context) throws Exception {
        RetailServer server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 1)
                .put("EpcHeader", "30").put("PackageEpcHeader", "31")
                .put("ProductModelCharStart", 2).put("ProductModelCharEnd", 7).put("ColorCharStart", 8)
                .put("ColorCharEnd", 10).put("SizeCharStart", 11).put("SizeCharEnd", 13));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        storeCatalogue(context, server);
        connectReader(context);
        return server;
    }

    /** Taps the positive button of the dialog shown last, and runs the looper. */
    public static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Draws a stroke on the signature dialog shown last and accepts it. */
    public static void signAndAccept() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CaptureSignatureView view = find(dialog.getWindow().getDecorView(), CaptureSignatureView.class);
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 80, 20, 0));
        assertTrue(view.isSigned());
        clickPositive();
    }

    /**
     * Waits for the locate dialog (the latest dialog showing a bar, other than a progress dialog),
     * holds the trigger until it shows a signal, releases it and returns that signal, in percent.
     */
    public static int locate() {
        ProgressBar[] bar = new ProgressBar[1];
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            bar[0] = dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null
                    : find(dialog.getWindow().getDecorView(), ProgressBar.class);
            return bar[0] != null;
        });
        SimulatedReader.get().pressTrigger();
        runStartedService();
        waitFor(() -> bar[0].getProgress() > 0);
        int percent = bar[0].getProgress();
        SimulatedReader.get().releaseTrigger();
        runStartedService();
        return percent;
    }

    /** Whether a progress dialog is showing. */
    public static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    /** The first view of this type in the tree under view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
