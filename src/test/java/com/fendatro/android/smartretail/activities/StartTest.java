/*
 * Walks the app from the launcher as a user against a stub retail server: login, store selection
 * with its download of the main data, then the old button menu and the new grid menu. Static
 * helpers chain these steps. typeLogin starts a login, awaitNext waits for the screen it opens,
 * and enter continues through store selection to the menu intent, which the tests build as
 * MainActivity or MainMenuActivity. Other tests cover a refused password, a password with URL
 * characters, logout, change of store, the pickup download and a check that every menu entry
 * resolves to a declared activity.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.gridTitles;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.helpers.UpdateMasterTablesHelper;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.managers.DownloadManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * From the launcher as a user: log in against the retail server stand-in, choose the store and
 * use the menus.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private RetailServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server runs for each test, and the licence points the app at its base URL.
        server = new RetailServer().start(0);
        context = RuntimeEnvironment.getApplication();
        storeLicenceOfServer();
    }

    /**
     * Also called after the stub is restarted on other data, since the new instance has its own
     * base URL.
     */
    private void storeLicenceOfServer() throws Exception {
        storeLicence(context, new JSONObject().put("ClientId", 2).put("BaseUrl", server.getBaseUrl())
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls until the activity has started another one, then takes that intent off the queue, so
     * the next call sees the following start.
     */
    static Intent awaitNext(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds a new, fully set up LoginActivity on each call and submits the form; the login answer
     * comes back asynchronously.
     */
    static LoginActivity typeLogin(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.text_user)).setText(user);
        ((EditText) login.findViewById(R.id.text_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    /** Logs in, lets the store selection download the main data and chooses store 1; returns the intent of the menu. */
    static Intent enter(String user, String password) throws InterruptedException {
        Intent next = awaitNext(typeLogin(user, password));
        assertEquals(StoreSelectionActivity.class.getName(), next.getComponent().getClassName());

        // The selection screen receives the login's intent and fills its list once the main
        // download is done.
        StoreSelectionActivity selection = Robolectric.buildActivity(StoreSelectionActivity.class, next).setup().get();
        ListView stores = selection.findViewById(R.id.list_stores);
        waitFor(() -> stores.getAdapter() != null);
        int position = 0;
        // Finds the row of store T001 by its text, since the list order is not assumed.
        while (!stores.getAdapter().getItem(position).toString().equals("T001 - Tienda Centro")) {
            position++;
        }
        // The view and id are unused by the handler here, so null and 0 are passed.
        stores.performItemClick(null, position, 0);
        Intent menu = shadowOf(selection).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        return menu;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Option 0 of the exit dialog changes the store and option 1 logs out. The main looper is
     * idled after picking so the choice is handled before the confirm button is pressed, and again
     * after so the result takes effect.
     */
    static void chooseExit(Activity menu, int option) {
        shadowOf(menu).clickMenuItem(R.id.item_exit);
        ListView options = latestDialog().getListView();
        options.performItemClick(options.getChildAt(option), option, option);
        shadowOf(Looper.getMainLooper()).idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the app reads the menu setting when it starts
    static void useNewMenu() {
        // commit() writes at once, and onCreate is run again so the app picks up the new menu
        // setting.
        context().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("use_new_menu", true).commit();
        ((Application) context()).onCreate();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void demoLogsInChoosesTheStoreAndGetsItsModules() throws Exception {
        // demo has every module, so all the checked buttons are visible.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, enter("demo", "demo123")).setup().get();

        assertEquals("Tienda Centro", menu.getTitle().toString());
        // The account stores its stores as one comma separated string; demo has three.
        assertEquals(3, new AccountManager(context).getStores().split(",").length);
        // The main download of the store selection dates the master tables: no prompt on the menu
        assertFalse(new UpdateMasterTablesHelper(context).haveTheDaysExpired());
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog made earlier may still be the latest one, so only a dialog that is showing
        // would fail this.
        assertTrue(latest == null || !latest.isShowing());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button_picking).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button_write_tag).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button_control_read).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button_epc_validation).getVisibility());
    }

    @Test
    public void pickerGetsOnlyPickingPickupAndSyncOnTheGridMenu() throws Exception {
        useNewMenu();
        // created only: a screen that finishes in onCreate is not resumed
        MainActivity forwarding = Robolectric.buildActivity(MainActivity.class, enter("picker", "picker123")).create().get();
        // With the new menu on, MainActivity forwards to MainMenuActivity and finishes itself.
        Intent next = shadowOf(forwarding).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(forwarding.isFinishing());

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        // picker's grid holds exactly these three entries, in this order.
        assertEquals(List.of(context.getString(R.string.menu_item_sync), context.getString(R.string.menu_item_home_picking),
                context.getString(R.string.menu_item_home_pickup)), gridTitles(menu.findViewById(R.id.recycler_view)));
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusal() throws Exception {
        LoginActivity login = typeLogin("demo", "nope");
        TextView error = login.findViewById(R.id.text_error);
        // The refusal arrives asynchronously, so the test waits for any error text.
        waitFor(() -> error.getText().length() > 0);
        assertEquals(context.getString(R.string.sync_user_unauthorized), error.getText().toString());
        // A refused login opens no screen and stores no token.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(new AccountManager(context).getUserToken());
    }

    @Test
    public void aPasswordWithCharactersThatMeanSomethingInAUrlLogsIn() throws Exception {
        // A copy of the stub's data in a temp file keeps the shared data file unchanged.
        File data = File.createTempFile("retail-server-data", ".json");
        data.deleteOnExit();
        // picker's password becomes one with slash, space, hash, question mark and percent, each
        // of which has a meaning in a URL.
        Files.writeString(data.toPath(), Files.readString(Path.of("stubs/retail-server-data.json"))
                .replace("\"picker123\"", "\"p/ck #r?1%\""));
        server.stop();
        // The restarted stub serves the changed data with the service definitions from the app's
        // resources.
        server = new RetailServer(data, new File("src/main/res/values/services.xml")).start(0);
        storeLicenceOfServer();

        awaitNext(typeLogin("picker", "p/ck #r?1%"));
        // The login succeeds only if the password reached the server intact, which it shows by
        // returning picker's token.
        assertEquals("tok-picker-91c2", new AccountManager(context).getUserToken());
    }

    @Test
    public void logoutReturnsToLogInAndClearsTheSession() throws Exception {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, enter("demo", "demo123")).setup().get();
        chooseExit(menu, 1);

        // Logout opens the login screen, finishes the menu and clears both the token and the
        // current store.
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        assertNull(new AccountManager(context).getUserToken());
        assertEquals(0, Application.STORE_ID);
        // A new login screen stays put, because no session is left to forward from.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(login.findViewById(R.id.text_user));
    }

    @Test
    public void theGridMenuLogsOutToo() throws Exception {
        useNewMenu();
        // Only the login and store side effects of enter are used; the grid menu is built without
        // its intent.
        enter("picker", "picker123");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        chooseExit(menu, 1);

        Intent next;
        // Started intents without a component, such as a permission request, are skipped until the
        // login screen's intent comes up.
        do {
            // the menu may have asked for a permission first
            next = shadowOf(menu).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(new AccountManager(context).getUserToken());
    }

    @Test
    public void changeStoreReturnsToStoreSelection() throws Exception {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, enter("demo", "demo123")).setup().get();
        chooseExit(menu, 0);

        assertEquals(StoreSelectionActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Changing store clears the store but keeps the token, so the user stays logged in.
        assertEquals(0, Application.STORE_ID);
        assertNotNull(new AccountManager(context).getUserToken());
    }

    @Test
    public void theSyncEntryDownloadsTheStoresPickups() throws Exception {
        useNewMenu();
        enter("picker", "picker123");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        RecyclerView grid = menu.findViewById(R.id.recycler_view);
        // The titles are read before any child is clicked, so the grid's children are in place.
        gridTitles(grid);
        // For picker the first grid entry is the sync entry, as the picker menu test shows.
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), next.getComponent().getClassName());

        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, next).setup().get();
        RecyclerView syncGrid = sync.findViewById(R.id.recycler_view);
        List<String> titles = gridTitles(syncGrid);
        // The sync screen's entries are found by their title, then the pickups download is chosen
        // in its submenu.
        syncGrid.getChildAt(titles.indexOf(context.getString(R.string.sync_download_title))).performClick();
        titles = gridTitles(syncGrid);
        syncGrid.getChildAt(titles.indexOf(context.getString(R.string.sync_download_pickups))).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The download asks for confirmation first.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        UnitOfWork unitOfWork = new UnitOfWork(context);
        // The download is done when the local pickup count matches the stub's record count; the
        // details are checked against the stub's as well.
        waitFor(() -> unitOfWork.getPickupRepository().count() == server.getRecords("Pickups").size());
        assertEquals(server.getRecords("PickupDetails").size(), unitOfWork.getPickupDetailRepository().count());
    }

    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        // demo has every module, so both menus show their full set of entries.
        Intent menuIntent = enter("demo", "demo123");
        // the audit entries open the audit only when the store has an open audit downloaded
        downloadTheStoresAudit();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, menuIntent).setup().get();
        MainMenuActivity grid = Robolectric.buildActivity(MainMenuActivity.class, menuIntent).setup().get();
        RecyclerView gridView = grid.findViewById(R.id.recycler_view);

        // Entries: MainActivity's visible buttons, then each grid leaf as {top position, submenu position or -1}
        List<Object> entries = new ArrayList<>();
        collectButtons(menu.findViewById(R.id.main_layout), entries);
        int buttons = entries.size();
        List<String> top = gridTitles(gridView);
        // the grid menu asks for the storage permission on create
        while (shadowOf(grid).getNextStartedActivity() != null) {
        }
        for (int i = 0; i < top.size(); i++) {
            gridView.getChildAt(i).performClick();
            // A top entry that starts an activity is a leaf. Any other entry opened a submenu, and
            // each of its positions is recorded.
            if (shadowOf(grid).getNextStartedActivity() != null) {
                entries.add(new int[]{i, -1});
                continue;
            }
            int size = gridTitles(gridView).size();
            for (int j = 0; j < size; j++) {
                entries.add(new int[]{i, j});
            }
            // Back returns from the submenu to the top level before the next top entry is clicked.
            grid.onBackPressed();
            gridTitles(gridView);
        }
        // More than 20 entries in each menu guards against a collection that silently found too
        // few.
        assertTrue(buttons > 20);
        assertTrue(entries.size() - buttons > 20);

        for (Object entry : entries) {
            Activity activity = menu;
            View clicked;
            if (entry instanceof View) {
                clicked = (View) entry;
            } else {
                int[] at = (int[]) entry;
                activity = grid;
                clicked = gridView.getChildAt(at[0]);
                // A submenu leaf is reached by opening its top entry first, then clicking the
                // child at the recorded position.
                if (at[1] >= 0) {
                    clicked.performClick();
                    gridTitles(gridView);
                    clicked = gridView.getChildAt(at[1]);
                }
            }
            // The name only labels the failure message: a button's own text, or the text of the
            // second child of a grid item.
            String name = clicked instanceof TextView ? ((TextView) clicked).getText().toString()
                    : ((TextView) ((ViewGroup) clicked).getChildAt(1)).getText().toString();
            clicked.performClick();
            Intent next = awaitNext(activity);
            // resolveActivity returns null when no activity in the manifest matches the intent.
            assertNotNull(name + " opens nothing the manifest knows", context.getPackageManager().resolveActivity(next, 0));
            // After a submenu leaf, the grid goes back to the top level so the next entry's top
            // position is valid again.
            if (activity == grid && ((int[]) entry)[1] >= 0) {
                grid.onBackPressed();
                gridTitles(gridView);
            }
        }
    }

    /**
     * Downloads the main data, then the store's audit, and fails unless the audit download reports
     * success.
     */
    static void downloadTheStoresAudit() throws InterruptedException {
        DownloadManager manager = new DownloadManager(context());
        // A one-element array lets the anonymous listeners hand back the result: "ok", or the
        // error message of whichever step failed.
        String[] result = new String[1];
        manager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                // The audit download starts only after the main download succeeds, and its
                // progress callbacks are ignored.
                manager.downloadAuditForStore(new DownloadManager.OnSyncListenerWithProgress() {
                    @Override
                    public void onSyncProgress(int progress) {
                    }

                    @Override
                    public void onSyncProgressMax(int progressMax, int step) {
                    }

                    @Override
                    public void onSyncOk() {
                        result[0] = "ok";
                    }

                    @Override
                    public void onSyncError(String message) {
                        result[0] = message;
                    }
                });
            }

            @Override
            public void onSyncError(String message) {
                result[0] = message;
            }
        }, DownloadManager.DOWNLOADING_STORE_AUDIT);
        waitFor(() -> result[0] != null);
        // Comparing with "ok" puts any error message into the assertion failure.
        assertEquals("ok", result[0]);
    }

    /**
     * Walks the view tree depth first and adds each Button whose own visibility is VISIBLE. A
     * Button is not searched further, and a hidden ViewGroup is still searched, since only the
     * button's own visibility is checked.
     */
    static void collectButtons(View view, List<Object> buttons) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            buttons.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }
}
