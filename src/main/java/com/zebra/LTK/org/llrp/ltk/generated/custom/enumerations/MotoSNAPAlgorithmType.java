/*
 * Maps an UnsignedByte-based field whose only accepted numbers are 0, named All, and 2, named
 * MLTAlgorithm; the number 1 is not part of the set. The constructors from bits, from an int or
 * from a name, and both set methods, reject anything else with IllegalArgumentException. getValue
 * and getName translate between number and name.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPEnumeration;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

import java.math.BigInteger;

public class MotoSNAPAlgorithmType extends UnsignedByte implements LLRPEnumeration
{
	a.a_2  logger = new a.a_2(MotoSNAPAlgorithmType.class );

    public MotoSNAPAlgorithmType(LLRPBitList list)
    {
        decodeBinary(list);
        // A decoded 1 is refused here, just like any number above 2.
        if (!isValidValue((new Integer(toInteger().intValue())).intValue()))
            throw new IllegalArgumentException("Value not allowed");
    }

    public MotoSNAPAlgorithmType(int i) {
        super(i);
        if(!isValidValue(i))
            throw new IllegalArgumentException("Value not allowed");
        else
            return;
    }

    public MotoSNAPAlgorithmType(String s) {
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
        if(s.equals("All"))
            return true;
        if(s.equals("MLTAlgorithm"))
            return true;
        else
            return false;
    }

    public boolean isValidValue(int i)
    {
        // Only 0 and 2 are listed, so the accepted values are not contiguous and isValidValue(1)
        // is false.
        switch(i) {
        case 0:
        case 2:
            return true;
        }
        return false;
    }

    public final int getValue(String s)
    {
        if(s.equalsIgnoreCase("All"))
            return 0;
        // MLTAlgorithm maps to 2, not 1, matching the gap in isValidValue; unknown names give -1
        // whatever their case.
        if(s.equalsIgnoreCase("MLTAlgorithm"))
            return 2;
        else
            return -1;
    }

    public final String getName(int i)
    {
        if (i == 0)
			return "All";
		// getName(1) falls through to the empty string, as does any number other than 0 and 2.
		if (2 == i)
			return "MLTAlgorithm";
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
        logger.b("MotoSNAPAlgorithmType must convert BigInteger " + biginteger +
				" to Integer value " + biginteger.intValue());
        return isValidValue(biginteger.intValue());
    }

    public final void set(int i) {
        // set(1) throws and leaves the stored value unchanged; set(2) stores MLTAlgorithm.
        if(!isValidValue(i)) {
            throw new IllegalArgumentException("value not allowed");
        } else {
            value = i;
            return;
        }
    }

    private final String getName(BigInteger biginteger) {
        logger.b("MotoSNAPAlgorithmType must convert BigInteger " + biginteger +
				" to Integer value " + biginteger.intValue());
        return getName(biginteger.intValue());
    }

    public final static int All = 0;
    /**
     * Kept equal to the 2 that getValue returns and isValidValue accepts.
     */
    public final static int MLTAlgorithm = 2;

}
