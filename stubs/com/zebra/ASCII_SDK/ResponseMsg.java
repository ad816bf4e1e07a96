// Stand-in for the Zebra ASCII SDK's ResponseMsg: a reply of the reader to a command ("rsp <type> ...").
package com.zebra.ASCII_SDK;

public class ResponseMsg implements IMsg {
    private final RESPONSE_TYPE responseType;

    ResponseMsg(RESPONSE_TYPE responseType) {
        this.responseType = responseType;
    }

    public RESPONSE_TYPE getResponseType() {
        return responseType;
    }

    @Override
    public MSG_TYPE getMsgType() {
        return MSG_TYPE.RESPONSE_MSG;
    }
}
