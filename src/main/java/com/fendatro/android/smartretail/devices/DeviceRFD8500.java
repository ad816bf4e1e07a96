package com.fendatro.android.smartretail.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.Constants;
import com.fendatro.android.smartretail.dialogs.PasswordDialog;
import com.fendatro.android.smartretail.enumerators.OPERATING_MODE;
import com.fendatro.android.smartretail.enumerators.POWER_LEVEL;
import com.fendatro.android.smartretail.enumerators.RFID_MEMORY_BANK;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION_RESULT;
import com.fendatro.android.smartretail.interfaces.BluetoothDeviceFoundHandler;
import com.fendatro.android.smartretail.interfaces.RFD8500DisconnectHandler;
import com.fendatro.android.smartretail.managers.BluetoothManager;
import com.fendatro.android.smartretail.receivers.BluetoothReceiver;
import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.ASCIIUtil;
import com.zebra.ASCII_SDK.AcessOperation;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command;
import com.zebra.ASCII_SDK.Command_BeginAccessSequence;
import com.zebra.ASCII_SDK.Command_Connect;
import com.zebra.ASCII_SDK.Command_EndAccessSequence;
import com.zebra.ASCII_SDK.Command_ExecAccessSequence;
import com.zebra.ASCII_SDK.Command_GetAllSupportedRegions;
import com.zebra.ASCII_SDK.Command_GetAttrInfo;
import com.zebra.ASCII_SDK.Command_GetCapabilities;
import com.zebra.ASCII_SDK.Command_GetDeviceInfo;
import com.zebra.ASCII_SDK.Command_GetRegion;
import com.zebra.ASCII_SDK.Command_GetSupportedLinkprofiles;
import com.zebra.ASCII_SDK.Command_GetVersion;
import com.zebra.ASCII_SDK.Command_Inventory;
import com.zebra.ASCII_SDK.Command_Lock;
import com.zebra.ASCII_SDK.Command_ProtocolConfig;
import com.zebra.ASCII_SDK.Command_Read;
import com.zebra.ASCII_SDK.Command_SetAccessCriteria;
import com.zebra.ASCII_SDK.Command_SetAntennaConfiguration;
import com.zebra.ASCII_SDK.Command_SetAttr;
import com.zebra.ASCII_SDK.Command_SetDynamicPower;
import com.zebra.ASCII_SDK.Command_SetQueryParams;
import com.zebra.ASCII_SDK.Command_SetRegulatory;
import com.zebra.ASCII_SDK.Command_SetReportConfig;
import com.zebra.ASCII_SDK.Command_SetSelectRecords;
import com.zebra.ASCII_SDK.Command_SetStartTrigger;
import com.zebra.ASCII_SDK.Command_SetStopTrigger;
import com.zebra.ASCII_SDK.Command_Write;
import com.zebra.ASCII_SDK.Command_abort;
import com.zebra.ASCII_SDK.Command_admconnect;
import com.zebra.ASCII_SDK.Command_admdisconnect;
import com.zebra.ASCII_SDK.Command_admlistconnections;
import com.zebra.ASCII_SDK.Command_setuniquereport;
import com.zebra.ASCII_SDK.ENUM_ACCESS_PERMISSIONS;
import com.zebra.ASCII_SDK.ENUM_ACTION;
import com.zebra.ASCII_SDK.ENUM_BATCH_MODE;
import com.zebra.ASCII_SDK.ENUM_BEEPER_VOLUME;
import com.zebra.ASCII_SDK.ENUM_MEMORY_BANK;
import com.zebra.ASCII_SDK.ENUM_SESSION;
import com.zebra.ASCII_SDK.ENUM_SL_FLAG;
import com.zebra.ASCII_SDK.ENUM_STATE;
import com.zebra.ASCII_SDK.ENUM_TARGET;
import com.zebra.ASCII_SDK.ENUM_TRIGGER_ID;
import com.zebra.ASCII_SDK.IMsg;
import com.zebra.ASCII_SDK.MetaData;
import com.zebra.ASCII_SDK.Notification;
import com.zebra.ASCII_SDK.Notification_BatchModeEvent;
import com.zebra.ASCII_SDK.Notification_BatteryEvent;
import com.zebra.ASCII_SDK.Notification_StartOperation;
import com.zebra.ASCII_SDK.Notification_StopOperation;
import com.zebra.ASCII_SDK.Notification_TriggerEvent;
import com.zebra.ASCII_SDK.Param_AccessConfig;
import com.zebra.ASCII_SDK.Param_Accesscriteria;
import com.zebra.ASCII_SDK.Param_ReportConfig;
import com.zebra.ASCII_SDK.Param_SelectRecord;
import com.zebra.ASCII_SDK.RESPONSE_TYPE;
import com.zebra.ASCII_SDK.ResponseMsg;
import com.zebra.ASCII_SDK.Response_Capabilities;
import com.zebra.ASCII_SDK.Response_ListConnectionsResponse;
import com.zebra.ASCII_SDK.Response_RegulatoryConfig;
import com.zebra.ASCII_SDK.Response_Status;
import com.zebra.ASCII_SDK.Response_SupportedLinkProfiles;
import com.zebra.ASCII_SDK.Response_SupportedRegions;
import com.zebra.ASCII_SDK.Response_TagData;
import com.zebra.scannercontrol.DCSSDKDefs;
import com.zebra.scannercontrol.DCSScannerInfo;
import com.zebra.scannercontrol.FirmwareUpdateEvent;
import com.zebra.scannercontrol.IDcsSdkApiDelegate;
import com.zebra.scannercontrol.SDKHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static com.fendatro.android.smartretail.core.Application.*;

/**
 * Drives an RFD8500 through two channels. RFID commands go as ASCII strings over the shared
 * BluetoothManager, and barcode events come from the scanner SDK. Connection state lives in static
 * fields of Application, so every instance shares it.
 */
class DeviceRFD8500 extends Device implements BluetoothManager.BluetoothDataHandler, BluetoothReceiver.BluetoothHandler, IDcsSdkApiDelegate {
	private static final String TAG = "RFD8500";

	private static boolean isDeviceDisconnected;
	private static ArrayList<BluetoothDeviceFoundHandler> bluetoothDeviceFoundHandlers = new ArrayList<>();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager bluetoothManager;
	private SDKHandler Scanner;
	private ArrayList<DCSScannerInfo> mScannerInfoList = new ArrayList<>();
	private static boolean isReaderDefaultSettingsReceived = false;
	private static String SYMBOLOGY_CODE93 = "9";
	private static int autoReconnectCount = 1;
	private ReconnectTask reconnectTask;
	private UpdateDisconnectedStatusTask disconnectTask;
	private MetaData metaData = null;

	private final Handler mHandler = initializeHandler();

	// Number of tags handled in the current access operation
	private int accessTagCount;

	private Context context;
    private RFD8500DisconnectHandler rfd8500DisconnectHandler;

	DeviceRFD8500(Context context, RFD8500DisconnectHandler rfd8500DisconnectHandler) {
		this.context = context;
		configureBluetooth();
		configureSDKHandler();
        this.rfd8500DisconnectHandler = rfd8500DisconnectHandler;

		// Restart the app when the scanner SDK fails to start its Bluetooth LE manager, otherwise exit
		Application.setAppExceptionHandler((t, e) -> {
			// Only the scanner SDK's Bluetooth LE start failure is recovered by restarting the
			// app's launch activity, with exit code 3. Any other uncaught exception, including one
			// without a message, ends the process with code 2.
			if (e.getMessage() == null || !(e.getMessage().contains("com.zebra.scannercontrol.BluetoothLEManager.start()"))) {
				System.exit(2);
			} else {
				Log.d(TAG, "Exception Catched on Application");
				// Requires the package to have a launch intent.
				Intent intent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
				intent.putExtra("RESTART_MESSAGE", "ERROR RFD8500");
				context.startActivity(intent);
				Runtime.getRuntime().exit(3);
			}
		});
	}

	@Override
	public void initialize() {
		if(context instanceof BluetoothDeviceFoundHandler) {
			addBluetoothDeviceFoundHandler((BluetoothDeviceFoundHandler) context);
		}

		if(bluetoothManager == null) {
			bluetoothManager = new BluetoothManager(context, mHandler);
		}
		bluetoothManager.setGenericReader(this);
		BLUETOOTH_MANAGER = bluetoothManager;
		HANDLER = mHandler;

		loadAvailableReaders();
	}

	@Override
	public boolean isConnectionReady() {
		return isBluetoothEnabled();
	}

	/**
	 * In this function it checks the status of Bluetooth
	 * It also verifies if it is connected or not
	 *
	 * @return boolean
	 */
	@Override
	public boolean isInValidState() {
		if(isBluetoothEnabled()) {
			if(isConnected()) {
				return true;
			}
			sendMessage(R.string.error_disconnected);
		} else {
			sendMessage(R.string.error_bluetooth_disabled);
		}

		return false;
	}

	/**
	 * Checks if the adapter is valid or not
	 *
	 * @return boolean
	 */
	@Override
	public boolean isValid(){
		return mBluetoothAdapter != null;
	}

	/**
	 * Sets the passed context in classes
	 *
	 * @param context context
	 */
	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Returns the list of available Devices
	 *
	 * @return ArrayList
	 */
	@Override
	public ArrayList<ConnectableDevice> getAvailableReaders() {
		updateConnectedDeviceDetails(Application.CONNECTED_DEVICE, true);
		return AVAILABLE_DEVICES;
	}

	/**
	 * Loads the available Bluetooth devices to list
	 */
	private void loadAvailableReaders() {
		AVAILABLE_DEVICES.clear();

		// Load list of available readers
		HashSet<BluetoothDevice> pairedDevices = new HashSet<>();
		bluetoothManager.getAvailableDevices(pairedDevices);

		// Add all paired devices to list
		for (BluetoothDevice device : pairedDevices) {
			AVAILABLE_DEVICES.add(new ConnectableDevice(device, device.getName(), device.getAddress(), null, null, false));
		}
	}

	/**
	 * Returns the list of BluetoothDeviceFoundHandler
	 *
	 * @return ArrayList
	 */
	@Override
	public ArrayList<BluetoothDeviceFoundHandler> getBluetoothDeviceFoundHandlers() {
		return bluetoothDeviceFoundHandlers;
	}

	/**
	 * Checks if the connection status is changed if so then updates and updates the connected users Serial number and Model
	 *
	 * @param connectableDevice connectableDevice
	 * @param isConnected  isConnected
	 */
	private void updateConnectedDeviceDetails(ConnectableDevice connectableDevice, boolean isConnected) {
		if(connectableDevice != null) {
			// If the connection status was changed then updates and marks that device is connected
			int index = AVAILABLE_DEVICES.indexOf(CONNECTED_DEVICE);
			if(index >= 0) {
				if(isConnected) {
					AVAILABLE_DEVICES.get(index).setConnected(true);
					if(CAPABILITIES.containsKey("SERIAL_NUMBER")) {
						AVAILABLE_DEVICES.get(index).setSerial(CAPABILITIES.get("SERIAL_NUMBER"));
					}

					if(CAPABILITIES.containsKey("MODEL_NAME")) {
						AVAILABLE_DEVICES.get(index).setModel(CAPABILITIES.get("MODEL_NAME"));
					}
				} else {
					AVAILABLE_DEVICES.get(index).setConnected(false);
					AVAILABLE_DEVICES.get(index).setSerial(null);
					AVAILABLE_DEVICES.get(index).setModel(null);
				}
			}
		}
	}

	private void updateScannersList() {
		if(Scanner != null) {
			mScannerInfoList.clear();

			// get Available Scanners
			Scanner.dcssdkGetAvailableScannersList(mScannerInfoList);

			// get Active Scanners
			Scanner.dcssdkGetActiveScannersList(mScannerInfoList);
		}
	}

	private DCSScannerInfo getScannerInfo(String name) {
		int count = mScannerInfoList.size();
		for (int i = 0; i < count; i++) {
			if (mScannerInfoList.get(i).getScannerName().equals(name)) {
				return mScannerInfoList.get(i);
			}
		}

		return null;
	}

	@Override
	public boolean open(ConnectableDevice connectableDevice) {
		boolean isConnectionSuccess = false;

		// getScannerInfo returns null when connectableDevice's name matches no scanner in
		// mScannerInfoList, and that is treated as a failure.
		DCSScannerInfo scannerInfo = getScannerInfo(connectableDevice.getName());
		DCSSDKDefs.DCSSDK_RESULT result = (Scanner != null && scannerInfo != null) ? Scanner.dcssdkEstablishCommunicationSession(scannerInfo.getScannerID()) : DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
		// An already active scanner session counts as success, so opening twice still goes on to
		// the Bluetooth connect.
		if (result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS || result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SCANNER_ALREADY_ACTIVE) {
			Log.d("SCANNER_CONNECT", "DCSSDK_RESULT_SUCCESS");

			BluetoothDevice bluetoothDevice = connectableDevice.getBluetoothDevice();

			boolean disconnectionRequested = false;
			// When attached to the management port, the link is dropped first so the reader can be
			// reconnected on the RFID port.
			if(CONNECTED_PORT != null && CONNECTED_PORT.equals("ManagementPort")) {
				bluetoothManager.disconnect(bluetoothDevice);
				disconnectionRequested = true;
			}

			// Device is paired but not connected to the device, then try again to connect to the device
			if(bluetoothManager != null && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
				if(IS_CONNECTION_REQUESTED){
					try {
						// Polls every 500 ms until the disconnect handling clears
						// CONNECTED_DEVICE. The loop runs only when this call itself requested the
						// disconnect.
						while (CONNECTED_DEVICE != null && disconnectionRequested) {
							Thread.sleep(500);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				bluetoothManager.connect(bluetoothDevice);
				// Success here only means the connect was requested; the actual result arrives
				// later as handler message 12 or 15.
				isConnectionSuccess = true;
			} else {
				// The handler treats this message as a failed connection, so listeners are told
				// the device could not connect.
				Message handlerMessage = HANDLER.obtainMessage(BluetoothManager.MESSAGE_CONNECTION_FAILED);
				Bundle handlerBundle = new Bundle();
				handlerBundle.putString("toast", "Unable to connect device");
				handlerBundle.putParcelable("com.rfidreader.data.bluetooth.device", bluetoothDevice);
				handlerMessage.setData(handlerBundle);
				HANDLER.sendMessage(handlerMessage);
			}

		} else if (result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE) {
			isConnectionSuccess = false;
			Log.d("SCANNER_CONNECT", "DCSSDK_RESULT_FAILURE");
		}

		return isConnectionSuccess;
	}

	@Override
	public boolean close() {
		if(bluetoothManager != null) {
			IS_DISCONNECTION_REQUESTED = true;
			if(reconnectTask != null) {
				reconnectTask.cancel(true);
			}

			if(CONNECTED_DEVICE != null) {
				bluetoothManager.disconnect(CONNECTED_DEVICE.getBluetoothDevice());
			}
		}
		return true;
	}

	/**
	 * Returns the BluetoothManager instance
	 *
	 * @return BluetoothManager
	 */
	@Override
	public BluetoothManager getBluetoothManager() {
		return bluetoothManager;
	}

	/**
	 * Checks if bluetoothManager is connected or not
	 *
	 * @return boolean
	 */
	private boolean isConnected(){
		return bluetoothManager != null && bluetoothManager.isConnected();
	}

	/**
	 * Sets if the Device is connected or not.
	 *
	 * @param connected boolean
	 */
	@Override
	public void setDeviceConnected(boolean connected) {
		isDeviceDisconnected = !connected;
	}

	/**
	 * Returns the shared handler, or creates one that processes the Bluetooth connection messages
	 *
	 * @return Handler
	 */
	private Handler initializeHandler() {
		// All instances share one Handler through Application.HANDLER, so connection messages
		// reach whichever instance created it first.
		if(HANDLER != null) {
			return HANDLER;
		}

		return  new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A state change is read but nothing acts on it.
				switch(msg.what) {
					case BluetoothManager.MESSAGE_STATE_CHANGE:
						int what = msg.arg1;
						break;
					case BluetoothManager.MESSAGE_DEVICE_CONNECTED:
						BluetoothDevice device = msg.getData().getParcelable("com.rfidreader.data.bluetooth.device");
						ConnectableDevice connectedDevice = new ConnectableDevice(device, device.getName(), device.getAddress(), null, null, true);
						// CONNECTED_DEVICE must be set before the listeners and the
						// AVAILABLE_DEVICES lookup below, which rely on it.
						CONNECTED_DEVICE = connectedDevice;

						// The connect toast is skipped on the management port, because that
						// connection is only a step toward the RFID port.
						if(CONNECTED_PORT != null && !CONNECTED_PORT.equals("ManagementPort")){
							sendNotification(R.string.reader_connect_ok);
						}

						int count;
						// Handle other handlers also connected
						if (bluetoothDeviceFoundHandlers != null && (count = bluetoothDeviceFoundHandlers.size()) > 0) {
							for (BluetoothDeviceFoundHandler handler : bluetoothDeviceFoundHandlers) {
								handler.bluetoothDeviceConnected(connectedDevice);
							}
						}

						// Check if the connected device is in available readers or not
						int index = AVAILABLE_DEVICES.indexOf(CONNECTED_DEVICE);
						// A device that is not among the paired readers loaded earlier is
						// disconnected straight away.
						if(index < 0) {
							disconnectFromBluetoothDevice();
						} else {
							// Updates the connected device serial number and model details
							updateConnectedDeviceDetails(CONNECTED_DEVICE, true);
							isDeviceDisconnected = false;
						}

						// If Bluetooth is off or the link already dropped, isInValidState has
						// shown the error and no connect command is sent.
						if(!isInValidState()) {
							break;
						}

						// A stored password from an earlier successful connect is tried first, so
						// the user is not prompted again.
						connectedDevice.setPassword(getReaderPassword(connectedDevice.getAddress()));
						if(CONNECTED_PORT != null && CONNECTED_PORT.equals("ManagementPort")) {
							sendCommand(new Command_admconnect());
						} else if(connectedDevice.getPassword() != null) {
							Command_Connect connect = new Command_Connect();
							connect.setpassword(connectedDevice.getPassword());
							sendCommand(connect);
						} else {
							sendCommand(new Command_Connect());
						}
						break;
					case BluetoothManager.MESSAGE_CONNECTION_FAILED:
						BluetoothDevice deviceFailed = msg.getData().getParcelable("com.rfidreader.data.bluetooth.device");
						updateConnectedDeviceDetails(CONNECTED_DEVICE, false);
						count = 0;
						// Handle other handlers also connected
						if (bluetoothDeviceFoundHandlers != null && (count = bluetoothDeviceFoundHandlers.size()) > 0) {
							for (BluetoothDeviceFoundHandler handler : bluetoothDeviceFoundHandlers) {
								handler.bluetoothDeviceConnFailed(new ConnectableDevice(deviceFailed, deviceFailed.getName(), deviceFailed.getAddress(), null, null, false));
							}
						}

						// Auto-reconnect happens only after the default settings were read, when
						// the drop was not requested, and for the same reader. Attempts stop once
						// the counter passes 5. The counter starts at 1 and grows on each try.
						if(isReaderDefaultSettingsReceived && !IS_DISCONNECTION_REQUESTED && autoReconnectCount <= 5 && CONNECTED_DEVICE != null && deviceFailed.getName().equalsIgnoreCase(CONNECTED_DEVICE.getName())) {
							// auto reconnect if connection lost
							if(isBluetoothEnabled()) {
								autoReconnectCount++;
								reconnectTask = new ReconnectTask(deviceFailed, bluetoothManager);
								reconnectTask.execute();
							} else {
								DeviceRFD8500.this.sendMessage(R.string.error_bluetooth_disabled);
								// This check is always true here, because the outer condition
								// already required the count to be at most 5.
								if(autoReconnectCount <= 5) {
									// Reset the current connected device details
									CONNECTED_DEVICE = null;
									clearSettings();
								}
							}
						} else if(!IS_DISCONNECTION_REQUESTED){
							// Any failure that is not a reconnect candidate resets the attempt
							// counter to 0 and forgets the device.
							autoReconnectCount = 0;
							IS_DISCONNECTION_REQUESTED = false;
							// Reset the current connected device details
							CONNECTED_DEVICE = null;
							clearSettings();
							sendNotification(R.string.reader_connect_failed);
						}
						break;
					case BluetoothManager.MESSAGE_DEVICE_DISCONNECTED:
					case BluetoothManager.MESSAGE_CONNECTION_LOST:
						BluetoothDevice deviceTODisconnect = msg.getData().getParcelable("com.rfidreader.data.bluetooth.device");
						// updateDisconnectedStatus is cleared while the management-port
						// connections are listed, so the planned drop during the port switch does
						// not run the disconnect handling.
						if (deviceTODisconnect != null && updateDisconnectedStatus) {
							disconnectTask = new UpdateDisconnectedStatusTask(deviceTODisconnect);
							// Runs on the thread pool so it does not queue behind a settings or
							// reconnect task on the serial executor.
							disconnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						break;
				}
			}
		};
	}

	/**
	 * Gets the default Bluetooth adapter and reuses the shared BluetoothManager if one was already created
	 */
	private void configureBluetooth() {
		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			return;
		}

		// Reuse the already created BluetoothManager
		if(Application.BLUETOOTH_MANAGER != null) {
			bluetoothManager = Application.BLUETOOTH_MANAGER;
		}
	}

	/**
	 * Registers a handler to be notified about Bluetooth device events
	 */
	private void addBluetoothDeviceFoundHandler(BluetoothDeviceFoundHandler handler) {
		bluetoothDeviceFoundHandlers.add(handler);
	}

	/**
	 * Checks if the Bluetooth is enabled or not.
	 *
	 * @return boolean
	 */
	private boolean isBluetoothEnabled(){
		// Requires a Bluetooth adapter. configureBluetooth leaves mBluetoothAdapter null on
		// hardware without Bluetooth.
		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * Disconnects from the connected Reader
	 */
	@Override
	public void disconnectFromBluetoothDevice() {
		if(bluetoothManager != null) {
			// The flag stops the failure and disconnect paths from reconnecting automatically, and
			// cancels any reconnect already queued.
			IS_DISCONNECTION_REQUESTED = true;
			if(reconnectTask != null) {
				reconnectTask.cancel(true);
			}

			if(CONNECTED_DEVICE != null) {
				bluetoothManager.disconnect(CONNECTED_DEVICE.getBluetoothDevice());
			}
		}
	}

	/**
	 * Handles the loss of the connection to the Reader
	 *
	 * @param device BluetoothDevice
	 */
	private void readerDisconnected(BluetoothDevice device) {
		Log.d("RFID","readerDisconnected"+device.getName());
		// Restart the Bluetooth manager if the disconnection was not requested
		if(!IS_DISCONNECTION_REQUESTED) {
			bluetoothManager.stop();
			if (mBluetoothAdapter.isEnabled()) {
				if (bluetoothManager != null) {
					bluetoothManager.start();
				}
			}
		}

		//Construct the bluetooth device in connectable device
		ConnectableDevice connectableDevice = new ConnectableDevice(device, device.getName(), device.getAddress(), null, null, false);

		// Updates the connection status as disconnected
		updateConnectedDeviceDetails(connectableDevice, false);

		int count;
		// Handle other handlers also connected
		if (bluetoothDeviceFoundHandlers != null && (count = bluetoothDeviceFoundHandlers.size()) > 0) {
			for (BluetoothDeviceFoundHandler handler : bluetoothDeviceFoundHandlers) {
				handler.bluetoothDeviceDisConnected(connectableDevice);
			}
		}

		if(Application.CONNECTED_DEVICE != null) {
			if (CONNECTED_PORT != null && !CONNECTED_PORT.equals("ManagementPort")) {
				// Send disconnection notification only if connected to the RFID port
				sendNotification(R.string.reader_disconnected);
			}
		}

		CONNECTED_PORT = null;

		// The reader is reconnected only after an unrequested drop of the same reader whose
		// default settings were read. Every other case clears the saved settings and forgets the
		// device.
		if(isReaderDefaultSettingsReceived && !IS_DISCONNECTION_REQUESTED && CONNECTED_DEVICE != null && device != null && device.getName().equalsIgnoreCase(CONNECTED_DEVICE.getName())) {
			// Connection lost unexpectedly, try to reconnect
			if(isBluetoothEnabled()) {
				Application.DEVICE_HANDLER.connect(Application.CONNECTED_DEVICE);
			} else {
				sendMessage(R.string.error_bluetooth_disabled);
				// Clears the previous saved information
				clearSettings();

				// Reset the constants of currently connected devices
				isReaderDefaultSettingsReceived = false;
				CONNECTED_DEVICE = null;
			}
		} else {
			// Clears the previous saved information
			clearSettings();

			// Reset the constants of currently connected devices
			isReaderDefaultSettingsReceived = false;
			CONNECTED_DEVICE = null;
		}

		// The request flag is one-shot and is reset after every handled disconnection.
		IS_DISCONNECTION_REQUESTED = false;
	}

	/**
	 * Sets the operating Mode of the Reader
	 *
	 * @param operatingMode OPERATING_MODE
	 */
	@Override
	public void setOperatingMode(OPERATING_MODE operatingMode) {
		switch(operatingMode) {
			case MODE_RFID:
				// Value 0 selects RFID and 1 selects barcode, according to setOperatingMode.
				// Switching to RFID also restores the trigger-press/release inventory triggers
				// that access operations replace.
				setMode(0);
				sendInventoryStartTriggerCommand();
				sendInventoryStopTriggerCommand();
				break;
			case MODE_BARCODE:
				setMode(1);
				break;
		}
	}

	/**
	 * Sets the Mode either in barcode or RFID based on the value passed
	 *
	 * @param value int
	 */
	private void setMode(int value) {
		Command_SetAttr setAttr = new Command_SetAttr();
		setAttr.setattnum(1664);
		setAttr.setatttype("B");
		setAttr.setattvalue(String.valueOf(value));
		sendCommand(setAttr);

		// Get Details regarding the Version of the device
		sendCommand(new Command_GetVersion());

		// Get the capabilities of the device
		sendCommand(new Command_GetCapabilities());
	}

	/**
	 * Sends an Inventory command to the Reader, or a TID read if READ_TID is set
	 */
	@Override
	public void startRfid() {
		Command_Inventory inventory = new Command_Inventory();
		Param_AccessConfig accessConfig = new Param_AccessConfig();
		// With the filter on, inventory applies the select records set through setTargetEpc or
		// applyHeaderFilter.
		if (USE_FILTER) {
			accessConfig.setDoSelect(true);
			inventory.AccessConfig = accessConfig;
		}

		if (READ_TID) {
			//Read command for inventory TID
			Command_Read tidRead = new Command_Read();
			tidRead.setBank(ENUM_MEMORY_BANK.TID);
			Param_ReportConfig reportConfig = new Param_ReportConfig();
			if (USE_FILTER) {
				tidRead.AccessConfig = accessConfig;
			}
			tidRead.ReportConfig = reportConfig;
			// Offset 0 and length 0 ask for the TID bank from its start. Tags then come back as
			// access results rather than plain EPC reports.
			tidRead.setLength((short) 0);
			tidRead.setOffset((short) 0);
			sendCommand(tidRead);
		} else {
			sendCommand(inventory);
		}
	}

	/**
	 * Sends a Abort command to the Reader which stops the inventory process
	 */
	@Override
	public void stopRfid() {
		sendCommand(new Command_abort());
	}

	/**
	 * Writes given EPC into the Reader which is selected with target
	 *
	 * @param currentEpc 	previous set EPC
	 * @param tid 			tid
	 * @param newEpc 		new EPC
	 * @param lockAllBanks 	lockAllBanks
	 * @param verifyLock 	verifyLock
	 */
	@Override
	public void write(String currentEpc, String tid, String newEpc, boolean lockAllBanks, boolean verifyLock) {
		// Number of access operations the reader must complete before the access stop trigger
		// fires: one write, plus one lock when lockAllBanks, plus one TID read when verifyLock.
		// For example, both flags true gives 3.
		int value = 1;
		if (lockAllBanks) {
			value = value + 1;
		}
		if (verifyLock) {
			value = value + 1;
		}

		// Triggers go first, so the access sequence sent below runs under a stop-on-access-count
		// trigger that matches the number of operations queued.
		setAccessStartStopTriggers(value);

		// A known TID selects the tag more narrowly than the current EPC, so it takes priority.
		// The bank passed on must match the chosen value.
		String target = (tid != null) ? tid : currentEpc;
		ENUM_MEMORY_BANK targetBank = (tid != null) ? ENUM_MEMORY_BANK.TID : ENUM_MEMORY_BANK.EPC;
		sendAccessFilterCommand(target, targetBank);

		Command_BeginAccessSequence beginAccess = new Command_BeginAccessSequence();
		Command_EndAccessSequence opEndSummary = new Command_EndAccessSequence();
		Command_ExecAccessSequence execAccess = new Command_ExecAccessSequence();
		execAccess.setDoSelect(true);
		// Criteria index 1 points at the single access filter that sendAccessFilterCommand places
		// in slot 0 of its list.
		execAccess.setCriteriaIndex((short) 1);
		sendCommand(beginAccess);

		// Order within the sequence is read, write, then lock, so the TID read happens before the
		// lock can make the tag inaccessible.
		if (verifyLock) {
			Command_Read commandRead = new Command_Read();
			commandRead.setBank(ENUM_MEMORY_BANK.TID);
			commandRead.setPassword(Long.decode("0X00"));
			commandRead.setOffset((short) 0);
			commandRead.setLength((short) 6);
			sendCommand(commandRead);
		}

		Command_Write commandWrite = new Command_Write();
		commandWrite.setBank(ENUM_MEMORY_BANK.EPC);
		commandWrite.setPassword(Long.decode("0X00"));
		// Writing starts at word offset 2 of the EPC bank, past the words ahead of the EPC itself.
		// newEpc must be hex for ParseArrayFromString.
		commandWrite.setOffset((short) 2);
		byte[] data = (byte[]) ASCIIUtil.ParseArrayFromString(newEpc, "byteArray", "HEX");
		commandWrite.setData(data);
		sendCommand(commandWrite);

		if (lockAllBanks) {
			Command_Lock commandLock = new Command_Lock();
			commandLock.setPassword(Long.decode("0X00"));
			commandLock.setEpcMem(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
			commandLock.setTidMem(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
			commandLock.setUserMem(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
			commandLock.setAccessPwd(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
			commandLock.setKillPwd(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
			sendCommand(commandLock);
		}

		// The sequence is closed before it is executed. Sending exec before end would run an
		// incomplete sequence.
		sendCommand(opEndSummary);
		sendCommand(execAccess);
	}

	/**
	 * Sends the commands to the Reader based on the command type and BluetoothManager object
	 *
	 * @param command command
	 */
	private void sendCommand(Command command) {
		// Every command is written in the same order it is built. Callers rely on this order for
		// the sequences they send.
		String wc_cmd = ASCIIProcessor.getCommandString(command);
		byte[] byte_array = wc_cmd.getBytes();
		bluetoothManager.write(byte_array);
	}

	/**
	 * Sends the commands to the Reader based on the command type and BluetoothManager object
	 *
	 * @param cmdType cmdType
	 * @param typeConfig typeConfig
	 */
	private void sendCommand(COMMAND_TYPE cmdType, CONFIG_TYPE typeConfig) {
		// Builds a request for the reader's stored configuration of the given command type instead
		// of setting it. Replies come back as COMMAND messages.
		String wc_cmd = ASCIIProcessor.getCommandConfig(cmdType, typeConfig);
		byte[] byte_array = wc_cmd.getBytes();
		bluetoothManager.write(byte_array);
	}


	private void configureSDKHandler(){
		if(Scanner == null){
			Scanner = new SDKHandler(context);
		}
		Scanner.dcssdkSetDelegate(this);
		Scanner.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL);
		Scanner.dcssdkEnableAvailableScannersDetection(true);
		// Subscribes to scanner appearance, session and barcode events only. No image, video or
		// firmware events are requested, so those callbacks stay empty.
		int notifications_mask = 0;

		// We would like to subscribe to all scanner available/not-available events
		notifications_mask |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_APPEARANCE.value | DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_DISAPPEARANCE.value;

		// We would like to subscribe to all scanner connection events
		notifications_mask |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_ESTABLISHMENT.value | DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_TERMINATION.value;

		// We would like to subscribe to barcode events
		notifications_mask |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE.value;

		// Subscribe to events set in notification mask
		Scanner.dcssdkSubsribeForEvents(notifications_mask);

		// Get Active Scanners
		updateScannersList();
	}

	private void enableSymbology(String symbology){
		// Expects at least one scanner in the list; the first one is the scanner that gets
		// configured.
		if(mScannerInfoList.get(0) == null)
			return;

		// Get the current scanner in use
		int scannerId = mScannerInfoList.get(0).getScannerID();

		String default_in_xml = "<inArgs>" +
				"<scannerID>" + scannerId + "</scannerID>" +
				"<cmdArgs>" +
				"<arg-xml>" +
				"<attrib_list>" +
				"<attribute>" +
				"<id>" + symbology + "</id>" +
				"<datatype>F</datatype>" +
				"<value>" + true + "</value>" +
				"</attribute>" +
				"</attrib_list>" +
				"</arg-xml>" +
				"</cmdArgs>" +
				"</inArgs>";

		executeCommand(DCSSDKDefs.DCSSDK_COMMAND_OPCODE.DCSSDK_RSM_ATTR_SET, default_in_xml, null, scannerId);
	}

	private boolean executeCommand(DCSSDKDefs.DCSSDK_COMMAND_OPCODE opCode,final String inXML, StringBuilder outXML,final int scannerID) {
		if (Scanner == null) {
			return false;
		}

		if(outXML == null) {
			outXML = new StringBuilder();
		}
		DCSSDKDefs.DCSSDK_RESULT result = Scanner.dcssdkExecuteCommandOpCodeInXMLForScanner(opCode, inXML, outXML, scannerID);
		if (result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS) {
			return true;
		} else if (result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE) {
			return false;
		}

		return false;
	}



	@Override
	public void dcssdkEventAuxScannerAppeared(DCSScannerInfo newTopology, DCSScannerInfo auxScanner) {

	}

	@Override
	public void dcssdkEventBinaryData(byte[] bytes, int i) {

	}

	@Override
	public void dcssdkEventFirmwareUpdate(FirmwareUpdateEvent firmwareUpdateEvent) {

	}

	@Override
	public void dcssdkEventImage(byte[] bytes, int i) {

	}

	@Override
	public void dcssdkEventVideo(byte[] bytes, int i) {

	}

	@Override
	public void dcssdkEventScannerAppeared(DCSScannerInfo dcsScannerInfo) {
		mScannerInfoList.add(dcsScannerInfo);
	}

	@Override
	public void dcssdkEventScannerDisappeared(int scannerId) {
		for (DCSScannerInfo scannerInfo : mScannerInfoList) {
			if (scannerInfo.getScannerID() == scannerId) {
				mScannerInfoList.remove(scannerInfo);
				break;
			}
		}
	}

	@Override
	public void dcssdkEventCommunicationSessionEstablished(DCSScannerInfo dcsScannerInfo) {
		Log.d("SH_01", dcsScannerInfo.getScannerName());
	}

	@Override
	public void dcssdkEventCommunicationSessionTerminated(int scannerId) {
		Log.d("SH_02", String.valueOf(scannerId));
        rfd8500DisconnectHandler.onRFD8500Disconnected();
		// Replace the SDK's Bluetooth LE manager with a fresh instance
		try {
			// After a session ends, the SDK's Bluetooth LE manager field is replaced with a new
			// instance built from the current context, so the next session starts fresh. Any
			// failure of this reflection is only logged.
			Class<?> cls = Scanner.getClass();
			Class<?>  cls1 = Class.forName("com.zebra.scannercontrol.BluetoothLEManager");
			Constructor<?> cons = cls1.getConstructor(Context.class);
			Object object = cons.newInstance(context);
			Field field = cls.getDeclaredField("connMgrBTLE");
			field.setAccessible(true);
			field.set(Scanner, object);
		} catch ( NoSuchFieldException | IllegalAccessException | InstantiationException | ClassNotFoundException | InvocationTargetException | NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dcssdkEventBarcode(byte[] barcodeData, int barcodeType, int fromScannerID) {
		if (barcodeListener != null) {
			barcodeListener.onBarcodeListened(new String(barcodeData), barcodeType);
		}
	}

	/**
	 * Set the Target EPCs for inventory.
	 *
	 * @param targetEpc1    target EPC 1
	 * @param targetEpc2    target EPC 2
	 */
	@Override
	public void setTargetEpc(String targetEpc1, String targetEpc2) {
		Command_SetSelectRecords selectRecords = new Command_SetSelectRecords();
		// Both, one or neither EPC may be given. With neither, nothing is sent and the reader
		// keeps its previous select records.
		if (!isEmpty(targetEpc1) && !isEmpty(targetEpc2)) {
			// The EPC header is prepended, so callers pass the EPC without it.
			Param_SelectRecord record1 = getMask(EPC_INFO.getEpcHeader() + targetEpc1);
			Param_SelectRecord record2 = getMask(EPC_INFO.getEpcHeader() + targetEpc2);
			selectRecords.SelectRecord = new Param_SelectRecord[]{record1, record2};
		} else if (!isEmpty(targetEpc1) && isEmpty(targetEpc2)) {
			Param_SelectRecord record = getMask(EPC_INFO.getEpcHeader() + targetEpc1);
			selectRecords.SelectRecord = new Param_SelectRecord[]{record};
		} else if (isEmpty(targetEpc1) && !isEmpty(targetEpc2)) {
			Param_SelectRecord record = getMask(EPC_INFO.getEpcHeader() + targetEpc2);
			selectRecords.SelectRecord = new Param_SelectRecord[]{record};
		} else {
			return;
		}

		sendCommand(selectRecords);
		// Reads back the current select-records configuration after setting it.
		sendCommand(COMMAND_TYPE.COMMAND_SETSELECTRECORDS, CONFIG_TYPE.CURRENT);
	}

	/**
	 * Verify if given String is empty or not.
	 *
	 * @param text  text to be verified
	 * @return boolean
	 */
	private boolean isEmpty(String text) {
		// The literal text "null" counts as empty, as do null and "".
		return text == null || text.isEmpty() || text.equals("null");
	}

	/**
	 * Generate Param_SelectRecord to set in the command.
	 *
	 * @param targetEpc target EPC
	 * @return  a Param_SelectRecord object
	 */
	private Param_SelectRecord getMask(String targetEpc) {
		Param_SelectRecord mask = new Param_SelectRecord();
		byte[] targetValue = (byte[]) ASCIIUtil.ParseArrayFromString(targetEpc, "byteArray", "HEX");
		mask.setMatchPattern(targetValue);
		// Match length is four times the parsed byte count. For example, a 12-byte pattern gives
		// 48.
		mask.setMatchLength((short) (targetValue.length * 4));
		mask.setMaskBank(ENUM_MEMORY_BANK.EPC);
		// Matching starts 32 positions into the EPC bank, the same base that setTargetEpc(String,
		// int) offsets from.
		mask.setMaskStartPos((short) 32);
		mask.setAction(ENUM_ACTION.INV_A_OR_ASRT_SL);
		mask.setTarget(ENUM_TARGET.SL_FLAG);
		return mask;
	}

	/**
	 * Set the Target EPCs for tag locate.
	 *
	 * @param targetEpc EPC to be located
	 * @param flag      offset in hex digits added to the mask start position
	 */
	@Override
	public void setTargetEpc(String targetEpc, int flag) {
		if (targetEpc == null || targetEpc.isEmpty()) {
			return;
		}

		Command_SetSelectRecords selectRecords = new Command_SetSelectRecords();
		Param_SelectRecord mask = new Param_SelectRecord();
		byte[] targetValue = (byte[]) ASCIIUtil.ParseArrayFromString(targetEpc, "byteArray", "HEX");
		mask.setMatchPattern(targetValue);
		mask.setMatchLength((short) (targetValue.length * 4));
		mask.setMaskBank(ENUM_MEMORY_BANK.EPC);
		// Each unit of flag shifts the start by 4 positions. For example, flag 2 gives 32 + 8 =
		// 40.
		mask.setMaskStartPos((short) (32 + (flag * 4)));
		mask.setAction(ENUM_ACTION.INV_A_OR_ASRT_SL);
		mask.setTarget(ENUM_TARGET.SL_FLAG);
		selectRecords.SelectRecord = new Param_SelectRecord[]{mask};

		sendCommand(selectRecords);
		sendCommand(COMMAND_TYPE.COMMAND_SETSELECTRECORDS, CONFIG_TYPE.CURRENT);
	}

	/**
	 * Enable hardware filter for Inventory and tag locate.
	 * Works only if hardware filter is enabled in Config.USE_HARDWARE_FILTER.
	 */
	@Override
	public void applyHeaderFilter() {
		// Only the EPC header is matched, so only tags with the expected header answer inventory
		// or locate.
		if (Application.CONFIG_INFO.USE_HARDWARE_FILTER) {
			Command_SetSelectRecords selectRecords = new Command_SetSelectRecords();
			Param_SelectRecord record = new Param_SelectRecord();
			String filter = "00" + EPC_INFO.getEpcHeader(); // prefix "00" before the header
			byte[] targetValue = (byte[]) ASCIIUtil.ParseArrayFromString(filter, "byteArray", "HEX");
			record.setMatchPattern(targetValue);
			record.setMatchLength((short) (targetValue.length * 4));
			record.setMaskBank(ENUM_MEMORY_BANK.EPC);
			record.setMaskStartPos((short) 24); // start 8 bits earlier to cover the "00" prefix
			record.setAction(ENUM_ACTION.INV_A_NOT_INV_B_OR_ASRT_SL_NOT_DSRT_SL);
			record.setTarget(ENUM_TARGET.SL_FLAG);
			selectRecords.SelectRecord = new Param_SelectRecord[] { record };
			sendCommand(selectRecords);
			sendCommand(COMMAND_TYPE.COMMAND_SETSELECTRECORDS, CONFIG_TYPE.CURRENT);
		}
	}

	/**
	 * Prepare filter for Access operations based on type of operation
	 *
	 * @param filterData    filter data string
	 * @param bank          selected bank
	 */
	private void sendAccessFilterCommand(String filterData, ENUM_MEMORY_BANK bank) {
		// The reader command takes four criteria slots. Only slot 0 is filled; the other three
		// stay null.
		Param_Accesscriteria[] afList = new Param_Accesscriteria[4];
		Param_Accesscriteria af = createAccessCriteria(filterData, bank);
		Command_SetAccessCriteria filtercmd = new Command_SetAccessCriteria();
		afList[0] = af;
		filtercmd.AccessFilterRecord = afList;
		sendCommand(filtercmd);
	}

	/**
	 * Create a filter data object for Access filter
	 *
	 * @param filterData filter data String
	 * @param bank selected bank
	 */
	private Param_Accesscriteria createAccessCriteria(String filterData, ENUM_MEMORY_BANK bank) {
		Param_Accesscriteria afilter2 = new Param_Accesscriteria();
		afilter2.setfilter1data((byte[]) ASCIIUtil.ParseArrayFromString(filterData, "byteArray", "Hex"));
		afilter2.setfilter1domatch(true);
		afilter2.setfilter1maskbank(bank);
		// The mask holds one byte per character of filterData, each set to 0x0F. For example, 24
		// hex characters give a 24-byte mask.
		byte[] reqdFilter = new byte[filterData.length()];
		Arrays.fill(reqdFilter, (byte) Character.digit('F', 16));
		afilter2.setfilter1mask(reqdFilter);
		if (bank == ENUM_MEMORY_BANK.EPC) {
			// For the EPC bank, matching starts at offset 2, matching the write offset used in
			// write(). TID matching starts at 0.
			afilter2.setfilter1maskstartpos((short) 2);
		} else {
			afilter2.setfilter1maskstartpos((short) 0);
		}
		// Match length is the character count divided by 4 using integer division. For example, 24
		// characters give 6, and 10 characters give 2.
		afilter2.setfilter1matchlength((short) (filterData.length() / 4));
		return afilter2;
	}

	/**
	 * Get Reader memory banks
	 * 
	 * @param memoryBank RFID_MEMORY_BANK
	 */
	private ENUM_MEMORY_BANK getEnumMemoryBank(RFID_MEMORY_BANK memoryBank) {
		switch (memoryBank) {
			case EPC:
				return ENUM_MEMORY_BANK.EPC;
			case TID:
				return ENUM_MEMORY_BANK.TID;
			case USER:
				return ENUM_MEMORY_BANK.USER;
			case RESV:
				return ENUM_MEMORY_BANK.RESV;
		}
		return ENUM_MEMORY_BANK.EPC;
	}

	/**
	 * Forwards the notification resource to the messaging listener
	 *
	 * @param notification notification resource
	 */
	@Override
	public void sendNotification(int notification) {
		if (messagingListener != null) {
			messagingListener.onNotification(notification);
		}
	}

	/**
	 * Forwards the message resource to the messaging listener
	 *
	 * @param message resource
	 */
	private void sendMessage(int message) {
		if (messagingListener != null) {
			messagingListener.onMessage(message);
		}
	}

	/**
	 * Asks the messaging listener to open the given dialog
	 *
	 * @param dialog dialog resource
	 */
	private void openDialog(int dialog) {
		if (messagingListener != null) {
			messagingListener.onDialog(dialog);
		}
	}

	/**
	 * Asks the messaging listener to open the password dialog
	 */
	private void openPasswordDialog() {
		if (messagingListener != null) {
			messagingListener.onPasswordDialog(new PasswordDialog.PasswordObtainedListener() {
				@Override
				public void onFinished(String password) {
					// Store the password on the connected device
					CONNECTED_DEVICE.setPassword(password);

					if (ADM_OR_BT_PASSWORD != null && ADM_OR_BT_PASSWORD.equals("btp")) {
						// Send Connect command with the password
						Command_Connect connect = new Command_Connect();
						connect.setpassword(password);
						sendCommand(connect);
					} else {
						// Send admconnect command with the password
						Command_admconnect admConnect = new Command_admconnect();
						admConnect.setPassword(password);
						sendCommand(admConnect);
					}
				}

				@Override
				public void onCancel() {
					disconnectFromBluetoothDevice();
				}
			});
		}
	}

	/**
	 * Asks the messaging listener to dismiss the dialog
	 */
	private void dismissDialog() {
		if (messagingListener != null) {
			messagingListener.onDialogDismiss();
		}
	}

	private void sendConfigurationUpdate() {
		if (messagingListener != null) {
			messagingListener.onConfigurationUpdate();
		}
	}

	@Override
	public String getSerializedConfiguration() {
		return null;
	}

	/**
	 * Gets the configurations values from the user and applies the changes to Reader
	 */
	@Override
	public void configure(Configuration configuration) {
		// Power, tari and link profile travel in one antenna command, so a change to any one of
		// them resends all three.
		if(configuration.powerChanged || configuration.tariChanged || configuration.linkProfileIndexChanged) {
			// User Changed the power level, tari or linkProfileIndex, so need to set antenna configuration to reader
			Command_SetAntennaConfiguration antennaConfiguration = new Command_SetAntennaConfiguration();
			antennaConfiguration.setPower(configuration.getPower());
			antennaConfiguration.setTari(configuration.getTari());
			antennaConfiguration.setLinkProfileIndex(configuration.getLinkProfileIndex());
			sendCommand(antennaConfiguration);

			sendCommand(COMMAND_TYPE.COMMAND_SETANTENNACONFIGURATION, CONFIG_TYPE.CURRENT);
		}

		if(configuration.tagPopulationChanged) {
			// User Changed the tagPopulation, so need to set query parameters to reader
			Command_SetQueryParams queryParameters = new Command_SetQueryParams();
			queryParameters.setPopulation(configuration.getTagPopulation());
			queryParameters.setQueryTarget(ENUM_STATE.STATE_A);
			queryParameters.setQuerySelect(ENUM_SL_FLAG.SL_ALL);
			sendCommand(queryParameters);

			sendCommand(COMMAND_TYPE.COMMAND_SETQUERYPARAMS, CONFIG_TYPE.CURRENT);
		}

		// A region change alone sends a region request. A region change together with hopping or
		// channel changes sends a regulatory set instead. Both paths are chosen by the change
		// flags.
		if(configuration.regionChanged && !configuration.hoppingEnabledChanged && !configuration.enabledChannelsChanged) {
			Command_GetRegion region = new Command_GetRegion();
			region.setregion(configuration.getRegion());
			sendCommand(region);
		}

		if(configuration.regionChanged && (configuration.hoppingEnabledChanged || configuration.enabledChannelsChanged)) {
			// Set the Regulatory configuration
			Command_SetRegulatory regulatoryConfig = new Command_SetRegulatory();
			// The region is fixed to USA, or to CHL when RFID is restricted, whatever
			// configuration.getRegion() holds.
			if(!Application.CONFIG_INFO.RFID_RESTRICTED) {
				regulatoryConfig.setregion("USA");
			} else {
				regulatoryConfig.setregion("CHL");
			}
			sendCommand(regulatoryConfig);

			sendCommand(COMMAND_TYPE.COMMAND_SETREGULATORY, CONFIG_TYPE.CURRENT);
		}
	}

	@Override
	public void setSession(RFID_SESSION session) {
		ENUM_SESSION sessionEnum = ENUM_SESSION.getEnum(String.valueOf(session.getEnumValue()));
		Command_SetQueryParams queryParameters = new Command_SetQueryParams();
		// A session change also resets the tag population to 30, target to A and select to all
		// tags.
		queryParameters.setPopulation(30);
		queryParameters.setQuerySession(sessionEnum);
		queryParameters.setQueryTarget(ENUM_STATE.STATE_A);
		queryParameters.setQuerySelect(ENUM_SL_FLAG.SL_ALL);
		sendCommand(queryParameters);
		sendCommand(COMMAND_TYPE.COMMAND_SETQUERYPARAMS, CONFIG_TYPE.CURRENT);
	}

	/**
	 * Sends the send antenna configuration to the Reader
	 *
	 * @param power short
	 */
	@Override
	public void setPower(short power) {
		Command_SetAntennaConfiguration configuration = new Command_SetAntennaConfiguration();
		configuration.setPower(power);
		sendCommand(configuration);

		// Update the antenna power level in the Application class
		ANTENNA_POWER_LEVEL = String.valueOf(power);
	}

	/**
	 * Sends the send antenna configuration to the Reader
	 *
	 * @param powerLevel POWER_LEVEL
	 */
	@Override
	public void setPower(POWER_LEVEL powerLevel) {
		// Power values are in the units the reader's antenna command takes, from 15 to 300. An
		// unmatched level would leave 0.
		int power = 0;
		switch(powerLevel) {
			case MIN:
				power = 15;
				break;
			case VERY_LOW:
				power = 20;
				break;
			case LOW:
				power = 80;
				break;
			case MEDIUM:
				power = 150;
				break;
			case HIGH:
				power = 230;
				break;
			case VERY_HIGH:
				power = 270;
				break;
			case MAX:
				power = 300;
				break;
		}

		setPower((short) power);
	}

	/**
	 * Requests the battery level from the Reader
	 */
	@Override
	public void updateBattery() {
		// Without a live connection, only the error message is shown.
		if (!isInValidState()) {
			return;
		}

		// get deviceinfo using command
		Command_GetDeviceInfo deviceinfo = new Command_GetDeviceInfo();
		deviceinfo.setbattery(true);
		sendCommand(deviceinfo);
	}

	/**
	 * Disable modes that are not needed for functionality (eg. sound, batch mode, etc.)
	 */
	private void initializeConfiguration() {
		// disable batch mode
		disableBatchMode();

		// disable sound
		disableSound();

		// disable beep on unique tag reported
		disableBeepOnUniqueTag();

		// disable dynamic power optimization mode
		disableDynamicPower();

		// set tag reporting parameters
		setTagReportingParams();

		// set default region
		setDefaultRegion();

		// enable symbologies
		enableSymbology(SYMBOLOGY_CODE93);
	}

	/**
	 * Disable batch mode
	 */
	private void disableBatchMode() {
		Command_SetAttr batchModeSetAttr = new Command_SetAttr();
		batchModeSetAttr.setattnum(1500);
		batchModeSetAttr.setatttype("B");
		// Each attribute set is followed by a read of the same attribute, so the reader reports
		// the value it actually holds.
		String ATTVALUE = String.valueOf(ENUM_BATCH_MODE.DISABLE.getEnumValue());
		batchModeSetAttr.setattvalue(ATTVALUE);
		sendCommand(batchModeSetAttr);
		//retriving the BAtch mode to verify
		Command_GetAttrInfo getAttrInfo = new Command_GetAttrInfo();
		getAttrInfo.setattnum(1500);
		sendCommand(getAttrInfo);
	}

	/**
	 * Disable barcode scanner sound
	 */
	private void disableSound() {
		Command_SetAttr setAttr = new Command_SetAttr();
		setAttr.setattnum(140);
		setAttr.setatttype("B");
		String ATTVALUE = String.valueOf(ENUM_BEEPER_VOLUME.QUITE_BEEP.getEnumValue());
		setAttr.setattvalue(ATTVALUE);
		sendCommand(setAttr);
		//retriving the volume mode (quiet/loud) to verify
		Command_GetAttrInfo getAttrInfo = new Command_GetAttrInfo();
		getAttrInfo.setattnum(140);
		sendCommand(getAttrInfo);
	}

	/**
	 * Disable RFID sound
	 */
	private void disableBeepOnUniqueTag() {
		Command_setuniquereport uniqueTagReport = new Command_setuniquereport();
		uniqueTagReport.setdisable(true);
		sendCommand(uniqueTagReport);
	}

	/**
	 * Disable dynamic power optimization
	 */
	private void disableDynamicPower() {
		Command_SetDynamicPower dynamicPower = new Command_SetDynamicPower();
		dynamicPower.setDisable();
		sendCommand(dynamicPower);

		sendCommand(COMMAND_TYPE.COMMAND_SETDYNAMICPOWER, CONFIG_TYPE.CURRENT);
	}

	/**
	 * Set tag reporting parameters
	 */
	private void setTagReportingParams() {
		Command_SetReportConfig reportConfig = new Command_SetReportConfig();

		Param_ReportConfig config = new Param_ReportConfig();
		config.setIncPC(true);
		config.setIncRSSI(true);
		config.setExcPhase(true);
		config.setExcChannelIndex(true);
		config.setExcTagSeenCount(true);
		config.setExcFirstSeenTime(true);
		config.setExcLastseenTime(true);
		reportConfig.ReportConfig = config;
		sendCommand(reportConfig);

		sendCommand(COMMAND_TYPE.COMMAND_SETREPORTCONFIG, CONFIG_TYPE.CURRENT);
	}

	/**
	 * Set default region (USA, or CHL when RFID is restricted)
	 */
	private void setDefaultRegion() {
		Command_SetRegulatory defaultRegion = new Command_SetRegulatory();
		if(!Application.CONFIG_INFO.RFID_RESTRICTED) {
			defaultRegion.setregion("USA");
		} else {
			defaultRegion.setregion("CHL");
		}
		sendCommand(defaultRegion);

		sendCommand(COMMAND_TYPE.COMMAND_SETREGULATORY, CONFIG_TYPE.CURRENT);
	}

	/**
	 * Get previous settings from the Reader
	 */
	private void getReaderDefaultSetting(){
		// Configure the protocol notifications of the Reader
		Command_ProtocolConfig protocolConfig = new Command_ProtocolConfig();
		protocolConfig.setEchoOff(true);
		protocolConfig.setIncOperEndSummaryNotify(true);
		protocolConfig.setIncStartOperationNotify(true);
		protocolConfig.setIncStopOperationNotify(true);
		protocolConfig.setInctriggereventnotify(true);
		protocolConfig.setIncBatteryEventNotify(true);
		sendCommand(protocolConfig);

		// Get Details regarding the Version of the device
		sendCommand(new Command_GetVersion());

		// Get the capabilities of the device
		sendCommand(new Command_GetCapabilities());
		sendCommand(new Command_GetSupportedLinkprofiles());
		//Getting the Volume mode
		Command_GetAttrInfo getAttrInfo = new Command_GetAttrInfo();
		getAttrInfo.setattnum(140);
		sendCommand(getAttrInfo);
		//Getting the batch mode
		Command_GetAttrInfo attrBatchMode = new Command_GetAttrInfo();
		attrBatchMode.setattnum(1500);
		sendCommand(attrBatchMode);

		// Get the unique report configuration
		sendCommand(COMMAND_TYPE.COMMAND_SETUNIQUEREPORT, CONFIG_TYPE.CURRENT);

		// Get the Report configuration details
		sendCommand(COMMAND_TYPE.COMMAND_SETREPORTCONFIG, CONFIG_TYPE.CURRENT);

		// Get the Set Select Records configuration details
		sendCommand(COMMAND_TYPE.COMMAND_SETSELECTRECORDS, CONFIG_TYPE.CURRENT);

		// Get the Set Antenna configuration details
		sendCommand(COMMAND_TYPE.COMMAND_SETANTENNACONFIGURATION, CONFIG_TYPE.CURRENT);

		// Get the Set Query parameters configuration details
		sendCommand(COMMAND_TYPE.COMMAND_SETQUERYPARAMS, CONFIG_TYPE.CURRENT);

		// Get the Set start trigger configuration details
		sendCommand(COMMAND_TYPE.COMMAND_SETSTARTTRIGGER, CONFIG_TYPE.CURRENT);

		// Get the Set stop trigger reader configuration details
		sendCommand(COMMAND_TYPE.COMMAND_SETSTOPTRIGGER, CONFIG_TYPE.CURRENT);

		// Get Dynamic power state
		sendCommand(COMMAND_TYPE.COMMAND_SETDYNAMICPOWER, CONFIG_TYPE.CURRENT);

		// The flag is set once the requests are queued, not once replies arrive. Reconnect logic
		// reads it as "settings were requested".
		isReaderDefaultSettingsReceived = true;
	}

	/**
	 * Executes the AsyncTask 'getReaderSettings' and updates reader settings to local variables
	 */
	private void getReaderSettings() {
		if(!isInValidState()) {
			return;
		}

		new RetrieveReaderSettingsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Gets the reader password from the sharedpreferences
	 *
	 * @return String
	 */
	private String getReaderPassword(String address) {
		// Passwords are stored per Bluetooth address in the private "ReadersPasswords"
		// preferences. Null means none is stored.
		SharedPreferences sharedPreferences = context.getSharedPreferences("ReadersPasswords", Context.MODE_PRIVATE);
		return sharedPreferences.getString(address, null);
	}

    /**
     * Clears all reader previous settings
     */
	private void clearSettings() {
		// -1 marks that no link profile is known until the reader reports its antenna
		// configuration.
		ANTENNA_LINK_PROFILE_INDEX = -1;

		if(LINKED_PROFILES != null) {
			LINKED_PROFILES.clear();
		}

		LINKED_PROFILES_WITH_INDEX.clear();

		ANTENNA_POWER_LEVEL = "";
		TARI = "";

		if(CAPABILITIES != null) {
			CAPABILITIES.clear();
		}

		TAG_POPULATION = 0;

		if(SUPPORTED_REGIONS != null) {
			SUPPORTED_REGIONS.clear();
		}

		if(VERSION_INFO != null) {
			VERSION_INFO.clear();
		}
	}

    /**
     * Request the Reader to start the trigger. This is used in case of Access operations (Read, Write and Locking) operations
     */
	private void sendStartTriggerCommand() {
		if(!isBluetoothEnabled() || !isConnected()) {
			return;
		}

		Command_SetStartTrigger startTrigger = new Command_SetStartTrigger();
		startTrigger.setStartDelay(0);
		// Access operations start as soon as the sequence is executed, ignoring the hand trigger.
		startTrigger.setNoRepeat(true);
		startTrigger.setRepeat(false);
		startTrigger.setIgnoreHandHeldTrigger(true);
		startTrigger.setStartOnHandHeldTrigger(false);
		sendCommand(startTrigger);
	}

	private void sendStopTriggerCommand(int value) {
		if(!isBluetoothEnabled() || !isConnected()) {
			return;
		}

		Command_SetStopTrigger stopTrigger = new Command_SetStopTrigger();
		stopTrigger.setStopOnHandHeldTrigger(false);
		stopTrigger.setEnableStopOntagcount(false);
		stopTrigger.setDisableStopOntagcount(true);
		stopTrigger.setStopTagCount(0);
		stopTrigger.setEnableStopOnTimeout(true);
		stopTrigger.setDisableStopOnTimeout(false);
		stopTrigger.setEnableStopOnInventoryCount(false);
		stopTrigger.setDisableStoponInventoryCount(true);
		// The access run stops after the given number of operations, or on the timeout of 600,
		// whichever comes first.
		stopTrigger.setStopTimeout(600);
		stopTrigger.setStopInventoryCount(0);
		stopTrigger.setenableStopOnAccessCount(true);
		stopTrigger.setDisableStopOnAccessCount(false);
		// Stop-on-access-count stays on in the reader until configurationsFromReader sees it and
		// switches it off again.
		stopTrigger.setStopAccessCount(value);
		sendCommand(stopTrigger);
	}

	private void sendInventoryStartTriggerCommand() {
		if(!isBluetoothEnabled() || !isConnected()) {
			return;
		}

		// Send start trigger
		Command_SetStartTrigger startTrigger = new Command_SetStartTrigger();
		// Inventory starts on trigger press and stops on trigger release, with no timeout or count
		// limit.
		startTrigger.setTriggerType(ENUM_TRIGGER_ID.TRIGGER_PRESS);
		startTrigger.setStartDelay(0);
		startTrigger.setNoRepeat(true);
		startTrigger.setRepeat(false);
		startTrigger.setIgnoreHandHeldTrigger(false);
		startTrigger.setStartOnHandHeldTrigger(false);
		sendCommand(startTrigger);
	}

	private void sendInventoryStopTriggerCommand() {
		if(!isBluetoothEnabled() || !isConnected()) {
			return;
		}

		// Send stop trigger
		Command_SetStopTrigger stopTrigger = new Command_SetStopTrigger();
		stopTrigger.setTriggerType(ENUM_TRIGGER_ID.TRIGGER_RELEASE);
		stopTrigger.setIgnoreHandHeldTrigger(true);
		stopTrigger.setStopOnHandHeldTrigger(false);
		stopTrigger.setEnableStopOntagcount(false);
		stopTrigger.setDisableStopOntagcount(true);
		stopTrigger.setStopTagCount(0);
		stopTrigger.setEnableStopOnTimeout(false);
		stopTrigger.setDisableStopOnTimeout(false);
		stopTrigger.setEnableStopOnInventoryCount(false);
		stopTrigger.setDisableStoponInventoryCount(true);
		stopTrigger.setStopTimeout(0);
		stopTrigger.setStopInventoryCount(0);
		stopTrigger.setenableStopOnAccessCount(false);
		stopTrigger.setStopAccessCount(0);
		sendCommand(stopTrigger);
	}

    /**
     * Send Access start/stop trigger to the Reader.
     *
     * @param value   value of access operations performed
     */
	private void setAccessStartStopTriggers(int value) {
		// Set start and stop for Access operations
		sendStartTriggerCommand();
		sendStopTriggerCommand(value);
	}

	/**
	 * Dispatches the received message by its type
	 *
	 * @param message IMsg
	 */
	private void getReplyDetails(IMsg message) {
		if(message != null) {
			switch(message.getMsgType()) {
				case COMMAND:
					configurationsFromReader(message);
					break;
				case METADATA:
					metaData = (MetaData) message;
					break;
				case RESPONSE_MSG:
					responseDataParsedFromGenericReader((ResponseMsg) message);
					break;
				case NOTIFICATION:
					notificationFromGenericReader((Notification) message);
					break;
			}
		}
	}

	/**
	 * Parses the reply received over Bluetooth
	 *
	 * @param replyMsg replyMsg
	 */
	@Override
	public void dataReceivedFromBluetooth(String replyMsg) {
		if ((replyMsg != null) && (!replyMsg.isEmpty())) {
			try {
				// metaData from an earlier METADATA message is passed in to parse later replies.
				// Any parse error is logged and the reply dropped.
				getReplyDetails(ASCIIProcessor.getReplyMsg(replyMsg, metaData));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void notificationFromGenericReader(Notification notification) {
		if(notification instanceof Notification_StartOperation) {
			// Received start acknowledgment for RFID
			if (!isAccessCriteriaRead && !IS_LOCATING_TAG) {
				IS_RFID_STARTED = true;
			}
		} else if(notification instanceof Notification_StopOperation) {
			// Received STOP acknowledgment for RFID
			dismissDialog();
			// A stop with zero tags handled during an access read is reported as a failed access
			// operation. Counters reset on every stop.
			if (isAccessCriteriaRead && accessTagCount == 0) {
				sendMessage(R.string.err_access_op_failed);
			}
			accessTagCount = 0;
			isAccessCriteriaRead = false;
		} else if(notification instanceof Notification_TriggerEvent) {
			Notification_TriggerEvent triggerEvent = (Notification_TriggerEvent) notification;
			if(triggerListener != null) {
                if(triggerEvent.TriggerValue == ENUM_TRIGGER_ID.TRIGGER_PRESS) {
                	triggerListener.onTriggerPressed();
                } else if(triggerEvent.TriggerValue == ENUM_TRIGGER_ID.TRIGGER_RELEASE) {
					triggerListener.onTriggerReleased();
                }
            }
		} else if(notification instanceof Notification_BatteryEvent) {
			// Received the battery event details from the reader.
			Notification_BatteryEvent batteryEvent = (Notification_BatteryEvent)notification;
			BATTERY_CAUSE = batteryEvent.Cause;
			BATTERY_CHARGING = batteryEvent.Charging;
			BATTERY_LEVEL = batteryEvent.Level;

			if(batteryStatusListener != null) {
				batteryStatusListener.onBatteryStatus(batteryEvent.Level, batteryEvent.Charging, batteryEvent.Cause);
			} else if(batteryEvent.Cause != null) {
                if(batteryEvent.Cause.trim().equalsIgnoreCase("Battery level critical")) {
                    sendNotification(R.string.battery_status_critical_message);
                } else if(batteryEvent.Cause.trim().equalsIgnoreCase("Battery level low")) {
                    sendNotification(R.string.battery_status_low_message);
                }
            }

			// Always disable batch mode, beep on every tag...
			initializeConfiguration();
		} else if(notification instanceof Notification_BatchModeEvent){
			initializeConfiguration();
		}
	}

	/**
	 * Handles the responses received
	 *
	 * @param response ResponseMsg
	 */
	private void responseDataParsedFromGenericReader(ResponseMsg response) {
		if (RESPONSE_TYPE.TAGDATA == response.getResponseType() && epcListener != null) {
			Response_TagData ResponseTagData = (Response_TagData) response;
			// During TID reads, EPC reports are held back from the EPC listener; the TID results
			// go to the access listener instead.
			if(!Application.READ_TID) {
				epcListener.onEpcListened(ResponseTagData.EPCId, ResponseTagData.RSSI);
			}

			if (accessTagListener == null) {
				return;
			}

			Log.d("RESPONSE_DEVICE", "TAGDATA ACCESSOPERATION: RESPONSE" + ResponseTagData.response + " RESULT: " + ResponseTagData.response + " EPC:" + ResponseTagData.EPCId);
			String epcID = ResponseTagData.EPCId;
			if (ResponseTagData.tagAcessOprations != null) {
				for (AcessOperation tagAcessOperation : ResponseTagData.tagAcessOprations) {
					// Received an access operation status.
					Log.d("RESPONSE_DEVICE", "TAGDATA ACCESSOPERATION STATUS: " + tagAcessOperation.operationStatus);

					// The first access result that is not "ok" ends processing of this tag's
					// remaining results.
					if (!tagAcessOperation.operationStatus.equals("ok")) {
						return;
					}

					String memoryBank = tagAcessOperation.memoryBank;
					String memoryBankData = tagAcessOperation.memoryBankData;
					String operation = tagAcessOperation.opration;
					if (operation.equalsIgnoreCase("write")) {
						accessTagListener.onAccessTagListened(epcID, null, TAG_ACCESS_OPERATION.WRITE, TAG_ACCESS_OPERATION_RESULT.OK);
					}

					if (operation.equalsIgnoreCase("read")) {
						// Memory bank
						if (memoryBank.equalsIgnoreCase("tid")) {
							accessTagListener.onAccessTagListened(epcID, memoryBankData, TAG_ACCESS_OPERATION.READ_TID, TAG_ACCESS_OPERATION_RESULT.OK);
						}

						if (memoryBank.equalsIgnoreCase("epc")) {
							accessTagListener.onAccessTagListened(epcID, memoryBankData, TAG_ACCESS_OPERATION.READ_EPC, TAG_ACCESS_OPERATION_RESULT.OK);
						}
					}

					if (operation.equalsIgnoreCase("lock")) {
						accessTagListener.onAccessTagListened(epcID, null, TAG_ACCESS_OPERATION.LOCK, TAG_ACCESS_OPERATION_RESULT.OK);
					}
				}
			}
		}

		if (RESPONSE_TYPE.STATUS == response.getResponseType()) {
			Response_Status ResponseTagData = (Response_Status) response;
			Log.d("RESPONSE_DEVICE", "COMMAND:"+ResponseTagData.command+"STATUS: " + ResponseTagData.Status);

			if(ResponseTagData.command.trim().equalsIgnoreCase("connect")) {
				if(ResponseTagData.Status.trim().equalsIgnoreCase("Connection Successful")) {
					// The password is saved only after the reader accepts it, keyed by device
					// address, so later connects reuse it.
					if(CONNECTED_DEVICE.getPassword() != null) {
						SharedPreferences sharedPreferences = context.getSharedPreferences("ReadersPasswords", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(CONNECTED_DEVICE.getAddress(), CONNECTED_DEVICE.getPassword());
						editor.commit();
					}

					// Clearing the flag forces the settings task to fetch the reader defaults
					// again for this connection.
					isReaderDefaultSettingsReceived = false;
					getReaderSettings();
				} else if(ResponseTagData.Status.trim().equalsIgnoreCase("Password mismatch error")) {
					// Ask the user for the Bluetooth password
					ADM_OR_BT_PASSWORD = "btp";
					openPasswordDialog();
				} else {
					Application.DEVICE_HANDLER.disconnect();
				}
			} else if(ResponseTagData.command.trim().equalsIgnoreCase("admconnect")) {
				dismissDialog();
				if(ResponseTagData.Status.trim().equalsIgnoreCase("Connection Successful")) {
					// Connection is successful, now get all management connections to decide whether device is either in use or not
					sendCommand(new Command_admlistconnections());
				} else if(ResponseTagData.Status.trim().equalsIgnoreCase("Password mismatch error")) {
					// Ask the user for the management password
					openPasswordDialog();
				}
			} else if(ResponseTagData.command.trim().equalsIgnoreCase("admdisconnect")) {
				// Reader disconnected from the management connection, now try with Reader connection
				if(ResponseTagData.Status.trim().equalsIgnoreCase("OK") || ResponseTagData.Status.trim().equalsIgnoreCase("No active connection")) {
					Application.DEVICE_HANDLER.connect(Application.CONNECTED_DEVICE);
				}
			} else {
				// All other cases here
				if (isAccessCriteriaRead && !ResponseTagData.Status.trim().equalsIgnoreCase("OK")) {
					dismissDialog();
				}
				if (!isAccessCriteriaRead && !ResponseTagData.command.trim().equalsIgnoreCase("protocolconfig") && !ResponseTagData.command.trim().equalsIgnoreCase("abort")) {
					dismissDialog();
				}

				if (ResponseTagData.Status.trim().equalsIgnoreCase("OK")) {
					sendNotification(R.string.status_success_message);
				} else {
					sendNotification(R.string.status_failure_message);
				}
			}
		} else if (RESPONSE_TYPE.LISTCONNECTIONSRESPONSE == response.getResponseType()) {
			// List Connections response
			Response_ListConnectionsResponse ResponseTagData = (Response_ListConnectionsResponse) response;
			updateDisconnectedStatus = false;
			// If the RFID serial port is in use, the management connection is dropped and
			// reconnection waits for the admdisconnect reply. Otherwise the RFID connection
			// proceeds at once.
			if(ResponseTagData.RFIDSerialPort == 1) {
				// Handle serial port
				sendCommand(new Command_admdisconnect());
			} else {
				Application.DEVICE_HANDLER.connect(CONNECTED_DEVICE);
			}
		} else if (RESPONSE_TYPE.SUPPORTEDLINKPROFILES == response.getResponseType()) {
			Response_SupportedLinkProfiles supportedLinkProfileResponse = (Response_SupportedLinkProfiles) response;
			// Each profile is stored as "BDR M PIE MinTari MaxTari StepTari", both keyed by its RF
			// mode index and in arrival order.
			LINKED_PROFILES_WITH_INDEX.put((int) supportedLinkProfileResponse.RFModeIndex,
					String.valueOf(supportedLinkProfileResponse.BDR) + " " + supportedLinkProfileResponse.M + " " + String.valueOf(supportedLinkProfileResponse.PIE) + " " +
							String.valueOf(supportedLinkProfileResponse.MinTari) + " " + String.valueOf(supportedLinkProfileResponse.MaxTari) + " " +
							String.valueOf(supportedLinkProfileResponse.StepTari));
			LINKED_PROFILES.add(String.valueOf(supportedLinkProfileResponse.BDR) + " " + supportedLinkProfileResponse.M + " " + String.valueOf(supportedLinkProfileResponse.PIE) + " " +
					String.valueOf(supportedLinkProfileResponse.MinTari) + " " + String.valueOf(supportedLinkProfileResponse.MaxTari) + " " +
					String.valueOf(supportedLinkProfileResponse.StepTari));
		} else if (RESPONSE_TYPE.SUPPORTEDREGIONS == response.getResponseType()) {
			// Store the supported regions
			Response_SupportedRegions supportedRegions = (Response_SupportedRegions) response;
			SUPPORTED_REGIONS.add(supportedRegions.RegionCode);
		} else if (RESPONSE_TYPE.REGULATORYCONFIG == response.getResponseType()) {
			// Getting the regulatory configuration details
			Response_RegulatoryConfig regulatoryConfig = (Response_RegulatoryConfig) response;
			HOPPING_CONFIGURABLE = regulatoryConfig.HoppingConfigurable;
			REGION_CODE = regulatoryConfig.RegionCode;
			// Channels arrive separated by spaces and are appended, so reconnects rely on
			// clearSettings and the settings task to empty this list.
			String[] channels = regulatoryConfig.SupportedChannels.trim().split(" ");
			SUPPORTED_CHANNELS.addAll(Arrays.asList(channels));

			// Notify the listener about the updated configuration
			sendConfigurationUpdate();
		} else if (RESPONSE_TYPE.CAPABILITIES == response.getResponseType()) {
			// Getting Capabilities of the Reader
			Response_Capabilities capabilities = (Response_Capabilities) response;

			if(CAPABILITIES.contains(capabilities.Name)) {
				CAPABILITIES.remove(capabilities.Name);
			}

			CAPABILITIES.put(capabilities.Name, capabilities.Value);

			if(capabilities.Name.equalsIgnoreCase("MODEL_NAME")) {
				// Updates the Reader model
				CONNECTED_DEVICE.setModel(capabilities.Value);

				sendConfigurationUpdate();

            } else if(capabilities.Name.equalsIgnoreCase("SERIAL_NUMBER")) {
				// Updates the Reader Serial number
				CONNECTED_DEVICE.setSerial(capabilities.Value);

				sendConfigurationUpdate();
			}

			// Device details are set, now dismiss progress dialog
			if (CONNECTED_DEVICE.isSet()) {
				dismissDialog();
			}
		}
	}

	private void configurationsFromReader(IMsg objMsg) {
		if(objMsg instanceof Command_SetAntennaConfiguration) {
			Command_SetAntennaConfiguration setAntennaObject = (Command_SetAntennaConfiguration) objMsg;
			ANTENNA_LINK_PROFILE_INDEX = setAntennaObject.getLinkProfileIndex();
			TARI = String.valueOf(setAntennaObject.getTari());
			ANTENNA_POWER_LEVEL = String.valueOf(setAntennaObject.getPower());
		} else if(objMsg instanceof Command_SetQueryParams) {
			Command_SetQueryParams setQueryParameters = (Command_SetQueryParams) objMsg;
			TAG_POPULATION = setQueryParameters.getPopulation();
		} else if(objMsg instanceof Command_SetStartTrigger) {
			// Nothing to do for the start trigger configuration
		} else if(objMsg instanceof Command_SetStopTrigger) {
			Command_SetStopTrigger stopTrigger = (Command_SetStopTrigger) objMsg;
			// A stop trigger read back with stop-on-access-count still on is reset to count 0.
			// This undoes the access trigger from write() for later inventories.
			if (stopTrigger.getenableStopOnAccessCount()) {
				stopTrigger.setenableStopOnAccessCount(false);
				stopTrigger.setDisableStopOnAccessCount(true);
				stopTrigger.setStopAccessCount(0);
				sendCommand(stopTrigger);
				sendCommand(COMMAND_TYPE.COMMAND_SETSTOPTRIGGER, CONFIG_TYPE.CURRENT);
			}
		} else if(objMsg instanceof Command_SetReportConfig) {
			// Nothing to do for the report configuration
		} else if(objMsg instanceof Command_SetRegulatory) {
			Command_SetRegulatory regulatory = (Command_SetRegulatory) objMsg;
			String previousRegion = REGION;
			REGION = regulatory.getregion();
			ENABLED_CHANNELS = regulatory.getenabledchannels();

			// "NA" means no region is set, so default settings are not requested and the user is
			// asked to set a region instead.
			if(REGION.equalsIgnoreCase("NA")) {
				return;
			}

			// The first regulatory reply after a connect starts the full default-settings request.
			if(!isReaderDefaultSettingsReceived) {
				getReaderDefaultSetting();
				return;
			}

			// Check the command set and the config set are same.
			if(REGION.equalsIgnoreCase(previousRegion)) {
				return;
			}

			// Refresh link profiles, capabilities and antenna configuration
			sendCommand(new Command_GetSupportedLinkprofiles());
			sendCommand(new Command_GetCapabilities());
			sendCommand(COMMAND_TYPE.COMMAND_SETANTENNACONFIGURATION, CONFIG_TYPE.CURRENT);
		}
	}

    /**
     * Retrieves the reader settings in background after a successful connection
     */
    private class RetrieveReaderSettingsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean gotConnectedSuccess = false;
            try {
                // Set the on/off setting for the connection request
                IS_CONNECTION_REQUESTED = false;
                IS_DISCONNECTION_REQUESTED = false;

                // Lists are emptied before new replies arrive, so reconnects do not duplicate
                // entries.
                LINKED_PROFILES.clear();
                LINKED_PROFILES_WITH_INDEX.clear();
                SUPPORTED_REGIONS.clear();

                // Small delay before sending the commands
                Thread.sleep(500);

                isReaderDefaultSettingsReceived = false;

                // Abort any running operation on the Reader
                sendCommand(new Command_abort());

                // Get the capabilities of the device
                sendCommand(new Command_GetCapabilities());

                // Get the Supported regions
                sendCommand(new Command_GetAllSupportedRegions());

                // Get Regulatory setting of the device
                sendCommand(COMMAND_TYPE.COMMAND_SETREGULATORY, CONFIG_TYPE.CURRENT);

                // If region is supported in this device, then go on with getting default details of the Reader
                if(REGION != null && !REGION.equalsIgnoreCase("NA")) {
                    if(!isReaderDefaultSettingsReceived) {
                        getReaderDefaultSetting();
                    }
                }

                gotConnectedSuccess = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return gotConnectedSuccess;
        }

        @Override
        protected void onPostExecute(Boolean connectionSuccess) {
            if(!connectionSuccess) {
                dismissDialog();
                sendNotification(R.string.set_region_msg);
            } else {
                // get battery details...
                Command_GetDeviceInfo deviceInfo = new Command_GetDeviceInfo();
                deviceInfo.setbattery(true);
                sendCommand(deviceInfo);
            }

            // Cancels after completion so the task is treated as finished by anything checking
            // isCancelled.
            cancel(true);
        }
    }

	/**
	 * Connects to the selected Reader
	 */
	private class ReconnectTask extends AsyncTask<Void, Void, Void> {
		private final BluetoothDevice device;
		private final BluetoothManager service;

		private ReconnectTask(BluetoothDevice device, BluetoothManager service) {
			this.device = device;
			this.service = service;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Disconnect first when connected to the management port
			if(CONNECTED_PORT != null && CONNECTED_PORT.equals("ManagementPort")) {
				service.disconnect(device);
			}

			// Device is paired but not connected to the device, then try again to connect to the device
			if(service != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
				if(IS_CONNECTION_REQUESTED){
					try {
						// Waits in 500 ms steps for the previous connection to be cleared.
						// Cancelling stops both the wait and the connect.
						while (CONNECTED_DEVICE != null && !isCancelled()) {
							Thread.sleep(500);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (!isCancelled()) {
					service.connect(device);
				}
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// Clears the field so a later close or disconnect does not cancel a finished task.
			reconnectTask = null;
			super.onCancelled();
		}
	}

	/**
	 * Waits until the device is reported disconnected or the timeout elapses, then handles the disconnection
	 */
	private class UpdateDisconnectedStatusTask extends AsyncTask<Void, Void, Void> {
		long disconnectedTime;
		private final BluetoothDevice device;

		private UpdateDisconnectedStatusTask(BluetoothDevice device) {
			this.device = device;
			this.disconnectedTime = System.currentTimeMillis();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Polls every 100 ms until setDeviceConnected(false) marks the disconnect, or until
			// Constants.CONNECT_TIMEOUT milliseconds have passed since the task was created.
			while (!isDeviceDisconnected && System.currentTimeMillis() - disconnectedTime < Constants.CONNECT_TIMEOUT && !isCancelled()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ignored) {
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			disconnectTask = null;

			// After the wait, the disconnect is handled on the main thread either way, whether it
			// was confirmed or timed out, unless the task was cancelled.
			if (!isCancelled()) {
				readerDisconnected(device);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			System.out.println("onCancelled " + isCancelled());
		}

		@Override
		protected void onCancelled(Void aVoid) {
			super.onCancelled(aVoid);
			System.out.println("onCancelled result " + isCancelled());
		}
	}
}
