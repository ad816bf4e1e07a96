// Stand-in for the Zebra ASCII SDK's ENUM_STATE.
package com.zebra.ASCII_SDK;

public enum ENUM_STATE {
    STATE_A
}
