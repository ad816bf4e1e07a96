// Stand-in for the Zebra ASCII SDK's ENUM_BEEPER_VOLUME.
package com.zebra.ASCII_SDK;

public enum ENUM_BEEPER_VOLUME {
    QUITE_BEEP;

    public int getEnumValue() {
        return ordinal();
    }
}
