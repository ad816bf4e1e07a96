// Stand-in for the Zebra ASCII SDK's Notification_BatteryEvent ("evt batteryevent .level 80 .charging false .cause ...").
package com.zebra.ASCII_SDK;

import java.util.Map;

public class Notification_BatteryEvent extends Notification {
    public int Level;
    public boolean Charging;
    public String Cause;

    Notification_BatteryEvent(Map<String, String> params) {
        Level = Integer.parseInt(params.get("level"));
        Charging = Boolean.parseBoolean(params.get("charging"));
        Cause = params.get("cause");
    }
}
