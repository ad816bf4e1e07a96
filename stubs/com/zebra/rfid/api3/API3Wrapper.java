// Stand-in for the Zebra RFID API3 SDK class API3Wrapper: the native calls behind RFIDReader,
// answered by the simulated reader.
package com.zebra.rfid.api3;

class API3Wrapper {
    private static final int SIMULATED_READER_HANDLE = 1;

    /**
     * Binds the native call table to a protocol and transport; the simulated reader answers every
     * one of them.
     */
    static void AssignMethods(String protocol, String transport) {
    }

    static RFIDResults Connect(int[] readerHandle, String hostName, int port, int timeout, SecureConnectionInfo secureConnectionInfo,
                               String protocol, String transport, String password) {
        // Host, port, timeout and password are ignored here, while the SDK connects to the given
        // host.
        RFIDResults results = SimulatedReader.get().connect();
        if (results == RFIDResults.RFID_API_SUCCESS) {
            readerHandle[0] = SIMULATED_READER_HANDLE;
        }
        return results;
    }

    static RFIDResults ConnectForCSP(String hostName, String password, int port, int timeout, SecureConnectionInfo secureConnectionInfo,
                                     String protocol, String transport) {
        return SimulatedReader.get().connect();
    }

    /**
     * Only connections the app opens exist in the simulation; there is no socket to take over.
     */
    static RFIDResults AcceptConnection(int readerHandle, long socket, int timeout, SecureConnectionInfo secureConnectionInfo) {
        return RFIDResults.RFID_INVALID_SOCKET;
    }

    static RFIDResults Reconnect(int readerHandle, String password) {
        return SimulatedReader.get().connect();
    }

    static RFIDResults Disconnect(int readerHandle) {
        return SimulatedReader.get().disconnect();
    }

    static void DeallocateTag(int readerHandle, long tagDataHandle) {
    }
}
