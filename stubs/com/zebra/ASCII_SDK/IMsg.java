// Stand-in for the Zebra ASCII SDK's IMsg: a message that travels between the app and the RFD8500.
package com.zebra.ASCII_SDK;

public interface IMsg {
    enum MSG_TYPE { COMMAND, METADATA, RESPONSE_MSG, NOTIFICATION }

    MSG_TYPE getMsgType();
}
