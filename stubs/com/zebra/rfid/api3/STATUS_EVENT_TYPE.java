// Stand-in for the Zebra RFID API3 SDK class STATUS_EVENT_TYPE: the kind of status event a reader raises.
package com.zebra.rfid.api3;

public enum STATUS_EVENT_TYPE {
    DISCONNECTION_EVENT,
    INVENTORY_START_EVENT,
    INVENTORY_STOP_EVENT,
    HANDHELD_TRIGGER_EVENT,
    BATTERY_EVENT
}
