// Stand-in for the Zebra ASCII SDK's ENUM_ACTION.
package com.zebra.ASCII_SDK;

public enum ENUM_ACTION {
    INV_A_OR_ASRT_SL, INV_A_NOT_INV_B_OR_ASRT_SL_NOT_DSRT_SL
}
