package com.fendatro.android.smartretail.core;

import com.fendatro.android.smartretail.enumerators.OPERATING_MODE;

/**
 * State of the road map processes: whether packages are read by RFID or by barcode.
 */
public class RoadMapInfo {
    public OPERATING_MODE operatingMode = OPERATING_MODE.MODE_RFID;
}
