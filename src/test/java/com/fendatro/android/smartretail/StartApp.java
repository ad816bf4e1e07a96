/*
 * Drives the app end to end under Robolectric with native graphics: a local RetailServer built
 * from the data file serves the login and store data, each screen is created from the intent the
 * previous one started, and show() prints each screen's texts and writes a numbered screenshot.
 * The screen counter is shared by all show calls, so screenshots are numbered in call order. The
 * server is stopped in finally whatever the outcome.
 */
package com.fendatro.android.smartretail;

import static com.fendatro.android.smartretail.TestSetup.follow;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.android.smartretail.activities.MainActivity;
import com.fendatro.android.smartretail.activities.SettingsDetailActivity;
import com.fendatro.android.smartretail.activities.StoreSelectionActivity;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs the app as a user would, against the retail server stand-in and its data file: from the
 * launcher, log in as demo, choose store 1, reach the menu and connect the reader on the settings
 * screen. Prints what each screen shows and writes target/screenshots/NN-screen.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    /**
     * Counts show() calls; it is pre-incremented there, so the first screenshot is 01.
     */
    private int screen;

    @Test
    public void run() throws Exception {
        RetailServer server = new RetailServer(new File("stubs/retail-server-data.json"),
                new File("src/main/res/values/services.xml")).start(0);
        System.out.println("Retail server stand-in at " + server.getBaseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // the licensed client's settings, as the licence stores them
            storeLicence(context, new JSONObject().put("ClientId", 2).put("BaseUrl", server.getBaseUrl())
                    .put("EpcHeader", "30").put("PackageEpcHeader", "99"));

            // The launcher activity is resolved from the manifest rather than named, and the first
            // match is taken.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            ResolveInfo launcherInfo = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            Class<? extends Activity> launcherClass = Class.forName(launcherInfo.activityInfo.name).asSubclass(Activity.class);
            // setup() runs the activity through create, start and resume and makes it visible, so
            // its views can be clicked.
            Activity login = Robolectric.buildActivity(launcherClass).setup().get();
            show(login, "login");

            ((EditText) login.findViewById(R.id.text_user)).setText("demo");
            ((EditText) login.findViewById(R.id.text_password)).setText("demo123");
            show(login, "login-filled");
            login.findViewById(R.id.button_login).performClick();
            // The login does not start the next screen at once, so the intent is polled for.
            Intent next = awaitNext(login);

            StoreSelectionActivity selection = Robolectric.buildActivity(StoreSelectionActivity.class, next).setup().get();
            ListView stores = selection.findViewById(R.id.list_stores);
            // the store selection downloads the main data first
            waitFor(() -> stores.getAdapter() != null && !selection.getWindow().getDecorView().isLayoutRequested());
            show(selection, "store-selection");
            int position = 0;
            // Walks the adapter until an item's text starts with T001, the store the test picks.
            while (!stores.getAdapter().getItem(position).toString().startsWith("T001")) {
                position++;
            }
            stores.performItemClick(stores.getChildAt(position), position, position);
            // getNextStartedActivity consumes the intent the click started, which is then checked
            // to target MainActivity.
            next = shadowOf(selection).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

            MainActivity menu = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // the audit status is set from a thread
            Thread.sleep(300);
            show(menu, "menu");

            // the reader is connected on the settings screen
            menu.findViewById(R.id.button_settings).performClick();
            SettingsDetailActivity settings = follow(menu, SettingsDetailActivity.class);
            show(settings, "settings");
            settings.findViewById(R.id.button_connect).performClick();
            // Clicking connect must leave the device handler valid; the test fails otherwise.
            assertTrue(Application.DEVICE_HANDLER.isDeviceInValidState());
            show(settings, "settings-connected");
        } finally {
            server.stop();
        }
    }

    private static Intent awaitNext(Activity activity) throws InterruptedException {
        // peek leaves the intent in place while polling, and get then takes it, so it is not read
        // twice.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void show(Activity activity, String name) throws Exception {
        // Runs pending main-thread work first, so the dump and screenshot show the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        sb.append("=== ").append(activity.getClass().getSimpleName()).append(": ").append(activity.getTitle()).append('\n');
        dump(root, sb);
        System.out.print(sb);

        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // With screen pre-incremented, the third call, named store-selection, writes
        // target/screenshots/03-store-selection.png.
        File out = new File(String.format("target/screenshots/%02d-%s.png", ++screen, name));
        // mkdirs creates target/screenshots on first use and does nothing after.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("--> " + out.getPath());
        Set<Integer> colors = new HashSet<>();
        // Samples every 7th pixel both ways: if the window fills the 411 by 891 dp screen at
        // xxhdpi, 1233 by 2673 px, that is 177 by 382 points.
        for (int y = 0; y < bmp.getHeight(); y += 7) {
            for (int x = 0; x < bmp.getWidth(); x += 7) {
                colors.add(bmp.getPixel(x, y));
            }
        }
        // Three or fewer distinct sampled colours is taken as a blank screen and fails the test.
        assertTrue(name + " is blank", colors.size() > 3);
    }

    // the texts of the visible views, hints of empty fields in brackets
    private static void dump(View view, StringBuilder sb) {
        // isShown is false when this view or any ancestor is hidden, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Only the exact text-password input type is masked, one asterisk per character, so
            // demo123 would print as seven asterisks.
            if (text.getText().length() > 0 && text.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                sb.append("*".repeat(text.getText().length())).append('\n');
            } else if (text.getText().length() > 0) {
                sb.append(text.getText()).append('\n');
            } else if (text.getHint() != null) {
                sb.append('[').append(text.getHint()).append("]\n");
            }
        }
        // Recurses into every child, depth first, in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
