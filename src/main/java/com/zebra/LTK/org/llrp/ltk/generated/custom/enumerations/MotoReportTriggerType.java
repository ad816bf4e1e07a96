/*
 * Wraps an UnsignedByte-based trigger choice that may only be 0, 1 or 2, named Moto_None,
 * Moto_Upon_N_Seconds_Or_End_Of_AISpec and Moto_Upon_N_Seconds_Or_End_Of_ROSpec. Every constructor
 * and set method validates before it keeps a number. getValue and getName translate between the
 * number and its name, and toString goes through getName, so it returns one of the three names for
 * any value accepted here.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPEnumeration;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

import java.math.BigInteger;

public class MotoReportTriggerType extends UnsignedByte implements LLRPEnumeration
{
	a.a_2  logger = new a.a_2(MotoReportTriggerType.class );

    public MotoReportTriggerType(LLRPBitList list)
    {
        // decodeBinary fills in the number that toInteger then reads, so these two steps cannot be
        // swapped.
        decodeBinary(list);
        if (!isValidValue((new Integer(toInteger().intValue())).intValue()))
            throw new IllegalArgumentException("Value not allowed");
    }

    public MotoReportTriggerType(int i) {
        // The parent receives the number before it is checked; a rejected 3 still ends in an
        // exception, so no object is returned.
        super(i);
        if(!isValidValue(i))
            throw new IllegalArgumentException("Value not allowed");
        else
            return;
    }

    public MotoReportTriggerType(String s) {
        // isValidName uses exact matching, so a caller who passes a lowercase name gets
        // IllegalArgumentException here even though getValue alone would resolve it.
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
        if(s.equals("Moto_None"))
            return true;
        if(s.equals("Moto_Upon_N_Seconds_Or_End_Of_AISpec"))
            return true;
        if(s.equals("Moto_Upon_N_Seconds_Or_End_Of_ROSpec"))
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
        // Returns -1 for an unrecognized name; the constructors and set(String) never reach that
        // case because they call isValidName first.
        if(s.equalsIgnoreCase("Moto_None"))
            return 0;
        if(s.equalsIgnoreCase("Moto_Upon_N_Seconds_Or_End_Of_AISpec"))
            return 1;
        if(s.equalsIgnoreCase("Moto_Upon_N_Seconds_Or_End_Of_ROSpec"))
            return 2;
        else
            return -1;
    }

    public final String getName(int i)
    {
        if (i == 0)
			return "Moto_None";
		if (1 == i)
			return "Moto_Upon_N_Seconds_Or_End_Of_AISpec";
		if (2 == i)
			return "Moto_Upon_N_Seconds_Or_End_Of_ROSpec";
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
        logger.b("MotoReportTriggerType must convert BigInteger " + biginteger +
				" to Integer value " + biginteger.intValue());
        return isValidValue(biginteger.intValue());
    }

    public final void set(int i) {
        // Checks before writing, so set(5) throws and the stored trigger stays as it was.
        if(!isValidValue(i)) {
            throw new IllegalArgumentException("value not allowed");
        } else {
            value = i;
            return;
        }
    }

    private final String getName(BigInteger biginteger) {
        logger.b("MotoReportTriggerType must convert BigInteger " + biginteger +
				" to Integer value " + biginteger.intValue());
        return getName(biginteger.intValue());
    }

    public final static int Moto_None = 0;
    public final static int Moto_Upon_N_Seconds_Or_End_Of_AISpec = 1;
    public final static int Moto_Upon_N_Seconds_Or_End_Of_ROSpec = 2;

}
