// Stand-in for the Zebra ASCII SDK's ENUM_TRIGGER_ID.
package com.zebra.ASCII_SDK;

public enum ENUM_TRIGGER_ID {
    TRIGGER_PRESS, TRIGGER_RELEASE
}
