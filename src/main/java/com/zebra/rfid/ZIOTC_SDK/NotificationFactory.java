/*
 * Builds notification objects from either a name plus a text payload or a JSON message. The
 * concrete class is chosen by the notification's name or by the message's "type" field.
 * Unrecognized names and types return null, so callers must check the result.
 */
package com.zebra.rfid.ZIOTC_SDK;

import com.zebra.rfid.api3.IRFIDLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFactory {


    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("API3");

    /**
     * Each known name hands the text to that class's FromString; a null name throws
     * NullPointerException from the string switch.
     */
    public static Notification getNotificationInstance(String notificationName,
                                                String notificationString) {
        switch (notificationName) {
            case "OperEndSummary":
                return Notification_OperEndSummary.FromString(notificationString);
            case "TemperatureEvent":
                return Notification_TemperatureEvent.FromString(notificationString);
            case "CradleEvent":
                return Notification_CradleEvent.FromString(notificationString);
            case "BatteryEvent":
                return Notification_BatteryEvent.FromString(notificationString);
            case "DatabaseEvent":
                return Notification_DatabaseEvent.FromString(notificationString);
            case "PowerEvent":
                return Notification_PowerEvent.FromString(notificationString);
            case "WPAEvent":
                return Notification_WPAEvent.FromString(notificationString);
            case "TriggerEvent":
                return Notification_TriggerEvent.FromString(notificationString);
            case "InfoEvent":
                return Notification_InfoEvent.FromString(notificationString);
            case "BatchModeEvent":
                return Notification_BatchModeEvent.FromString(notificationString);
            case "StartOperation":
                return Notification_StartOperation.FromString(notificationString);
            case "StopOperation":
                return Notification_StopOperation.FromString(notificationString);
            case "RadioErrorEvent":
                return Notification_RadioErrorEvent.FromString(notificationString);
            default:
                break;
        }
        return null;
    }


    /**
     * Returns null when "type" or "data" is missing, because the JSONException is caught and
     * dropped, and also for any type not listed.
     */
    public static Notification getNotificationInstance(JSONObject jsonObject) {
        String type = null;
        try {
            type = jsonObject.getString("type");
            if (type.equals("heartbeat")) {
                // Heartbeat and firmware update payloads are cast to JSONObject, which throws
                // ClassCastException if "data" holds another kind of JSON value. The RadioStop and
                // RadioStart branches pass the raw value to their FromJson.
                JSONObject content = (JSONObject) jsonObject.get("data");
                return Notification_Heartbeat.FromJson(content);
            } else if (type.equals("RadioStop")) {
                return Notification_StopOperation.FromJson(jsonObject.get("data"));
            } else if (type.equals("RadioStart")) {
                return Notification_StartOperation.FromJson(jsonObject.get("data"));
            }  else if (type.equals("firmwareUpdateProgress")) {
                    return Notification_FirmwareUpdate.FromJson((JSONObject) jsonObject.get("data"));
            }
        } catch (JSONException e) {

        }
        return null;
    }

}
