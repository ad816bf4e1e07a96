// Stand-in for the Zebra RFID API3 SDK class Readers: finds the readers reachable through a
// transport (here the simulated integrated reader, while it is present) and tells the attached
// handlers when a reader appears or disappears.
package com.zebra.rfid.api3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Readers {
    public interface RFIDReaderEventHandler {
        void RFIDReaderAppeared(ReaderDevice readerDevice);

        void RFIDReaderDisappeared(ReaderDevice readerDevice);
    }

    static final Object syncObject = new Object();
    private static final List<RFIDReaderEventHandler> handlers = new ArrayList<>();

    private final ENUM_TRANSPORT transport;
    private ReaderDevice readerDevice;

    public Readers(Context context, ENUM_TRANSPORT transport) {
        // The context is ignored in this stub, while the SDK needs it to reach the readers.
        this.transport = transport;
    }

    public static void attach(RFIDReaderEventHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    /**
     * The readers found: the simulated reader when it is present, otherwise none. The same
     * ReaderDevice (and RFIDReader) is returned on every call.
     */
    public ArrayList<ReaderDevice> GetAvailableRFIDReaderList() throws InvalidUsageException {
        ArrayList<ReaderDevice> devices = new ArrayList<>();
        if (SimulatedReader.get().isPresent()) {
            if (readerDevice == null) {
                String name = SimulatedReader.get().getName();
                readerDevice = new ReaderDevice(name, new RFIDReader(name, 0, transport.name()));
            }
            devices.add(readerDevice);
        }
        return devices;
    }

    static void readerPresenceChanged(boolean present) {
        ReaderDevice device = new ReaderDevice(SimulatedReader.get().getName(), null);
        List<RFIDReaderEventHandler> attached;
        synchronized (handlers) {
            attached = new ArrayList<>(handlers);
        }

        for (RFIDReaderEventHandler handler : attached) {
            if (present) {
                handler.RFIDReaderAppeared(device);
            } else {
                handler.RFIDReaderDisappeared(device);
            }
        }
    }
}
