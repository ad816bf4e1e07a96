// Stand-in for the Zebra RFID API3 SDK class API3TransportWrapper: the native transport layer. The
// simulated reader is reached in-process, so only Disconnect has an effect.
package com.zebra.rfid.api3;

class API3TransportWrapper {
    static void AssignMethods(String transport) {
    }

    static void Disconnect() {
        SimulatedReader.get().disconnect();
    }

    static void SecureConnection(boolean secure) {
    }

    static void performReaderAction(int action) {
    }

    static void switchMode() {
    }
}
