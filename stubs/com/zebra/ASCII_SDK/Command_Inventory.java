// Stand-in for the Zebra ASCII SDK's Command_Inventory ("inventory ...").
package com.zebra.ASCII_SDK;

public class Command_Inventory extends Command {
    public Param_AccessConfig AccessConfig;

    @Override
    void collect() {
        put("", AccessConfig);
    }
}
