/*
 * Wraps an RFID handheld reader from the RFID API3 library behind the app's Device contract. It
 * discovers the reader, connects and configures it, runs inventories, filters and writes tags, and
 * turns reader events into listener callbacks. A connect pass (open, or the reader-appeared
 * callback) replaces rfidReader, enables events, applies startup settings, picks an M4 link
 * profile and copies the reader's settings into static Application fields that the rest of the app
 * reads. Most operations call straight into rfidReader, so they need a successful connect first.
 * Barcode input instead arrives as broadcasts handled by a registered DataWedgeReceiver, and
 * setOperatingMode switches the trigger between the two modes.
 */
package com.fendatro.android.smartretail.flavor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.devices.Configuration;
import com.fendatro.android.smartretail.devices.ConnectableDevice;
import com.fendatro.android.smartretail.devices.Device;
import com.fendatro.android.smartretail.enumerators.OPERATING_MODE;
import com.fendatro.android.smartretail.enumerators.POWER_LEVEL;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION_RESULT;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.receivers.DataWedgeReceiver;
import com.zebra.rfid.api3.ACCESS_OPERATION_STATUS;
import com.zebra.rfid.api3.Antennas;
import com.zebra.rfid.api3.BATCH_MODE;
import com.zebra.rfid.api3.BEEPER_VOLUME;
import com.zebra.rfid.api3.DYNAMIC_POWER_OPTIMIZATION;
import com.zebra.rfid.api3.ENUM_TRANSPORT;
import com.zebra.rfid.api3.ENUM_TRIGGER_MODE;
import com.zebra.rfid.api3.FILTER_ACTION;
import com.zebra.rfid.api3.HANDHELD_TRIGGER_EVENT_TYPE;
import com.zebra.rfid.api3.IEvents;
import com.zebra.rfid.api3.INVENTORY_STATE;
import com.zebra.rfid.api3.InvalidUsageException;
import com.zebra.rfid.api3.MEMORY_BANK;
import com.zebra.rfid.api3.OperationFailureException;
import com.zebra.rfid.api3.PreFilters;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.RFModeTable;
import com.zebra.rfid.api3.RFModeTableEntry;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.RegionInfo;
import com.zebra.rfid.api3.RegulatoryConfig;
import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.rfid.api3.RfidReadEvents;
import com.zebra.rfid.api3.RfidStatusEvents;
import com.zebra.rfid.api3.SESSION;
import com.zebra.rfid.api3.SL_FLAG;
import com.zebra.rfid.api3.START_TRIGGER_TYPE;
import com.zebra.rfid.api3.STATE_AWARE_ACTION;
import com.zebra.rfid.api3.STATUS_EVENT_TYPE;
import com.zebra.rfid.api3.STOP_TRIGGER_TYPE;
import com.zebra.rfid.api3.SetAttribute;
import com.zebra.rfid.api3.StartTrigger;
import com.zebra.rfid.api3.StopTrigger;
import com.zebra.rfid.api3.SupportedRegions;
import com.zebra.rfid.api3.TARGET;
import com.zebra.rfid.api3.TagAccess;
import com.zebra.rfid.api3.TagData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public abstract class DeviceZebraBase extends Device implements RfidEventsListener, Readers.RFIDReaderEventHandler {

    /**
     * Subclasses fill these in. DEVICE_MODEL names the single entry built by loadReader and is
     * stored as CONNECTED_PORT on connect. An empty DEFAULT_REGION makes setDefaultRegion leave
     * the reader's region untouched.
     */
    protected String DEVICE_MODEL = "", DEFAULT_REGION = "USA";
    /**
     * Model tag checked by disableBatchMode; with UNKNOWN, batch mode is always disabled.
     */
    protected MODEL MODEL_2 = MODEL.UNKNOWN;

    private static final String TAG = "DeviceZebraBase";
    private Context context;
    /**
     * Set only after loadAvailableReaders finishes without an exception, so a failed load is
     * retried on the next initialize call.
     */
    private boolean isInitialized = false;
    /**
     * The connected reader handle. connect and the reconnect task replace it, and it is nulled
     * when the reader disappears. Most operations dereference it directly, so they need a prior
     * successful connect.
     */
    private RFIDReader rfidReader;
    private final Readers readers;
    /**
     * Session last chosen through setSession. applyHeaderFilter and setTargetByBank reapply it
     * when they rewrite singulation control, so a filter change keeps the chosen session.
     */
    SESSION zebraSession = SESSION.SESSION_S1;
    DataWedgeReceiver receiver;
    IntentFilter filter;
    /**
     * Single worker thread that runs reconnect tasks one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guards RFIDReaderAppeared so only one reconnect is queued or running at a time. Further
     * appear events are dropped until the task's finally block clears the flag.
     */
    private final AtomicBoolean reconnecting = new AtomicBoolean(false);

    protected DeviceZebraBase(Context parentContext) {
        super();
        this.context = parentContext;

        // getTransport is called here, before any subclass constructor body runs, so
        // implementations must not rely on subclass instance fields.
        this.readers = new Readers(this.context, getTransport());
        // Registers this object as the handler for RFIDReaderAppeared and RFIDReaderDisappeared.
        Readers.attach(this);

        // Barcode
        filter = new IntentFilter();
        // Only broadcasts with this action in the default category reach the DataWedgeReceiver
        // registered in setBarcodeListener.
        filter.addAction("com.fendatro.DWBARCODE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
    }

    protected abstract ENUM_TRANSPORT getTransport();

    @Override
    public ArrayList<ConnectableDevice> getAvailableReaders(){
        // When a device is connected, this marks list entry 0 as connected and copies serial and
        // model from CAPABILITIES. Because it reads entry 0, it relies on the list having been
        // filled by an earlier call.
        updateConnectedDeviceDetails(Application.CONNECTED_DEVICE);
        // The lock keeps concurrent callers, such as the thread started by initialize, from
        // rebuilding the shared list at the same time.
        synchronized (this){
            if ( Application.AVAILABLE_DEVICES == null || Application.AVAILABLE_DEVICES.isEmpty()){
                Log.d(TAG, "getAvailableReaders: loadReader");
                loadReader();
            }
        }
        return Application.AVAILABLE_DEVICES;
    }

    @Override
    public boolean close(){
        // No reader was ever connected, or it was disposed, so there is nothing to disconnect and
        // the call counts as success.
        if (rfidReader == null){
            return true;
        }
        try{
            // The handle is kept after disconnecting. isInValidState turns false, and a later
            // connect disposes of the handle.
            rfidReader.disconnect();
            return true;
        } catch(InvalidUsageException | OperationFailureException e){
            Logger.getLogger(getClass().getName()).severe(e.toString());
            return false;
        }
    }

    @Override
    public boolean isConnectionReady(){
        // readers is final and created in the constructor, so this is true for every constructed
        // instance. It does not mean a reader is connected; isInValidState checks that.
        return readers != null;
    }

    @Override
    public boolean isValid(){
        return true;
    }

    @Override
    public boolean isInValidState(){
        return rfidReader != null && rfidReader.isConnected();
    }

    @Override
    public void setContext(Context context){
        this.context = context;
    }

    @Override
    public void initialize(){
        Log.d(TAG, "initialize: ");
        LoadReadersExecutor executor = new LoadReadersExecutor();
        // Discovery runs on a fresh thread from LoadReadersExecutor, so AVAILABLE_DEVICES is
        // filled later and asynchronously. This local shadows the executor field, which only
        // reconnects use.
        executor.execute(this::loadAvailableReaders);
    }

    private void loadReader(){
        // Builds exactly one placeholder entry with the fixed address COM_PORT.
        // loadAvailableReaders later fills in its serial and password.
        Application.AVAILABLE_DEVICES.clear();
        ConnectableDevice device = new ConnectableDevice();
        device.setModel(DEVICE_MODEL);
        device.setAddress("COM_PORT");
        device.setName("Zebra " + DEVICE_MODEL);
        Application.AVAILABLE_DEVICES.add(device);
    }

    @Override
    public void startRfid(){
        try{
            // With READ_TID set, a TID-bank read access is registered before the inventory starts.
            // Reads reported to eventReadNotify can then carry TID data, which it forwards as
            // READ_TID results.
            if (Application.READ_TID){
                TagAccess tagAccess = new TagAccess();
                TagAccess.ReadAccessParams params = tagAccess.new ReadAccessParams();
                params.setCount(0);
                params.setOffset(0);
                params.setMemoryBank(MEMORY_BANK.MEMORY_BANK_TID);
                rfidReader.Actions.TagAccess.readEvent(params, null, null);
            }
            // IS_RFID_STARTED is set only if perform did not throw. A failure leaves the flag as
            // it was and is only logged.
            rfidReader.Actions.Inventory.perform();
            Application.IS_RFID_STARTED = true;
        } catch(InvalidUsageException | OperationFailureException e){
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
    }

    @Override
    public void setSession(RFID_SESSION session){
        try{
            // Maps the app enum to the library SESSION by its numeric value and stores it so later
            // filter setups reuse it.
            zebraSession = SESSION.GetSession(session.getEnumValue());
            Antennas.SingulationControl singulationControl = rfidReader.Config.Antennas.getSingulationControl(1);
            singulationControl.setSession(zebraSession);
            // Only antenna 1 is configured. SL_ALL selects tags whatever their SL flag, unlike the
            // SL_FLAG_ASSERTED used by the filter setups.
            singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
            singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL);
            rfidReader.Config.Antennas.setSingulationControl(1, singulationControl);
        } catch(InvalidUsageException | OperationFailureException e){
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
    }

    @Override
    public boolean open(ConnectableDevice connectableDevice){
            // A failed connect returns false without notifying listeners. On success, listeners
            // hear onConfigurationUpdate and then onDialogDismiss, after loadConfiguration has
            // refreshed the Application fields.
            if  (!connect(connectableDevice))
                return false;
            sendConfigurationUpdate();
            dismissDialog();
            return true;
    }

    private boolean connect(ConnectableDevice connectableDevice){
        // Always takes the first reader the library lists, whatever device was passed. An empty
        // list throws inside the try and ends as a false return.
        try {
            // dispose old
            if (rfidReader != null) {
                // An existing handle is disconnected and dropped first, so a reopen starts from a
                // fresh handle.
                if (rfidReader.isConnected()) {
                    rfidReader.disconnect();
                }
                rfidReader = null;
            }

            // connect new
            rfidReader = readers.GetAvailableRFIDReaderList().get(0).getRFIDReader();
            
            // CONNECTED_DEVICE and CONNECTED_PORT are published before connecting. The catch
            // clears the device again if the reader did not end up connected.
            Application.CONNECTED_DEVICE = connectableDevice;
            Application.CONNECTED_PORT = DEVICE_MODEL;
            // Each step appends its name to DEVICE_INFO_DEBUG before running, so after a failure
            // the text ends with the step that threw, followed by its stack trace. Success
            // replaces the whole trail with Connected OK.
            Application.DEVICE_INFO_DEBUG += "Connect... ";
            rfidReader.connect();
            Application.DEVICE_INFO_DEBUG += "attachEvents... ";
            // The order matters: events are enabled first, startup settings applied next, then the
            // M4 profile is chosen. loadConfiguration runs last, so the profile index it reads
            // back from the reader reflects the mode just set.
            attachEvents();
            Application.DEVICE_INFO_DEBUG += "initializeConfiguration... ";
            initializeConfiguration();
            Application.DEVICE_INFO_DEBUG += "setModeM4Automatically... ";
            setModeM4Automatically();
            Application.DEVICE_INFO_DEBUG += "loadConfiguration... ";
            loadConfiguration();
            Application.DEVICE_INFO_DEBUG = "Connected OK";
            return true;
        } catch (Exception e){
            Logger.getLogger(getClass().getName()).severe(e.toString());
            Application.DEVICE_INFO_DEBUG += Arrays.toString(e.getStackTrace());
            // If the failure came after the reader connected, CONNECTED_DEVICE is kept, so the
            // published device matches isInValidState.
            if (!isInValidState())
                Application.CONNECTED_DEVICE = null;
            return false;
        }
    }

    private void attachEvents() throws InvalidUsageException, OperationFailureException {
        // Enables each event family handled in eventReadNotify and eventStatusNotify. With a null
        // Events object, nothing is enabled and no listener is attached, and no error is raised.
        if(rfidReader.Events != null){
            rfidReader.Events.setReaderDisconnectEvent(true);
            rfidReader.Events.setInventoryStartEvent(true);
            rfidReader.Events.setInventoryStopEvent(true);
            rfidReader.Events.setTagReadEvent(true);
            rfidReader.Events.setHandheldEvent(true);
            rfidReader.Events.setBatteryEvent(true);
            rfidReader.Events.setPowerEvent(true);
            rfidReader.Events.setOperationEndSummaryEvent(true);

            rfidReader.Events.addEventsListener(this);
        }
    }

    @Override
    public void applyHeaderFilter(){
        try{
            //State Aware Singulation Action for a tag
            rfidReader.Actions.PreFilters.deleteAll();

            // Matching tags are marked through a state-aware action on the SL flag, and
            // singulation is switched to SL_FLAG_ASSERTED so the inventory follows that flag.
            // Example: an EPC header of 30 gives the mask 0030, matched as 16 bits from bit 24 of
            // the EPC bank. The header digits therefore line up with bit 32, where the EPC starts
            // after the CRC and PC words.
            if (Application.CONFIG_INFO.USE_HARDWARE_FILTER){
                Antennas.SingulationControl singulationControl = rfidReader.Config.Antennas.getSingulationControl(1);
                singulationControl.setSession(zebraSession);
                singulationControl.setTagPopulation((short)Application.TAG_POPULATION);
                singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
                singulationControl.Action.setSLFlag(SL_FLAG.SL_FLAG_ASSERTED);
                rfidReader.Config.Antennas.setSingulationControl(1, singulationControl);
                //Set prefilter
                PreFilters.PreFilter preFilter = rfidReader.Actions.PreFilters.new PreFilter();
                String tagMask = "00" + Application.EPC_INFO.getEpcHeader();
                preFilter.setTagPattern(tagMask);
                preFilter.setBitOffset(24);
                preFilter.setTagPatternBitCount((short)(tagMask.length() * 4));
                preFilter.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
                preFilter.setFilterAction(FILTER_ACTION.FILTER_ACTION_STATE_AWARE);
                preFilter.StateAwareAction.setTarget(TARGET.TARGET_SL);
                preFilter.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B);
                rfidReader.Actions.PreFilters.add(preFilter);
            }
        } catch(InvalidUsageException | OperationFailureException e) {
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
    }

    @Override
    public void setOperatingMode(OPERATING_MODE operatingMode) {
        // Calls the two-argument form until it reports done. That form reports done on success, or
        // on a failure at retryCount 3, so there are at most four attempts, each failure followed
        // by a 100 ms pause.
        int retryCount = 0;
        boolean bResult = false;
        while (!bResult){
            bResult = setOperatingMode(operatingMode, retryCount);
            retryCount++;
        }
    }

    private boolean setOperatingMode(OPERATING_MODE operatingMode, int retryCount){
        boolean bResult = false;
        try{
            // Change Operative Mode
            Intent i = new Intent();
            // The ENABLE_DATAWEDGE extra turns the scanner service on for barcode mode and off for
            // RFID mode, so the trigger drives one of the two at a time.
            i.setAction("com.symbol.datawedge.api.ACTION");

            // Any other mode value changes nothing on the reader but still broadcasts an intent
            // without the enable extra.
            switch (operatingMode){
                case MODE_BARCODE:
                    rfidReader.Config.setTriggerMode(ENUM_TRIGGER_MODE.BARCODE_MODE , false);
                    i.putExtra("com.symbol.datawedge.api.ENABLE_DATAWEDGE", true);
                    break;
                case MODE_RFID:
                    rfidReader.Config.setTriggerMode(ENUM_TRIGGER_MODE.RFID_MODE, false);
                    i.putExtra("com.symbol.datawedge.api.ENABLE_DATAWEDGE", false);
                    break;
            }
            context.sendBroadcast(i);
            bResult = true;
        }
        catch (Exception ex)
        {
            Logger.getLogger(getClass().getName()).severe(ex.toString());
            try {
                // Switching to barcode mode fails with RFID_OPERATION_IN_PROGRESS while an
                // inventory runs, so the inventory is stopped before the next attempt.
                if(ex instanceof OperationFailureException &&
                        operatingMode == OPERATING_MODE.MODE_BARCODE &&
                        ( (OperationFailureException)ex).getStatusDescription().equals("RFID_OPERATION_IN_PROGRESS")){

                    stopRfid();
                }
            }
            catch (Exception e){
                Logger.getLogger(getClass().getName()).severe(e.toString());
            }

            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e){
                Logger.getLogger(getClass().getName()).severe(e.toString());
            }
            if (retryCount >= 3){
                bResult = true;
            }
        }
        return bResult;
    }

    @Override
    public void configure(Configuration configuration){
        try{
            // Power, tari and link profile are written together from the configuration whenever
            // any one of them changed. The configuration must therefore carry current values for
            // all three.
            if (configuration.powerChanged || configuration.tariChanged || configuration.linkProfileIndexChanged){
                Antennas.AntennaRfConfig antennaRfConfig = rfidReader.Config.Antennas.getAntennaRfConfig(1);
                antennaRfConfig.setTransmitPowerIndex(configuration.getPower());
                antennaRfConfig.setTari(configuration.getTari());
                antennaRfConfig.setrfModeTableIndex(configuration.getLinkProfileIndex());
                rfidReader.Config.Antennas.setAntennaRfConfig(1, antennaRfConfig);
                // The Application mirrors update only after the reader accepted the change. A
                // thrown exception skips them and every later group.
                Application.ANTENNA_LINK_PROFILE_INDEX = configuration.getLinkProfileIndex();
                Application.TARI = String.valueOf(configuration.getTari());
            }

            if (configuration.tagPopulationChanged){
                Antennas.SingulationControl singulationControl = rfidReader.Config.Antennas.getSingulationControl(1);
                singulationControl.setTagPopulation((short)configuration.getTagPopulation());
                rfidReader.Config.Antennas.setSingulationControl(1, singulationControl);
                Application.TAG_POPULATION = configuration.getTagPopulation();
            }

            // Region and hopping are likewise always written as a pair.
            if (configuration.regionChanged || configuration.hoppingEnabledChanged){
                RegulatoryConfig regulatoryConfig = rfidReader.Config.getRegulatoryConfig();
                regulatoryConfig.setRegion(configuration.getRegion());
                regulatoryConfig.setIsHoppingOn(configuration.isHoppingEnabled());
                rfidReader.Config.setRegulatoryConfig(regulatoryConfig);
            }
        } catch(InvalidUsageException | OperationFailureException e){
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
    }

    @Override
    public void stopRfid(){
        try{
            // Any failure, including a missing reader, is logged and leaves IS_RFID_STARTED
            // unchanged.
            rfidReader.Actions.Inventory.stop();
            Application.IS_RFID_STARTED = false;
        } catch(Exception e){
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
    }

    // region Access
    @Override
    public void write(String targetEpc, String targetTid, String data, boolean oldEpc, boolean isEncrypted){
        // Writes the new EPC into the EPC bank at word offset 2, past the CRC and PC words, with
        // access password 0. data is hex at four characters per 16-bit word, so a 24-character EPC
        // gives a length of 6. writeWait runs on an AsyncTask, off the caller's thread, and the
        // result reaches accessTagListener on the main thread.
        TagAccess tagAccess = new TagAccess();
        TagAccess.WriteAccessParams writeAccessParams = tagAccess.new WriteAccessParams();
        writeAccessParams.setAccessPassword(0);
        writeAccessParams.setWriteDataLength(data.length() / 4);
        writeAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
        writeAccessParams.setOffset(2);
        writeAccessParams.setWriteData(data);

        new AsyncTask<Void, Void, Boolean>(){
            private Boolean bResult = false;

            @Override
            protected Boolean doInBackground(Void... voids){
                try{
                    // The tag is targeted by TID when one is given and by its current EPC
                    // otherwise, so the write is aimed at the intended tag.
                    if (targetTid == null){
                        setTargetByBank(MEMORY_BANK.MEMORY_BANK_EPC, targetEpc, 0);
                    }
                    else{
                        setTargetByBank(MEMORY_BANK.MEMORY_BANK_TID, targetTid, 0);
                    }
                    rfidReader.Actions.TagAccess.writeWait(targetEpc, writeAccessParams, null, null);
                    setTargetByBank(MEMORY_BANK.MEMORY_BANK_EPC, data, 0);
                    bResult = true;
                } catch(InvalidUsageException ex){
                    Logger.getLogger(getClass().getName()).severe(ex.toString());
                } catch(OperationFailureException ex){
                    Logger.getLogger(getClass().getName()).severe(ex.toString());
                }
                // Runs after both success and failure. The empty value makes setTargetByBank
                // remove every prefilter and return, leaving later inventories unfiltered.
                setTargetByBank(MEMORY_BANK.MEMORY_BANK_EPC, "", 0);
                return bResult;
            }

            @Override
            protected void onPostExecute(Boolean bResult){
                if (accessTagListener == null)
                {
                    return;
                }

                // Both outcomes report the written data as the EPC with no TID. Only a failure
                // also dismisses the dialog, and it reports UNDEFINED instead of OK.
                if (!bResult){
                    dismissDialog();
                    accessTagListener.onAccessTagListened(
                            data, // EPC
                            null, // TID
                            TAG_ACCESS_OPERATION.WRITE,
                            TAG_ACCESS_OPERATION_RESULT.UNDEFINED);
                    return;
                }

                accessTagListener.onAccessTagListened(
                        data, // EPC
                        null, // TID
                        TAG_ACCESS_OPERATION.WRITE,
                        TAG_ACCESS_OPERATION_RESULT.OK);
            }
        }.execute();
    }
    // endregion

    @Override
    public void setBarcodeListener(BarcodeListener barcodeListener){
        try{
            if (receiver != null){
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // It is logged so the listener can still be replaced.
                context.unregisterReceiver(receiver);
            }
        } catch(IllegalArgumentException e){
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
        receiver = null;
        if (barcodeListener != null){
            receiver = new DataWedgeReceiver(barcodeListener);
            // A null listener only removes the old receiver. RECEIVER_EXPORTED lets broadcasts
            // from other apps reach the new one.
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        }

        super.setBarcodeListener(barcodeListener);
    }

    // region Target (filtering)
    //region Target by Mask (Same EPC)
    @Override
    public void setTargetEpc(String epcHeader, int offset){
        // The offset counts hex digits from the start of the EPC; setTargetByBank does the bit
        // arithmetic.
        setTargetByBank(MEMORY_BANK.MEMORY_BANK_EPC, epcHeader, offset);
    }

    @Override
    public void setTargetEpc(String epcHeader, String tidHeader){
        //TODO: Unimplemented
    }
    //endregion
    // endregion

    @Override
    public String getSerializedConfiguration(){
        String deviceInfoGenerated = "";

        Gson gson = new Gson();
        // Sections are joined with CRLF. If the antenna queries throw, only the CONFIG section is
        // returned.
        String config = gson.toJson(rfidReader.Config);
        deviceInfoGenerated += "CONFIG: " + config + "\r\n";
        try{
            String antennaConfig = gson.toJson(rfidReader.Config.Antennas.getAntennaConfig(1));
            deviceInfoGenerated += "ANTENNAS: " + antennaConfig + "\r\n";

            String singulationConfig = gson.toJson(rfidReader.Config.Antennas.getSingulationControl(1));
            deviceInfoGenerated += "SINGULATION: " + singulationConfig + "\r\n";
        } catch(InvalidUsageException | OperationFailureException e){
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }

        return deviceInfoGenerated;
    }

    @Override
    public void updateBattery(){
        // Skipped unless a reader is connected.
        if (!isInValidState()){
            return;
        }
        try{
            // Only the first flag is set, asking for battery status. Battery events are stored and
            // forwarded by eventStatusNotify.
            rfidReader.Config.getDeviceStatus(true,false,false);
        } catch(InvalidUsageException | OperationFailureException e){
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
    }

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

    private void loadAvailableReaders(){
        // Does nothing after one successful load.
        if (!isInitialized)
            try {
                Log.d(TAG, "loadAvailableReaders: start");
                // Called for its side effect of filling AVAILABLE_DEVICES with the single
                // placeholder entry.
                getAvailableReaders();
                Log.d(TAG, "loadAvailableReaders: gotAvailableReaders");
                List<ReaderDevice> readersList = readers.GetAvailableRFIDReaderList();
                Log.d(TAG, "loadAvailableReaders: gotReadersList");
                // Find devices
                for(ReaderDevice readerDevice : readersList){
                    Log.d(TAG, "loadAvailableReaders: reader" + readerDevice.getName());
                    // Every reader found is written into entry 0, so with several readers the last
                    // one's name and password win.
                    Application.AVAILABLE_DEVICES.get(0).setSerial(readerDevice.getName());
                    Application.AVAILABLE_DEVICES.get(0).setPassword(readerDevice.getPassword());
                }

                isInitialized = true;
            } catch (Exception e){
                Logger.getLogger(getClass().getName()).severe(e.toString());
            }
    }

    private void updateConnectedDeviceDetails(ConnectableDevice connectableDevice){
        if(connectableDevice != null){
            Log.d(TAG, "updateConnectedDeviceDetails: Available devices: " + Application.AVAILABLE_DEVICES.size());
            Application.AVAILABLE_DEVICES.get(0).setConnected(true);
            // Serial and model are overwritten only when CAPABILITIES holds those keys. Otherwise
            // the values from loadReader or loadAvailableReaders stay.
            if(Application.CAPABILITIES.containsKey("SERIAL_NUMBER"))
                Application.AVAILABLE_DEVICES.get(0).setSerial(Application.CAPABILITIES.get("SERIAL_NUMBER"));
            if(Application.CAPABILITIES.containsKey("MODEL_NAME"))
                Application.AVAILABLE_DEVICES.get(0).setModel(Application.CAPABILITIES.get("MODEL_NAME"));
        }
    }

    /**
     * Replaces all prefilters with one that matches value in the given bank, or with none when
     * value is empty. offset counts hex digits of 4 bits each, and on the EPC bank 32 bits are
     * added to skip the CRC and PC words. Example: EPC bank, value 3034, offset 2 gives bit offset
     * 40 and a 16-bit pattern.
     */
    private void setTargetByBank(MEMORY_BANK memoryBank, String value, int offset){
        try{
            Log.d(TAG, "setTargetByBank: Inicio");

            if (rfidReader.Actions.PreFilters.length() > 0){
                Log.d(TAG, "setTargetByBank: deletingAll");
                rfidReader.Actions.PreFilters.deleteAll();
                Log.d(TAG, "setTargetByBank: deletedAll");
            }
            Log.d(TAG, "setTargetByBank: after deleteAll");
            // Filters are already cleared here, so an empty value leaves the reader unfiltered.
            // value must not be null, because the resulting NullPointerException is outside the
            // caught types.
            if (value.isEmpty()){
                Log.d(TAG, "setTargetByBank: return mask empty");
                return;
            }

            // Singulation is set as in applyHeaderFilter, reusing the stored session and
            // TAG_POPULATION.
            Antennas.SingulationControl singulationControl = rfidReader.Config.Antennas.getSingulationControl(1);
            singulationControl.setSession(zebraSession);
            singulationControl.setTagPopulation((short)Application.TAG_POPULATION);
            singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
            singulationControl.Action.setSLFlag(SL_FLAG.SL_FLAG_ASSERTED);
            rfidReader.Config.Antennas.setSingulationControl(1, singulationControl);

            //Set prefilter
            PreFilters.PreFilter preFilter = rfidReader.Actions.PreFilters.new PreFilter();
            preFilter.setTagPattern(value);
            preFilter.setBitOffset((short) ((offset * 4) + (memoryBank == MEMORY_BANK.MEMORY_BANK_EPC ? 32 : 0)));
            preFilter.setTagPatternBitCount((short) (value.length() * 4));
            preFilter.setMemoryBank(memoryBank);
            preFilter.setFilterAction(FILTER_ACTION.FILTER_ACTION_STATE_AWARE);
            preFilter.StateAwareAction.setTarget(TARGET.TARGET_SL);
            preFilter.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B);
            rfidReader.Actions.PreFilters.add(preFilter);
            Log.d(TAG, "setTargetByBank: Finish");
        } catch(InvalidUsageException | OperationFailureException e){
            Log.d(TAG, "setTargetByBank: Exception");
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
    }

    @Override
    public void setPower(short power){
        try {
            Antennas.AntennaRfConfig antennaRfConfig = rfidReader.Config.Antennas.getAntennaRfConfig(1);
            // The value is a transmit power index passed to the reader unchanged.
            // ANTENNA_POWER_LEVEL updates only if the reader accepted it.
            antennaRfConfig.setTransmitPowerIndex(power);
            rfidReader.Config.Antennas.setAntennaRfConfig(1, antennaRfConfig);
            Application.ANTENNA_POWER_LEVEL = String.valueOf(power);
        } catch (Exception e){
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
    }

    @Override
    public void setPower(POWER_LEVEL power){
        // Each level maps to a fixed index passed to setPower(short). MAX gives 297 instead of 300
        // when RFID_RESTRICTED is set, and a level without a case leaves 0.
        int powerValue = 0;
        switch (power){
            case MAX:
                powerValue = (!Application.CONFIG_INFO.RFID_RESTRICTED ? 300 : 297);
                break;
            case VERY_HIGH:
                powerValue = 270;
                break;
            case HIGH:
                powerValue = 230;
                break;
            case MIN:
                powerValue = 15;
                break;
            case MEDIUM:
                powerValue = 150;
                break;
            case LOW:
                powerValue = 80;
                break;
            case VERY_LOW:
                powerValue = 20;
                break;
        }
        setPower((short) powerValue);
    }

    /**
     * Errors are logged here rather than thrown, so a reader that rejects this attribute does not
     * stop connect.
     */
    private void setAttributeBatteryDisconnect(){
        SetAttribute setAttribute = new SetAttribute();
        setAttribute.setAttvalue("0");
        setAttribute.setAtttype("B");
        setAttribute.setAttnum(1765);
        try{
            rfidReader.Config.setAttribute(setAttribute);
        } catch(InvalidUsageException | OperationFailureException e){
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
    }

    /**
     * Publishes the reader's current settings and capabilities into Application fields. A failure
     * in any query throws and fails the connect pass.
     */
    private void loadConfiguration() throws InvalidUsageException, OperationFailureException {
        Application.TAG_POPULATION = rfidReader.Config.Antennas.getSingulationControl(1).getTagPopulation();
        Application.ANTENNA_POWER_LEVEL = String.valueOf(rfidReader.Config.Antennas.getAntennaRfConfig(1).getTransmitPowerIndex());
        Application.TARI = String.valueOf(rfidReader.Config.Antennas.getAntennaRfConfig(1).getTari());
        // Both profile collections are cleared and refilled together, so list position i and map
        // key i name the same table entry. Each entry holds the bdr, modulation, pie, min, max and
        // step tari values, separated by spaces.
        Application.LINKED_PROFILES.clear();
        Application.LINKED_PROFILES_WITH_INDEX.clear();
        RFModeTable rfModeTable = rfidReader.ReaderCapabilities.RFModes.getRFModeTableInfo(0);
        for (int i = 0; i < rfModeTable.length(); i++) {
            RFModeTableEntry rfModeTableEntry = rfModeTable.getRFModeTableEntryInfo(i);
            StringBuilder linkProfileValue = new StringBuilder();
            linkProfileValue.append(rfModeTableEntry.getBdrValue()).append(" ");
            linkProfileValue.append(rfModeTableEntry.getModulation()).append(" ");
            linkProfileValue.append(rfModeTableEntry.getPieValue()).append(" ");
            linkProfileValue.append(rfModeTableEntry.getMinTariValue()).append(" ");
            linkProfileValue.append(rfModeTableEntry.getMaxTariValue()).append(" ");
            linkProfileValue.append(rfModeTableEntry.getStepTariValue());

            Application.LINKED_PROFILES_WITH_INDEX.put(i, linkProfileValue.toString());
            Application.LINKED_PROFILES.add(linkProfileValue.toString());
        }

        Application.ANTENNA_LINK_PROFILE_INDEX = rfidReader.Config.Antennas.getRFMode(1).getTableIndex();

        Application.SUPPORTED_REGIONS.clear();
        SupportedRegions supportedRegions = rfidReader.ReaderCapabilities.SupportedRegions;
        for (int index = 0; index < supportedRegions.length(); index++) {
            RegionInfo region = supportedRegions.getRegionInfo(index);
            Application.SUPPORTED_REGIONS.add(region.getName());
        }

        // Immediate start and stop triggers make Inventory.perform and Inventory.stop start and
        // end reading directly.
        StartTrigger startTrig = new StartTrigger();
        startTrig.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE);
        rfidReader.Config.setStartTrigger(startTrig);

        StopTrigger stopTrig = new StopTrigger();
        stopTrig.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);
        rfidReader.Config.setStopTrigger(stopTrig);
    }

    private void initializeConfiguration() throws InvalidUsageException, OperationFailureException {
        // disableBeepOnUniqueTag and setAttributeBatteryDisconnect log their own failures. The
        // other steps throw and abort the connect pass.
        disableBatchMode();
        disableSound();
        disableBeepOnUniqueTag();
        disableDynamicPower();
        setDefaultRegion();
        setAttributeBatteryDisconnect();
    }

    /**
     * Scans RF mode table 0 for the first entry whose label works out to M4 320K, then sets it as
     * antenna 1's mode with that entry's minimum tari. The label is the modulation factor plus the
     * rate times that factor, in thousands. Example: bdr 80000 with modulation value 2 gives
     * factor 4 and 80000*4/1000, so M4 320K. With no match, the mode stays as it was and only the
     * last label is logged.
     */
    private void setModeM4Automatically(){
        RFModeTable modeTable = rfidReader.ReaderCapabilities.RFModes.getRFModeTableInfo(0);
        String mode = "";
        for(int i = 0; i < modeTable.length(); i++){
            RFModeTableEntry modeEntry = modeTable.getRFModeTableEntryInfo(i);
            int modeBlf = modeEntry.getBdrValue();
            // A zero rate gets a fixed label and can never match.
            if(modeBlf == 0){
                mode = "FM0 0K";
            } else {
                int multiplicationFactor;
                switch(modeEntry.getModulation().getValue()){
                    case 1:
                        multiplicationFactor = 2;
                        break;
                    case 2:
                        multiplicationFactor = 4;
                        break;
                    case 3:
                        multiplicationFactor = 8;
                        break;
                    default:
                        multiplicationFactor = 1;
                }
                if(multiplicationFactor == 1){
                    if(modeEntry.getMaxTariValue() == 668){
                        mode = "AUTOMAC 668";
                    } else {
                        mode = "FM0 " + (modeBlf * multiplicationFactor) / 1000 + "K";
                    }
                } else {
                    mode = "M" + multiplicationFactor + " " + (modeBlf * multiplicationFactor) / 1000 + "K";
                }

                if(mode.equals("M4 320K")){

                    int modeIdentifer = modeEntry.getModeIdentifer();
                    try{
                        Antennas.RFMode transmitRF = rfidReader.Config.Antennas.getRFMode(1);
                        transmitRF.setTari(modeEntry.getMinTariValue());
                        transmitRF.setTableIndex(modeIdentifer);
                        rfidReader.Config.Antennas.setRFMode(1, transmitRF);
                    } catch (Exception e) {
                        // A failure to apply the mode is rethrown unchecked, which fails connect
                        // or the reconnect task through their catch blocks.
                        throw new RuntimeException(e);
                    }
                    // In connect, loadConfiguration later reads this index back from the reader.
                    Application.ANTENNA_LINK_PROFILE_INDEX = modeIdentifer;
                    break;
                }
            }
        }
        Log.e(TAG, mode);
    }

    @Override
    public void eventReadNotify(RfidReadEvents e){
        // Takes up to 100 buffered tags per event.
        TagData[] myTags = rfidReader.Actions.getReadTags(100);
        if (myTags != null) {
            for (TagData tdata : myTags) {

                // Location-info reports and failed access results are skipped; a tag with no op
                // status passes.
                if (tdata.isContainsLocationInfo()) {
                    continue;
                }

                if (tdata.getOpStatus() != null && tdata.getOpStatus() != ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) {
                    continue;
                }

                String strEpc = tdata.getTagID();
                String strRssi = Integer.toString(tdata.getPeakRSSI());

                if(accessTagListener != null) {
                    // Only TID-bank read results, such as those registered by startRfid, go to
                    // accessTagListener. Every tag that passed the checks still goes to
                    // epcListener below.
                    if (tdata.getOpCode() != null){
                        if (tdata.getOpCode().toString().equalsIgnoreCase("ACCESS_OPERATION_READ")){
                            String bank = tdata.getMemoryBank().toString();
                            String tid = tdata.getMemoryBankData();
                            if (bank.equalsIgnoreCase("MEMORY_BANK_TID")){
                                accessTagListener.onAccessTagListened(
                                        strEpc, // EPC
                                        tid,           // TID
                                        TAG_ACCESS_OPERATION.READ_TID,
                                        TAG_ACCESS_OPERATION_RESULT.OK);
                            }

                        }
                    }
                }

                if(epcListener != null){
                    // The RSSI is the peak value as a decimal string.
                    epcListener.onEpcListened(strEpc, strRssi);
                }

                Log.d("EPC_READ", strEpc);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Startup configuration methods
    private void disableBatchMode() throws InvalidUsageException, OperationFailureException {
        // Batch mode is disabled on every model except the two checked here.
        if(this.MODEL_2 != MODEL.RFD40){
            if(this.MODEL_2 != MODEL.MC3300XR){
                rfidReader.Config.setBatchMode(BATCH_MODE.DISABLE);
            }
        }
    }

    private void disableSound() throws InvalidUsageException, OperationFailureException {
        rfidReader.Config.setBeeperVolume(BEEPER_VOLUME.QUIET_BEEP);
    }

    private void disableBeepOnUniqueTag(){
        try{
            rfidReader.Config.setUniqueTagReport(false);
        } catch(Exception e){
            Logger.getLogger(getClass().getName()).severe(e.toString());
        }
    }

    private void disableDynamicPower() throws InvalidUsageException, OperationFailureException {
        rfidReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.DISABLE);
    }

    private void setDefaultRegion() throws InvalidUsageException, OperationFailureException {
        // An empty DEFAULT_REGION keeps the reader's current region. Otherwise RFID_RESTRICTED
        // forces CHL over the subclass default.
        if (!DEFAULT_REGION.isEmpty()){
            RegulatoryConfig regulatoryConfig = rfidReader.Config.getRegulatoryConfig();
            regulatoryConfig.setRegion(Application.CONFIG_INFO.RFID_RESTRICTED ? "CHL" : DEFAULT_REGION);
            rfidReader.Config.setRegulatoryConfig(regulatoryConfig);
        }
    }

    @Override
    public void eventStatusNotify(RfidStatusEvents rfidStatusEvents){
        // Trigger presses and releases are forwarded only while Application reports a visible
        // activity, so a hidden app ignores the trigger.
        if (rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT &&
                Application.isActivityVisible()){
            if (triggerListener != null){
                if (rfidStatusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED){
                    triggerListener.onTriggerPressed();
                }
                else if (rfidStatusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED){
                    triggerListener.onTriggerReleased();
                }
            }

        }
        else if (rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.BATTERY_EVENT){
            IEvents.BatteryData batteryData = rfidStatusEvents.StatusEventData.BatteryData;
            // Battery values are stored in Application even with no listener, so those fields
            // always hold the latest report.
            Application.BATTERY_CAUSE = batteryData.getCause();
            Application.BATTERY_CHARGING = batteryData.getCharging();
            Application.BATTERY_LEVEL = batteryData.getLevel();
            if (batteryStatusListener == null){
                return;
            }

            batteryStatusListener.onBatteryStatus(
                    batteryData.getLevel(),
                    batteryData.getCharging(),
                    batteryData.getCause());
        }
    }

    @Override
    public void RFIDReaderAppeared(ReaderDevice readerDevice) {
        Log.d("RFIDReaderAppeared",readerDevice.getName());
        // Only the caller that flips the flag from false to true schedules a reconnect. The
        // finally block clears the flag whether the task succeeds or fails.
        if (!reconnecting.compareAndSet(false, true)) return;

        executor.execute(() -> {
            try {
                if (rfidReader != null) {
                    if (rfidReader.isConnected()) rfidReader.disconnect();
                    rfidReader = null;
                }
                // Waits 500 ms after dropping the old handle before looking up the reader list
                // again.
                Thread.sleep(500);
                rfidReader = readers.GetAvailableRFIDReaderList().get(0).getRFIDReader();
                rfidReader.connect();
                attachEvents();
                // Same steps as connect, but loadConfiguration runs before setModeM4Automatically,
                // so ANTENNA_LINK_PROFILE_INDEX ends with the M4 index set directly.
                // CONNECTED_DEVICE is not updated and no listener is notified.
                initializeConfiguration();
                loadConfiguration();
                setModeM4Automatically();
            } catch (Exception e) {
                e.printStackTrace();
                Application.DEVICE_INFO_DEBUG += Arrays.toString(e.getStackTrace());
            }finally {
                reconnecting.set(false);
            }
        });
    }

    @Override
    public void RFIDReaderDisappeared(ReaderDevice readerDevice) {
        Log.d("RFIDReaderDisappeared",readerDevice.getName());
        // Stops any inventory, then disconnects and nulls the handle, ignoring errors.
        // isInValidState then reports false until a reconnect succeeds.
        safeStopInventory();
        safeDisconnectAndDispose();
    }

    private void safeStopInventory() {
        try {
            if (rfidReader != null && rfidReader.isConnected()) {
                rfidReader.Actions.Inventory.stop();
            }
        } catch (Exception ignored) { }
    }

    private void safeDisconnectAndDispose() {
        // The handle is nulled even if disconnect throws.
        try {
            if (rfidReader != null && rfidReader.isConnected()) {
                rfidReader.disconnect();
            }
        } catch (Exception ignored) { }
        finally { rfidReader = null; }
    }

    /**
     * Starts a new thread for every command; nothing is pooled or reused.
     */
    static class LoadReadersExecutor implements Executor {
        @Override
        public void execute(Runnable command){
            new Thread(command).start();
        }
    }
}
