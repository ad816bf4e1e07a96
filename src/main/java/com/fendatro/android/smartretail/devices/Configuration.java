package com.fendatro.android.smartretail.devices;

/**
 * Reader settings to apply through Device.configure. Each group carries a changed flag, and a
 * device writes only the groups whose flag is set.
 */
public class Configuration {
    /**
     * A flag left false means the matching value is not written, whatever it holds.
     */
    public boolean powerChanged;
    public boolean tariChanged;
    public boolean linkProfileIndexChanged;
    public boolean tagPopulationChanged;
    public boolean regionChanged;
    public boolean hoppingEnabledChanged;
    public boolean enabledChannelsChanged;

    /**
     * Values start at 0, null and false. A group whose flag is set carries whatever value is here.
     */
    private short power;
    private int tari;
    private int linkProfileIndex;
    private int tagPopulation;
    private String region;
    private boolean hoppingEnabled;

    public short getPower() {
        return power;
    }

    public int getTari() {
        return tari;
    }

    public int getLinkProfileIndex() {
        return linkProfileIndex;
    }

    public int getTagPopulation() {
        return tagPopulation;
    }

    public String getRegion() {
        return region;
    }

    public boolean isHoppingEnabled() {
        return hoppingEnabled;
    }
}
