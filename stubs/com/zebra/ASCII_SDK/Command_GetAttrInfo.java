// Stand-in for the Zebra ASCII SDK's Command_GetAttrInfo ("getattrinfo ...").
package com.zebra.ASCII_SDK;

public class Command_GetAttrInfo extends Command {
    public void setattnum(int number) {
        put("attnum", number);
    }
}
