/*
 * Opens the settings screen from the menu with a licence whose base URL is port 1 on the loopback
 * address, and no server is started. The model spinner is switched, and the static DEVICE_HANDLER
 * is checked to follow each choice. The reader is then connected to the simulated Zebra reader,
 * and the quick-read power is set and checked in CONFIG_INFO. Finally the new-menu switch is
 * turned on, Application.onCreate is run again, and MainActivity is checked to hand over to
 * MainMenuActivity and finish.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.idle;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.devices.Device;
import com.fendatro.android.smartretail.enumerators.POWER_LEVEL;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings screen, opened from the menu: the reader is connected there, and the choices made
 * are the ones the app goes by.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDetailActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        storeLicence(context, new JSONObject().put("ClientId", 2).put("BaseUrl", "http://127.0.0.1:1")
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        Application.STORE_ID = 1;
    }

    @Test
    public void choosesTheReaderConnectsItAndChoosesThePowerAndTheGridMenu() {
        SettingsDetailActivity settings = openFromMenu("SYNCHRONIZATION", R.id.button_settings, SettingsDetailActivity.class);
        TextView connected = settings.findViewById(R.id.text_connected_reader);
        assertEquals(context.getString(R.string.settings_no_reader_connected), connected.getText().toString());

        // Another model replaces the reader; then back to the integrated one
        Spinner model = settings.findViewById(R.id.spinner_device_model);
        // Spinner positions follow the ordinal order of Device.MODEL, so the ordinal selects the
        // model.
        model.setSelection(Device.MODEL.RFD8500.ordinal());
        // idle is called before each check so the selection has been handled.
        idle();
        assertEquals(Device.MODEL.RFD8500, Application.DEVICE_HANDLER.getModel());
        model.setSelection(Device.MODEL.MC333R.ordinal());
        idle();
        assertEquals(Device.MODEL.MC333R, Application.DEVICE_HANDLER.getModel());

        // Connect is pressed after MC333R is chosen again, so the connected label names Zebra
        // MC333R.
        settings.findViewById(R.id.button_connect).performClick();
        assertTrue(Application.DEVICE_HANDLER.isDeviceInValidState());
        assertTrue(SimulatedReader.get().isConnected());
        assertEquals(context.getString(R.string.settings_connected_reader, "Zebra MC333R"), connected.getText().toString());

        // The processes read the power from the settings at once
        spinnerAfter(settings, R.string.settings_power_for_quick_read).setSelection(POWER_LEVEL.LOW.ordinal());
        idle();
        // Checked straight after idle, with no restart, which shows the config is updated on
        // selection.
        assertEquals(POWER_LEVEL.LOW, Application.CONFIG_INFO.POWER_CONFIG.getPowerForQuickRead());

        // The menu choice counts from the next start: the list menu then hands over to the grid
        settings.findViewById(R.id.switch_use_new_menu).performClick();
        ((Application) context).onCreate();
        // Only create is run, and that already sets the next started intent and the finishing
        // state.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    /**
     * Walks the children of settings_layout until a TextView shows the label text, then returns
     * the next child as a Spinner; this relies on each label sitting directly before its spinner.
     */
    private static Spinner spinnerAfter(SettingsDetailActivity settings, int label) {
        ViewGroup layout = settings.findViewById(R.id.settings_layout);
        int i = 0;
        while (!(layout.getChildAt(i) instanceof TextView) || !((TextView) layout.getChildAt(i)).getText().toString().equals(settings.getString(label))) {
            i++;
        }
        return (Spinner) layout.getChildAt(i + 1);
    }
}
