/*
 * Translates an UnsignedByte-based tag event setting between the numbers 0, 1 and 2 and the names
 * Never, Immediate and Moderated. The object is built from decoded bits, an int or a name. Every
 * path through a constructor or set method runs isValidValue or isValidName first and throws
 * IllegalArgumentException on anything else. toString reports the stored number as its name by way
 * of getName.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPEnumeration;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

import java.math.BigInteger;

public class MotoTagEventSelectorReportNewTagEvent extends UnsignedByte implements LLRPEnumeration
{
	a.a_2  logger = new a.a_2(MotoTagEventSelectorReportNewTagEvent.class );

    public MotoTagEventSelectorReportNewTagEvent(LLRPBitList list)
    {
        decodeBinary(list);
        // The number that decodeBinary writes is read back and checked; a decoded 3 throws here.
        if (!isValidValue((new Integer(toInteger().intValue())).intValue()))
            throw new IllegalArgumentException("Value not allowed");
    }

    public MotoTagEventSelectorReportNewTagEvent(int i) {
        super(i);
        if(!isValidValue(i))
            throw new IllegalArgumentException("Value not allowed");
        else
            return;
    }

    public MotoTagEventSelectorReportNewTagEvent(String s) {
        if(!isValidName(s)) {
            throw new IllegalArgumentException("Name not allowed");
        } else {
            value = getValue(s);
            // Only the name constructor clears signed itself, because it sets the fields without
            // calling a parent constructor.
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
        // equals is case-sensitive, so "never" is rejected here, though getValue("never") returns
        // 0.
        if(s.equals("Never"))
            return true;
        if(s.equals("Immediate"))
            return true;
        if(s.equals("Moderated"))
            return true;
        else
            return false;
    }

    public boolean isValidValue(int i)
    {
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
        if(s.equalsIgnoreCase("Never"))
            return 0;
        if(s.equalsIgnoreCase("Immediate"))
            return 1;
        if(s.equalsIgnoreCase("Moderated"))
            return 2;
        else
            return -1;
    }

    public final String getName(int i)
    {
        if (i == 0)
			return "Never";
		if (1 == i)
			return "Immediate";
		// Any number other than 0, 1 or 2 returns an empty string.
		if (2 == i)
			return "Moderated";
		else
			return "";
    }

    public final void set(String s) {
        // set(String) checks with isValidName, so the -1 that getValue gives for an unknown name
        // is never stored by this path.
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
        logger.b("MotoTagEventSelectorReportNewTagEvent must convert BigInteger " + biginteger +
				" to Integer value " + biginteger.intValue());
        return isValidValue(biginteger.intValue());
    }

    public final void set(int i) {
        if(!isValidValue(i)) {
            throw new IllegalArgumentException("value not allowed");
        } else {
            value = i;
            return;
        }
    }

    private final String getName(BigInteger biginteger) {
        logger.b("MotoTagEventSelectorReportNewTagEvent must convert BigInteger " + biginteger +
                " to Integer value " + biginteger.intValue());
        return getName(biginteger.intValue());
    }

    /**
     * These numbers match the pairing in getValue and getName: Never 0, Immediate 1, Moderated 2.
     */
    public final static int Never = 0;
    public final static int Immediate = 1;
    public final static int Moderated = 2;

}
