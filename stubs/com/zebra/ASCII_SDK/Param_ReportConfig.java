// Stand-in for the Zebra ASCII SDK's Param_ReportConfig: which fields a tag report carries.
package com.zebra.ASCII_SDK;

public class Param_ReportConfig extends Fields {
    public void setIncPC(boolean value) {
        put("incpc", value);
    }

    public void setIncRSSI(boolean value) {
        put("incrssi", value);
    }

    public void setExcPhase(boolean value) {
        put("excphase", value);
    }

    public void setExcChannelIndex(boolean value) {
        put("excchannelindex", value);
    }

    public void setExcTagSeenCount(boolean value) {
        put("exctagseencount", value);
    }

    public void setExcFirstSeenTime(boolean value) {
        put("excfirstseentime", value);
    }

    public void setExcLastseenTime(boolean value) {
        put("exclastseentime", value);
    }
}
