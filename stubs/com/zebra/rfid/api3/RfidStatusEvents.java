// Stand-in for the Zebra RFID API3 SDK class RfidStatusEvents: a reader status event (trigger,
// battery, inventory start and stop, disconnection).
package com.zebra.rfid.api3;

import java.util.EventObject;

public class RfidStatusEvents extends EventObject {
    public final Events.StatusEventData StatusEventData;

    RfidStatusEvents(Object source, Events.StatusEventData statusEventData) {
        super(source);
        this.StatusEventData = statusEventData;
    }
}
