// Stand-in for the Zebra ASCII SDK's Command_Read ("read ...").
package com.zebra.ASCII_SDK;

public class Command_Read extends Command {
    public Param_AccessConfig AccessConfig;
    public Param_ReportConfig ReportConfig;

    public void setBank(ENUM_MEMORY_BANK bank) {
        put("bank", bank);
    }

    public void setOffset(short words) {
        put("offset", words);
    }

    public void setLength(short words) {
        put("length", words);
    }

    public void setPassword(long password) {
        put("password", password);
    }

    @Override
    void collect() {
        put("", AccessConfig);
        put("", ReportConfig);
    }
}
