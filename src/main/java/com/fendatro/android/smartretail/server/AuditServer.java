package com.fendatro.android.smartretail.server;

import android.util.Log;

import com.fendatro.android.smartretail.core.Application;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the audit server a client audit joins, at Application.AUDIT_INFO.AuditServerIp and
 * AuditServerPort. Each command is one TCP connection: the command goes out as one JSON line and
 * the server answers one JSON line, {"Success":true,...} or {"Success":false,"Error":...}.
 * Commands run away from the calling thread, and the listener is called on that background
 * thread.
 */
public class AuditServer {
    public static final int DEFAULT_PORT = 5050;

    private static final String TAG = "AuditServer";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    // Below the screen's 10 s watchdog, so a stalled call fails before a second send loop starts
    private static final int READ_TIMEOUT_MS = 8000;

    /**
     * A cached pool gives each command its own thread, so a stalled call does not hold up the next
     * one.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static <L extends AuditCommand.OnCallFailedListener> void send(AuditCommand<L> command, L listener) {
        // The address is read on the caller's thread at send time. Later changes to AUDIT_INFO do
        // not affect this command.
        final String host = Application.AUDIT_INFO.AuditServerIp;
        final int port = Application.AUDIT_INFO.AuditServerPort;

        EXECUTOR.execute(() -> {
            JSONObject answer;
            try {
                answer = call(host, port, command.getRequest());
            } catch (IOException | JSONException e) {
                Log.w(TAG, "Audit server call failed: " + e.getMessage());
                listener.onCallFailed();
                return;
            }

            // A missing "Success" reads as false and counts as a refusal.
            if (!answer.optBoolean("Success")) {
                Log.w(TAG, "Audit server refused the command: " + answer.optString("Error"));
                listener.onCallFailed();
                return;
            }

            try {
                command.onAnswer(answer, listener);
            } catch (JSONException e) {
                Log.w(TAG, "Unexpected audit server answer: " + answer);
                listener.onCallFailed();
            }
        });
    }

    private static JSONObject call(String host, int port, JSONObject request) throws IOException, JSONException {
        // Closing the socket also closes the writer and the reader built on its streams.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            // The timeout applies to every read. An answer slower than READ_TIMEOUT_MS fails with
            // SocketTimeoutException, which is an IOException.
            socket.setSoTimeout(READ_TIMEOUT_MS);

            Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            writer.write(request.toString());
            // The server reads one line, so it waits for this newline before it handles the
            // request.
            writer.write('\n');
            writer.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = reader.readLine();
            if (line == null) {
                throw new IOException("The audit server closed the connection without answering");
            }
            // A line that is not JSON throws JSONException, which send reports as onCallFailed.
            return new JSONObject(line);
        }
    }
}
