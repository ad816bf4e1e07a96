// Stand-in for the Zebra ASCII SDK's Notification_TriggerEvent ("evt triggerevent .triggervalue TRIGGER_PRESS").
package com.zebra.ASCII_SDK;

import java.util.Map;

public class Notification_TriggerEvent extends Notification {
    public ENUM_TRIGGER_ID TriggerValue;

    Notification_TriggerEvent(Map<String, String> params) {
        TriggerValue = ENUM_TRIGGER_ID.valueOf(params.get("triggervalue"));
    }
}
