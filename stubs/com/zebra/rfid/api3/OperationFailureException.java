// Stand-in for the Zebra RFID API3 SDK class OperationFailureException: a reader call the reader
// could not carry out.
package com.zebra.rfid.api3;

public class OperationFailureException extends Exception {
    private final RFIDResults results;

    public OperationFailureException(String function, RFIDResults results) {
        super(function + " : " + results);
        this.results = results;
    }

    public RFIDResults getResults() {
        return results;
    }

    /**
     * The result's name, for example "RFID_OPERATION_IN_PROGRESS".
     */
    public String getStatusDescription() {
        return results.name();
    }
}
