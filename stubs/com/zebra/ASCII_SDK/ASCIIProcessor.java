// Stand-in for the Zebra ASCII SDK's ASCIIProcessor. It owns the one line format that the app and the
// simulated sled both speak:
//   command to the reader:   <name>[ .<key> <value>]...          e.g. "inventory .doselect true"
//   config request:          <name> .config current              e.g. "setregulatory .config current"
//   replies from the reader: cmd <name> ...   (a command holding the reader's current configuration)
//                            rsp <type> ...   (a response, type = RESPONSE_TYPE in lower case)
//                            evt <name> ...   (a notification)
// A value runs to the next " ." so it may hold spaces. Lines end with CR LF.
package com.zebra.ASCII_SDK;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ASCIIProcessor {
    static final String EOL = "\r\n";

    public static String getCommandString(Command command) {
        command.collect();
        return line(command.name(), command.params) + EOL;
    }

    public static String getCommandConfig(COMMAND_TYPE commandType, CONFIG_TYPE configType) {
        return commandType.create().name() + " .config " + configType.name().toLowerCase(Locale.ROOT) + EOL;
    }

    public static IMsg getReplyMsg(String reply, MetaData metaData) {
        String[] head = head(reply).split(" ");
        Map<String, String> params = params(reply);
        switch (head[0]) {
            case "cmd":
                for (COMMAND_TYPE type : COMMAND_TYPE.values()) {
                    Command command = type.create();
                    if (command.name().equals(head[1])) {
                        command.params.putAll(params);
                        return command;
                    }
                }
                break;
            case "rsp":
                return response(RESPONSE_TYPE.valueOf(head[1].toUpperCase(Locale.ROOT)), params, reply);
            case "evt":
                return notification(head[1], params);
        }
        throw new IllegalArgumentException("Unknown reply: " + reply);
    }

    private static ResponseMsg response(RESPONSE_TYPE type, Map<String, String> params, String reply) {
        switch (type) {
            case TAGDATA:
                return new Response_TagData(params, reply);
            case STATUS:
                return new Response_Status(params);
            case LISTCONNECTIONSRESPONSE:
                return new Response_ListConnectionsResponse(params);
            case SUPPORTEDLINKPROFILES:
                return new Response_SupportedLinkProfiles(params);
            case SUPPORTEDREGIONS:
                return new Response_SupportedRegions(params);
            case REGULATORYCONFIG:
                return new Response_RegulatoryConfig(params);
            case CAPABILITIES:
                return new Response_Capabilities(params);
            default:
                return new ResponseMsg(type);
        }
    }

    private static Notification notification(String name, Map<String, String> params) {
        switch (name) {
            case "startoperation":
                return new Notification_StartOperation();
            case "stopoperation":
                return new Notification_StopOperation();
            case "triggerevent":
                return new Notification_TriggerEvent(params);
            case "batteryevent":
                return new Notification_BatteryEvent(params);
            case "batchmodeevent":
                return new Notification_BatchModeEvent();
        }
        throw new IllegalArgumentException("Unknown notification: " + name);
    }

    static String line(String head, Map<String, String> params) {
        StringBuilder line = new StringBuilder(head);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            line.append(" .").append(entry.getKey()).append(' ').append(entry.getValue());
        }
        return line.toString();
    }

    static String head(String line) {
        int end = line.indexOf(" .");
        return (end < 0 ? line : line.substring(0, end)).trim();
    }

    static Map<String, String> params(String line) {
        Map<String, String> params = new LinkedHashMap<>();
        String[] parts = line.trim().split(" \\.");
        for (int i = 1; i < parts.length; i++) {
            int space = parts[i].indexOf(' ');
            if (space < 0) {
                params.put(parts[i], "");
            } else {
                params.put(parts[i].substring(0, space), parts[i].substring(space + 1).trim());
            }
        }
        return params;
    }
}
