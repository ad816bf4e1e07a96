// Stand-in for an RFD8500 sled at the far end of the Bluetooth link (no Zebra SDK class: the simulated
// reader behind the ASCII SDK and scanner control stand-ins). A run adds a sled and fills its field of
// tags; BluetoothManager reaches the sled through connect(address) where a real device has an RFCOMM
// socket. The sled reads ASCIIProcessor's command lines and answers from its state in the same format.
package com.zebra.ASCII_SDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

public class SimulatedSled {
    /** A tag in the field. Banks are hex strings; the EPC bank reads CRC, PC, then the EPC */
    public static class Tag {
        private String epc;
        private final String tid;
        private String user;
        private final Set<ENUM_MEMORY_BANK> locked = EnumSet.noneOf(ENUM_MEMORY_BANK.class);

        private Tag(String epc, String tid, String user) {
            this.epc = epc.toUpperCase(Locale.ROOT);
            this.tid = tid.toUpperCase(Locale.ROOT);
            this.user = user == null ? "" : user.toUpperCase(Locale.ROOT);
        }

        public String getEpc() {
            return epc;
        }

        public boolean isLocked(ENUM_MEMORY_BANK bank) {
            return locked.contains(bank);
        }

        private String read(ENUM_MEMORY_BANK bank) {
            switch (bank) {
                case EPC:
                    return "0000" + String.format("%04X", (epc.length() / 4) << 11) + epc;
                case TID:
                    return tid;
                case USER:
                    return user;
                default:
                    return "0000000000000000"; // kill and access passwords, both 0
            }
        }

        /** Writes the hex data at the word offset; TID and passwords stay as they are */
        private boolean write(ENUM_MEMORY_BANK bank, int offset, String data) {
            String memory = read(bank);
            int start = offset * 4;
            if (locked.contains(bank) || (bank != ENUM_MEMORY_BANK.EPC && bank != ENUM_MEMORY_BANK.USER)
                    || (bank == ENUM_MEMORY_BANK.EPC && offset < 2) || start > memory.length()) {
                return false;
            }

            String written = memory.substring(0, start) + data
                    + (start + data.length() < memory.length() ? memory.substring(start + data.length()) : "");
            if (bank == ENUM_MEMORY_BANK.EPC) {
                epc = written.substring(8);
            } else {
                user = written;
            }
            return true;
        }
    }

    private static final String MODE_ATTRIBUTE = "1664";
    private static final String[] LINK_PROFILES = {"640000 FM0 1500 6250 6250 0", "120000 M4 1500 25000 25000 0"};
    private static final Map<String, SimulatedSled> SLEDS = new LinkedHashMap<>();

    public final String name;
    public final String address;
    /** The password that connect asks for; null when the sled has none */
    public String password;

    private final List<Tag> field = new ArrayList<>();
    private final Map<String, String> regions = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> config = new HashMap<>();
    private final Map<String, String> attributes = new HashMap<>();
    /**
     * The level stays at 90 until setBattery changes it, while a real sled's battery falls as it
     * is used.
     */
    private int batteryLevel = 90;
    private boolean charging;
    private List<String> sequence;
    private List<String> builtSequence = new ArrayList<>();
    private String running;
    private Map<String, String> runningParams;
    private Socket link;
    private PrintWriter out;
    private BiConsumer<String, Integer> scannerSession;
    private String barcodeInView;
    private int barcodeType;

    private SimulatedSled(String name, String address) {
        this.name = name;
        this.address = address;
        regions.put("USA", "902750 915250 927250");
        regions.put("CHL", "916750 917750 919750");
        regions.put("EU", "865700 866300 866900 867500");
        for (String command : new String[]{"setstarttrigger", "setstoptrigger", "setreportconfig", "setdynamicpower",
                "setuniquereport", "setselectrecords", "setaccesscriteria", "protocolconfig"}) {
            config.put(command, new LinkedHashMap<>());
        }
        config.put("setantennaconfiguration", ASCIIProcessor.params("x .power 300 .tari 0 .linkprofileindex 0"));
        config.put("setqueryparams", ASCIIProcessor.params("x .population 30 .session S0 .target STATE_A .select SL_ALL"));
        config.put("setregulatory", ASCIIProcessor.params("x .region USA .enabledchannels " + regions.get("USA")));
        attributes.put(MODE_ATTRIBUTE, "0");
        attributes.put("140", "0");
        attributes.put("1500", "0");
    }

    /** Adds a sled that the app can pair with by its Bluetooth name and address */
    public static synchronized SimulatedSled add(String name, String address) {
        SimulatedSled sled = new SimulatedSled(name, address);
        SLEDS.put(address, sled);
        return sled;
    }

    public static synchronized List<SimulatedSled> all() {
        return new ArrayList<>(SLEDS.values());
    }

    /** Switches every sled off: links close and the sleds are gone */
    public static synchronized void removeAll() {
        for (SimulatedSled sled : SLEDS.values()) {
            sled.closeLink();
        }
        SLEDS.clear();
    }

    /**
     * Opens the serial link to the sled with the given Bluetooth address, or returns null when no sled
     * has it. The link is a loopback socket whose other end the sled serves.
     */
    public static Socket connect(String address) throws IOException {
        SimulatedSled sled;
        synchronized (SimulatedSled.class) {
            sled = SLEDS.get(address);
        }
        if (sled == null) {
            return null;
        }

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket app = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
            Socket end = server.accept();
            Thread thread = new Thread(() -> sled.serve(end), "SimulatedSled " + address);
            thread.setDaemon(true);
            thread.start();
            return app;
        }
    }

    public synchronized Tag addTag(String epc, String tid, String user) {
        Tag tag = new Tag(epc, tid, user);
        field.add(tag);
        if (running != null && selected(tag, runningParams)) {
            report(tag);
        }
        return tag;
    }

    /** Presses the trigger: a trigger event in RFID mode, a scan of the barcode in view in barcode mode */
    public synchronized void pressTrigger() {
        if (isBarcodeMode()) {
            if (barcodeInView != null && scannerSession != null) {
                scannerSession.accept(barcodeInView, barcodeType);
            }
        } else {
            send("evt triggerevent .triggervalue " + ENUM_TRIGGER_ID.TRIGGER_PRESS);
        }
    }

    public synchronized void releaseTrigger() {
        if (!isBarcodeMode()) {
            send("evt triggerevent .triggervalue " + ENUM_TRIGGER_ID.TRIGGER_RELEASE);
        }
    }

    public synchronized void showBarcode(String data, int symbology) {
        barcodeInView = data;
        barcodeType = symbology;
    }

    /** Changes the battery, which the sled reports at once */
    public synchronized void setBattery(int level, boolean charging) {
        batteryLevel = level;
        this.charging = charging;
        sendBattery();
    }

    /** Used by the scanner control stand-in while it holds a session with this sled */
    public synchronized void setScannerSession(BiConsumer<String, Integer> session) {
        scannerSession = session;
    }

    private boolean isBarcodeMode() {
        return "1".equals(attributes.get(MODE_ATTRIBUTE));
    }

    private void serve(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII))) {
            synchronized (this) {
                closeLink();
                link = socket;
                out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII));
            }

            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    answer(line.trim());
                }
            }
        } catch (IOException e) {
            // The app closed the link
        } finally {
            synchronized (this) {
                if (link == socket) {
                    closeLink();
                }
            }
        }
    }

    private void closeLink() {
        running = null;
        out = null;
        if (link != null) {
            try {
                link.close();
            } catch (IOException ignored) {
            }
            link = null;
        }
    }

    private synchronized void answer(String line) {
        String command = ASCIIProcessor.head(line);
        Map<String, String> params = ASCIIProcessor.params(line);
        String status = "OK";

        if (params.containsKey("config")) {
            if (config.containsKey(command)) {
                send("cmd " + command, config.get(command));
            } else {
                status = "Unknown command";
            }
            send("rsp status .command " + command + " .status " + status);
            return;
        }

        switch (command) {
            case "connect":
                status = password == null || password.equals(params.get("password")) ? "Connection Successful" : "Password mismatch error";
                break;
            case "abort":
                if (running != null) {
                    running = null;
                    send("evt stopoperation");
                }
                break;
            case "getcapabilities":
                send("rsp capabilities .name MODEL_NAME .value RFD8500");
                send("rsp capabilities .name SERIAL_NUMBER .value " + address.replace(":", ""));
                break;
            case "getallsupportedregions":
                for (String region : regions.keySet()) {
                    send("rsp supportedregions .regioncode " + region);
                }
                break;
            case "getsupportedlinkprofiles":
                for (int i = 0; i < LINK_PROFILES.length; i++) {
                    String[] profile = LINK_PROFILES[i].split(" ");
                    send("rsp supportedlinkprofiles .rfmodeindex " + i + " .bdr " + profile[0] + " .m " + profile[1] + " .pie " + profile[2]
                            + " .mintari " + profile[3] + " .maxtari " + profile[4] + " .steptari " + profile[5]);
                }
                break;
            case "getversion":
                send("rsp version .firmware 3.0.35");
                break;
            case "getattrinfo":
                send("rsp attrinfo .attnum " + params.get("attnum") + " .atttype B .attvalue " + attributes.get(params.get("attnum")));
                break;
            case "setattr":
                attributes.put(params.get("attnum"), params.get("attvalue"));
                break;
            case "getdeviceinfo":
                if (Boolean.parseBoolean(params.get("battery"))) {
                    sendBattery();
                }
                break;
            case "getregion":
                if (regions.containsKey(params.get("region"))) {
                    send("rsp regulatoryconfig .regioncode " + params.get("region") + " .hoppingconfigurable true .supportedchannels "
                            + regions.get(params.get("region")));
                } else {
                    status = "Region not supported";
                }
                break;
            case "setregulatory":
                if (regions.containsKey(params.get("region"))) {
                    config.get(command).put("region", params.get("region"));
                    config.get(command).put("enabledchannels", regions.get(params.get("region")));
                } else {
                    status = "Region not supported";
                }
                break;
            case "inventory":
                running = command;
                runningParams = params;
                send("evt startoperation");
                for (Tag tag : field) {
                    if (selected(tag, params)) {
                        report(tag);
                    }
                }
                break;
            case "read":
            case "write":
            case "lock":
                if (sequence != null) {
                    sequence.add(line);
                } else if (command.equals("read")) {
                    running = command;
                    runningParams = params;
                    send("evt startoperation");
                    for (Tag tag : field) {
                        if (selected(tag, params)) {
                            report(tag);
                        }
                    }
                } else {
                    runAccess(List.of(line), params);
                }
                break;
            case "beginaccesssequence":
                sequence = new ArrayList<>();
                break;
            case "endaccesssequence":
                builtSequence = sequence != null ? sequence : new ArrayList<>();
                sequence = null;
                break;
            case "execaccesssequence":
                runAccess(builtSequence, params);
                break;
            case "setselectrecords":
            case "setaccesscriteria":
                config.get(command).clear();
                config.get(command).putAll(params);
                break;
            default:
                if (config.containsKey(command)) {
                    config.get(command).putAll(params);
                } else {
                    status = "Unknown command";
                }
        }
        send("rsp status .command " + command + " .status " + status);
    }

    /** Reports a tag to the running inventory, or the read of the running TID read */
    private void report(Tag tag) {
        // Every tag report carries the fixed RSSI -52, where a real RFD8500 reports the signal
        // strength it measured for that read.
        String line = "rsp tagdata .epc " + tag.epc + " .rssi -52";
        if (running.equals("read")) {
            line += " .access " + access(tag, "read", runningParams);
        }
        send(line);
    }

    /** Whether the select records pick the tag, when the operation asks for selected tags only */
    private boolean selected(Tag tag, Map<String, String> params) {
        Map<String, String> records = config.get("setselectrecords");
        if (!Boolean.parseBoolean(params.get("doselect")) || !records.containsKey("0.maskbank")) {
            return true;
        }

        for (int i = 0; records.containsKey(i + ".maskbank"); i++) {
            String memory = tag.read(ENUM_MEMORY_BANK.valueOf(records.get(i + ".maskbank")));
            String pattern = records.get(i + ".matchpattern");
            int length = Math.min(Integer.parseInt(records.get(i + ".matchlength")) / 4, pattern.length());
            if (memory.startsWith(pattern.substring(0, length), Integer.parseInt(records.get(i + ".maskstartpos")) / 4)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the access criteria (chosen by the 1-based criteria index) pick the tag */
    private boolean meetsCriteria(Tag tag, Map<String, String> exec) {
        if (!Boolean.parseBoolean(exec.get("doselect"))) {
            return true;
        }

        Map<String, String> criteria = config.get("setaccesscriteria");
        String prefix = (exec.containsKey("criteriaindex") ? Integer.parseInt(exec.get("criteriaindex")) - 1 : 0) + ".filter1";
        if (!criteria.containsKey(prefix + "data")) {
            return true;
        }

        String memory = tag.read(ENUM_MEMORY_BANK.valueOf(criteria.get(prefix + "maskbank")));
        String data = criteria.get(prefix + "data");
        int length = Math.min(Integer.parseInt(criteria.get(prefix + "matchlength")) * 4, data.length());
        boolean matches = memory.startsWith(data.substring(0, length), Integer.parseInt(criteria.get(prefix + "maskstartpos")) * 4);
        return matches == Boolean.parseBoolean(criteria.get(prefix + "domatch"));
    }

    /** Runs the access operations on the tags that meet the criteria, until the stop trigger's access count */
    private void runAccess(List<String> operations, Map<String, String> exec) {
        Map<String, String> stopTrigger = config.get("setstoptrigger");
        int limit = Boolean.parseBoolean(stopTrigger.get("enablestoponaccesscount"))
                ? Integer.parseInt(stopTrigger.get("stopaccesscount")) : Integer.MAX_VALUE;
        int done = 0;

        send("evt startoperation");
        for (Tag tag : new ArrayList<>(field)) {
            if (done >= limit) {
                break;
            }
            if (operations.isEmpty() || !meetsCriteria(tag, exec)) {
                continue;
            }

            String epc = tag.epc;
            List<String> results = new ArrayList<>();
            for (String operation : operations) {
                results.add(access(tag, ASCIIProcessor.head(operation), ASCIIProcessor.params(operation)));
                done++;
            }
            send("rsp tagdata .epc " + epc + " .rssi -52 .access " + String.join(";", results));
        }
        send("evt stopoperation");
    }

    /** Performs one access operation; the result reads "operation,bank,status,data" */
    private String access(Tag tag, String operation, Map<String, String> params) {
        if (operation.equals("lock")) {
            for (String bank : new String[]{"epc", "tid", "user", "accesspwd", "killpwd"}) {
                if (params.containsKey(bank)) {
                    tag.locked.add(bank.endsWith("pwd") ? ENUM_MEMORY_BANK.RESV : ENUM_MEMORY_BANK.valueOf(bank.toUpperCase(Locale.ROOT)));
                }
            }
            return "lock,,ok,";
        }

        ENUM_MEMORY_BANK bank = ENUM_MEMORY_BANK.valueOf(params.get("bank"));
        int offset = Integer.parseInt(params.getOrDefault("offset", "0")) * 4;
        String result = operation + "," + bank.name().toLowerCase(Locale.ROOT) + ",";
        if (operation.equals("write")) {
            return result + (tag.write(bank, offset / 4, params.get("data")) ? "ok," : "error,");
        }

        String memory = tag.read(bank);
        int length = Integer.parseInt(params.getOrDefault("length", "0")) * 4;
        int end = length == 0 ? memory.length() : offset + length;
        return end > memory.length() ? result + "error," : result + "ok," + memory.substring(offset, end);
    }

    private void sendBattery() {
        String cause = batteryLevel <= 5 ? "Battery level critical" : batteryLevel <= 20 ? "Battery level low" : "Battery level normal";
        send("evt batteryevent .level " + batteryLevel + " .charging " + charging + " .cause " + cause);
    }

    private void send(String head, Map<String, String> params) {
        send(ASCIIProcessor.line(head, params));
    }

    private void send(String line) {
        if (out != null) {
            out.print(line + ASCIIProcessor.EOL);
            out.flush();
        }
    }
}
