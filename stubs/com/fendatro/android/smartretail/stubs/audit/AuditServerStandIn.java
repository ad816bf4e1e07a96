/*
 * Stand-in for the audit server that a client audit joins (the app's server/AuditServer talks to
 * it at Application.AUDIT_INFO.AuditServerIp and AuditServerPort). It is a small TCP server on
 * 127.0.0.1 that runs one audit at a time: its name, its start time, the stock it expects and the
 * unique EPCs the clients sent for it. Each connection carries one command as a JSON line and gets
 * one JSON line back; every answer is computed from that state.
 */
package com.fendatro.android.smartretail.stubs.audit;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Commands: {"Command":"START"} answers the audit (AuditName, StartTime, Status);
 * {"Command":"STATUS"} answers StartTime and Status; {"Command":"EPC","StartTime":...,"Epcs":"a,b"}
 * keeps the EPCs when StartTime is the running audit's, and answers StartTime and Status. Status
 * is TotalReads (unique EPCs received), Valid (received and expected), Surplus (received, not
 * expected) and Pending (expected, not received). With no audit running, or for an unknown
 * command, the answer is {"Success":false,"Error":...}.
 */
public class AuditServerStandIn {
    private final ServerSocket serverSocket;
    private final Thread acceptThread;

    private String auditName;
    private String startTime;
    private int auditsStarted = 0;
    private final Set<String> expectedEpcs = new HashSet<>();
    private final Set<String> receivedEpcs = new LinkedHashSet<>();

    private AuditServerStandIn() throws IOException {
        this.serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        this.acceptThread = new Thread(this::acceptLoop, "AuditServerStandIn");
        this.acceptThread.setDaemon(true);
    }

    /**
     * Starts the server on a free port of 127.0.0.1, with no audit running.
     */
    public static AuditServerStandIn start() throws IOException {
        AuditServerStandIn server = new AuditServerStandIn();
        server.acceptThread.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public String getAddress() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    /**
     * Starts a new audit of the expected stock, ending the one running: EPCs sent for the old one
     * are no longer kept.
     */
    public synchronized void startAudit(String name, Collection<String> expected) {
        auditsStarted++;
        auditName = name;
        startTime = System.currentTimeMillis() + "-" + auditsStarted;
        expectedEpcs.clear();
        expectedEpcs.addAll(expected);
        receivedEpcs.clear();
    }

    /**
     * The unique EPCs received for the running audit, in arrival order.
     */
    public synchronized List<String> getReceivedEpcs() {
        return new ArrayList<>(receivedEpcs);
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread handler = new Thread(() -> handle(socket), "AuditServerStandIn-client");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                // Closed by stop()
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = reader.readLine();
            if (line == null) {
                return;
            }

            JSONObject answer;
            try {
                answer = answer(new JSONObject(line));
            } catch (JSONException e) {
                answer = error("Bad request: " + e.getMessage());
            }

            Writer writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            writer.write(answer.toString());
            writer.write('\n');
            writer.flush();
        } catch (IOException | JSONException e) {
            // The client went away; nothing to answer
        }
    }

    private synchronized JSONObject answer(JSONObject request) throws JSONException {
        if (startTime == null) {
            return error("No audit running");
        }

        switch (request.getString("Command")) {
            case "START":
                return ok().put("AuditName", auditName).put("StartTime", startTime).put("Status", status());
            case "STATUS":
                return ok().put("StartTime", startTime).put("Status", status());
            case "EPC":
                if (startTime.equals(request.getString("StartTime"))) {
                    for (String epc : request.getString("Epcs").split(",")) {
                        if (!epc.isEmpty()) {
                            receivedEpcs.add(epc);
                        }
                    }
                }
                return ok().put("StartTime", startTime).put("Status", status());
            default:
                return error("Unknown command " + request.getString("Command"));
        }
    }

    private JSONObject status() throws JSONException {
        int valid = 0;
        for (String epc : receivedEpcs) {
            if (expectedEpcs.contains(epc)) {
                valid++;
            }
        }
        return new JSONObject()
                .put("TotalReads", receivedEpcs.size())
                .put("Valid", valid)
                .put("Surplus", receivedEpcs.size() - valid)
                .put("Pending", expectedEpcs.size() - valid);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("Success", true);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("Success", false).put("Error", message);
    }
}
