// Stand-in for the Zebra ASCII SDK's Command_SetRegulatory ("setregulatory ...").
package com.zebra.ASCII_SDK;

public class Command_SetRegulatory extends Command {
    public void setregion(String region) {
        put("region", region);
    }

    public String getregion() {
        return params.get("region");
    }

    public String getenabledchannels() {
        return params.get("enabledchannels");
    }
}
