// Stand-in for the Zebra ASCII SDK's Param_Accesscriteria: the filter that picks the tag of an access
// sequence. Start position and match length count 16-bit words; data and mask hold one hex digit per byte.
package com.zebra.ASCII_SDK;

public class Param_Accesscriteria extends Fields {
    public void setfilter1data(byte[] data) {
        put("filter1data", data);
    }

    public void setfilter1domatch(boolean doMatch) {
        put("filter1domatch", doMatch);
    }

    public void setfilter1maskbank(ENUM_MEMORY_BANK bank) {
        put("filter1maskbank", bank);
    }

    public void setfilter1mask(byte[] mask) {
        put("filter1mask", mask);
    }

    public void setfilter1maskstartpos(short word) {
        put("filter1maskstartpos", word);
    }

    public void setfilter1matchlength(short words) {
        put("filter1matchlength", words);
    }
}
