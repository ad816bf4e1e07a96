// Stand-in for the Zebra ASCII SDK's Command_SetAttr ("setattr ...").
package com.zebra.ASCII_SDK;

public class Command_SetAttr extends Command {
    public void setattnum(int number) {
        put("attnum", number);
    }

    public void setatttype(String type) {
        put("atttype", type);
    }

    public void setattvalue(String value) {
        put("attvalue", value);
    }
}
