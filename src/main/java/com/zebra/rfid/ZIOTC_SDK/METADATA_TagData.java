/*
 * Reads the header of a comma-separated tag report and records where each field appears, so that
 * values can later be found by position. FromString splits the string once and stores the position
 * of each known label token. It flags an untraceable operation when that word appears anywhere. It
 * also collects each access-operation status label, with its position, into two parallel arrays.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class METADATA_TagData extends MetaData {
    /**
     * Each index holds the position of its label among the comma-separated fields, or stays -1
     * when the label is absent.
     */
    public int EPCId_index = -1;
    public int Firstseentime_index = -1;
    public int Lastseentime_index = -1;
    public int PC_index = -1;
    public int RSSI_index = -1;
    public int Phase_index = -1;
    public int ChannelIndex_index = -1;
    public int TagSeenCount_index = -1;
    public int response_index = -1;
    public int result_index = -1;
    public int BrandIdStatus_index = -1;
    public String[] accessOperation;
    public Integer[] accessIndex;
    public String g2v2Accessoperation;


    @Override
    public RESPONSE_TYPE getResponseType() {
        return RESPONSE_TYPE.TAGDATA;
    }

    public METADATA_TagData() {
    }

    public static METADATA_TagData FromString(String str)
    {
        METADATA_TagData result = new METADATA_TagData();
        String[] values = str.split(",");
        List<String> list = Arrays.asList(values);
        // contains only decides whether to look; indexOf needs a field equal to the whole label.
        // So "EPCId:,3000,RSSI:,-60" gives EPCId_index 0 and RSSI_index 2, while a label joined to
        // other text in one field still leaves -1.
        if(str.contains("EPCId:")) result.EPCId_index = list.indexOf("EPCId:");
        if(str.contains("Firstseentime:")) result.Firstseentime_index = list.indexOf("Firstseentime:");
        if(str.contains("Lastseentime:")) result.Lastseentime_index = list.indexOf("Lastseentime:");
        if(str.contains("PC:")) result.PC_index = list.indexOf("PC:");
        if(str.contains("RSSI:")) result.RSSI_index = list.indexOf("RSSI:");
        if(str.contains("Phase:")) result.Phase_index = list.indexOf("Phase:");
        if(str.contains("ChannelIndex:")) result.ChannelIndex_index = list.indexOf("ChannelIndex:");
        if(str.contains("TagSeenCount:")) result.TagSeenCount_index = list.indexOf("TagSeenCount:");
        if(str.contains("response:")) result.response_index = list.indexOf("response:");
        if(str.contains("result:")) result.result_index = list.indexOf("result:");
        if(str.contains("BrandIdStatus:")) result.BrandIdStatus_index = list.indexOf("BrandIdStatus:");

        // untraceable access operation
        if(str.contains("untraceable")) result.g2v2Accessoperation = "untraceable";


        String[] tempAccessOperation = values;
        List<Integer> intList = new ArrayList<Integer>();
        List<String> stringList = new ArrayList<String>();

        for(int i = 0; i < tempAccessOperation.length; i++)
        {
            // Fields such as "BrandIdStatus:" also contain "Status:" but match no case below and
            // are skipped.
            if(tempAccessOperation[i].contains("Status:"))
            {
                // operation name is the field without its trailing "Status:"
                switch(tempAccessOperation[i])
                {
                    case "readStatus:":
                        intList.add(i);
                        // Cutting the 7 characters of "Status:" leaves the operation name, and a
                        // read also carries the next field. So "readStatus:,OK" at position 4 adds
                        // 4 and "read:OK".
                        stringList.add(tempAccessOperation[i].substring(0, (tempAccessOperation[i]).length()-7) +":"+tempAccessOperation[i + 1] );
                        break;
                    case "lockStatus:":
                    case "killStatus:":
                    case "blockPermaLockStatus:":
                    case "blockEraseStatus:":
                    case "writeStatus:":
                        intList.add(i);
                        stringList.add(tempAccessOperation[i].substring(0, (tempAccessOperation[i]).length()-7));
                        break;
                }
            }
        }

        // accessOperation[k] and accessIndex[k] describe the same field, in input order.
        result.accessOperation = stringList.toArray(new String[stringList.size()]);
        result.accessIndex = intList.toArray(new Integer[intList.size()]);

        return result;
    }


}
