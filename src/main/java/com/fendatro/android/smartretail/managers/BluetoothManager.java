/*
 * Manages one reader link at a time. connect() cancels any earlier work and starts a
 * ConnectThread, which opens a socket and passes it to connected(). connected() then starts a
 * ConnectedThread that reads lines and posts each one to genericReader on the handler's thread.
 * Every state change goes through setState, which posts MESSAGE_STATE_CHANGE. The worker threads
 * report back through synchronized callbacks that first compare the caller with the current thread
 * field, so a superseded or cancelled thread's late result is dropped instead of changing state.
 */
package com.fendatro.android.smartretail.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.receivers.BluetoothReceiver;
import com.zebra.ASCII_SDK.SimulatedSled;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the serial (SPP) link to the RFD8500 sled. Connecting runs on a background thread and the
 * reader's handler is told how it went with the MESSAGE_* codes, each carrying the BluetoothDevice
 * under DEVICE. Every line the sled sends goes to the reader on the handler's thread.
 */
public class BluetoothManager {
    /**
     * Receives each trimmed line the reader sends, called on the handler's thread.
     */
    public interface BluetoothDataHandler {
        void dataReceivedFromBluetooth(String replyMsg);
    }

    /**
     * These are the what codes posted to the handler. All of them except MESSAGE_STATE_CHANGE
     * carry the device in the data bundle under DEVICE.
     */
    public static final int MESSAGE_STATE_CHANGE = 11;
    public static final int MESSAGE_DEVICE_CONNECTED = 12;
    public static final int MESSAGE_DEVICE_DISCONNECTED = 14;
    public static final int MESSAGE_CONNECTION_FAILED = 15;
    public static final int MESSAGE_CONNECTION_LOST = 16;
    public static final String DEVICE = "com.rfidreader.data.bluetooth.device";

    /**
     * Values of state, also sent as arg1 of MESSAGE_STATE_CHANGE; the value 1 is never used here.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final String TAG = "BluetoothManager";
    private static final String RFID_PORT = "RFIDPort";
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when the link goes over RFCOMM.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler handler;
    private final BluetoothAdapter adapter;
    private BluetoothDataHandler genericReader;
    /**
     * Guarded by the instance lock, like the two thread fields, and changed only through setState.
     */
    private int state = STATE_NONE;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    public BluetoothManager(Context context, Handler handler) {
        this.handler = handler;
        adapter = BluetoothAdapter.getDefaultAdapter();

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Registers a new BluetoothReceiver on the application context, for adapter state and ACL
        // link events, each time a manager is built.
        context.getApplicationContext().registerReceiver(new BluetoothReceiver(), filter);
    }

    public void setGenericReader(BluetoothDataHandler genericReader) {
        this.genericReader = genericReader;
    }

    /**
     * Adds the devices paired with this phone to the given set.
     */
    public void getAvailableDevices(Set<BluetoothDevice> devices) {
        // Without a default adapter the set is left unchanged.
        if (adapter != null) {
            devices.addAll(adapter.getBondedDevices());
        }
    }

    public synchronized boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    /**
     * Drops any link and connects to the device in the background; MESSAGE_DEVICE_CONNECTED or
     * MESSAGE_CONNECTION_FAILED follows.
     */
    public synchronized void connect(BluetoothDevice device) {
        // The old threads are closed first so the new attempt is the only one. Their late
        // callbacks no longer match connectThread and are ignored.
        cancelThreads();
        connectThread = new ConnectThread(device);
        connectThread.start();
        // connect() and the callbacks are synchronized on this object, so connected() or
        // connectionFailed() can only run after this method returns. The state therefore reaches
        // CONNECTING before it reaches CONNECTED or NONE.
        setState(STATE_CONNECTING);
    }

    /**
     * Closes the link to the device, or the attempt to reach it, and posts
     * MESSAGE_DEVICE_DISCONNECTED.
     */
    public synchronized void disconnect(BluetoothDevice device) {
        // With nothing running there is nothing to close, so no message is posted.
        if (connectedThread == null && connectThread == null) {
            return;
        }

        cancelThreads();
        setState(STATE_NONE);
        // The device reported is the one the caller passed, not necessarily the one the link went
        // to.
        sendMessage(MESSAGE_DEVICE_DISCONNECTED, device);
    }

    /**
     * Makes the manager ready for a new connection. The app always dials the reader, so there is
     * nothing to listen for and starting is a reset.
     */
    public synchronized void start() {
        stop();
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Sends the bytes over the link; they are dropped when no reader is connected.
     */
    public void write(byte[] data) {
        ConnectedThread thread;
        // The thread is picked under the lock but written to outside it, so a slow write doesn't
        // block connect, disconnect or the threads' callbacks.
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                // The bytes are decoded as ASCII only for this log line.
                Log.w(TAG, "Not connected, command dropped: " + new String(data, StandardCharsets.US_ASCII).trim());
                return;
            }
            thread = connectedThread;
        }
        thread.write(data);
    }

    /**
     * The caller holds the lock. Closing each link makes a blocked connect or read throw, which
     * ends that thread.
     */
    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private void setState(int state) {
        this.state = state;
        // arg1 carries the new state; arg2 is unused and set to -1.
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    private void sendMessage(int what, BluetoothDevice device) {
        Message message = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putParcelable(DEVICE, device);
        // Only a failed connection adds the "toast" text to the bundle.
        if (what == MESSAGE_CONNECTION_FAILED) {
            bundle.putString("toast", "Unable to connect device");
        }
        message.setData(bundle);
        handler.sendMessage(message);
    }

    private synchronized void connected(ConnectThread thread, BluetoothDevice device, Closeable link, InputStream in, OutputStream out) {
        // A thread that was replaced or cancelled meanwhile closes its new link here and stops,
        // since no field points to it any more.
        if (thread != connectThread) {
            close(link);
            return;
        }

        connectThread = null;
        connectedThread = new ConnectedThread(device, link, in, out);
        connectedThread.start();
        // Records the RFID port as the one in use in Application.
        Application.CONNECTED_PORT = RFID_PORT;
        setState(STATE_CONNECTED);
        sendMessage(MESSAGE_DEVICE_CONNECTED, device);
    }

    private synchronized void connectionFailed(ConnectThread thread, BluetoothDevice device) {
        // A failure from a superseded thread is dropped, so it can't reset the state of a newer
        // attempt.
        if (thread == connectThread) {
            connectThread = null;
            setState(STATE_NONE);
            sendMessage(MESSAGE_CONNECTION_FAILED, device);
        }
    }

    private synchronized void connectionLost(ConnectedThread thread, BluetoothDevice device) {
        // Only the current connected thread may report a loss. An older one ending late changes
        // nothing.
        if (thread == connectedThread) {
            connectedThread = null;
            setState(STATE_NONE);
            sendMessage(MESSAGE_CONNECTION_LOST, device);
        }
    }

    /**
     * Closes a possibly null link and logs an IOException instead of throwing it, for use on
     * worker threads and cancel paths.
     */
    private static void close(Closeable link) {
        try {
            if (link != null) {
                link.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Closing the link failed", e);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        /**
         * Volatile because cancel() reads it from another thread while run() sets it. A cancel
         * that comes before it is set closes nothing; connected() then closes the later link,
         * since this thread no longer matches.
         */
        private volatile Closeable link;

        ConnectThread(BluetoothDevice device) {
            super("BluetoothConnect");
            this.device = device;
        }

        @Override
        public void run() {
            try {
                // The stand-ins' simulated sled answers at its own address (stubs/ only); any other
                // reader is reached over RFCOMM
                Socket sled = SimulatedSled.connect(device.getAddress());
                // A non-null socket from SimulatedSled.connect serves as the link in place of
                // RFCOMM.
                if (sled != null) {
                    link = sled;
                    connected(this, device, sled, sled.getInputStream(), sled.getOutputStream());
                    return;
                }

                // Discovery is stopped before connecting, because an ongoing discovery slows a
                // connection down.
                adapter.cancelDiscovery();
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                link = socket;
                socket.connect();
                connected(this, device, socket, socket.getInputStream(), socket.getOutputStream());
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Unable to connect " + device.getAddress(), e);
                close(link);
                connectionFailed(this, device);
            }
        }

        void cancel() {
            close(link);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothDevice device;
        private final Closeable link;
        private final InputStream in;
        private final OutputStream out;
        private volatile boolean cancelled;

        ConnectedThread(BluetoothDevice device, Closeable link, InputStream in, OutputStream out) {
            super("BluetoothConnected");
            this.device = device;
            this.link = link;
            this.in = in;
            this.out = out;
        }

        @Override
        public void run() {
            // Replies are split into ASCII lines. Try-with-resources closes the reader, and with
            // it the stream, when the loop ends.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String reply = line.trim();
                    // genericReader is read when the post runs, not when the line arrives, so a
                    // reader set or cleared in between applies.
                    handler.post(() -> {
                        if (genericReader != null) {
                            genericReader.dataReceivedFromBluetooth(reply);
                        }
                    });
                }
            } catch (IOException e) {
                Log.d(TAG, "Link closed: " + e.getMessage());
            }

            // A cancelled thread was closed by the manager, which has already changed the state.
            // Only an end not caused by cancel counts as a lost connection.
            if (!cancelled) {
                close(link);
                connectionLost(this, device);
            }
        }

        /**
         * Synchronized on the thread so writes from several callers don't interleave. An
         * IOException is only logged; the read loop notices a broken link.
         */
        synchronized void write(byte[] data) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                Log.e(TAG, "Writing to the reader failed", e);
            }
        }

        void cancel() {
            // The flag is set before closing, so the read loop, woken by the close, sees it and
            // skips connectionLost.
            cancelled = true;
            close(link);
        }
    }
}
