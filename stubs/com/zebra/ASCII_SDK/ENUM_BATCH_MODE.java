// Stand-in for the Zebra ASCII SDK's ENUM_BATCH_MODE.
package com.zebra.ASCII_SDK;

public enum ENUM_BATCH_MODE {
    DISABLE;

    public int getEnumValue() {
        return ordinal();
    }
}
