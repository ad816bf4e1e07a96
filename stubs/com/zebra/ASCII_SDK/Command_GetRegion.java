// Stand-in for the Zebra ASCII SDK's Command_GetRegion ("getregion ...").
package com.zebra.ASCII_SDK;

public class Command_GetRegion extends Command {
    public void setregion(String region) {
        put("region", region);
    }
}
