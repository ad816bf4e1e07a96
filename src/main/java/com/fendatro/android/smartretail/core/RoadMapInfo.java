package com.fendatro.android.smartretail.core;

import com.fendatro.android.smartretail.enumerators.LOAD_MODE;
import com.fendatro.android.smartretail.enumerators.OPERATING_MODE;

/**
 * State of the road map processes: whether packages are read by RFID or by barcode.
 */
public class RoadMapInfo {
    /**
     * Both modes are public fields that callers may change directly; these defaults hold until
     * they do.
     */
    public OPERATING_MODE operatingMode = OPERATING_MODE.MODE_RFID;
    /** In manual mode a dispatch road map is shown only once it is added by its barcode */
    public LOAD_MODE dispatchLoadMode = LOAD_MODE.MODE_AUTOMATIC;

    public LOAD_MODE getDispatchLoadMode() {
        return dispatchLoadMode;
    }
}
