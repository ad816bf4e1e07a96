/*
 * Builds the settings screen and saves each change as soon as it is made. The reader model spinner
 * and the new-menu switch come from the layout, while the power, picking and mail rows are added
 * to settingsLayout in call order, each writing its own key. Every write goes through save, which
 * reloads Application.CONFIG_INFO and PICKING_INFO from the preferences. The activity is the
 * device handler's messaging listener from onCreate to onDestroy, and again on the new handler
 * after a model change. Its callbacks return to the UI thread and refresh the connection text and
 * button.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.PickingInfo;
import com.fendatro.android.smartretail.core.PowerConfig;
import com.fendatro.android.smartretail.devices.ConnectableDevice;
import com.fendatro.android.smartretail.devices.Device;
import com.fendatro.android.smartretail.dialogs.PasswordDialog;
import com.fendatro.android.smartretail.enumerators.OPERATING_MODE;
import com.fendatro.android.smartretail.enumerators.ORDER_MODE;
import com.fendatro.android.smartretail.enumerators.PICKING_TRIGGER_MODE;
import com.fendatro.android.smartretail.enumerators.POWER_LEVEL;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The app's settings, kept in the "Settings" preferences: the reader (its model, which one is
 * connected), the menu, the reader power of each process and the picking settings.
 */
public class SettingsDetailActivity extends BaseSyncActivity implements BackActionHandler, Device.MessagingListener {
    /**
     * Fetched in onCreate before any row is built, since the new-menu switch reads it at once and
     * every row's listener writes to it.
     */
    private SharedPreferences settings;
    /**
     * Holds the generated rows, which appear in the order addSpinner and addSwitch are called.
     */
    private LinearLayout settingsLayout;
    private Spinner readerSpinner;
    private TextView connectedReaderText;
    private Button connectButton;
    /**
     * Replaced by each showReaders call. The reader spinner's positions index this list, because
     * the names are added in the same order.
     */
    private List<ConnectableDevice> readers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_detail);
        settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        settingsLayout = findViewById(R.id.settings_layout);
        readerSpinner = findViewById(R.id.spinner_reader);
        connectedReaderText = findViewById(R.id.text_connected_reader);
        connectButton = findViewById(R.id.button_connect);
        connectButton.setOnClickListener(v -> connectOrDisconnect());

        // changeModel runs only when the user picks a model other than the one shown.
        bind(findViewById(R.id.spinner_device_model), Device.MODEL.values(), Application.DEVICE_HANDLER.getModel(), this::changeModel);
        // Registered here and removed in onDestroy; changeModel moves the registration to the new
        // handler.
        Application.DEVICE_HANDLER.setMessagingListener(this);
        showReaders();

        // The app reads the menu choice when it starts
        SwitchCompat newMenuSwitch = findViewById(R.id.switch_use_new_menu);
        // Unchecked when the key has never been saved.
        newMenuSwitch.setChecked(settings.getBoolean("use_new_menu", false));
        newMenuSwitch.setOnCheckedChangeListener((button, checked) -> save(settings.edit().putBoolean("use_new_menu", checked)));

        PowerConfig power = Application.CONFIG_INFO.POWER_CONFIG;
        // Each spinner starts at the value in use from POWER_CONFIG and, on a change, stores the
        // enum constant's name under its key, such as power_for_picking.
        addSpinner(R.string.settings_power_for_locating, "power_for_locating", POWER_LEVEL.values(), power.getPowerForLocating());
        addSpinner(R.string.settings_power_for_quick_read, "power_for_quick_read", POWER_LEVEL.values(), power.getPowerForQuickRead());
        addSpinner(R.string.settings_power_for_picking, "power_for_picking", POWER_LEVEL.values(), power.getPowerForPicking());
        addSpinner(R.string.settings_power_for_intermediate_reception, "power_for_intermediate_reception", POWER_LEVEL.values(), power.getPowerForIntermediateReception());
        addSpinner(R.string.settings_power_for_road_map_dispatch, "power_for_road_map_dispatch", POWER_LEVEL.values(), power.getPowerForRoadMapDispatch());
        addSpinner(R.string.settings_power_for_audit, "power_for_audit", POWER_LEVEL.values(), power.getPowerForAudit());
        addSpinner(R.string.settings_power_for_reading_in_writing, "power_for_reading_in_writing", POWER_LEVEL.values(), power.getPowerForReadingInWriting());
        addSpinner(R.string.settings_power_for_writing, "power_for_writing", POWER_LEVEL.values(), power.getPowerForWriting());

        PickingInfo picking = Application.PICKING_INFO;
        addSpinner(R.string.settings_picking_operating_mode, "picking_operating_mode", OPERATING_MODE.values(), picking.OperatingMode);
        addSpinner(R.string.settings_picking_order_mode, "picking_order_mode", ORDER_MODE.values(), picking.getOrderMode());
        addSpinner(R.string.settings_picking_trigger_mode, "picking_trigger_mode", PICKING_TRIGGER_MODE.values(), picking.getTriggerMode());
        addSwitch(R.string.settings_picking_block_on_repeated, "picking_block_on_repeated", picking.getBlockOnRepeated());
        // Switch rows store a boolean under their key in the same way.
        addSwitch(R.string.settings_missing_stock_mail, "missing_stock_mail", Application.CONFIG_INFO.MISSING_STOCK_MAIL);
    }

    @Override
    protected void onDestroy() {
        // Removed before the activity is destroyed, so the handler stops calling this screen's UI
        // methods.
        Application.DEVICE_HANDLER.setMessagingListener(null);
        super.onDestroy();
    }

    /**
     * Adds a label and then a spinner below the previous rows. The stored value is the constant's
     * name, not its position.
     */
    private <T extends Enum<T>> void addSpinner(@StringRes int label, String key, T[] values, T current) {
        TextView labelText = new TextView(this);
        labelText.setText(label);
        settingsLayout.addView(labelText);
        Spinner spinner = new Spinner(this);
        settingsLayout.addView(spinner);
        bind(spinner, values, current, value -> save(settings.edit().putString(key, value.name())));
    }

    private void addSwitch(@StringRes int label, String key, boolean current) {
        SwitchCompat switchView = new SwitchCompat(this);
        switchView.setText(label);
        // The switch starts from the value in use, and each toggle is saved at once.
        switchView.setChecked(current);
        switchView.setOnCheckedChangeListener((button, checked) -> save(settings.edit().putBoolean(key, checked)));
        settingsLayout.addView(switchView);
    }

    /**
     * Lists the values with the current one selected, and hands on each other value the user picks.
     */
    private <T> void bind(Spinner spinner, T[] values, T current, Consumer<T> onChange) {
        // Each value is shown through its toString.
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, values));
        // A one-element array, so the anonymous listener can update it; it starts at the index of
        // current in values.
        int[] selected = {Arrays.asList(values).indexOf(current)};
        spinner.setSelection(selected[0]);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the selection it starts with
                if (position != selected[0]) {
                    // For example, with values A, B, C and current B, selected is 1 and the first
                    // report of 1 is ignored. Picking C sets 2 and hands on C, and picking B later
                    // hands on B.
                    selected[0] = position;
                    onChange.accept(values[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Stores the setting and reloads the reader and picking settings from it, as the processes read
     * them from Application.
     */
    private void save(SharedPreferences.Editor editor) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the loads below already see the new value.
        editor.apply();
        // Both are reloaded whichever key changed.
        Application.CONFIG_INFO.load(settings);
        Application.PICKING_INFO.load(settings);
    }

    /**
     * A new model replaces the reader: the one connected is disconnected and the new model's
     * readers are listed.
     */
    private void changeModel(Device.MODEL model) {
        // The old reader is disconnected only if it is in a valid state, and then the listener is
        // taken off the old handler.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.disconnect();
        }
        Application.DEVICE_HANDLER.setMessagingListener(null);
        // The model is stored before the handler is recreated, and the old model's available and
        // connected devices are cleared.
        settings.edit().putString("device_model", model.name()).apply();
        Application.AVAILABLE_DEVICES.clear();
        Application.CONNECTED_DEVICE = null;
        Application.createDeviceHandler(getApplicationContext());
        // The listener is set on the handler Application holds after createDeviceHandler, then the
        // new model's readers are listed.
        Application.DEVICE_HANDLER.setMessagingListener(this);
        showReaders();
    }

    private void showReaders() {
        readers = Application.DEVICE_HANDLER.getAvailableReaders();
        List<String> names = new ArrayList<>();
        for (ConnectableDevice reader : readers) {
            names.add(reader.getName());
        }
        // The list ends by refreshing the connected-reader text and button.
        readerSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        showConnectedReader();
    }

    private void showConnectedReader() {
        boolean connected = Application.DEVICE_HANDLER.isDeviceInValidState();
        // CONNECTED_DEVICE's name is read only when the handler reports a valid state.
        connectedReaderText.setText(connected ? getString(R.string.settings_connected_reader, Application.CONNECTED_DEVICE.getName())
                : getString(R.string.settings_no_reader_connected));
        connectButton.setText(connected ? R.string.settings_disconnect : R.string.settings_connect);
    }

    private void connectOrDisconnect() {
        // INVALID_POSITION when the spinner has no reader; in that case nothing is connected.
        int position = readerSpinner.getSelectedItemPosition();
        // A device in a valid state is disconnected whatever the spinner shows. Otherwise the
        // selected reader is connected, and a false result shows an error.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.disconnect();
        } else if (position != AdapterView.INVALID_POSITION && !Application.DEVICE_HANDLER.connect(readers.get(position))) {
            showAlertDialogError(R.string.reader_connect_failed);
        }
        // The text and button are refreshed in every case; a connection made in the background
        // updates them later through onNotification.
        showConnectedReader();
    }

    // The reader's notifications while connecting (a Bluetooth sled connects in the background)
    @Override
    public void onNotification(int notification) {
        runOnUiThread(() -> {
            // The notification is a string resource id shown as a toast, and the connection state
            // is checked again after it.
            Toast.makeText(this, notification, Toast.LENGTH_SHORT).show();
            showConnectedReader();
        });
    }

    // The sled also reports here that it is disconnected whenever its state is asked
    @Override
    public void onMessage(int message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onDialog(int dialog) {
        // Dialog requests are shown as toasts too.
        onMessage(dialog);
    }

    @Override
    public void onPasswordDialog(PasswordDialog.PasswordObtainedListener listener) {
        runOnUiThread(() -> {
            // The password dialog cannot be cancelled, so the listener gets either the typed text
            // on accept or onCancel.
            EditText password = new EditText(this);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.login_password)
                    .setView(password)
                    .setCancelable(false)
                    .setPositiveButton(R.string.accept, (dialog, which) -> listener.onFinished(password.getText().toString()))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> listener.onCancel())
                    .show();
        });
    }

    @Override
    public void onDialogDismiss() {
        // Refreshes the connection text and button on the UI thread.
        runOnUiThread(this::showConnectedReader);
    }

    @Override
    public void onConfigurationUpdate() {
        runOnUiThread(this::showConnectedReader);
    }
}
