// Stand-in for the Zebra ASCII SDK's ENUM_TARGET.
package com.zebra.ASCII_SDK;

public enum ENUM_TARGET {
    SL_FLAG
}
