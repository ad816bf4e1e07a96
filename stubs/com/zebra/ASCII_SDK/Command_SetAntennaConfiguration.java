// Stand-in for the Zebra ASCII SDK's Command_SetAntennaConfiguration ("setantennaconfiguration ...").
package com.zebra.ASCII_SDK;

public class Command_SetAntennaConfiguration extends Command {
    public void setPower(long power) {
        put("power", power);
    }

    public void setTari(long tari) {
        put("tari", tari);
    }

    public void setLinkProfileIndex(long index) {
        put("linkprofileindex", index);
    }

    public int getPower() {
        return getInt("power");
    }

    public int getTari() {
        return getInt("tari");
    }

    public int getLinkProfileIndex() {
        return getInt("linkprofileindex");
    }
}
