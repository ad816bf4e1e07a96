// Stand-in for the Zebra RFID API3 SDK class SecureConnectionInfo: the settings of a secure
// connection, which the simulated reader, reached in-process, does not use.
package com.zebra.rfid.api3;

public class SecureConnectionInfo {
}
