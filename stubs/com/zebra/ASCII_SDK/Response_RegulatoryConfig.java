// Stand-in for the Zebra ASCII SDK's Response_RegulatoryConfig: a region's channels and hopping.
package com.zebra.ASCII_SDK;

import java.util.Map;

public class Response_RegulatoryConfig extends ResponseMsg {
    public String RegionCode;
    public boolean HoppingConfigurable;
    public String SupportedChannels;

    Response_RegulatoryConfig(Map<String, String> params) {
        super(RESPONSE_TYPE.REGULATORYCONFIG);
        RegionCode = params.get("regioncode");
        HoppingConfigurable = Boolean.parseBoolean(params.get("hoppingconfigurable"));
        SupportedChannels = params.get("supportedchannels");
    }
}
