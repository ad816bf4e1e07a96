package com.fendatro.android.smartretail.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.fendatro.android.smartretail.devices.ConnectableDevice;
import com.fendatro.android.smartretail.devices.Device;
import com.fendatro.android.smartretail.devices.DeviceFactory;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.managers.BluetoothManager;
import com.fendatro.android.smartretail.managers.LicenseManager;
import com.fendatro.android.smartretail.managers.StoreManager;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The app's process: holds the state that every screen and manager shares (session, store,
 * licence settings, reader and process state).
 */
public class Application extends android.app.Application {
    public static String BASE_URL;
    public static long STORE_ID;
    public static long CLIENT_ID;
    public static String USER_NAME;
    public static String PURCHASE_ORDER_NAME;
    public static final PermissionsInfo PERMISSIONS = new PermissionsInfo();

    public static final AuditInfo AUDIT_INFO = new AuditInfo();
    public static final ExhibitedInfo EXHIBITED_INFO = new ExhibitedInfo();
    public static final ExpeditionInfo EXPEDITION_INFO = new ExpeditionInfo();
    /**
     * Built in onCreate, as they need a Context; null before then.
     */
    public static EpcInfo EPC_INFO;
    public static BarcodeInfo BARCODE_INFO;
    public static final ReceptionInfo RECEPTION_INFO = new ReceptionInfo();
    public static final RoadMapInfo ROAD_MAP_INFO = new RoadMapInfo();

    // Reader: the device in use, the readers it offers and what the connected one reported
    public static Device DEVICE_HANDLER;
    public static final ArrayList<ConnectableDevice> AVAILABLE_DEVICES = new ArrayList<>();
    public static ConnectableDevice CONNECTED_DEVICE;
    public static String CONNECTED_PORT;
    public static final Hashtable<String, String> CAPABILITIES = new Hashtable<>();
    public static final ConfigInfo CONFIG_INFO = new ConfigInfo();
    public static final PickingInfo PICKING_INFO = new PickingInfo();
    public static boolean IS_RFID_STARTED;
    public static boolean READ_TID;
    public static boolean USE_FILTER;
    public static int TAG_POPULATION;
    /**
     * Starts at -1, which is outside any list index.
     */
    public static int ANTENNA_LINK_PROFILE_INDEX = -1;
    public static String ANTENNA_POWER_LEVEL = "";
    public static String TARI = "";
    public static final ArrayList<String> LINKED_PROFILES = new ArrayList<>();
    public static final HashMap<Integer, String> LINKED_PROFILES_WITH_INDEX = new HashMap<>();
    public static final ArrayList<String> SUPPORTED_REGIONS = new ArrayList<>();
    public static int BATTERY_LEVEL;
    public static boolean BATTERY_CHARGING;
    public static String BATTERY_CAUSE;

    // RFD8500 sled: its Bluetooth link and what it reported
    public static BluetoothManager BLUETOOTH_MANAGER;
    public static Handler HANDLER;
    public static boolean IS_CONNECTION_REQUESTED;
    public static boolean IS_DISCONNECTION_REQUESTED;
    /** Whether a dropped link is handled as a disconnection; off while the port is switched */
    public static boolean updateDisconnectedStatus = true;
    /** Which password the sled asked for: "btp" for the Bluetooth connection, else the management one */
    public static String ADM_OR_BT_PASSWORD;
    public static boolean isAccessCriteriaRead;
    public static boolean IS_LOCATING_TAG;
    public static String REGION;
    public static String REGION_CODE;
    public static String ENABLED_CHANNELS;
    public static boolean HOPPING_CONFIGURABLE;
    public static final ArrayList<String> SUPPORTED_CHANNELS = new ArrayList<>();
    public static final HashMap<String, String> VERSION_INFO = new HashMap<>();

    /**
     * Read once in onCreate, so a changed setting counts only from the next start of the process.
     */
    private static boolean useNewMenu;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialises Firebase only if no app exists yet, as initialising the default app twice
        // throws.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        // The same "Settings" preferences that createDeviceHandler reads.
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        useNewMenu = settings.getBoolean("use_new_menu", false);
        new LicenseManager(this).load();
        new AccountManager(this).load();
        new StoreManager(this).load();
        RECEPTION_INFO.load(settings);
        // These come after the managers have loaded.
        EPC_INFO = new EpcInfo(this);
        BARCODE_INFO = new BarcodeInfo(this);
        // The reader settings are loaded inside createDeviceHandler, so calling it again picks up
        // changed settings too.
        createDeviceHandler(this);
    }

    /**
     * Whether the settings choose the grid menu (MainMenuActivity) over the button menu.
     */
    public static boolean useNewMenu() {
        return useNewMenu;
    }

    /**
     * Forgets the products found by barcode, as the catalogue is about to change.
     */
    public static void clearProductBarcode() {
        BARCODE_INFO.clear();
    }

    /**
     * Set only by activityResumed and activityPaused. When one screen opens another, the old
     * screen pauses before the new one resumes, so the flag ends up true.
     */
    private static boolean activityVisible;

    /**
     * Whether one of the app's screens is in the foreground; reader trigger events reach the
     * screens only then.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Creates and starts the reader the settings name (a Device.MODEL name under "device_model"),
     * Zebra's integrated reader when none is set, and loads the reader settings.
     */
    public static void createDeviceHandler(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Reloads the reader and picking settings on every call, not only at start.
        CONFIG_INFO.load(settings);
        PICKING_INFO.load(settings);
        // The stored name must match a Device.MODEL constant exactly; valueOf throws otherwise.
        Device.MODEL model = Device.MODEL.valueOf(settings.getString("device_model", Device.MODEL.MC333R.name()));
        DEVICE_HANDLER = DeviceFactory.create(context, model);
        DEVICE_HANDLER.initialize();
    }

    /**
     * Sets what happens to an exception that nothing catches, on any thread.
     */
    public static void setAppExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        // Applies to every thread that has no handler of its own, and replaces any default set
        // earlier.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
