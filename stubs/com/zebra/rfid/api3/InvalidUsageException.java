// Stand-in for the Zebra RFID API3 SDK class InvalidUsageException: a reader call made in a state
// or with arguments that do not allow it.
package com.zebra.rfid.api3;

public class InvalidUsageException extends Exception {
    public InvalidUsageException(String info, String vendorMessage) {
        // Info and vendor message are only joined here; the SDK also returns them separately.
        super(info + vendorMessage);
    }
}
