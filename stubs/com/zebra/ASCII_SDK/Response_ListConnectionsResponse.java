// Stand-in for the Zebra ASCII SDK's Response_ListConnectionsResponse: the reader's ports in use.
package com.zebra.ASCII_SDK;

import java.util.Map;

public class Response_ListConnectionsResponse extends ResponseMsg {
    public int RFIDSerialPort;

    Response_ListConnectionsResponse(Map<String, String> params) {
        super(RESPONSE_TYPE.LISTCONNECTIONSRESPONSE);
        RFIDSerialPort = Integer.parseInt(params.get("rfidserialport"));
    }
}
