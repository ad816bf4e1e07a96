// Stand-in for the Zebra RFID API3 SDK class HANDHELD_TRIGGER_EVENT_TYPE: a press or a release of the handheld trigger.
package com.zebra.rfid.api3;

public enum HANDHELD_TRIGGER_EVENT_TYPE {
    HANDHELD_TRIGGER_PRESSED,
    HANDHELD_TRIGGER_RELEASED
}
