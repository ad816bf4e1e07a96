// Stand-in for the Zebra RFID API3 SDK class RfidReadEvents: tells that tags were read; the tags
// themselves are collected with Actions.getReadTags.
package com.zebra.rfid.api3;

import java.util.EventObject;

public class RfidReadEvents extends EventObject {
    RfidReadEvents(Object source) {
        super(source);
    }
}
