// Stand-in for the Zebra ASCII SDK's Response_TagData: a tag seen by the reader
// ("rsp tagdata .epc <hex> .rssi <dBm>[ .access <op>,<bank>,<status>,<data>;...]").
package com.zebra.ASCII_SDK;

import java.util.ArrayList;
import java.util.Map;

public class Response_TagData extends ResponseMsg {
    public String EPCId;
    public String RSSI;
    public String response;
    public ArrayList<AcessOperation> tagAcessOprations;

    Response_TagData(Map<String, String> params, String reply) {
        super(RESPONSE_TYPE.TAGDATA);
        EPCId = params.get("epc");
        RSSI = params.get("rssi");
        response = reply;
        if (params.containsKey("access")) {
            tagAcessOprations = new ArrayList<>();
            for (String result : params.get("access").split(";")) {
                String[] parts = result.split(",", -1);
                AcessOperation operation = new AcessOperation();
                operation.opration = parts[0];
                operation.memoryBank = parts[1];
                operation.operationStatus = parts[2];
                operation.memoryBankData = parts[3];
                tagAcessOprations.add(operation);
            }
        }
    }
}
