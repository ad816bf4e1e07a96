// Stand-in for the Zebra RFID API3 SDK class ProcessErrorCode: turns a failed result into the
// exception the caller raises.
package com.zebra.rfid.api3;

class ProcessErrorCode {
    /**
     * Throws an OperationFailureException for the result. The last argument asks the native layer
     * for its error text, which the simulated reader does not keep; it is not used.
     */
    static void ThrowException(int readerHandle, String function, RFIDResults results, boolean fetchErrorText)
            throws InvalidUsageException, OperationFailureException {
        throw new OperationFailureException(function, results);
    }
}
