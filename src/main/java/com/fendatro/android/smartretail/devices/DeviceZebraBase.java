/*
 * Drives a handheld RFID reader through the Zebra RFID API3 library, and its barcode trigger
 * through DataWedge broadcasts, behind the abstract Device contract. The constructor builds the
 * Readers handle for the transport a subclass picks. initialize discovers readers in the
 * background and fills the single entry of Application.AVAILABLE_DEVICES. open connects the first
 * discovered reader, enables its events, pushes fixed defaults and copies its capabilities into
 * Application's static fields. Later calls for inventory, writing, filters, power, session and
 * region all act on antenna 1 of that reader. Tag reads, trigger presses and battery changes come
 * back through the event callbacks to the listeners held by Device, and most failures are printed
 * and swallowed rather than thrown.
 */
package com.fendatro.android.smartretail.devices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.enumerators.OPERATING_MODE;
import com.fendatro.android.smartretail.enumerators.POWER_LEVEL;
import com.fendatro.android.smartretail.enumerators.RFID_MEMORY_BANK;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION_RESULT;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.receivers.DataWedgeReceiver;
import com.zebra.rfid.api3.ACCESS_OPERATION_CODE;
import com.zebra.rfid.api3.ACCESS_OPERATION_STATUS;
import com.zebra.rfid.api3.Antennas;
import com.zebra.rfid.api3.BATCH_MODE;
import com.zebra.rfid.api3.BEEPER_VOLUME;
import com.zebra.rfid.api3.DYNAMIC_POWER_OPTIMIZATION;
import com.zebra.rfid.api3.ENUM_TRANSPORT;
import com.zebra.rfid.api3.ENUM_TRIGGER_MODE;
import com.zebra.rfid.api3.Events;
import com.zebra.rfid.api3.FILTER_ACTION;
import com.zebra.rfid.api3.HANDHELD_TRIGGER_EVENT_TYPE;
import com.zebra.rfid.api3.INVENTORY_STATE;
import com.zebra.rfid.api3.InvalidUsageException;
import com.zebra.rfid.api3.LOCK_DATA_FIELD;
import com.zebra.rfid.api3.LOCK_PRIVILEGE;
import com.zebra.rfid.api3.MEMORY_BANK;
import com.zebra.rfid.api3.OperationFailureException;
import com.zebra.rfid.api3.PreFilters;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.RFModeTable;
import com.zebra.rfid.api3.RFModeTableEntry;
import com.zebra.rfid.api3.RFModes;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.RegulatoryConfig;
import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.rfid.api3.RfidReadEvents;
import com.zebra.rfid.api3.RfidStatusEvents;
import com.zebra.rfid.api3.SESSION;
import com.zebra.rfid.api3.SL_FLAG;
import com.zebra.rfid.api3.STATE_AWARE_ACTION;
import com.zebra.rfid.api3.STATUS_EVENT_TYPE;
import com.zebra.rfid.api3.SetAttribute;
import com.zebra.rfid.api3.SupportedRegions;
import com.zebra.rfid.api3.TARGET;
import com.zebra.rfid.api3.TagAccess;
import com.zebra.rfid.api3.TagData;

import java.util.ArrayList;

/**
 * Subclasses supply getTransport and may set DEVICE_MODEL and DEFAULT_REGION. The instance is
 * registered for reader appear and disappear callbacks at construction, and as the reader's events
 * listener after a connect.
 */
public abstract class DeviceZebraBase extends Device implements RfidEventsListener, Readers.RFIDReaderEventHandler {
    /**
     * Used as the placeholder device's model, as the suffix of its display name and as
     * Application.CONNECTED_PORT.
     */
    protected String DEVICE_MODEL = "";
    /**
     * Applied by setDefaultRegion at every connect unless RFID_RESTRICTED is set. An empty value
     * makes that step leave the reader's region unchanged.
     */
    protected String DEFAULT_REGION = "USA";
    DataWedgeReceiver receiver;
    /**
     * Starts as S1 and changes only through setSession. setTargetByBank, applyHeaderFilter and
     * getTargetBySession all read it, so filters and singulation use the same session.
     */
    SESSION zebraSession = SESSION.SESSION_S1;
    IntentFilter filter;
    private Context context;
    /**
     * Null until connectReader runs. Most methods below dereference it without a check, so they
     * must only be called after open has succeeded.
     */
    private RFIDReader rfidReader;
    private Readers readers;

    /**
     * getTransport is called here, from the base constructor, so a subclass override runs before
     * the subclass's own fields are initialised and must not depend on them.
     */
    DeviceZebraBase(Context context) {
        this.context = context;
        readers = new Readers(this.context, getTransport());
        Readers.attach(this);
        filter = new IntentFilter();
        // Only broadcasts with this action and the default category reach the DataWedgeReceiver
        // registered in setBarcodeListener.
        filter.addAction("com.fendatro.DWBARCODE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
    }

    @Override
    public void initialize() {
        // loadAvailableReaders runs off the calling thread. The task returns null and has no
        // onPostExecute, so callers learn that discovery has finished only by reading
        // getAvailableReaders again.
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                loadAvailableReaders();
                return (null);
            }
        };

        task.execute();
    }

    @Override
    public boolean isConnectionReady() {
        // Becomes true as soon as the constructor has built Readers, whether or not any reader is
        // connected. isInValidState is the check for a live connection.
        return (readers != null);
    }

    @Override
    public boolean isInValidState() {
        return (rfidReader != null && rfidReader.isConnected());
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<ConnectableDevice> getAvailableReaders() {
        // When CONNECTED_DEVICE is set, this call indexes entry 0, so the list must already hold
        // the placeholder. After that, the list is filled only if it is empty, and the lock on
        // this stops two threads from both adding an entry. The shared static list itself is
        // returned.
        updateConnectedDeviceDetails(Application.CONNECTED_DEVICE, true);
        synchronized (this) {
            if (Application.AVAILABLE_DEVICES == null || Application.AVAILABLE_DEVICES.size() == 0) {
                loadReader();
            }
        }

        return (Application.AVAILABLE_DEVICES);
    }

    private void loadReader() {
        // Clearing and then adding once leaves exactly one entry. For example, DEVICE_MODEL "X"
        // gives model "X", name "Zebra X" and the fixed address "COM_PORT".
        Application.AVAILABLE_DEVICES.clear();
        ConnectableDevice device = new ConnectableDevice();
        device.setModel(DEVICE_MODEL);
        device.setAddress("COM_PORT");
        device.setName("Zebra " + DEVICE_MODEL);
        Application.AVAILABLE_DEVICES.add(device);
    }

    private void loadAvailableReaders() {
        try {
            // Guarantees that the placeholder exists before entry 0 is written. Each discovered
            // reader overwrites the same entry's serial and password, so with several readers the
            // last one listed wins. Any exception is printed and leaves the placeholder without a
            // serial.
            getAvailableReaders();

            ArrayList<ReaderDevice> devices = readers.GetAvailableRFIDReaderList();
            for (ReaderDevice device : devices) {
                Application.AVAILABLE_DEVICES.get(0).setSerial(device.getName());
                Application.AVAILABLE_DEVICES.get(0).setPassword(device.getPassword());
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Does nothing when connectedReader is null; the argument only gates the update. Values come
     * from Application.CAPABILITIES and go to entry 0, and a key missing from CAPABILITIES leaves
     * that field as it was. The false branch clears serial and model, but this file only calls the
     * method with true.
     */
    private void updateConnectedDeviceDetails(ConnectableDevice connectedReader, boolean isConnected) {
        if (connectedReader != null) {
            if (isConnected) {
                Application.AVAILABLE_DEVICES.get(0).setConnected(true);

                if (Application.CAPABILITIES.containsKey("SERIAL_NUMBER"))
                    Application.AVAILABLE_DEVICES.get(0).setSerial(Application.CAPABILITIES.get("SERIAL_NUMBER"));

                if (Application.CAPABILITIES.containsKey("MODEL_NAME"))
                    Application.AVAILABLE_DEVICES.get(0).setModel(Application.CAPABILITIES.get("MODEL_NAME"));

                return;
            }

            Application.AVAILABLE_DEVICES.get(0).setConnected(false);
            Application.AVAILABLE_DEVICES.get(0).setSerial(null);
            Application.AVAILABLE_DEVICES.get(0).setModel(null);
        }
    }

    @Override
    public boolean open(ConnectableDevice device) {
        // The configuration-update and dialog-dismiss notifications are sent only after a
        // successful connect. On failure neither messaging callback is called.
        if (!connectReader(device)) {
            return (false);
        }

        sendConfigurationUpdate();
        dismissDialog();
        return (true);
    }

    /**
     * Always uses the first discovered reader and ignores the device argument apart from recording
     * it. The listeners are attached before the configuration is pushed, so events raised during
     * setup are delivered. Any exception, including an empty reader list, returns false and,
     * unless the reader did connect, clears CONNECTED_DEVICE.
     */
    private boolean connectReader(ConnectableDevice device) {
        try {
            ReaderDevice reader = readers.GetAvailableRFIDReaderList().get(0);
            rfidReader = reader.getRFIDReader();
            // Set before connect() so that the catch block can decide, from the reader's real
            // state, whether to clear it again.
            Application.CONNECTED_DEVICE = device;
            Application.CONNECTED_PORT = DEVICE_MODEL;
            rfidReader.connect();
            // Events are enabled before any setting is pushed, and both configuration steps need
            // the live connection made just above. If either step throws, false is returned even
            // though the reader stays connected.
            attachEvents();
            initializeConfiguration();
            loadConfiguration();
            return (true);
        } catch (Exception e) {
            e.printStackTrace();
            if (!isInValidState())
                Application.CONNECTED_DEVICE = null;
            return (false);
        }
    }

    private void attachEvents() throws InvalidUsageException, OperationFailureException {
        // If the reader exposes no Events object, nothing is enabled and no listener is attached.
        // Connect still succeeds, but no tag reads, trigger presses or battery events will arrive.
        if (rfidReader.Events != null) {
            // set the on reader disconnect notification
            rfidReader.Events.setReaderDisconnectEvent(true);
            // set inventory start event
            rfidReader.Events.setInventoryStartEvent(true);
            // set inventory stop event
            rfidReader.Events.setInventoryStopEvent(true);
            // set tag notification i.e. get tag read events.
            rfidReader.Events.setTagReadEvent(true);
            // Set Handheld trigger event notification.
            rfidReader.Events.setHandheldEvent(true);
            // set battery status events
            rfidReader.Events.setBatteryEvent(true);
            // set power events
            rfidReader.Events.setPowerEvent(true);
            // set operation end summary events
            rfidReader.Events.setOperationEndSummaryEvent(true);
            // add an event listener
            rfidReader.Events.addEventsListener(this);
        }
    }

    /**
     * Returns true when no connect succeeded. The event listener is not removed here.
     */
    @Override
    public boolean close() {
        // rfidReader, CONNECTED_DEVICE and IS_RFID_STARTED are left as they are. If disconnect
        // throws, false is returned.
        if (rfidReader == null)
            return (true);
        try {
            rfidReader.disconnect();
            return (true);
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }

        return (false);
    }

    @Override
    public void setOperatingMode(OPERATING_MODE operatingMode) {
        boolean operatingModeSet = false;

        // Repeats until the helper returns true. The helper also returns true on a failure once
        // tries reaches 3, so there are at most four attempts: failures at tries 0, 1 and 2 return
        // false, and the attempt at 3 ends the loop. Each failure sleeps 100 ms, and the caller
        // cannot tell whether the mode was really set.
        for (int tries = 0; !operatingModeSet; tries++) {
            operatingModeSet = setOperatingMode(operatingMode, tries);
        }
    }

    private boolean setOperatingMode(OPERATING_MODE operatingMode, int tries) {
        boolean operatingModeSet = false;

        try {
            Intent i = new Intent();
            i.setAction("com.symbol.datawedge.api.ACTION");
            // The reader's trigger mode and DataWedge scanning are switched together, so DataWedge
            // is enabled only in barcode mode. Any other mode sends a broadcast with no enable
            // extra.
            switch (operatingMode) {
                case MODE_RFID:
                    rfidReader.Config.setTriggerMode(ENUM_TRIGGER_MODE.RFID_MODE, false);
                    i.putExtra("com.symbol.datawedge.api.ENABLE_DATAWEDGE", false);
                    break;
                case MODE_BARCODE:
                    rfidReader.Config.setTriggerMode(ENUM_TRIGGER_MODE.BARCODE_MODE, false);
                    i.putExtra("com.symbol.datawedge.api.ENABLE_DATAWEDGE", true);
                    break;
                default:
                    break;
            }

            // Reached only if setTriggerMode did not throw. A failed trigger change therefore
            // sends no DataWedge broadcast for that attempt.
            context.sendBroadcast(i);
            operatingModeSet = true;
        } catch (Exception e) {
            e.printStackTrace();

            try {
                // A switch to barcode mode that fails because an inventory is running stops the
                // inventory, so the next attempt can succeed. Every other failure just waits and
                // retries unchanged.
                if (e instanceof OperationFailureException) {
                    if (operatingMode == OPERATING_MODE.MODE_BARCODE) {
                        if (((OperationFailureException) e).getStatusDescription().equals("RFID_OPERATION_IN_PROGRESS")) {
                            stopRfid();
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            if (tries >= 3) {
                operatingModeSet = true;
            }
        }

        return (operatingModeSet);
    }

    @Override
    public void startRfid() {
        try {
            // With READ_TID set, a TID read access is attached before the inventory starts. Its
            // results reach eventReadNotify as read operations on the TID bank, which reports them
            // as READ_TID. The inventory then runs until stopRfid.
            if (Application.READ_TID) {
                TagAccess tagAccess = new TagAccess();
                TagAccess.ReadAccessParams accessParams = tagAccess.new ReadAccessParams();
                accessParams.setCount(0);
                accessParams.setOffset(0);
                accessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_TID);
                rfidReader.Actions.TagAccess.readEvent(accessParams, null, null);
            }

            rfidReader.Actions.Inventory.perform();
            // Set only when perform() did not throw, so a failed start leaves the flag as it was.
            Application.IS_RFID_STARTED = true;
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopRfid() {
        try {
            // The flag is cleared only when stop() succeeds. setOperatingMode relies on this call
            // to end a running inventory before retrying.
            rfidReader.Actions.Inventory.stop();
            Application.IS_RFID_STARTED = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the new EPC into the EPC bank starting at word offset 2, skipping the CRC and PC
     * words. The data length is given in 16-bit words, so 24 hex characters give 6 words. After
     * the write, when secured is set, every bank and both passwords are permanently locked with the
     * zero access password, so a written tag cannot be rewritten.
     */
    @Override
    public void write(final String targetEPC, final String targetTID, final String epc, final boolean secured, boolean locked) {
        TagAccess tagAccess = new TagAccess();
        final TagAccess.WriteAccessParams writeParams = tagAccess.new WriteAccessParams();
        writeParams.setAccessPassword(Long.parseLong("0"));
        writeParams.setWriteDataLength(epc.length() / 4);
        writeParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
        writeParams.setOffset(2);
        writeParams.setWriteData(epc);
        // Built even when secured is false. It is used only by lockWait below.
        final TagAccess.LockAccessParams lockParams = tagAccess.new LockAccessParams();
        lockParams.setAccessPassword(Long.decode("0X00"));
        lockParams.setLockPrivilege(LOCK_DATA_FIELD.LOCK_EPC_MEMORY, LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK);
        lockParams.setLockPrivilege(LOCK_DATA_FIELD.LOCK_TID_MEMORY, LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK);
        lockParams.setLockPrivilege(LOCK_DATA_FIELD.LOCK_USER_MEMORY, LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK);
        lockParams.setLockPrivilege(LOCK_DATA_FIELD.LOCK_ACCESS_PASSWORD, LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK);
        lockParams.setLockPrivilege(LOCK_DATA_FIELD.LOCK_KILL_PASSWORD, LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK);

        new AsyncTask<Void, Void, Boolean>() {
            // Stays false unless every step up to and including the optional lock completes
            // without an exception.
            private Boolean bResult = false;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The tag is selected by its TID bank from bit 0 when a TID is given,
                    // otherwise by its current EPC from bit 32. After the write the filter is
                    // moved to the new EPC, because the tag now answers with that value, and the
                    // lock is addressed by it too.
                    if (targetTID == null)
                        setTargetByBank(MEMORY_BANK.MEMORY_BANK_EPC, targetEPC, 0);
                    else
                        setTargetByBank(MEMORY_BANK.MEMORY_BANK_TID, targetTID, 0);

                    rfidReader.Actions.TagAccess.writeWait(targetEPC, writeParams, null, null);
                    setTargetByBank(MEMORY_BANK.MEMORY_BANK_EPC, epc, 0);
                    if (secured)
                        rfidReader.Actions.TagAccess.lockWait(epc, lockParams, null);
                    bResult = true;
                } catch (InvalidUsageException e) {
                    e.printStackTrace();
                } catch (OperationFailureException e) {
                    e.printStackTrace();
                }

                // Runs on success and on failure. The empty pattern only deletes all prefilters,
                // so no tag filter stays active afterwards, including one set earlier by
                // applyHeaderFilter.
                setTargetByBank(MEMORY_BANK.MEMORY_BANK_EPC, "", 0);
                return (bResult);
            }

            // Runs on the main thread after the background step. With no accessTagListener nothing
            // is reported and the dialog is not dismissed. Failure dismisses the dialog and
            // reports UNDEFINED, while success reports OK without dismissing it.
            protected void onPostExecute(Boolean result) {
                if (accessTagListener == null) {
                    return;
                }

                if (!result) {
                    dismissDialog();
                    accessTagListener.onAccessTagListened(epc, null, TAG_ACCESS_OPERATION.WRITE, TAG_ACCESS_OPERATION_RESULT.UNDEFINED);
                } else {
                    accessTagListener.onAccessTagListened(epc, null, TAG_ACCESS_OPERATION.WRITE, TAG_ACCESS_OPERATION_RESULT.OK);
                }
            }

        }.execute();
    }

    @Override
    public void setBarcodeListener(BarcodeListener barcodeListener) {
        // Unregisters any previous receiver first. The IllegalArgumentException that Android
        // raises for a receiver that is not registered is only printed. Passing null just removes
        // the current receiver.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException exp) {
            exp.printStackTrace();
        }

        receiver = null;
        if (barcodeListener != null) {
            receiver = new DataWedgeReceiver(barcodeListener);
            context.registerReceiver(receiver, filter);
        }

        // The receiver is registered on the current context, so registering and unregistering must
        // use the same context between setContext calls.
        super.setBarcodeListener(barcodeListener);
    }

    @Override
    public void setTargetEpc(String epc, int offset) {
        setTargetByBank(MEMORY_BANK.MEMORY_BANK_EPC, epc, offset);
    }

    @Override
    public void setTargetEpc(String epc, String tid) {
    }

    /**
     * Replaces all prefilters with one state-aware filter on the given bank. The offset is in hex
     * characters and skips the first 32 bits (CRC and PC) of the EPC bank; other banks start at
     * bit 0. For example, offset 0 with a 24-character EPC pattern filters 96 bits starting at
     * bit 32. Matching tags assert SL and others
     * deassert it, and singulation then inventories only SL-asserted tags in state A.
     */
    private void setTargetByBank(MEMORY_BANK nMemoryBank, String szPattern, int nOffset) {
        try {

            //deleting filters before setting operation filters
            rfidReader.Actions.PreFilters.deleteAll();
            // An empty pattern stops after the deleteAll above. This is how write clears its
            // filter.
            if (szPattern.isEmpty()) return;
            Antennas.SingulationControl s1_singulationControl = rfidReader.Config.Antennas.getSingulationControl(1);
            // Antenna 1 singulation is set to the current session, inventory state A and SL
            // asserted. This matches the prefilter below, which asserts SL on matching tags, so
            // only matching tags are inventoried.
            s1_singulationControl.setSession(zebraSession);
            s1_singulationControl.setTagPopulation((short) Application.TAG_POPULATION);
            s1_singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
            s1_singulationControl.Action.setSLFlag(SL_FLAG.SL_FLAG_ASSERTED);
            rfidReader.Config.Antennas.setSingulationControl(1, s1_singulationControl);
            // pre-filter on the tag pattern
            PreFilters.PreFilter preFilter = rfidReader.Actions.PreFilters.new PreFilter();
            preFilter.setTagPattern(szPattern);
            // Worked values: EPC bank with offset 2 gives 2*4+32 = 40; TID bank with offset 0
            // gives bit 0. A 24-character pattern gives a bit count of 96.
            preFilter.setBitOffset((short) (nOffset * 4 + (nMemoryBank == MEMORY_BANK.MEMORY_BANK_EPC ? 32 : 0)));
            preFilter.setTagPatternBitCount((short) (szPattern.length() * 4));
            preFilter.setMemoryBank(nMemoryBank);
            preFilter.setFilterAction(FILTER_ACTION.FILTER_ACTION_STATE_AWARE);
            preFilter.StateAwareAction.setTarget(TARGET.TARGET_SL);
            preFilter.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B);
            rfidReader.Actions.PreFilters.add(preFilter);

        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyHeaderFilter() {
        try {
            // Filters are always cleared first. With USE_HARDWARE_FILTER off, the result is no
            // prefilter at all, and singulation is left as it was.
            rfidReader.Actions.PreFilters.deleteAll();

            if (Application.CONFIG_INFO.USE_HARDWARE_FILTER) {
                Antennas.SingulationControl s1_singulationControl = rfidReader.Config.Antennas.getSingulationControl(1);
                s1_singulationControl.setSession(zebraSession);
                s1_singulationControl.setTagPopulation((short) Application.TAG_POPULATION);
                s1_singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
                s1_singulationControl.Action.setSLFlag(SL_FLAG.SL_FLAG_ASSERTED);
                rfidReader.Config.Antennas.setSingulationControl(1, s1_singulationControl);
                // pre-filter on the EPC header
                PreFilters.PreFilter preFilter = rfidReader.Actions.PreFilters.new PreFilter();
                // The pattern starts at bit 24, so the leading "00" covers bits 24 to 31 and the
                // header itself starts at bit 32. For example, header "30" gives "0030", which is
                // 16 bits covering bits 24 to 39.
                String headerFilter = "00" + Application.EPC_INFO.getEpcHeader();
                preFilter.setTagPattern(headerFilter);
                preFilter.setBitOffset(24);
                preFilter.setTagPatternBitCount((short) (headerFilter.length() * 4));
                preFilter.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
                preFilter.setFilterAction(FILTER_ACTION.FILTER_ACTION_STATE_AWARE);
                preFilter.StateAwareAction.setTarget(TARGET.TARGET_SL);
                preFilter.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B);
                rfidReader.Actions.PreFilters.add(preFilter);
            }
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }


    }

    /**
     * Maps the current session by its enum name to the matching inventoried-state target. Any
     * other name falls back to TARGET_SL.
     */
    private TARGET getTargetBySession() {
        switch (zebraSession.toString()) {
            case "SESSION_S0":
                return (TARGET.TARGET_INVENTORIED_STATE_S0);
            case "SESSION_S1":
                return (TARGET.TARGET_INVENTORIED_STATE_S1);
            case "SESSION_S2":
                return (TARGET.TARGET_INVENTORIED_STATE_S2);
            case "SESSION_S3":
                return (TARGET.TARGET_INVENTORIED_STATE_S3);
            default:
                return (TARGET.TARGET_SL);
        }
    }

    /**
     * Matches on the enum's string form. Any name other than the four listed falls back to the EPC
     * bank.
     */
    private MEMORY_BANK getMemoryBank(RFID_MEMORY_BANK memoryBank) {
        switch (memoryBank.toString()) {
            case "EPC":
                return (MEMORY_BANK.MEMORY_BANK_EPC);
            case "TID":
                return (MEMORY_BANK.MEMORY_BANK_TID);
            case "USER":
                return (MEMORY_BANK.MEMORY_BANK_USER);
            case "RESV":
                return (MEMORY_BANK.MEMORY_BANK_RESERVED);

        }

        return (MEMORY_BANK.MEMORY_BANK_EPC);
    }

    /**
     * Both notifications are skipped silently when no messagingListener is set.
     */
    private void sendConfigurationUpdate() {
        if (messagingListener != null) {
            messagingListener.onConfigurationUpdate();
        }
    }

    private void dismissDialog() {
        if (messagingListener != null) {
            messagingListener.onDialogDismiss();
        }
    }

    /**
     * Config is serialised by Gson reflection. The antenna and singulation sections for antenna 1
     * are appended only if reading them succeeds, and each section ends with CRLF.
     */
    @Override
    public String getSerializedConfiguration() {
        String ability;
        Gson gson;
        gson = new Gson();
        ability = "CONFIG: " + gson.toJson(rfidReader.Config) + "\r\n";
        try {
            ability += "ANTENNAS: " + gson.toJson(rfidReader.Config.Antennas.getAntennaConfig(1)) + "\r\n";
            ability += "SINGULATION: " + gson.toJson(rfidReader.Config.Antennas.getSingulationControl(1)) + "\r\n";
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }

        return (ability);
    }

    @Override
    public void configure(Configuration configuration) {
        try {
            // One changed flag is enough to write all three RF values taken from the configuration
            // in one set call. The Application mirrors are updated only after that call succeeds.
            // An exception here skips the later blocks.
            if (configuration.powerChanged || configuration.tariChanged || configuration.linkProfileIndexChanged) {
                Antennas.AntennaRfConfig antennaRfConfig = rfidReader.Config.Antennas.getAntennaRfConfig(1);
                antennaRfConfig.setTransmitPowerIndex(configuration.getPower());
                antennaRfConfig.setTari(configuration.getTari());
                antennaRfConfig.setrfModeTableIndex(configuration.getLinkProfileIndex());
                rfidReader.Config.Antennas.setAntennaRfConfig(1, antennaRfConfig);
                Application.ANTENNA_LINK_PROFILE_INDEX = configuration.getLinkProfileIndex();
                Application.TARI = String.valueOf(configuration.getTari());
            }

            if (configuration.tagPopulationChanged) {
                Antennas.SingulationControl singulationControl = rfidReader.Config.Antennas.getSingulationControl(1);
                singulationControl.setTagPopulation((short) configuration.getTagPopulation());
                rfidReader.Config.Antennas.setSingulationControl(1, singulationControl);
                Application.TAG_POPULATION = configuration.getTagPopulation();
            }

            // Region and hopping are always written together, using the configuration's values for
            // both.
            if (configuration.regionChanged || configuration.hoppingEnabledChanged) {
                RegulatoryConfig regulatoryConfig = rfidReader.Config.getRegulatoryConfig();
                regulatoryConfig.setRegion(configuration.getRegion());
                regulatoryConfig.setIsHoppingOn(configuration.isHoppingEnabled());
                rfidReader.Config.setRegulatoryConfig(regulatoryConfig);
            }
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSession(RFID_SESSION session) {
        try {
            // zebraSession is updated before the reader is touched, so later filters use the new
            // session even if the reader rejects it. SL_ALL lets singulation ignore the SL flag
            // until setTargetByBank or applyHeaderFilter sets it to asserted again; prefilters are
            // not deleted.
            zebraSession = SESSION.GetSession(session.getEnumValue());
            Antennas.SingulationControl s1_singulationControl = rfidReader.Config.Antennas.getSingulationControl(1);
            s1_singulationControl.setSession(zebraSession);
            s1_singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
            s1_singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL);
            rfidReader.Config.Antennas.setSingulationControl(1, s1_singulationControl);
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPower(short power) {
        try {
            // The value is written as the antenna-1 transmit power index. ANTENNA_POWER_LEVEL
            // mirrors it as a string only when the write succeeds.
            Antennas.AntennaRfConfig antennaRfConfig = rfidReader.Config.Antennas.getAntennaRfConfig(1);
            antennaRfConfig.setTransmitPowerIndex(power);
            rfidReader.Config.Antennas.setAntennaRfConfig(1, antennaRfConfig);
            Application.ANTENNA_POWER_LEVEL = String.valueOf(power);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPower(POWER_LEVEL power) {
        // Each level maps to a fixed index, and a level with no case leaves 0. For example, MEDIUM
        // gives 150, and MAX gives 297 when RFID_RESTRICTED is set, otherwise 300.
        int newPower = 0;
        switch (power) {
            case MIN:
                newPower = 15;
                break;
            case VERY_LOW:
                newPower = 20;
                break;
            case LOW:
                newPower = 80;
                break;
            case MEDIUM:
                newPower = 150;
                break;
            case HIGH:
                newPower = 230;
                break;
            case VERY_HIGH:
                newPower = 270;
                break;
            case MAX:
                newPower = Application.CONFIG_INFO.RFID_RESTRICTED ? 297 : 300;
                break;
        }

        setPower((short) newPower);
    }

    @Override
    public void updateBattery() {
        // Skipped when not connected. Battery values are not read here; they reach Application
        // only through the BATTERY_EVENT branch of eventStatusNotify.
        if (!isInValidState())
            return;

        try {
            rfidReader.Config.getDeviceStatus(true, false, false);
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    private void loadConfiguration() throws InvalidUsageException, OperationFailureException {
        // Copies antenna 1's current settings into Application. Only RF mode table 0 is read.
        // Position i in LINKED_PROFILES equals key i in LINKED_PROFILES_WITH_INDEX and the mode
        // table index, the same value configure sends back as linkProfileIndex.
        Application.TAG_POPULATION = rfidReader.Config.Antennas.getSingulationControl(1).getTagPopulation();
        Application.ANTENNA_POWER_LEVEL = String.valueOf(rfidReader.Config.Antennas.getAntennaRfConfig(1).getTransmitPowerIndex());
        Application.TARI = String.valueOf(rfidReader.Config.Antennas.getAntennaRfConfig(1).getTari());
        Application.LINKED_PROFILES.clear();
        Application.LINKED_PROFILES_WITH_INDEX.clear();
        RFModes rfModes = rfidReader.ReaderCapabilities.RFModes;
        RFModeTable rfModetbl = rfModes.getRFModeTableInfo(0);

        for (int intcount = 0; intcount < rfModetbl.length(); intcount++) {
            RFModeTableEntry entry = rfModetbl.getRFModeTableEntryInfo(intcount);
            // Six fields separated by single spaces: BDR, modulation, PIE, minimum, maximum and
            // step tari.
            String profile = entry.getBdrValue() + " " + entry.getModulation() + " " + entry.getPieValue() + " " +
                    entry.getMinTariValue() + " " + entry.getMaxTariValue() + " " + entry.getStepTariValue();
            Application.LINKED_PROFILES_WITH_INDEX.put(intcount, profile);
            Application.LINKED_PROFILES.add(profile);
        }

        Application.ANTENNA_LINK_PROFILE_INDEX = rfidReader.Config.Antennas.getRFMode(1).getTableIndex();
        Application.SUPPORTED_REGIONS.clear();
        SupportedRegions supportedRegions = rfidReader.ReaderCapabilities.SupportedRegions;

        for (int intcount = 0; intcount < supportedRegions.length(); intcount++) {
            Application.SUPPORTED_REGIONS.add(supportedRegions.getRegionInfo(intcount).getName());
        }
    }

    private void initializeConfiguration() throws InvalidUsageException, OperationFailureException {
        // Runs in this order on every connect. An exception from a throwing step skips the steps
        // after it and makes connectReader return false. disableBeepOnUniqueTag and
        // setAttributeBatteryDisconnect catch their own exceptions, so they never abort the
        // connect.
        disableBatchMode();
        disableSound();
        disableBeepOnUniqueTag();
        disableDynamicPower();
        setDefaultRegion();
        setAttributeBatteryDisconnect();
    }

    private void setAttributeBatteryDisconnect() {
        SetAttribute setAttribute = new SetAttribute();
        setAttribute.setAttvalue("0");
        setAttribute.setAtttype("B");
        setAttribute.setAttnum(1765);

        try {
            rfidReader.Config.setAttribute(setAttribute);
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    private void disableBatchMode() throws InvalidUsageException, OperationFailureException {
        rfidReader.Config.setBatchMode(BATCH_MODE.DISABLE);
    }

    private void disableSound() throws InvalidUsageException, OperationFailureException {
        rfidReader.Config.setBeeperVolume(BEEPER_VOLUME.QUIET_BEEP);
    }

    private void disableBeepOnUniqueTag() {
        try {
            rfidReader.Config.setUniqueTagReport(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disableDynamicPower() throws InvalidUsageException, OperationFailureException {
        rfidReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.DISABLE);
    }

    private void setDefaultRegion() throws InvalidUsageException, OperationFailureException {
        if (!DEFAULT_REGION.equals("")) {
            RegulatoryConfig regulatoryConfig = rfidReader.Config.getRegulatoryConfig();

            // With RFID_RESTRICTED set, the fixed code "CHL" is used instead of DEFAULT_REGION.
            // This region is applied at connect, before configure can change it.
            if (!Application.CONFIG_INFO.RFID_RESTRICTED)
                regulatoryConfig.setRegion(DEFAULT_REGION);
            else
                regulatoryConfig.setRegion("CHL");

            rfidReader.Config.setRegulatoryConfig(regulatoryConfig);

        }
    }

    @Override
    public void RFIDReaderAppeared(ReaderDevice readerDevice) {
    }

    @Override
    public void RFIDReaderDisappeared(ReaderDevice readerDevice) {
    }

    @Override
    public void eventReadNotify(RfidReadEvents rfidReadEvents) {
        // Pulls up to 100 buffered tags for each read notification.
        TagData[] myTags = rfidReader.Actions.getReadTags(100);

        if (myTags != null) {
            for (int index = 0; index < myTags.length; index++) {
                TagData tagData = myTags[index];

                // Tags carrying location info are skipped, as are tags whose access operation
                // failed. Plain inventory reads have a null op status and pass through.
                if (tagData.isContainsLocationInfo() || tagData == null)
                    continue;
                else if (tagData.getOpStatus() != null && tagData.getOpStatus() != ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)
                    continue;

                String tagID = tagData.getTagID();
                String peakRSSI = Integer.toString(tagData.getPeakRSSI());

                // A successful TID read goes to accessTagListener with the bank data. The same tag
                // is then also passed to epcListener like any inventory read, with its peak RSSI
                // as a decimal string.
                if (accessTagListener != null && (tagData.getOpCode() != null && tagData.getOpCode().toString().equalsIgnoreCase("ACCESS_OPERATION_READ"))) {
                    String memoryBank = tagData.getMemoryBank().toString();
                    String data = tagData.getMemoryBankData().toString();

                    if (memoryBank.equalsIgnoreCase("MEMORY_BANK_TID")) {
                        accessTagListener.onAccessTagListened(tagID, data, TAG_ACCESS_OPERATION.READ_TID, TAG_ACCESS_OPERATION_RESULT.OK);
                    }
                }

                if (epcListener != null)
                    epcListener.onEpcListened(tagID, peakRSSI);

                Log.d("EPC_READ", tagID);
            }
        }
    }


    @Override
    public void eventStatusNotify(RfidStatusEvents rfidStatusEvents) {
        // Disconnection and inventory start and stop events are ignored, so a reader dropping out
        // does not change CONNECTED_DEVICE or IS_RFID_STARTED here.
        if (rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.DISCONNECTION_EVENT ||
                rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.INVENTORY_START_EVENT ||
                rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.INVENTORY_STOP_EVENT) {
            return;
        }

        // Trigger presses and releases are forwarded only while the app's activity is visible.
        // Otherwise the event falls through to the battery check, which does not match, and is
        // dropped.
        if (rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT &&
                Application.isActivityVisible()) {
            if (triggerListener != null) {
                if (rfidStatusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED) {
                    triggerListener.onTriggerPressed();
                } else if (rfidStatusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED) {
                    triggerListener.onTriggerReleased();
                }
            }

            return;
        }

        if (rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.BATTERY_EVENT) {
            Events.BatteryData batteryData = rfidStatusEvents.StatusEventData.BatteryData;
            // The Application mirrors are updated before the listener is called, so a listener
            // that reads them sees the new values.
            Application.BATTERY_CAUSE = batteryData.getCause();
            Application.BATTERY_CHARGING = batteryData.getCharging();
            Application.BATTERY_LEVEL = batteryData.getLevel();

            if (batteryStatusListener != null) {
                batteryStatusListener.onBatteryStatus(batteryData.getLevel(), batteryData.getCharging(), batteryData.getCause());
            }
        }
    }

    /**
     * Called once, from this class's constructor, to create the Readers handle.
     */
    protected abstract ENUM_TRANSPORT getTransport();

    @Override
    public boolean isValid() {
        // Always true, whatever the connection state.
        return (true);
    }
}
