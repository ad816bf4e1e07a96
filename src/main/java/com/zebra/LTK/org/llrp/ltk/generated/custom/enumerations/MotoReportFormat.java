/*
 * Represents an UnsignedByte-based report format field with three allowed numbers, 0 to 2, named
 * No_Reporting, Report_Notifications and Report_Events. Construction from bits, from an int or
 * from a name rejects anything outside that set with IllegalArgumentException, and so do both set
 * methods. For that reason isValidName, isValidValue, getValue and getName have to list the same
 * three entries with the same pairing.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPEnumeration;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

import java.math.BigInteger;

public class MotoReportFormat extends UnsignedByte implements LLRPEnumeration
{
	a.a_2  logger = new a.a_2(MotoReportFormat.class );

    public MotoReportFormat(LLRPBitList list)
    {
        decodeBinary(list);
        // Validation runs on the decoded number; a byte holding 3 decodes without complaint and is
        // refused here.
        if (!isValidValue((new Integer(toInteger().intValue())).intValue()))
            throw new IllegalArgumentException("Value not allowed");
    }

    public MotoReportFormat(int i) {
        super(i);
        if(!isValidValue(i))
            throw new IllegalArgumentException("Value not allowed");
        else
            return;
    }

    public MotoReportFormat(String s) {
        if(!isValidName(s)) {
            throw new IllegalArgumentException("Name not allowed");
        } else {
            value = getValue(s);
            signed = false;
            return;
        }
    }

    public static int length()
    {
        return UnsignedByte.length();
    }

    public boolean isValidName(String s)
    {
        // Names must match exactly here, including case and underscores; "report_events" fails
        // this test although getValue maps it to 2.
        if(s.equals("No_Reporting"))
            return true;
        if(s.equals("Report_Notifications"))
            return true;
        if(s.equals("Report_Events"))
            return true;
        else
            return false;
    }

    public boolean isValidValue(int i)
    {
        // Cases 0, 1 and 2 fall through to one true; every other int, negative or above 2, gives
        // false.
        switch(i) {
        case 0:
        case 1:
        case 2:
            return true;
        }
        return false;
    }

    public final int getValue(String s)
    {
        if(s.equalsIgnoreCase("No_Reporting"))
            return 0;
        if(s.equalsIgnoreCase("Report_Notifications"))
            return 1;
        if(s.equalsIgnoreCase("Report_Events"))
            return 2;
        else
            return -1;
    }

    public final String getName(int i)
    {
        if (i == 0)
			return "No_Reporting";
		if (1 == i)
			return "Report_Notifications";
		// A number such as 3 falls through to the empty string instead of throwing.
		if (2 == i)
			return "Report_Events";
		else
			return "";
    }

    public final void set(String s) {
        if(!isValidName(s)) {
            throw new IllegalArgumentException("name not allowed");
        } else {
            value = getValue(s);
            return;
        }
    }

    public String toString()
    {
        return getName(toInteger().intValue());
    }

    private final boolean isValidValue(BigInteger biginteger) {
        logger.b("MotoReportFormat must convert BigInteger " + biginteger +
				" to Integer value " + biginteger.intValue());
        return isValidValue(biginteger.intValue());
    }

    /**
     * set(int) checks before it writes, so a rejected number leaves the earlier value in place;
     * set(2) stores Report_Events.
     */
    public final void set(int i) {
        if(!isValidValue(i)) {
            throw new IllegalArgumentException("value not allowed");
        } else {
            value = i;
            return;
        }
    }

    private final String getName(BigInteger biginteger) {
        logger.b("MotoReportFormat must convert BigInteger " + biginteger +
                " to Integer value " + biginteger.intValue());
        return getName(biginteger.intValue());
    }

    /**
     * These numbers must stay equal to the ones getValue returns and getName accepts.
     */
    public final static int No_Reporting = 0;
    public final static int Report_Notifications = 1;
    public final static int Report_Events = 2;

}
