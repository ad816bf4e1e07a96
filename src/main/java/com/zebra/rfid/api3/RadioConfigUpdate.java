/*
 * Sends radio configuration rule XML to a reader and reads back update progress, both through
 * native calls keyed by m_hReaderManagementHandle, which the constructor leaves at 0 so it must be
 * assigned first.
 */
package com.zebra.rfid.api3;

class RadioConfigUpdate {
    int m_hReaderManagementHandle;
    UpdateStatus m_UpdateStatus = new UpdateStatus();

    public RadioConfigUpdate() {
    }

    /**
     * The status object is filled by the native call and returned as filled.
     */
    public UpdateStatus getUpdateStatus() throws InvalidUsageException, OperationFailureException {
        UPDATE_STATUS updateStatus = new UPDATE_STATUS();
        // The same m_UpdateStatus instance is filled and returned on every call, so a previously
        // returned reference shows the latest status.
        RFIDResults results = API3Wrapper.GetUpdateStatus(this.m_hReaderManagementHandle, this.m_UpdateStatus);
        if (RFIDResults.RFID_API_SUCCESS != results) {
            ProcessErrorCode.ThrowException(this.m_hReaderManagementHandle, "UpdateRadioConfig.UpdateStatus", results, true);
        }

        return this.m_UpdateStatus;
    }

    public void update(String ruleXML) throws InvalidUsageException, OperationFailureException {
        // Null input gives ERROR_PARAMETER_NULL and a zero-length string gives
        // ERROR_PARAM_LENGTH_ZERO; any other string goes to the native call unchanged.
        if (ruleXML == null) {
            throw new InvalidUsageException("RadioConfigUpdate.Update - SoftwareUpdateInfo parameter", "ERROR_PARAMETER_NULL");
        } else if (ruleXML.length() == 0) {
            throw new InvalidUsageException("RadioConfigUpdate.Update - SoftwareUpdateInfo parameter", "ERROR_PARAM_LENGTH_ZERO");
        } else if (ruleXML == "") {
            throw new InvalidUsageException("RadioConfigUpdate.Update - SoftwareUpdateInfo parameter", "ERROR_PARAMETER_EMPTY");
        } else {
            RFIDResults results = API3Wrapper.UpdateRadioConfig(this.m_hReaderManagementHandle, ruleXML);
            if (RFIDResults.RFID_API_SUCCESS != results) {
                ProcessErrorCode.ThrowException(this.m_hReaderManagementHandle, "UpdateRadioConfig", results, true);
            }

        }
    }
}
