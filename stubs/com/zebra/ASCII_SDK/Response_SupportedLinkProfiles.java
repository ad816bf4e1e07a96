// Stand-in for the Zebra ASCII SDK's Response_SupportedLinkProfiles: one RF mode of the reader.
package com.zebra.ASCII_SDK;

import java.util.Map;

public class Response_SupportedLinkProfiles extends ResponseMsg {
    public int RFModeIndex;
    public int BDR;
    public String M;
    public int PIE;
    public int MinTari;
    public int MaxTari;
    public int StepTari;

    Response_SupportedLinkProfiles(Map<String, String> params) {
        super(RESPONSE_TYPE.SUPPORTEDLINKPROFILES);
        RFModeIndex = Integer.parseInt(params.get("rfmodeindex"));
        BDR = Integer.parseInt(params.get("bdr"));
        M = params.get("m");
        PIE = Integer.parseInt(params.get("pie"));
        MinTari = Integer.parseInt(params.get("mintari"));
        MaxTari = Integer.parseInt(params.get("maxtari"));
        StepTari = Integer.parseInt(params.get("steptari"));
    }
}
