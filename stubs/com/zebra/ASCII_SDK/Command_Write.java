// Stand-in for the Zebra ASCII SDK's Command_Write ("write ...").
package com.zebra.ASCII_SDK;

public class Command_Write extends Command {
    public void setBank(ENUM_MEMORY_BANK bank) {
        put("bank", bank);
    }

    public void setOffset(short words) {
        put("offset", words);
    }

    public void setData(byte[] data) {
        put("data", data);
    }

    public void setPassword(long password) {
        put("password", password);
    }
}
