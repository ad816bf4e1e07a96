// Stand-in for the Zebra ASCII SDK's Command_ExecAccessSequence ("execaccesssequence ...").
package com.zebra.ASCII_SDK;

public class Command_ExecAccessSequence extends Command {
    public void setDoSelect(boolean doSelect) {
        put("doselect", doSelect);
    }

    public void setCriteriaIndex(short index) {
        put("criteriaindex", index);
    }
}
