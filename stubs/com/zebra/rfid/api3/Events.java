// Stand-in for the Zebra RFID API3 SDK class Events: a reader connection's notifications. It keeps
// which notifications are on and passes the simulated reader's tag reads and status events to the
// registered listeners.
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays the simulated reader's reports to registered listeners: init attaches to that reader and
 * dispose detaches and drops every listener. tagRead buffers each tag in the connection's Actions
 * even when tag read events are off, and only the notification depends on that flag. status picks
 * the flag by event type, and any type other than the four named ones follows the battery flag.
 * Listeners are copied under the lock before being called, so a callback runs outside it.
 */
public class Events {
    public static class BatteryData {
        private final int level;
        private final boolean charging;
        private final String cause;

        BatteryData(int level, boolean charging, String cause) {
            this.level = level;
            this.charging = charging;
            this.cause = cause;
        }

        public int getLevel() {
            return level;
        }

        public boolean getCharging() {
            return charging;
        }

        public String getCause() {
            return cause;
        }
    }

    public static class HandheldTriggerEventData {
        private final HANDHELD_TRIGGER_EVENT_TYPE handheldEvent;

        HandheldTriggerEventData(HANDHELD_TRIGGER_EVENT_TYPE handheldEvent) {
            this.handheldEvent = handheldEvent;
        }

        public HANDHELD_TRIGGER_EVENT_TYPE getHandheldEvent() {
            return handheldEvent;
        }
    }

    public static class StatusEventData {
        private final STATUS_EVENT_TYPE statusEventType;
        public HandheldTriggerEventData HandheldTriggerEventData;
        public BatteryData BatteryData;

        StatusEventData(STATUS_EVENT_TYPE statusEventType) {
            this.statusEventType = statusEventType;
        }

        public STATUS_EVENT_TYPE getStatusEventType() {
            return statusEventType;
        }
    }

    int m_hReaderHandle;
    String m_sHostName;
    boolean m_IsUTCClockSupported;
    private final Actions actions;
    private final List<RfidEventsListener> listeners = new ArrayList<>();
    private RfidConnectionState connectionState = RfidConnectionState.CONNECTION_IDLE;
    private boolean readerDisconnectEvent;
    private boolean inventoryStartEvent;
    private boolean inventoryStopEvent;
    private boolean tagReadEvent;
    private boolean handheldEvent;
    private boolean batteryEvent;
    private boolean powerEvent;
    private boolean operationEndSummaryEvent;

    /**
     * Tag reads are buffered in the connection's Actions, where getReadTags collects them.
     */
    Events(Actions actions) {
        this.actions = actions;
    }

    void init(NativeLibParams nativeLibParams) {
        SimulatedReader.get().attach(this);
    }

    void dispose() {
        SimulatedReader.get().detach(this);
        synchronized (listeners) {
            listeners.clear();
        }
    }

    RfidConnectionState getRfidConnectionState() {
        return connectionState;
    }

    void setRfidConnectionState(RfidConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    /**
     * After a reconnect, notifications flow again only if the reader is still the one the
     * simulated reader reports to.
     */
    boolean setRfidReConnectionStateEvents() {
        SimulatedReader.get().attach(this);
        return connectionState == RfidConnectionState.CONNECTED;
    }

    public void setReaderDisconnectEvent(boolean enable) {
        readerDisconnectEvent = enable;
    }

    public void setInventoryStartEvent(boolean enable) {
        inventoryStartEvent = enable;
    }

    public void setInventoryStopEvent(boolean enable) {
        inventoryStopEvent = enable;
    }

    public void setTagReadEvent(boolean enable) {
        tagReadEvent = enable;
    }

    public void setHandheldEvent(boolean enable) {
        handheldEvent = enable;
    }

    public void setBatteryEvent(boolean enable) {
        batteryEvent = enable;
    }

    /**
     * The simulated reader raises no power events; the setting is only kept.
     */
    public void setPowerEvent(boolean enable) {
        powerEvent = enable;
    }

    /**
     * The simulated reader raises no operation summaries; the setting is only kept.
     */
    public void setOperationEndSummaryEvent(boolean enable) {
        operationEndSummaryEvent = enable;
    }

    public void addEventsListener(RfidEventsListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void tagRead(TagData tagData) {
        actions.addReadTag(tagData);
        if (tagReadEvent) {
            for (RfidEventsListener listener : listeners()) {
                listener.eventReadNotify(new RfidReadEvents(this));
            }
        }
    }

    void status(StatusEventData data) {
        boolean enabled;
        switch (data.getStatusEventType()) {
            case DISCONNECTION_EVENT:
                enabled = readerDisconnectEvent;
                break;
            case INVENTORY_START_EVENT:
                enabled = inventoryStartEvent;
                break;
            case INVENTORY_STOP_EVENT:
                enabled = inventoryStopEvent;
                break;
            case HANDHELD_TRIGGER_EVENT:
                enabled = handheldEvent;
                break;
            default:
                enabled = batteryEvent;
                break;
        }

        if (enabled) {
            RfidStatusEvents statusEvents = new RfidStatusEvents(this, data);
            for (RfidEventsListener listener : listeners()) {
                listener.eventStatusNotify(statusEvents);
            }
        }
    }

    private List<RfidEventsListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
