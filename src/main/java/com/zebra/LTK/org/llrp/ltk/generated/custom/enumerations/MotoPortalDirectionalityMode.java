/*
 * Holds an UnsignedByte-based enumeration whose only accepted numbers are 0 and 1, named
 * AntennaIndexMethod and AntennaIndexMethodWithRFMetrics. A value can come from decoded bits, from
 * an int or from a name, and each path runs isValidValue or isValidName before the object is
 * returned. The two set methods check the same way before they overwrite the value. getName and
 * getValue map between the two forms, and toString reports the name.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPEnumeration;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

import java.math.BigInteger;

public class MotoPortalDirectionalityMode extends UnsignedByte implements LLRPEnumeration
{
	a.a_2  logger = new a.a_2(MotoPortalDirectionalityMode.class );

    public MotoPortalDirectionalityMode(LLRPBitList list)
    {
        decodeBinary(list);
        // The check follows decodeBinary because it reads back the number just decoded; boxing
        // that number in an Integer and unboxing it leaves it unchanged.
        if (!isValidValue((new Integer(toInteger().intValue())).intValue()))
            throw new IllegalArgumentException("Value not allowed");
    }

    public MotoPortalDirectionalityMode(int i) {
        super(i);
        if(!isValidValue(i))
            throw new IllegalArgumentException("Value not allowed");
        else
            return;
    }

    public MotoPortalDirectionalityMode(String s) {
        if(!isValidName(s)) {
            throw new IllegalArgumentException("Name not allowed");
        } else {
            value = getValue(s);
            // Writes the fields directly rather than through a parent constructor, so signed is
            // cleared here; set(String) does not touch signed.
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
        if(s.equals("AntennaIndexMethod"))
            return true;
        if(s.equals("AntennaIndexMethodWithRFMetrics"))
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
        // Name lookup ignores case here, so "antennaindexmethod" gives 0, while isValidName would
        // reject that spelling; unknown names give -1.
        if(s.equalsIgnoreCase("AntennaIndexMethod"))
            return 0;
        if(s.equalsIgnoreCase("AntennaIndexMethodWithRFMetrics"))
            return 1;
        else
            return -1;
    }

    public final String getName(int i)
    {
        // Returns an empty string, not an exception, for any number other than 0 or 1.
        if (i == 0)
			return "AntennaIndexMethod";
		if (1 == i)
			return "AntennaIndexMethodWithRFMetrics";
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
        logger.b("MotoPortalDirectionalityMode must convert BigInteger " + biginteger +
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
        logger.b("MotoPortalDirectionalityMode must convert BigInteger " + biginteger +
                " to Integer value " + biginteger.intValue());
        return getName(biginteger.intValue());
    }

    public final static int AntennaIndexMethod = 0;
    public final static int AntennaIndexMethodWithRFMetrics = 1;

}
