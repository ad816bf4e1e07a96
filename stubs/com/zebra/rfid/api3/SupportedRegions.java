// Stand-in for the Zebra RFID API3 SDK class SupportedRegions: the regions the reader can be set to.
package com.zebra.rfid.api3;

import java.util.ArrayList;

public class SupportedRegions {
    final ArrayList<RegionInfo> m_SupportedRegions = new ArrayList<>();

    public int length() {
        return m_SupportedRegions.size();
    }

    public RegionInfo getRegionInfo(int index) {
        return m_SupportedRegions.get(index);
    }
}
