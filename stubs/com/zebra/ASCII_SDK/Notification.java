// Stand-in for the Zebra ASCII SDK's Notification: an event the reader sends unasked ("evt <name> ...").
package com.zebra.ASCII_SDK;

public abstract class Notification implements IMsg {
    @Override
    public MSG_TYPE getMsgType() {
        return MSG_TYPE.NOTIFICATION;
    }
}
