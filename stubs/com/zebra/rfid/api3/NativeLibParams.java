// Stand-in for the Zebra RFID API3 SDK class NativeLibParams: the native library's buffers for a
// reader connection. The simulated reader needs none.
package com.zebra.rfid.api3;

class NativeLibParams {
    /**
     * The native tag buffer's handle; 0, as none is allocated.
     */
    long getTagDataHandle() {
        return 0;
    }
}
