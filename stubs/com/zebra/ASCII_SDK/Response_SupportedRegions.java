// Stand-in for the Zebra ASCII SDK's Response_SupportedRegions: one region the reader supports.
package com.zebra.ASCII_SDK;

import java.util.Map;

public class Response_SupportedRegions extends ResponseMsg {
    public String RegionCode;

    Response_SupportedRegions(Map<String, String> params) {
        super(RESPONSE_TYPE.SUPPORTEDREGIONS);
        RegionCode = params.get("regioncode");
    }
}
