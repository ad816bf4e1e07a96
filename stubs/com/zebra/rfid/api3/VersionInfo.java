// Stand-in for the Zebra RFID API3 SDK class VersionInfo: the connected reader's version details.
package com.zebra.rfid.api3;

public class VersionInfo {
    int m_hReaderHandle;

    void Dispose() {
        m_hReaderHandle = 0;
    }
}
