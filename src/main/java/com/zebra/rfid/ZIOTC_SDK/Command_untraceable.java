/*
 * Parses and rebuilds the text form of an untraceable command. FromString fills three parameter
 * objects from the whole input and reads Password and CriteriaIndex from the input's first
 * comma-separated segment. ToString writes everything back out in a fixed order. A map of presence
 * flags, set by FromString or by the setters, decides whether the two scalar options are written,
 * so an option that was never set is left out rather than printed as zero.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_untraceable extends Command
{
    public final static String commandName = "untraceable";
    
    // Members
    public Param_ReportConfig ReportConfig;
    public Param_AccessConfig AccessConfig;
    public Param_UntraceableConfig UntraceableConfig;
    private long Password;
    private short CriteriaIndex;
    /**
     * Presence flags for the scalar options. The constructor seeds both keys with false, so the
     * lookups in ToString always find an entry and never unbox null.
     */
    private Map<String, Boolean> _paramPresentDict;

    public Command_untraceable()
    {
        _paramPresentDict = new HashMap<String, Boolean>();
        _paramPresentDict.put("Password", false);
        _paramPresentDict.put("CriteriaIndex", false);
    }

    public void FromString(String str) {
        // Only the text before the first comma is split on dots to find the Password and
        // CriteriaIndex nodes, while the three config objects below parse the full string.
        String strings = str.split(",")[0];
        String[] subStrings = strings.split("\\.");
        ReportConfig = new Param_ReportConfig();
        ReportConfig.FromString(str);
        AccessConfig = new Param_AccessConfig();
        AccessConfig.FromString(str);
        UntraceableConfig =  new Param_UntraceableConfig();
        UntraceableConfig.FromString(str);

        String password = ZIOTCUtil.GetNodeValue(subStrings, "Password");
        // A missing or blank node leaves the field at its previous value and its flag unchanged.
        if (!ZIOTCUtil.isNullOrBlank(password)) {
            // The password text is read as hexadecimal.
            Password = (long) ZIOTCUtil.ParseValueTypeFromString(password, "long",
                    "Hex");
            _paramPresentDict.put("Password", true);
        }

        String criteriaIndex = ZIOTCUtil.GetNodeValue(subStrings, "CriteriaIndex");
        if (!ZIOTCUtil.isNullOrBlank(criteriaIndex)) {
            // CriteriaIndex is parsed as a short with an empty format hint, unlike the hex
            // password.
            CriteriaIndex = (short) ZIOTCUtil.ParseValueTypeFromString(criteriaIndex, "short",
                    "");
            _paramPresentDict.put("CriteriaIndex", true);
        }

}

/**
 * Output is the lower-cased command name, then the report, access and untraceable config text,
 * then each scalar whose flag is set.
 */
public String ToString()
{
    StringBuilder outString = new StringBuilder();
    outString.append(this.commandName.toLowerCase(Locale.ENGLISH));

    if(null != this.ReportConfig)
    {
        outString.append(this.ReportConfig.ToString());
    }

    if(null != this.AccessConfig)
    {
        outString.append(this.AccessConfig.ToString());
    }

    if(null != this.UntraceableConfig)
    {
                outString.append(this.UntraceableConfig.ToString());
    }

    if(this._paramPresentDict.get("Password"))
    {
        outString.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ");
        // %02X pads to at least two upper-case hex digits, so a password of 0xA gives " .password
        // 0A" and 0x1F2E gives " .password 1F2E".
        outString.append(String.format("%02X", this.Password));
    }

    if(this._paramPresentDict.get("CriteriaIndex"))
    {
        outString.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ");
        outString.append(this.CriteriaIndex);
    }

    return outString.toString();
}

    public long getPassword() {
        return Password;
    }

    public short getCriteriaIndex() {
        return CriteriaIndex;
    }


    /**
     * Setting a value also marks it present, so ToString emits it.
     */
    public void setPassword(long password) {
        this._paramPresentDict.put("Password", true);
        Password = password;
    }

    public void setCriteriaIndex(short criteriaIndex) {
        this._paramPresentDict.put("CriteriaIndex", true);
        CriteriaIndex = criteriaIndex;
    }
    @Override
    public void FromJsonString(String jsonString) {

    }

    @Override
    public String ToJsonString() {
        return null;
    }

    @Override
    public String getCommand() {
        return null;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }

    @Override
    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_UNTRACEABLE;
    }
}
