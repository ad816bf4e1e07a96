// Stand-in for the Zebra ASCII SDK's Command_GetDeviceInfo ("getdeviceinfo ...").
package com.zebra.ASCII_SDK;

public class Command_GetDeviceInfo extends Command {
    public void setbattery(boolean battery) {
        put("battery", battery);
    }
}
