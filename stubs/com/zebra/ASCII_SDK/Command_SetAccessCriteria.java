// Stand-in for the Zebra ASCII SDK's Command_SetAccessCriteria ("setaccesscriteria ...").
package com.zebra.ASCII_SDK;

public class Command_SetAccessCriteria extends Command {
    public Param_Accesscriteria[] AccessFilterRecord;

    @Override
    void collect() {
        for (int i = 0; AccessFilterRecord != null && i < AccessFilterRecord.length; i++) {
            put(i + ".", AccessFilterRecord[i]);
        }
    }
}
