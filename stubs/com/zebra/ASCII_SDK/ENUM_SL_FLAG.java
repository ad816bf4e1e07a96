// Stand-in for the Zebra ASCII SDK's ENUM_SL_FLAG.
package com.zebra.ASCII_SDK;

public enum ENUM_SL_FLAG {
    SL_ALL
}
