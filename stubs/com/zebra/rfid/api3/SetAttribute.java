// Stand-in for the Zebra RFID API3 SDK class SetAttribute: a raw reader attribute (number, type
// and value) to write with Config.setAttribute.
package com.zebra.rfid.api3;

public class SetAttribute {
    int attnum;
    String atttype;
    String attvalue;

    public void setAttnum(int attnum) {
        this.attnum = attnum;
    }

    public void setAtttype(String atttype) {
        this.atttype = atttype;
    }

    public void setAttvalue(String attvalue) {
        this.attvalue = attvalue;
    }
}
