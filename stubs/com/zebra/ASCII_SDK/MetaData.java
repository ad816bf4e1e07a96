// Stand-in for the Zebra ASCII SDK's MetaData: a reply describing later replies. The simulated sled
// sends none, its lines describe themselves.
package com.zebra.ASCII_SDK;

public class MetaData implements IMsg {
    @Override
    public MSG_TYPE getMsgType() {
        return MSG_TYPE.METADATA;
    }
}
