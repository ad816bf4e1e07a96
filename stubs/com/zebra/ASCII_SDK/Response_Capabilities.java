// Stand-in for the Zebra ASCII SDK's Response_Capabilities: one named capability of the reader.
package com.zebra.ASCII_SDK;

import java.util.Map;

public class Response_Capabilities extends ResponseMsg {
    public String Name;
    public String Value;

    Response_Capabilities(Map<String, String> params) {
        super(RESPONSE_TYPE.CAPABILITIES);
        Name = params.get("name");
        Value = params.get("value");
    }
}
