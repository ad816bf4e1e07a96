// Stand-in for the Zebra ASCII SDK's Response_Status: how a command ended ("rsp status .command <name> .status <text>").
package com.zebra.ASCII_SDK;

import java.util.Map;

public class Response_Status extends ResponseMsg {
    public String command;
    public String Status;

    Response_Status(Map<String, String> params) {
        super(RESPONSE_TYPE.STATUS);
        command = params.get("command");
        Status = params.get("status");
    }
}
