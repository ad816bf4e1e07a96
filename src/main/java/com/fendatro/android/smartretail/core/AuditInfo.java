package com.fendatro.android.smartretail.core;

import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.server.AuditServer;

/**
 * State of the audit in progress, shared by the audit screens.
 */
public class AuditInfo {
    public long CurrentAuditId;
    public String CurrentAuditName;
    public int CurrentAuditState;
    public boolean NewTagsFound;
    public String AuditServerIp;
    /** The audit server's port; its QR code gives only the address */
    public int AuditServerPort = AuditServer.DEFAULT_PORT;

    /**
     * An audit is read with session S2: a tag counted once stays quiet while the readers sweep
     * the rest of the store, also when several readers join the same audit.
     */
    public RFID_SESSION getSession() {
        return RFID_SESSION.SESSION_S2;
    }

    /**
     * Leaves the audit server address and port as they are, so the next audit reaches the same
     * server.
     */
    public void reset() {
        CurrentAuditId = 0;
        CurrentAuditName = null;
        CurrentAuditState = 0;
        NewTagsFound = false;
    }
}
