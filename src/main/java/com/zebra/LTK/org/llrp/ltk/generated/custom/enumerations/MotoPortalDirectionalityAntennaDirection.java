/*
 * Converts an UnsignedByte-based enumeration between the numbers 0 and 1 and the names Input and
 * Output, and refuses everything else. The three constructors build the value from decoded bits,
 * from a number or from a name, and each checks it with isValidValue or isValidName before
 * returning. Both set methods check the same way. getValue and getName translate in either
 * direction, and toString prints the name of the stored number.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPEnumeration;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

import java.math.BigInteger;

public class MotoPortalDirectionalityAntennaDirection extends UnsignedByte implements LLRPEnumeration
{
	a.a_2  logger = new a.a_2(MotoPortalDirectionalityAntennaDirection.class );

    public MotoPortalDirectionalityAntennaDirection(LLRPBitList list)
    {
        // Decoding must come before the check, because toInteger reads back the number
        // decodeBinary just stored; a decoded 3 is rejected here with IllegalArgumentException.
        decodeBinary(list);
        if (!isValidValue((new Integer(toInteger().intValue())).intValue()))
            throw new IllegalArgumentException("Value not allowed");
    }

    public MotoPortalDirectionalityAntennaDirection(int i) {
        // The parent constructor has to run first, so it receives the number before the number is
        // checked; when the check fails, the exception means the caller never gets the object.
        super(i);
        if(!isValidValue(i))
            throw new IllegalArgumentException("Value not allowed");
        else
            return;
    }

    public MotoPortalDirectionalityAntennaDirection(String s) {
        // This check is case-sensitive, so "input" throws even though getValue would accept it; a
        // null name throws NullPointerException from equals.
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
        if(s.equals("Input"))
            return true;
        if(s.equals("Output"))
            return true;
        else
            return false;
    }

    public boolean isValidValue(int i)
    {
        switch(i) {
        case 0:
        case 1:
            return true;
        }
        return false;
    }

    public final int getValue(String s)
    {
        // Unlike isValidName, this ignores case, and it returns -1 for an unknown name, so a
        // direct caller must test for -1.
        if(s.equalsIgnoreCase("Input"))
            return 0;
        if(s.equalsIgnoreCase("Output"))
            return 1;
        else
            return -1;
    }

    public final String getName(int i)
    {
        if (i == 0)
			return "Input";
		if (1 == i)
			return "Output";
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
        logger.b("MotoPortalDirectionalityAntennaDirection must convert BigInteger " + biginteger +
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
        logger.b("MotoPortalDirectionalityAntennaDirection must convert BigInteger " + biginteger +
                " to Integer value " + biginteger.intValue());
        return getName(biginteger.intValue());
    }

    public final static int Input = 0;
    public final static int Output = 1;

}
