// Stand-in for the Zebra RFID API3 SDK class Config: a reader connection's settings. Antenna and
// region settings live in the simulated reader; the other settings are kept here, where
// getSerializedConfiguration's JSON shows them.
package com.zebra.rfid.api3;

import java.util.TreeMap;

public class Config {
    int m_hReaderHandle;
    ReaderCapabilities m_ReaderCaps;
    public final Antennas Antennas = new Antennas();
    private TRACE_LEVEL traceLevel;
    private ENUM_TRIGGER_MODE triggerMode = ENUM_TRIGGER_MODE.RFID_MODE;
    private BATCH_MODE batchMode;
    private BEEPER_VOLUME beeperVolume;
    private boolean uniqueTagReport = true;
    private DYNAMIC_POWER_OPTIMIZATION dpoState;
    private final TreeMap<Integer, String> attributes = new TreeMap<>();

    void init(NativeLibParams nativeLibParams) {
    }

    void dispose() {
        m_ReaderCaps = null;
    }

    void setTraceLevel(TRACE_LEVEL traceLevel) {
        this.traceLevel = traceLevel;
    }

    /**
     * Switching the trigger to the barcode scanner fails while an inventory is running.
     */
    public void setTriggerMode(ENUM_TRIGGER_MODE triggerMode, boolean isPersistent) throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkConnected("setTriggerMode");
        if (triggerMode == ENUM_TRIGGER_MODE.BARCODE_MODE && SimulatedReader.get().isInventoryRunning()) {
            throw new OperationFailureException("setTriggerMode", RFIDResults.RFID_OPERATION_IN_PROGRESS);
        }

        this.triggerMode = triggerMode;
    }

    public void setBatchMode(BATCH_MODE batchMode) throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkConnected("setBatchMode");
        this.batchMode = batchMode;
    }

    public void setBeeperVolume(BEEPER_VOLUME beeperVolume) throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkConnected("setBeeperVolume");
        this.beeperVolume = beeperVolume;
    }

    public void setUniqueTagReport(boolean uniqueTagReport) throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkConnected("setUniqueTagReport");
        this.uniqueTagReport = uniqueTagReport;
    }

    public void setDPOState(DYNAMIC_POWER_OPTIMIZATION dpoState) throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkConnected("setDPOState");
        this.dpoState = dpoState;
    }

    public void setAttribute(SetAttribute attribute) throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkConnected("setAttribute");
        attributes.put(attribute.attnum, attribute.atttype + ":" + attribute.attvalue);
    }

    public RegulatoryConfig getRegulatoryConfig() throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkConnected("getRegulatoryConfig");
        return SimulatedReader.get().getRegulatoryConfig();
    }

    /**
     * Fails for a region the reader does not support.
     */
    public void setRegulatoryConfig(RegulatoryConfig regulatoryConfig) throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkConnected("setRegulatoryConfig");
        SimulatedReader.get().setRegulatoryConfig(regulatoryConfig);
    }

    /**
     * Asks for the device status; the reader answers with a battery status event.
     */
    public void getDeviceStatus(boolean battery, boolean power, boolean temperature) throws InvalidUsageException, OperationFailureException {
        // Power and temperature requests are ignored in this stub; the SDK answers those with
        // status events too.
        SimulatedReader.get().checkConnected("getDeviceStatus");
        if (battery) {
            SimulatedReader.get().reportBattery();
        }
    }
}
