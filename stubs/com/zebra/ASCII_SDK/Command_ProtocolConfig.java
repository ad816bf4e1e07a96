// Stand-in for the Zebra ASCII SDK's Command_ProtocolConfig ("protocolconfig ...").
package com.zebra.ASCII_SDK;

public class Command_ProtocolConfig extends Command {
    public void setEchoOff(boolean value) {
        put("echooff", value);
    }

    public void setIncOperEndSummaryNotify(boolean value) {
        put("incopersummarynotify", value);
    }

    public void setIncStartOperationNotify(boolean value) {
        put("incstartoperationnotify", value);
    }

    public void setIncStopOperationNotify(boolean value) {
        put("incstopoperationnotify", value);
    }

    public void setInctriggereventnotify(boolean value) {
        put("inctriggereventnotify", value);
    }

    public void setIncBatteryEventNotify(boolean value) {
        put("incbatteryeventnotify", value);
    }
}
