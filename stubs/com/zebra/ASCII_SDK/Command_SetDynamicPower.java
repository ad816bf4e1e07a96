// Stand-in for the Zebra ASCII SDK's Command_SetDynamicPower ("setdynamicpower ...").
package com.zebra.ASCII_SDK;

public class Command_SetDynamicPower extends Command {
    public void setDisable() {
        put("disable", true);
    }
}
