// Stand-in for the Zebra ASCII SDK's Command_SetSelectRecords ("setselectrecords ...").
package com.zebra.ASCII_SDK;

public class Command_SetSelectRecords extends Command {
    public Param_SelectRecord[] SelectRecord;

    @Override
    void collect() {
        for (int i = 0; SelectRecord != null && i < SelectRecord.length; i++) {
            put(i + ".", SelectRecord[i]);
        }
    }
}
