// Stand-in for the Zebra ASCII SDK's Param_SelectRecord: a select mask. Start position and match
// length count bits; the pattern holds one hex digit per byte.
package com.zebra.ASCII_SDK;

public class Param_SelectRecord extends Fields {
    public void setMatchPattern(byte[] pattern) {
        put("matchpattern", pattern);
    }

    public void setMatchLength(short bits) {
        put("matchlength", bits);
    }

    public void setMaskBank(ENUM_MEMORY_BANK bank) {
        put("maskbank", bank);
    }

    public void setMaskStartPos(short bit) {
        put("maskstartpos", bit);
    }

    public void setAction(ENUM_ACTION action) {
        put("action", action);
    }

    public void setTarget(ENUM_TARGET target) {
        put("target", target);
    }
}
