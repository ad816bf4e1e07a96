// Stand-in hardware behind the Zebra RFID API3 SDK stand-ins: the handheld's integrated RFID reader,
// simulated. A run or a test fills its field with tags (EPC, TID, user memory); an inventory reports
// the tags in the field that pass the pre-filters as read events; writes and locks change the tags;
// the handheld trigger is pressed and released by a call. Connection, antenna, singulation, region
// and battery settings answer from its state.
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class SimulatedReader {
    /**
     * A tag in the reader's field. Memory is kept as hex text; a permalocked area can no longer be
     * written.
     */
    public static class Tag {
        private String epc;
        private String tid;
        private String user;
        private String reserved = "0000000000000000";
        /**
         * Every read of this tag reports this fixed RSSI until setRssi changes it, whereas a real
         * reader measures the signal strength of each read.
         */
        private short rssi = -50;
        private final EnumSet<LOCK_DATA_FIELD> permalocked = EnumSet.noneOf(LOCK_DATA_FIELD.class);

        Tag(String epc, String tid, String user) {
            this.epc = epc;
            this.tid = tid == null ? "" : tid;
            this.user = user == null ? "" : user;
        }

        public String getEpc() {
            return epc;
        }

        public String getTid() {
            return tid;
        }

        public String getUser() {
            return user;
        }

        public boolean isPermalocked(LOCK_DATA_FIELD field) {
            return permalocked.contains(field);
        }

        public void setRssi(short rssi) {
            this.rssi = rssi;
        }

        /**
         * The bank's content. The EPC bank starts with its CRC and PC words, so the EPC itself
         * starts at word 2 (bit 32).
         */
        String bank(MEMORY_BANK bank) {
            switch (bank) {
                case MEMORY_BANK_RESERVED:
                    return reserved;
                case MEMORY_BANK_TID:
                    return tid;
                case MEMORY_BANK_USER:
                    return user;
                default:
                    // The CRC word is always 0000 here, unlike a Gen2 tag, whose stored CRC is
                    // computed over the PC and EPC; the PC word holds only the EPC length in
                    // words, in its top five bits, so a 24-digit EPC (6 words) gives 3000.
                    return "0000" + String.format("%04X", (epc.length() / 4) << 11) + epc;
            }
        }

        void writeBank(MEMORY_BANK bank, int wordOffset, String data) {
            StringBuilder content = new StringBuilder(bank(bank));
            int start = wordOffset * 4;
            // A write that runs past the end of a bank lengthens it, padding the gap with zeros,
            // where a Gen2 tag with fixed-size memory answers a memory-overrun error instead.
            while (content.length() < start) {
                content.append('0');
            }
            content.replace(start, Math.min(content.length(), start + data.length()), data);

            switch (bank) {
                case MEMORY_BANK_RESERVED:
                    reserved = content.toString();
                    break;
                case MEMORY_BANK_TID:
                    tid = content.toString();
                    break;
                case MEMORY_BANK_USER:
                    user = content.toString();
                    break;
                default:
                    epc = content.substring(8);
                    break;
            }
        }
    }

    private static SimulatedReader reader = new SimulatedReader();

    private static final String[] SUPPORTED_REGIONS = {"USA", "EU", "CHL"};
    private static final int MAX_POWER_INDEX = 300;
    // Link profiles: backscatter data rate (bps), modulation, PIE, min tari, max tari, tari step (ns)
    private static final Object[][] RF_MODES = {
            {640000, "FM0", 1500, 6250, 6250, 0},
            {125000, "M2", 2000, 12500, 25000, 6250},
            {80000, "M4", 2000, 12500, 25000, 6250},
            {20000, "M8", 2000, 25000, 25000, 0}
    };

    private final String name = "MC3330R";
    private final List<Tag> field = new ArrayList<>();
    private boolean present = true;
    private boolean connected;
    private Events events;
    private boolean inventoryRunning;
    private TagAccess.ReadAccessParams readAccess;
    private final List<PreFilters.PreFilter> preFilters = new ArrayList<>();

    private SESSION session = SESSION.SESSION_S0;
    private short tagPopulation = 32;
    private INVENTORY_STATE inventoryState = INVENTORY_STATE.INVENTORY_STATE_A;
    private SL_FLAG slFlag = SL_FLAG.SL_ALL;
    private int powerIndex = MAX_POWER_INDEX;
    private int rfModeIndex = 0;
    private int tari = 6250;
    private String region = "USA";
    private boolean hopping = true;
    private int batteryLevel = 100;
    private boolean charging;

    public static synchronized SimulatedReader get() {
        return reader;
    }

    /**
     * Replaces the reader with a new one: empty field, default settings, nothing connected.
     */
    public static synchronized void reset() {
        reader = new SimulatedReader();
    }

    // Calls for runs and tests

    public synchronized Tag addTag(String epc, String tid, String user) {
        Tag tag = new Tag(epc, tid, user);
        field.add(tag);
        if (inventoryRunning && singulated(tag)) {
            report(tag);
        }
        return tag;
    }

    public synchronized void removeTag(Tag tag) {
        field.remove(tag);
    }

    public void pressTrigger() {
        trigger(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED);
    }

    public void releaseTrigger() {
        trigger(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED);
    }

    public synchronized void setBattery(int level, boolean charging) {
        this.batteryLevel = level;
        this.charging = charging;
    }

    /**
     * Makes the reader appear or disappear (for example unplugged). A connected reader that
     * disappears loses its connection.
     */
    public synchronized void setPresent(boolean present) {
        if (this.present == present) {
            return;
        }

        this.present = present;
        if (!present && connected) {
            connected = false;
            inventoryRunning = false;
            if (events != null) {
                events.setRfidConnectionState(RfidConnectionState.CONNECTION_LOST);
                events.status(new Events.StatusEventData(STATUS_EVENT_TYPE.DISCONNECTION_EVENT));
            }
        }
        Readers.readerPresenceChanged(present);
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isInventoryRunning() {
        return inventoryRunning;
    }

    public synchronized int getPowerIndex() {
        return powerIndex;
    }

    public synchronized SESSION getSession() {
        return session;
    }

    public synchronized String getRegion() {
        return region;
    }

    // The SDK stand-ins' side

    synchronized boolean isPresent() {
        return present;
    }

    String getName() {
        return name;
    }

    synchronized RFIDResults connect() {
        if (!present) {
            return RFIDResults.RFID_COMM_OPEN_ERROR;
        }

        connected = true;
        return RFIDResults.RFID_API_SUCCESS;
    }

    synchronized RFIDResults disconnect() {
        if (!connected) {
            return RFIDResults.RFID_COMM_NO_CONNECTION;
        }

        connected = false;
        inventoryRunning = false;
        readAccess = null;
        preFilters.clear();
        return RFIDResults.RFID_API_SUCCESS;
    }

    synchronized void attach(Events events) {
        this.events = events;
    }

    synchronized void detach(Events events) {
        if (this.events == events) {
            this.events = null;
        }
    }

    synchronized void checkConnected(String function) throws InvalidUsageException {
        if (!connected) {
            throw new InvalidUsageException(function + " : ", "ERROR_READER_NOTCONNECTED");
        }
    }

    void checkAntenna(String function, int antennaId) throws InvalidUsageException {
        checkConnected(function);
        if (antennaId != 1) {
            throw new InvalidUsageException(function + " : ", "RFID_API_PARAM_OUT_OF_RANGE");
        }
    }

    synchronized void startInventory() throws InvalidUsageException, OperationFailureException {
        checkConnected("Inventory.perform");
        if (inventoryRunning) {
            throw new OperationFailureException("Inventory.perform", RFIDResults.RFID_OPERATION_IN_PROGRESS);
        }

        inventoryRunning = true;
        status(new Events.StatusEventData(STATUS_EVENT_TYPE.INVENTORY_START_EVENT));
        for (Tag tag : new ArrayList<>(field)) {
            if (singulated(tag)) {
                report(tag);
            }
        }
    }

    synchronized void stopInventory() throws InvalidUsageException {
        checkConnected("Inventory.stop");
        readAccess = null;
        if (inventoryRunning) {
            inventoryRunning = false;
            status(new Events.StatusEventData(STATUS_EVENT_TYPE.INVENTORY_STOP_EVENT));
        }
    }

    /**
     * Every tag the next inventories report also carries this read's bank data.
     */
    synchronized void setReadAccess(TagAccess.ReadAccessParams readAccess) throws InvalidUsageException {
        checkConnected("TagAccess.readEvent");
        this.readAccess = readAccess;
    }

    synchronized void addPreFilter(PreFilters.PreFilter preFilter) throws InvalidUsageException {
        checkConnected("PreFilters.add");
        preFilters.add(preFilter);
    }

    synchronized void deletePreFilters() throws InvalidUsageException {
        checkConnected("PreFilters.deleteAll");
        preFilters.clear();
    }

    synchronized void write(String tagId, TagAccess.WriteAccessParams params) throws InvalidUsageException, OperationFailureException {
        checkConnected("TagAccess.writeWait");
        Tag tag = accessTarget("TagAccess.writeWait", tagId);
        if (tag.permalocked.contains(lockField(params.memoryBank))) {
            throw new OperationFailureException("TagAccess.writeWait", RFIDResults.RFID_ACCESS_TAG_MEMORY_LOCKED);
        }

        String data = params.writeData.substring(0, Math.min(params.writeData.length(), params.writeDataLength * 4));
        tag.writeBank(params.memoryBank, params.offset, data);
    }

    synchronized void lock(String tagId, TagAccess.LockAccessParams params) throws InvalidUsageException, OperationFailureException {
        checkConnected("TagAccess.lockWait");
        Tag tag = accessTarget("TagAccess.lockWait", tagId);
        // Every area named in the params becomes permanently unwritable, whatever privilege it was
        // given, unlike a Gen2 tag, where a privilege may also unlock an area or lock it only
        // until the access password is given; the access password is not checked.
        tag.permalocked.addAll(params.privileges.keySet());
    }

    synchronized void reportBattery() {
        Events.StatusEventData data = new Events.StatusEventData(STATUS_EVENT_TYPE.BATTERY_EVENT);
        String cause = charging ? "Charging" : batteryLevel <= 10 ? "Battery level critical" : batteryLevel <= 20 ? "Battery level low" : "";
        data.BatteryData = new Events.BatteryData(batteryLevel, charging, cause);
        status(data);
    }

    synchronized Antennas.SingulationControl getSingulationControl() {
        Antennas.SingulationControl control = new Antennas.SingulationControl();
        control.session = session;
        control.tagPopulation = tagPopulation;
        control.Action.inventoryState = inventoryState;
        control.Action.slFlag = slFlag;
        return control;
    }

    synchronized void setSingulationControl(Antennas.SingulationControl control) {
        session = control.session;
        tagPopulation = control.tagPopulation;
        inventoryState = control.Action.inventoryState;
        slFlag = control.Action.slFlag;
    }

    synchronized Antennas.AntennaRfConfig getAntennaRfConfig() {
        Antennas.AntennaRfConfig config = new Antennas.AntennaRfConfig();
        config.transmitPowerIndex = powerIndex;
        config.tari = tari;
        config.rfModeTableIndex = rfModeIndex;
        return config;
    }

    synchronized void setAntennaRfConfig(Antennas.AntennaRfConfig config) throws OperationFailureException {
        if (config.transmitPowerIndex < 0 || config.transmitPowerIndex > MAX_POWER_INDEX
                || config.rfModeTableIndex < 0 || config.rfModeTableIndex >= RF_MODES.length) {
            throw new OperationFailureException("setAntennaRfConfig", RFIDResults.RFID_API_PARAM_OUT_OF_RANGE);
        }

        powerIndex = config.transmitPowerIndex;
        tari = config.tari;
        rfModeIndex = config.rfModeTableIndex;
    }

    synchronized Antennas.RFMode getRFMode() {
        Antennas.RFMode mode = new Antennas.RFMode();
        mode.tableIndex = rfModeIndex;
        return mode;
    }

    synchronized RegulatoryConfig getRegulatoryConfig() {
        RegulatoryConfig config = new RegulatoryConfig();
        config.region = region;
        config.hoppingOn = hopping;
        return config;
    }

    synchronized void setRegulatoryConfig(RegulatoryConfig config) throws OperationFailureException {
        if (!supportsRegion(config.region)) {
            throw new OperationFailureException("setRegulatoryConfig", RFIDResults.RFID_API_PARAM_OUT_OF_RANGE);
        }

        region = config.region;
        hopping = config.hoppingOn;
    }

    String[] getSupportedRegions() {
        return SUPPORTED_REGIONS.clone();
    }

    List<RFModeTableEntry> getRFModes() {
        List<RFModeTableEntry> entries = new ArrayList<>();
        for (Object[] mode : RF_MODES) {
            entries.add(new RFModeTableEntry((int) mode[0], (String) mode[1], (int) mode[2], (int) mode[3], (int) mode[4], (int) mode[5]));
        }
        return entries;
    }

    private boolean supportsRegion(String region) {
        for (String supported : SUPPORTED_REGIONS) {
            if (supported.equals(region)) {
                return true;
            }
        }
        return false;
    }

    private void trigger(HANDHELD_TRIGGER_EVENT_TYPE type) {
        Events.StatusEventData data = new Events.StatusEventData(STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT);
        data.HandheldTriggerEventData = new Events.HandheldTriggerEventData(type);
        synchronized (this) {
            if (connected) {
                status(data);
            }
        }
    }

    private void status(Events.StatusEventData data) {
        if (events != null) {
            events.status(data);
        }
    }

    private void report(Tag tag) {
        TagData tagData = new TagData(tag.epc, tag.rssi);
        if (readAccess != null) {
            String bank = tag.bank(readAccess.memoryBank);
            int start = Math.min(bank.length(), readAccess.offset * 4);
            int end = readAccess.count == 0 ? bank.length() : Math.min(bank.length(), start + readAccess.count * 4);
            tagData.setReadResult(readAccess.memoryBank, bank.substring(start, end));
        }

        if (events != null) {
            events.tagRead(tagData);
        }
    }

    /**
     * The tag an access operation acts on: the first singulated tag, with the given EPC when one
     * is given.
     */
    private Tag accessTarget(String function, String tagId) throws OperationFailureException {
        for (Tag tag : field) {
            if ((tagId == null || tagId.equalsIgnoreCase(tag.epc)) && singulated(tag)) {
                return tag;
            }
        }

        throw new OperationFailureException(function, RFIDResults.RFID_ACCESS_TAG_NOT_FOUND);
    }

    /**
     * Whether a singulation takes the tag. With pre-filters set and only SL-asserted tags taken,
     * each state-aware filter asserts SL on the tags it matches and deasserts it on the others.
     */
    private boolean singulated(Tag tag) {
        if (slFlag == SL_FLAG.SL_ALL || preFilters.isEmpty()) {
            return true;
        }

        boolean sl = false;
        // Only filters that target the SL flag count, and the last of them decides; filters on the
        // inventoried flags, the session and the A/B inventory state take no part here, whereas on
        // a Gen2 reader they also decide which tags answer.
        for (PreFilters.PreFilter preFilter : preFilters) {
            if (preFilter.StateAwareAction.target == TARGET.TARGET_SL) {
                sl = matches(preFilter, tag);
            }
        }
        return sl;
    }

    private static boolean matches(PreFilters.PreFilter preFilter, Tag tag) {
        String bank = bits(tag.bank(preFilter.memoryBank));
        String pattern = bits(preFilter.tagPattern);
        int end = preFilter.bitOffset + preFilter.bitCount;
        return preFilter.bitCount <= pattern.length() && end <= bank.length()
                && bank.substring(preFilter.bitOffset, end).equals(pattern.substring(0, preFilter.bitCount));
    }

    private static String bits(String hex) {
        StringBuilder bits = new StringBuilder();
        for (char digit : hex.toCharArray()) {
            String nibble = Integer.toBinaryString(Character.digit(digit, 16));
            bits.append("0000", nibble.length(), 4).append(nibble);
        }
        return bits.toString();
    }

    private static LOCK_DATA_FIELD lockField(MEMORY_BANK bank) {
        switch (bank) {
            case MEMORY_BANK_RESERVED:
                return LOCK_DATA_FIELD.LOCK_ACCESS_PASSWORD;
            case MEMORY_BANK_TID:
                return LOCK_DATA_FIELD.LOCK_TID_MEMORY;
            case MEMORY_BANK_USER:
                return LOCK_DATA_FIELD.LOCK_USER_MEMORY;
            default:
                return LOCK_DATA_FIELD.LOCK_EPC_MEMORY;
        }
    }
}
