// Stand-in for the Zebra ASCII SDK's CONFIG_TYPE: which configuration a config request asks for.
package com.zebra.ASCII_SDK;

public enum CONFIG_TYPE {
    CURRENT
}
