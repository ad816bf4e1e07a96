// Stand-in for the Zebra ASCII SDK's ENUM_ACCESS_PERMISSIONS.
package com.zebra.ASCII_SDK;

public enum ENUM_ACCESS_PERMISSIONS {
    ALWAYS_NOT_ACCESSIBLE
}
