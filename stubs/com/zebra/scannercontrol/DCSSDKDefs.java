// Stand-in for the Zebra scanner control SDK's DCSSDKDefs: the SDK's result codes, modes, events and opcodes.
package com.zebra.scannercontrol;

public class DCSSDKDefs {
    public enum DCSSDK_RESULT {
        DCSSDK_RESULT_SUCCESS, DCSSDK_RESULT_FAILURE, DCSSDK_RESULT_SCANNER_ALREADY_ACTIVE
    }

    public enum DCSSDK_MODE {
        DCSSDK_OPMODE_BT_NORMAL
    }

    public enum DCSSDK_EVENT {
        DCSSDK_EVENT_BARCODE(1),
        DCSSDK_EVENT_SCANNER_APPEARANCE(2),
        DCSSDK_EVENT_SCANNER_DISAPPEARANCE(4),
        DCSSDK_EVENT_SESSION_ESTABLISHMENT(8),
        DCSSDK_EVENT_SESSION_TERMINATION(16);

        public final int value;

        DCSSDK_EVENT(int value) {
            this.value = value;
        }
    }

    public enum DCSSDK_COMMAND_OPCODE {
        DCSSDK_RSM_ATTR_SET
    }
}
