// Stand-in for the Zebra ASCII SDK's Param_AccessConfig: whether an operation keeps to the selected tags.
package com.zebra.ASCII_SDK;

public class Param_AccessConfig extends Fields {
    public void setDoSelect(boolean doSelect) {
        put("doselect", doSelect);
    }
}
