// Stand-in for the Zebra ASCII SDK's Command_setuniquereport ("setuniquereport ...").
package com.zebra.ASCII_SDK;

public class Command_setuniquereport extends Command {
    public void setdisable(boolean disable) {
        put("disable", disable);
    }
}
